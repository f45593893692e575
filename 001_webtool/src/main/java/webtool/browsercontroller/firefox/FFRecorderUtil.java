/*
 * Locates the profile directory under the root scripts directory and an extension content
 * directory inside it, and deletes lock files by retrying for a bounded time, logging when that
 * fails.
 */
package webtool.browsercontroller.firefox;

import java.io.File;

import webtool.browsercontroller.BrowserController;

public class FFRecorderUtil {
  private static final String NL_FF_PROFILE                 = "ff";
  private static final String NL_EXTENSIONS                 = "extensions";
  private static final String NL_CHROME                     = "chrome";
  private static final String NL_CONTENT                    = "content";

  public static File getProfileDir() {
    return new File(BrowserController.getRootScriptsDir(), NL_FF_PROFILE);
  }

  /**
   * Deletes the lock file.
   * Logs a warning if deletion failed.
   *
   * @param lock The lock file.
   */
  public static void removeLockFile(File lock) {
    if (lock.exists()) {
      long start = System.currentTimeMillis();
      boolean deleted = false;
      try {
        // Try to delete the lock file for 10 seconds:
        while (System.currentTimeMillis() - start < 10000 && !deleted) {
          deleted = lock.delete();
          // Sleeping after every attempt, even one that succeeds, spaces retries 100 ms apart, so
          // roughly 100 attempts fit in the 10-second window.
          Thread.sleep(100);
        }
      }
      catch (InterruptedException e) {
        // An interrupt ends the retries early, and deleted keeps its last value, so a lock that
        // was not removed is still warned about below.
        Logger.getLogger().debug(e.getLocalizedMessage());
      }
      if (!deleted) {
        Logger.getLogger().warn("Unable to delete lockfile: " + lock.getAbsolutePath());
      }
    }
    else {
      Logger.getLogger().debug("Lockfile does not exist: " + lock.getAbsolutePath());
    }
  }

  public static File getExtensionContentDir() {
    // Segments are joined with the platform separator, so content sits three directory levels
    // below extensions inside the profile directory.
    String subDirPath = NL_EXTENSIONS + File.separatorChar + "wk@ellelia.com" + File.separatorChar + NL_CHROME + File.separatorChar + NL_CONTENT;
    return new File(getProfileDir(), subDirPath);
  }
}
