/*
 * Linux delegate for Firefox whose lock-file checks and environment come from FFUnixUtil. It
 * treats the presence of the lock file as the sign that the process is running, so
 * isProcessRunning and isLockfilePresent always agree.
 */
package webtool.browsercontroller.firefox;

import webtool.browsercontroller.BrowserControllerConstants;
import webtool.browsercontroller.unix.LinuxBrowserControllerDelegate;

public class FFLinuxBrowserControllerDelegate extends LinuxBrowserControllerDelegate implements FFNativeBrowserControllerDelegate {

    @Override
    public boolean isProcessRunning() {
        return isLockfilePresent();
    }

    @Override
    public String[] getEnvironmentVariables() {
        return FFUnixUtil.getUnixEnvironmentVariables();
    }

    @Override
    protected String getBrowserName() {
        return BrowserControllerConstants.get("firefox"); //$NON-NLS-1$
    }

    @Override
    public boolean isLockfilePresent() {
        return FFUnixUtil.isLockfilePresent();
    }

    @Override
    public void removeLockFile() {
        FFUnixUtil.removeLockFile();
    }

}
