/*
 * Drives a Chrome browser for testing by launching it with a fixed set of command-line flags,
 * routing its traffic through a local proxy, and talking to it through a communicator chosen from
 * the browser version. create builds the controller with a platform delegate and turns proxy use
 * on. configureProxySettings stores the proxy port, and getCommandLineArguments later writes it
 * into the flags. Before launch, prepareEnvironmentToStartBrowser swaps the profile's Preferences
 * file depending on whether the last run was offscreen and whether this run is headless. Launch
 * opens a local blank page first and starts a thread that reports the browser closing. It then
 * navigates to the requested URL while duringInitialNavigation makes a failed response wait fatal.
 */
package webtool.browsercontroller.chrome;

import com.ellelia.file.FileUtil;
import com.ellelia.help.WebBrowser;
import com.ellelia.nativecode.NativeCodeException;
import com.ellelia.net.URLUtil;
import com.ellelia.preferences.AppPreferenceProvider;
import com.ellelia.preferences.BrowserTestingPreferenceProvider;
import com.ellelia.util.BrowserType;
import com.ellelia.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import webtool.browsercontroller.BrowserControllerConstants;
import webtool.browsercontroller.BrowserControllerUtil;
import webtool.browsercontroller.BrowserException;
import webtool.browsercontroller.IORunnable;
import webtool.browsercontroller.NativeBrowserControllerDelegate;
import webtool.browsercontroller.WindowIdentifier;
import webtool.browsercontroller.communicator.AbstractBrowserCommunicator;
import webtool.browsercontroller.communicator.BrowserControllerQueue;
import webtool.browsercontroller.communicator.CommunicatorBrowserController;

public class ChromeBrowserController extends CommunicatorBrowserController
{
	private static final String NL_BLANK_HTML = "blank.html";

	private static final String NL_FLAG_DISABLE_POPUP_BLOCKING = "--disable-popup-blocking";
	private static final String NL_FLAG_DISK_CACHE_SIZE = "--disk-cache-size=1"; //$NON-NLS-1$
	private static final String NL_FLAG_ENABLE_EXPERIMENTAL_EXTENSION_APIS = "--enable-experimental-extension-apis";
	private static final String NL_FLAG_LOAD_EXTENSION = "--load-extension="; //$NON-NLS-1$
	private static final String NL_FLAG_NO_DEFAULT_BROWSER_CHECK = "--no-default-browser-check";
	/**
	 * "<-loopback>" sends pages on this machine through the proxy too, which Chrome otherwise
	 * skips for them.
	 */
	private static final String NL_FLAG_PROXY_BYPASS_LIST = "--proxy-bypass-list=<-loopback>;localhost:"; //$NON-NLS-1$
	private static final String NL_FLAG_PROXY_SERVER = "--proxy-server=http://localhost:"; //$NON-NLS-1$
	private static final String NL_FLAG_NL_USER_DATA_DIR = "--user-data-dir="; //$NON-NLS-1$
	/**
	 * Matched as raw text in the Preferences file by wasLastShownOffscreen; either coordinate
	 * alone marks the window as placed offscreen.
	 */
	private static final String NL_OFFSCREEN_LEFT_POSITION = "\"left\": -20000,";
	private static final String NL_OFFSCREEN_TOP_POSITION = "\"top\": -20000,";
	private static final String NL_PREFERENCES = "Preferences";
	private static final String NL_LAST_VISIBLE_PREFERENCES = "Last-Visible-Preferences";
	private static final String NL_SINGLETON_SOCKET = "SingletonSocket";
	private static final String NL_USER_AGENT = "--user-agent=";
	private static final String NL_FLAG_NO_FIRST_RUN = "--no-first-run";
	private static final String NL_DISABLE_TRANSLATE = "--disable-translate";
	
	/**
	 * Empty, and acceptsVersion accepts any version, so no Chrome version is turned away here.
	 */
	private static final String[] SUPPORTED_VERSIONS = new String[] {}; 

	/**
	 * Port of the local proxy, set by configureProxySettings and written into the --proxy-server
	 * flag; it stays 0 until that call.
	 */
	private int proxyPort;
	/**
	 * True only while attemptToOpenBrowserInstance navigates to the first URL; waitForResponse
	 * reads it to turn a missing response into a startup failure.
	 */
	private boolean duringInitialNavigation;

	private ChromeBrowserController(String pathToExecutable) throws BrowserException
	{
		super(createNativeDelegate(), pathToExecutable, WebBrowser.getChromePath() /* アプリのインストール先 */,
				ChromeUtil.getExtensionDir() /* プラグイン拡張 */, SUPPORTED_VERSIONS);
	}

	/**
	 * Factory that also switches proxy use on, matching the launch flags that point Chrome at the
	 * local proxy.
	 */
	public static ChromeBrowserController create(String pathToExecutable) throws BrowserException
	{
		ChromeBrowserController controller = new ChromeBrowserController(pathToExecutable);
		controller.setUseProxy(true);
		return controller;
	}

