/*
 * Windows delegate that supplies the base Windows delegate with the profile directory, the lock
 * file name and the executable name, and starts the browser through a native call. Lock checks
 * look only at parent.lock in the profile directory.
 */
package webtool.browsercontroller.firefox;

import java.io.File;

import webtool.browsercontroller.windows.WindowsBrowserControllerDelegate;

public class FFWindowsBrowserControllerDelegate extends WindowsBrowserControllerDelegate
    implements FFNativeBrowserControllerDelegate {

  /**
   * A loaded native library must provide this method, or calling it throws UnsatisfiedLinkError.
   */
  private native void startFFProcess (String command, boolean headless);

  private static final String NL_FIREFOX_EXE                = "firefox.exe";         //$NON-NLS-1$
  private static final String NL_PARENT_LOCK                = "parent.lock";         //$NON-NLS-1$

  // *** Firefox methods ***

  @Override
  public boolean isLockfilePresent() {
    // This is a plain existence check, with no symbolic-link test.
    return getLockFile().exists();
  }

  @Override
  public void removeLockFile() {
    FFRecorderUtil.removeLockFile(getLockFile());
  }

  public static File getLockFile() {
    return new File(FFRecorderUtil.getProfileDir(), NL_PARENT_LOCK);
  }

  // *** Native browser delegate methods ***

  @Override
  protected void startProcess(String command, boolean headless) {
    startFFProcess(command, headless);
  }

  @Override
  protected File getDirThatContainsFileIndicatingBrowserInUse() {
    return FFRecorderUtil.getProfileDir();
  }

  @Override
  protected String getExecutableName() {
    return NL_FIREFOX_EXE;
  }

  @Override
  protected String getFileIndicatingBrowserInUse() {
    // This is the same name getLockFile uses, so the base class's in-use check and the lock
    // methods here look at one file.
    return NL_PARENT_LOCK;
  }
}
