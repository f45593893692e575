package webtool.browsercontroller.chrome;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import webtool.browsercontroller.BrowserController;

class ChromeUtil {

	private ChromeUtil() {}           // prevent extension

	private static final String NL_CHROME = "chrome"; //$NON-NLS-1$
	protected static final String NL_CURRENT_SESSION_FILE_NAME = "Current Session"; //$NON-NLS-1$
	private static final String NL_DEFAULT = "Default/"; //$NON-NLS-1$
	private static final String NL_USER_DATA_DIR = "userDataDir"; //$NON-NLS-1$

	/**
	 * Fixed once at class initialization from the root scripts directory; later changes to that
	 * directory are not seen.
	 */
	private static final File extensionDir = new File(BrowserController.getRootScriptsDir(), NL_CHROME);

	protected static File getExtensionDir() {
		return extensionDir;
	}

	protected static File getUserDataDir() {
		return new File(extensionDir, NL_USER_DATA_DIR);
	}

	protected static File getDefaultDirectory() {
		return new File(getUserDataDir(), NL_DEFAULT);
	}

	/**
	 * This can be called to determine if it's safe to delete or overwrite the
	 * Current Session file
	 *
	 * @return true if Chrome or SOAtest is currently using the Current Session
	 *         file
	 */
	protected static boolean isCurrentSessionFileInUse() {
		// Only an existing file that cannot be opened for reading counts as in use. A missing file
		// reports false.
		boolean currentSessionFileInUse = false;
		File currentSessionFile = new File(getDefaultDirectory(), NL_CURRENT_SESSION_FILE_NAME);

		if (currentSessionFile.exists()) {
			FileInputStream fis = null;

			try {
				fis = new FileInputStream(currentSessionFile);
			} catch (IOException e) {
				currentSessionFileInUse = true;
			} finally {
				if (fis != null) {
					try {
						// A failure to close does not change the result; the file could already be
						// opened.
						fis.close();
					} catch (IOException e) {
						// this is not recoverable
					}
				}
			}
		}

		return currentSessionFileInUse;
	}

}