	/**
	 * Picks the platform delegate: Windows first, then Mac, and any other system gets the Linux
	 * delegate.
	 */
	private static NativeBrowserControllerDelegate createNativeDelegate()
	{
		NativeBrowserControllerDelegate delegate = null;
		if (FileUtil.usingWindows()) {
			delegate = new ChromeWindowsBrowserControllerDelegate();
		} else if (WebBrowser.isMacintosh()) {
			delegate = new ChromeMacBrowserControllerDelegate();
		} else {
			delegate = new ChromeLinuxBrowserControllerDelegate();
		}
		return delegate;
	}

	@Override
	protected void attemptToOpenBrowserInstance(String url) throws BrowserException,
			InterruptedException, IOException
	{
		// Chrome is launched on the local blank.html from the extension directory rather than on
		// the requested URL; the real URL is loaded afterwards through doNavigate.
		File blankFile = new File(ChromeUtil.getExtensionDir(), NL_BLANK_HTML);
		String blankFileUrl = FileUtil.toURLString(blankFile);
		super.attemptToOpenBrowserInstance(blankFileUrl);
		// The watcher starts right after launch, so a window closed by the user is reported even
		// during the first navigation.
		startWatchingForBrowserClose();
		duringInitialNavigation = true;
		BrowserTestingPreferenceProvider provider = AppPreferenceProvider
				.getBrowserTestingPreferenceProvider();
		final int defaultReadyWaitTime = provider.getDefaultReadyWaitTime();
		final int defaultUserActionWaitTime = provider.getDefaultUserActionResponseWaitTime();
		// For the first navigation the user-action timeout is raised to the ready timeout; the
		// finally block restores the saved value and clears the flag even when doNavigate throws.
		provider.setDefaultUserActionResponseWaitTime(defaultReadyWaitTime);
		try {
			doNavigate(url, null, null);
		} finally {
			duringInitialNavigation = false;
			provider.setDefaultUserActionResponseWaitTime(defaultUserActionWaitTime);
		}
	}

	@Override
	protected void doNavigate(String url, String postData, WindowIdentifier windowIdentifier)
			throws BrowserException, InterruptedException
	{
		// Normalizes the URL with URLUtil before the superclass sees it; createNewBrowser does the
		// same for new windows.
		url = URLUtil.addProtocolIfNecessary(url);
		super.doNavigate(url, postData, windowIdentifier);
	}

	@Override
	public void createNewBrowser(String url) throws BrowserException, InterruptedException
	{
		url = URLUtil.addProtocolIfNecessary(url);
		super.createNewBrowser(url);
	}

	@Override
	protected void stopBrowserProcessIfNecessary() throws BrowserException, InterruptedException,
			IOException
	{
		// Gives the running process a chance to exit on its own first; only if it is still running
		// after that wait is it force-quit and waited on again.
		if (isProcessRunning()) {
			Logger.getLogger().debug("Existing process was running when trying to clean Chrome environment"); //$NON-NLS-1$
			BrowserControllerUtil.waitForProcessToExit(this);
			if (isProcessRunning()) {
				forceQuit();
				BrowserControllerUtil.waitForProcessToExit(this);
			}
		}
	}

	@Override
	protected void checkIfSafeToStartBrowser() throws BrowserException
	{
		// Runs after cleanup: a process that survived stopBrowserProcessIfNecessary means the
		// profile is still in use, so startup is refused with a localized message.
		boolean isProcessRunning = isProcessRunning();
		if (isProcessRunning) {
			Logger.getLogger().warn(
					"Unable to start Chrome after cleanup. An existing process is still running.");
			String STR_BROWSER_PROFILE_IN_USE = BrowserControllerConstants
					.get("browser.profile.in.use", getAppName(), getBrowserName()); //$NON-NLS-1$
			throw new BrowserException(STR_BROWSER_PROFILE_IN_USE);
		}

	}

	@Override
	protected void prepareEnvironmentToStartBrowser()
	{
		File defaultDir = ChromeUtil.getDefaultDirectory();
		File prefsFile = new File(defaultDir, NL_PREFERENCES);
		if (prefsFile.exists()) {
			// Four cases: offscreen last time and visible now restores the backup, visible last
			// time and headless now makes the backup, and the two matching cases leave the file
			// alone.
			boolean lastShownOffscreen = wasLastShownOffscreen(prefsFile);
			File lastVisiblePrefsFile = new File(defaultDir, NL_LAST_VISIBLE_PREFERENCES);
			if (lastShownOffscreen && !getRunHeadless()) {
				// Restore the last visible preferences.
				if (lastVisiblePrefsFile.exists()) {
					try {
						FileUtil.copy(lastVisiblePrefsFile, prefsFile);
					} catch (IOException e) {
						Logger.getLogger().warn(e);
					} finally {
						// Remove the last visible preferences file so that on
						// the next run this branch is not taken.
						lastVisiblePrefsFile.delete();
					}
				} else {
					// With no backup to restore, the offscreen Preferences file is removed rather
					// than reused.
					prefsFile.delete();
				}
			} else if (!lastShownOffscreen && getRunHeadless()) {
				// Backup the last visible preferences.
				try {
					FileUtil.copy(prefsFile, lastVisiblePrefsFile);
				} catch (IOException e) {
					Logger.getLogger().warn(e);
				}
			}
		}

		// Remove a leftover SingletonSocket.
		File singletonSocket = new File(ChromeUtil.getUserDataDir(), NL_SINGLETON_SOCKET);
		if (singletonSocket.exists()) {
			singletonSocket.delete();
		}
	}

