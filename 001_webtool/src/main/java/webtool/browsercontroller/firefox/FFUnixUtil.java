package webtool.browsercontroller.firefox;

import com.ellelia.util.ProcessUtil;
import com.ellelia.util.SystemUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Unix variation of Firefox utilities.
 */
public class FFUnixUtil {
  private static final String NL_LOCK                       = "lock";    //$NON-NLS-1$
  private static final String NL_DOTPARENTLOCK              = ".parentlock";//$NON-NLS-1$
  protected static final String NL_MOZ_NO_REMOTE            = "MOZ_NO_REMOTE=1"; //$NON-NLS-1$
  private static final String NL_MOZ_NO_REMOTE_KEY          = "MOZ_NO_REMOTE"; //$NON-NLS-1$
  private static final String NL_MOZ_NO_REMOTE_VALUE        = "1"; //$NON-NLS-1$
  private static final String NL_TEST_COMMAND               = "test -h "; //$NON-NLS-1$

  /**
   * @return true if a profile in use lock exists, otherwise false.
   */
  public static boolean isLockfilePresent() {
    // Existing locks may be symbolic links, so check together.
    boolean exists = false;
    File lockFile = getLockFile();
    exists = (lockFile.exists());
    // File.exists() follows symbolic links, so a lock link whose target is gone reports false; the
    // shell test covers that case.
    exists |= (linuxSymbolicLinkExists(getLockFile()));
    return exists;
  }

  /**
   * Attempts to remove the Firefox profile lock files <code>lock</code>
   * and <code>.parentlock</code>.
   */
  public static void removeLockFile() {
    // Each file gets its own 10-second retry window, so clearing both can take up to about 20
    // seconds.
    FFRecorderUtil.removeLockFile(getLockFile());
    FFRecorderUtil.removeLockFile(getPsuedoLockFile());
  }

  public static File getLockFile() {
    return new File(FFRecorderUtil.getProfileDir(), NL_LOCK);
  }

  public static File getPsuedoLockFile() {
    return new File(FFRecorderUtil.getProfileDir(), NL_DOTPARENTLOCK);
  }

  /**
   * @return String[] with the current environment as <code>name=value</code>
   * entries, followed by <code>MOZ_NO_REMOTE=1</code>.
   */
  protected static String[] getUnixEnvironmentVariables() {
    Map<?,?> env = SystemUtil.getenv(false);
    // One extra slot so MOZ_NO_REMOTE=1 is always the last entry; count ends at env.size(), the
    // index of that slot.
    String[] unixEnv = new String[env.size() + 1];
    int count = 0;

    for (Map.Entry<?, ?> entry : env.entrySet()) {
      unixEnv[count++] = entry.getKey() + "=" + entry.getValue();
    }
    unixEnv[count] = NL_MOZ_NO_REMOTE;

    return unixEnv;
  }

  /**
   * @return a copy of the current environment with <code>MOZ_NO_REMOTE</code>
   * set to <code>1</code>.
   */
  protected static Map<String, String> getUnixEnvironmentMap() {
    Map<String, String> environment = new HashMap<String, String>();

    environment.putAll(System.getenv());
    // Put after putAll so it overrides any inherited MOZ_NO_REMOTE value.
    environment.put(NL_MOZ_NO_REMOTE_KEY, NL_MOZ_NO_REMOTE_VALUE);

    return environment;
  }

  /*
   * Uses "test -h" to check whether the file is a symbolic link.
   */
  private static boolean linuxSymbolicLinkExists (File file) {
    String NL_TEST = NL_TEST_COMMAND + file.getAbsolutePath();
    int exitValue = 0;

    try {
      exitValue = ProcessUtil.execAndWaitForProcess(NL_TEST);
    } catch (IOException e1) {
      Logger.getLogger().debug(e1);
    } catch (InterruptedException e1) {
      // Ignore
    }

    // Exit status 0 from test -h means the path is a symbolic link; any other status gives false.
    if (exitValue == 0) {
      return true;
    }

    return false;
  }
}
