/*
 * Drives the browser on Windows through a native process launcher. The browser counts as running
 * when the inherited check says so or when the "Current Session" file in the profile's Default
 * folder exists but cannot be opened for reading. That same folder and file name are also reported
 * to the base class as the in-use indicator.
 */
package webtool.browsercontroller.chrome;

import java.io.File;

import webtool.browsercontroller.windows.WindowsBrowserControllerDelegate;

public class ChromeWindowsBrowserControllerDelegate extends WindowsBrowserControllerDelegate {

	private static final String NL_CHROME_EXE = "chrome.exe"; //$NON-NLS-1$

	@Override
	public boolean isProcessRunning() {
		boolean currentSessionFileInUse = ChromeUtil.isCurrentSessionFileInUse();
		if (currentSessionFileInUse || super.isProcessRunning()) {
			return true;
		} else {
			return false;
		}
	}

	private native void startChromeProcess(String commandLine, boolean headless);

	@Override
	protected void startProcess(String commandLine, boolean headless) {
		startChromeProcess(commandLine, headless);
	}

	@Override
	protected File getDirThatContainsFileIndicatingBrowserInUse() {
		return ChromeUtil.getDefaultDirectory();
	}

	@Override
	protected String getExecutableName() {
		return NL_CHROME_EXE;
	}

	@Override
	protected String getFileIndicatingBrowserInUse() {
		return ChromeUtil.NL_CURRENT_SESSION_FILE_NAME;
	}
}