	/**
	 * Plain substring search over the whole file, with no JSON parsing; a read error is logged and
	 * counts as not offscreen, so no restore is attempted.
	 */
	private boolean wasLastShownOffscreen(File prefsFile)
	{
		boolean ret = false;
		try {
			String contents = FileUtil.getContents(prefsFile);
			ret = contents.contains(NL_OFFSCREEN_LEFT_POSITION)
					|| contents.contains(NL_OFFSCREEN_TOP_POSITION);
		} catch (IOException e) {
			Logger.getLogger().warn(e);
		}
		return ret;
	}

	@Override
	protected List<String> getCommandLineArguments(String url)
	{
		final List<String> arguments = new LinkedList<String>();
		// The start URL goes first, ahead of every flag.
		arguments.add(url);

		final NativeBrowserControllerDelegate delegate = getNativeDelegate();

		// Both directory paths pass through the delegate's getCommandLineArg before being appended
		// to their flags.
		arguments.add(NL_FLAG_LOAD_EXTENSION + delegate.getCommandLineArg(ChromeUtil.getExtensionDir().getAbsolutePath()));
		arguments.add(NL_FLAG_PROXY_SERVER + proxyPort);
		arguments.add(NL_FLAG_PROXY_BYPASS_LIST + getCommunicatorPort());
		arguments.add(NL_FLAG_NO_DEFAULT_BROWSER_CHECK);
		arguments.add(NL_FLAG_NL_USER_DATA_DIR + delegate.getCommandLineArg(ChromeUtil.getUserDataDir().getAbsolutePath()));
		arguments.add(NL_FLAG_ENABLE_EXPERIMENTAL_EXTENSION_APIS);
		arguments.add(NL_FLAG_DISK_CACHE_SIZE);
		arguments.add(NL_FLAG_DISABLE_POPUP_BLOCKING);
		arguments.add(NL_FLAG_NO_FIRST_RUN);
		arguments.add(NL_DISABLE_TRANSLATE);
		String userAgentOverride = BrowserControllerUtil.getUserAgentOverride();
		// The user-agent flag is added only when the override has content, and the value is
		// wrapped in double quotes.
		if (StringUtil.hasContent(userAgentOverride)) {
			arguments.add(NL_USER_AGENT + "\"" + userAgentOverride + "\"");
		}

		return arguments;
	}

	@Override
	protected AbstractBrowserCommunicator createCommunicator(BrowserControllerQueue queue)
	{
		try {
			// Versions 14 and above get the Hybi communicator; a lower number such as 13.0 gets
			// ChromeCommunicator. A string Double cannot parse, such as 14.0.835, logs a warning
			// and also falls back to Hybi.
			if (Double.parseDouble(getPrettyBrowserVersion()) >= 14) {
				return new ChromeCommunicatorHybi(queue);
			}
			return new ChromeCommunicator(queue);
			
		} catch (NumberFormatException e) {
			Logger.getLogger().warn(e);
			return new ChromeCommunicatorHybi(queue);
		}
	}

	@Override
	public BrowserType getType()
	{
		return BrowserType.CHROME;
	}

	@Override
	public void configureProxySettings(int port, String startUrl) throws NativeCodeException
	{
		// Only records the port; it takes effect through the launch flags built in
		// getCommandLineArguments.
		proxyPort = port;
	}

	@Override
	protected String getBrowserName()
	{
		return getChromeBrowserName();
	}

	public static String getChromeBrowserName()
	{
		return BrowserControllerConstants.get("chrome");
	}

	@Override
	protected String getSpecificBrowserVersion()
	{
		return getChromeBrowserVersion(getExecutablePath());
	}

	public static String getChromeBrowserVersion(String executablePath)
	{
		return ChromeVersionFinder.findChromeVersion(executablePath);
	}

	@Override
	protected boolean waitForResponse(int id, IORunnable runnable) throws BrowserException,
			IOException, InterruptedException
	{
		boolean ret = super.waitForResponse(id, runnable);
		// A false result is passed back as is, except during the first navigation, where it means
		// the framework never came up and an exception is thrown instead.
		if (!ret && duringInitialNavigation) {
			throwUnableToStartFrameworkException();
		}
		return ret;
	}

	@Override
	protected boolean acceptsVersion(String version, String[] supportedVersions)
	{
		return true;
	}

	private void startWatchingForBrowserClose()
	{
		// Polls every 100 ms until the process is gone, then calls browserClosed once; an
		// interrupt ends the thread without calling it.
		new Thread()
		{
			@Override
			public void run()
			{
				try {
					while (isProcessRunning()) {
						Thread.sleep(100);
					}
					browserClosed();
				} catch (InterruptedException e) {
					// nothing
				}
			}
		}.start();
	}
}
