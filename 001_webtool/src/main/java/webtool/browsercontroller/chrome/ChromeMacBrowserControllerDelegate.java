/*
 * Launches the browser on macOS from a separate launch copy of its app bundle rather than the
 * installed one. openBrowserInstance resolves the given path, has the inherited
 * createLaunchDirectory build the launch app, then starts the native executable found inside that
 * launch app. The overridden hooks shape that copy: the MacOS folder is reported by
 * getFilesThatShouldNotBeLinked and is instead filled with a renamed, executable copy of the
 * binary, and the Info.plist gets a CFBundleExecutable entry naming that copy.
 * finishDeletingContentsDir removes the MacOS folder again, and closeSpecific deletes the shared
 * user data directory.
 */
package webtool.browsercontroller.chrome;

import com.ellelia.file.FileUtil;
import com.ellelia.help.WebBrowser;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

import webtool.browsercontroller.BrowserException;
import webtool.browsercontroller.unix.MacBrowserControllerDelegate;

public class ChromeMacBrowserControllerDelegate extends MacBrowserControllerDelegate {

	private static final String GOOGLE_CHROME_APP = "Google Chrome.app"; //$NON-NLS-1$
	private static final String MACOS = "MacOS"; //$NON-NLS-1$
	private static final String HEADLESS_EXECUTABLE = "Google Chrome (SOAtest)"; //$NON-NLS-1$
	private static final String CF_BUNDLE_EXECUTABLE_KEY = "CFBundleExecutable"; //$NON-NLS-1$
	private static final String STRING_NAME = "string"; //$NON-NLS-1$
	private static final String CHMOD = "chmod"; //$NON-NLS-1$
	private static final String PERMISSIONS = "755"; //$NON-NLS-1$

	@Override
	public void openBrowserInstance(String executablePath, List<String> arguments,
			boolean headless) throws BrowserException, InterruptedException, IOException {
		executablePath = unravelPath(executablePath);
		// The path passed in is used only to build the launch directory; the process that actually
		// starts is the one resolved from getLaunchAppPath on the next line.
		createLaunchDirectory(executablePath, headless);
		executablePath = getNativeExecutablePath(getLaunchAppPath());
		// The path is resolved a second time because it now points into the launch app rather than
		// at the path the caller gave.
		executablePath = unravelPath(executablePath);
		launchBrowser(executablePath, arguments, System.getenv(), headless);
	}

	@Override
	public void closeSpecific() throws InterruptedException {
		super.closeSpecific();
		// Deleting the user data directory on close means each launch starts with a fresh profile
		// under the extension directory.
		FileUtil.delete(ChromeUtil.getUserDataDir());
	}

	@Override
	public String getNativeExecutablePath(String executablePath) {
		return WebBrowser.getMacintoshPath(executablePath, "Google Chrome"); //$NON-NLS-1$
	}

	@Override
	public String getProcessIdentifyingPattern() {
		File extensionDir = ChromeUtil.getExtensionDir();
		String extensionPath = extensionDir.getAbsolutePath();
		// Group 1 captures the leading process id of a process-listing line that mentions the
		// extension directory, so only browser processes started with this profile match.
		// Pattern.quote keeps characters such as spaces or dots in the path literal; for example,
		// a line "  4321 ... /scripts/chrome/userDataDir ..." yields 4321.
		final String pattern = "\\s*(\\d+).*" + Pattern.quote(extensionPath) + ".*"; //$NON-NLS-1$ //$NON-NLS-2$
		return pattern;
	}

	@Override
	public String getAppName() {
		return GOOGLE_CHROME_APP;
	}

	@Override
	public Collection<String> getFilesThatShouldNotBeLinked() {
		Collection<String> ignored = new Vector<>();
		ignored.add(MACOS);
		return ignored;
	}

	@Override
	public void finishCreatingLaunchDir(File srcContentsDir, File destContentsDir) {
		File srcMacOSDir = new File(srcContentsDir, MACOS);
		File destMacOSDir = new File(destContentsDir, MACOS);
		// The MacOS folder is created as a real directory so the copied executable below has a
		// destination.
		destMacOSDir.mkdir();

		final File executable = new File(srcMacOSDir, "Google Chrome"); //$NON-NLS-1$
		final File executableCopy = new File(destMacOSDir, HEADLESS_EXECUTABLE);
		// The copy is made only once: an existing copy is reused as is, so a changed source binary
		// is not copied again.
		if (!executableCopy.exists()) {
			try {
				FileUtil.copy(executable, executableCopy);
				setExecutablePermissions(executableCopy);
			} catch (IOException ioe) {
				// A failed copy is only logged; the method returns normally and the launch
				// continues.
				Logger.getLogger().warn(ioe);
			}
		}
	}

	@Override
	public Map<String, String> getAdditionalEnvironmentVariables() {
		// No additional environment variables
		return new HashMap<>();
	}

	@Override
	public void writeAdditionalDataToInfoPlist(Document doc, Node firstDictionaryNode) {
		Node keyNode = doc.createElement("key"); //$NON-NLS-1$
		keyNode.setTextContent(CF_BUNDLE_EXECUTABLE_KEY);
		firstDictionaryNode.appendChild(keyNode);

		// The value is written as a plist string element right after its key, since plist
		// dictionaries pair each key with the element that follows it.
		Node integerNode = doc.createElement(STRING_NAME);
		integerNode.setTextContent(HEADLESS_EXECUTABLE);
		firstDictionaryNode.appendChild(integerNode);
	}

	private void setExecutablePermissions(File executable) {
		// Mode 755 gives the owner read, write and execute and everyone else read and execute, so
		// the copy can be launched; a nonzero exit code is logged, not thrown.
		final int exitCode = execAndWaitForProcess(CHMOD, PERMISSIONS, executable.getAbsolutePath());
		if (exitCode != 0) {
			Logger.getLogger().warn("Failed to set permissions on executable: " + executable.getAbsolutePath()); //$NON-NLS-1$
		}
	}

	@Override
	public void finishDeletingContentsDir(File contentsDir) {
		File macosDir = new File(contentsDir, MACOS);
		FileUtil.delete(macosDir);
	}
}
