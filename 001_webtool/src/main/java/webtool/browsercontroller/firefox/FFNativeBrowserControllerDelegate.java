package webtool.browsercontroller.firefox;

import webtool.browsercontroller.NativeBrowserControllerDelegate;

/**
 * Adds some functionality to help coordinate launching Firefox with MelriRix.
 */
public interface FFNativeBrowserControllerDelegate extends NativeBrowserControllerDelegate {

    /**
     * Lockfile checks, which the controller uses to decide whether starting is safe.
     */
    public boolean isLockfilePresent();

    public void removeLockFile();

}
