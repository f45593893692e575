package webtool.browsercontroller.ie;

import static webtool.browsercontroller.ie.IEBrowserState.BrowserState.STARTED;
import static webtool.browsercontroller.ie.IEBrowserState.BrowserState.STARTING;
import static webtool.browsercontroller.ie.IEBrowserState.BrowserState.STOPPED;
import static webtool.browsercontroller.ie.IEBrowserState.BrowserState.STOPPING;

import com.ellelia.app.App;
import com.ellelia.file.EncodingUtil;
import com.ellelia.help.WebBrowser;
import com.ellelia.nativecode.NativeCodeException;
import com.ellelia.nativecode.NativeDLL;
import com.ellelia.nativecode.NativeRegistry;
import com.ellelia.preferences.AppPreferenceProvider;
import com.ellelia.util.BrowserType;
import com.ellelia.util.ReflectionUtil;
import com.ellelia.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.util.Stack;

import webtool.browsercontroller.BeforeUserActionEvent;
import webtool.browsercontroller.BrowserController;
import webtool.browsercontroller.BrowserControllerConstants;
import webtool.browsercontroller.BrowserControllerManager;
import webtool.browsercontroller.BrowserException;
import webtool.browsercontroller.CertificateVerifier;
import webtool.browsercontroller.DebugMessageEvent;
import webtool.browsercontroller.ExtractionSetupEvent;
import webtool.browsercontroller.LogToFrameworkEvent;
import webtool.browsercontroller.PageLoadEvent;
import webtool.browsercontroller.ProxyEventHandler;
import webtool.browsercontroller.ResponseData;
import webtool.browsercontroller.UserActionEvent;
import webtool.browsercontroller.WindowContents;
import webtool.browsercontroller.WindowDeletedEvent;
import webtool.browsercontroller.WindowIdentifier;
import webtool.proxy.ProxyAdapter;
import webtool.proxy.ProxyEvent;
import webtool.proxy.ProxyListener;
import webtool.util.WebtoolCommonUtil;

public class IEBrowserController extends BrowserController implements CertificateVerifier {

	private static final String STR_IE = BrowserControllerConstants.get("internet.explorer");
	private static final String STR_IE_SUPPORTED_VERSION = BrowserControllerConstants.get("ie.supported.version");
	private static final String UNABLE_TO_EXTRACT_VALUE = BrowserControllerConstants.get("unable.to.extract.value");
	private static final String STR_UNABLE_TO_PERFORM_USER_ACTION = BrowserControllerConstants.get("unable.to.perform.user.action2");
	
	public static final String STR_UNABLE_TO_RUN_PROTECTED_MODE = BrowserControllerConstants.get("unable.to.run.protected.mode");
	public static final String STR_ENABLE_THIRD_PARTY_EXCEPTIONS = BrowserControllerConstants.get("third.party.extensions.must.be.enabled");
	
	protected static final String NL_BROWSER_EXTENSION_NAME = "_wk_browser_extension";
	private static final String NL_BROWSERDRIVER_EXECUTECOMMAND = "_wk_browserDriver.executeCommand";
	private static final String NL_BROWSERDRIVER_EXTRACTVALUE = "_wk_browserDriver.extractValue";
	private static final String NL_BROWSERDRIVER_GETELEMENTHASSTATE = "_wk_browserDriver.getElementHasState";
	private static final String NL_BROWSERDRIVER_GETSCRIPTDIALOGPRESENT = "_wk_browserDriver.getScriptDialogPresent";
	private static final String NL_TRY = "try { ";
	private static final String NL_CATCH = " } catch (_wk_exception) { }";
	private static final String NL_IE_BROWSER = "IE Browser";
	private static final String NL_MFC100_DLL = "mfc100.dll";
	private static final String NL_DLL = ".dll";
	private static final String NL_IE = "ie";
	private static final String NL_IE_SCRIPTS_DIR = "ie";
	private static final String NL_OAA_SCRIPTS_DIR = "oaa";
	
	protected static final String 		 NL_ADVANCED_SETTINGS = "HKEY_CURRENT_USER\\Software\\Microsoft\\Internet Explorer\\Main";
	public static final String 	 		 NL_INTERNET_SETTINGS_KEY = "HKEY_CURRENT_USER\\Software\\Microsoft\\Windows\\CurrentVersion\\Internet Settings";
	private static final String NL_INTERNET_SECURITY_ZONE = "HKEY_CURRENT_USER\\Software\\Microsoft\\Windows\\CurrentVersion\\Internet Settings\\Zones\\3";

	public static final String NL_PROXY_ENABLE = "ProxyEnable";
	public static final String NL_PROXY_OVERRIDE = "ProxyOverride";
	public static final String NL_PROXY_SERVER = "ProxyServer";
	public static final String NL_AUTO_CONFIG_URL = "AutoConfigURL";
	
	/*
	 * Cache sync mode value under the internet settings key; set to 3 while the proxy is used.
	 */
	private static final String NL_SYNC_MODE_5 = "SyncMode5";
	
	/*
	 * "Submit non-encrypted form data" setting of zone 3; set to 0 while the proxy is used.
	 */
	private static final String NL_SUBMIT_NON_ENCYPTED_DATA = "1601";

	/*
	 * "Display mixed content" setting of zone 3; set to 0 while the proxy is used.
	 */
	private static final String NL_DISPLAY_MIXED_CONTENT = "1609";

	/*
	 * Popup blocker setting of zone 3; set to 3 while the proxy is used.
	 */
	private static final String NL_POPUP_BLOCKER = "1809";

	/*
	 * Protected mode banner setting under the advanced settings key; set to 1 while the proxy is used.
	 */
	private static final String NL_NO_PROTECTED_MODE_BANNER = "NoProtectedModeBanner";

	/*
	 * Script error notification setting under the advanced settings key; set to "no" while the proxy is used.
	 */
	private static final String NL_DISPLAY_NOTIFICATION_SCRIPT_ERROR = "Error Dlg Displayed On Every Error";

	/**
	 * The trailing dot makes each prefix match only that major version.
	 */
	private static final String NL_6 = "6.";
	private static final String NL_7 = "7.";
	private static final String NL_8 = "8.";
	private static final String NL_9 = "9.";
	private static final String NL_10 = "10.";
	private static final String NL_NO = "no";

	private IERegistrySetting syncMode;
	private IERegistrySetting displayMixedContent;
	private IERegistrySetting submitNonEncyptedData;
	private IERegistrySetting displayNotification;
	private IERegistrySetting noProtectedModeBanner;
	private IERegistrySetting popupBlocker;

	/**
	 * Null means the certificate has not been checked yet.
	 */
	private Boolean isCertificateInstalled = null;

	/**
	 * Variable to track if environment variables have been reset (in the case of a disconnected browser)
	 */
	private boolean resetEnvironmentVars;

	/**
	 * Lifecycle state of the browser
	 */
	private IEBrowserState state;

	/**
	 * Stays 0 until configureProxySettings sets it.
	 */
	private int proxyPort;

	private String executablePath;

	/**
	 * Shared by all instances. A non-empty stack makes isProcessRunning return true even when the
	 * native check says the browser is gone.
	 */
	private static final Stack<Thread> browserThreads = new Stack<Thread>();

	private static final String[] includeScripts = new String[] { "Constants.js", //$NON-NLS-1$
			"MessageContents.js", //$NON-NLS-1$
			"BrowserDetect.js", //$NON-NLS-1$
			"Communicator.js", //$NON-NLS-1$
			"IECommunicator.js", //$NON-NLS-1$
			"Debug.js", //$NON-NLS-1$
			"json2.js", //$NON-NLS-1$
			"xmltoken.js", //$NON-NLS-1$
			"misc.js", //$NON-NLS-1$
			"dom.js", //$NON-NLS-1$
			"xpath.js", //$NON-NLS-1$
			"javascript-xpath.js", //$NON-NLS-1$
			"HTMLUtil.js", //$NON-NLS-1$
			"Util.js", //$NON-NLS-1$
			"IEUtil.js", //$NON-NLS-1$
			"WindowController.js", //$NON-NLS-1$
			"PageController.js", //$NON-NLS-1$
			"CommandHandlers.js", //$NON-NLS-1$
			"WindowStack.js", //$NON-NLS-1$
			"ScriptDialogManager.js", //$NON-NLS-1$
			"BrowserDriver.js", //$NON-NLS-1$
			"OptionLocatorFactory.js", //$NON-NLS-1$
			"LocatorBuilders.js", //$NON-NLS-1$
			"Recorder.js", //$NON-NLS-1$
			"RecorderHandlers.js", "UserCustomizableOptions.js" }; //$NON-NLS-1$ //$NON-NLS-2$

	private static final String[] oaaScripts = new String[] { "oaa-a11y.js", "util.js", "cross-browser-util.js", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			"colorUtil.js", "text-equiv-rules.js", "style-rules.js", "doc-structure-rules.js", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			"wai-aria-definitions.js", "wcag20-ruleset.js", "wcag20-ruleset_en-us.js", "iitaa10-ruleset_en-us.js", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			"ariavalidation-rules.js", "ariavalidation-ruleset.js", "aria10-ruleset_en-us.js", "javascript-xpath.js" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

	/**
	 * Shared counter. Each command takes the next id, passes it to the native call, and the same
	 * id is given to waitForResponse, setScriptFailedToRun and stopForCorrectId to match the reply
	 * to the request.
	 */
	private static int EVENT_ID = 0;
	private boolean allowCommandExecution = false;
	/**
	 * Read by cleanupAfterClose and closeSpecific. Only the browser thread changes it, and only
	 * when the browser was not started.
	 */
	private boolean closeActualBrowser = true;
	protected boolean isPathRecorder = false;
	private DialogDataHandler dialogData;
	private boolean scriptFailedToRun;

	private boolean isModalDialogOpen = false;

	private static final String NL_PROTECTED_MODE = "2500";
	private static final String NL_TRUSTED_ZONE = "\\Zones\\2";
	private static final String NL_LOCAL_ZONE = "\\Zones\\1";

	private native boolean startBrowser(String initialPage, int proxy_port, boolean headless);

	private native void navigateBrowser(String url, String postData, String windowName, int windowIndex);

	private native void execScript(String js, String windowName, int windowIndex, int id);

	private native void closeBrowser();

	private native void bringToFront();

	private native void addOnloadScript(String javascript);

	protected native void getAllWindowContents(int id);

	public native void closeWindow(String windowName, int windowIndex, int id);

	private native void createBrowserAt(String initialPage2, int id);

	protected static native boolean registerDll(String path);

	// Check if native IE thread is running
	public native boolean isProcessRunningNative();

	@Override
	protected native void forceQuit();

	
	/**
	 * Order matters. The version and protected mode checks run before any native library is
	 * loaded. The registry overrides run only after both libraries load, so a failed load leaves
	 * the settings unchanged. Any UnsatisfiedLinkError in this block becomes a BrowserException
	 * naming ie.dll, and it keeps the original stack trace.
	 */
	private IEBrowserController(String ieExecutablePath, boolean shouldUseProxy) throws BrowserException {
		this.executablePath = ieExecutablePath;

		state = new IEBrowserState();

		setUseProxy(shouldUseProxy);

		try {
			String ieVersion = getBrowserVersion();
			if (!acceptsVersion(ieVersion)) {
				throw new BrowserException(
						BrowserControllerConstants.get("unsupported.browser.version.compound", 
								new String[] {STR_IE, ieVersion, STR_IE_SUPPORTED_VERSION, App.getAppName()}));
			}
			if (isVistaWithProtectedMode()) {
				throw new BrowserException(STR_UNABLE_TO_RUN_PROTECTED_MODE);
			}

			// mfc100.dll is loaded before the ie library.
			NativeDLL.load(NL_MFC100_DLL);
			NativeDLL.load(NL_IE);

			overrideCacheSettings();
			overrideSessionPersitentIESettings();
			
		} catch (UnsatisfiedLinkError e) {
			BrowserException be = new BrowserException(BrowserControllerConstants.get("missing.compound", "ie.dll"));
			be.setStackTrace(e.getStackTrace());
			throw be;
		}

		// Runs outside the try, so link errors from here on are not converted. The third-party
		// extensions check happens only after the helper object has been installed and registered.
		try {
			installAndRegisterMelriRixIERecorderBHO();
			if (!MelriRixIERecorderUtil.isThirdPartyExtensionsEnabled()) {
				throw new BrowserException(STR_ENABLE_THIRD_PARTY_EXCEPTIONS);
			}
		} catch (BrowserException e) {
			// No controller exists after this, so the overridden settings are restored here
			if (getUseProxy()) {
				this.syncMode.resetValue(true);
				resetOverriddenSettings();
			}
			throw e;
		}
	}

	/**
	 * The native check comes first. The thread stack is consulted only when that check says no
	 * process is running.
	 */
	public synchronized boolean isProcessRunning() {
		boolean isProcessRunning = isProcessRunningNative();
	
		// Otherwise check for browser threads that have not finished yet
		if (!isProcessRunning) {
			synchronized (IEBrowserController.browserThreads) {
				isProcessRunning = (browserThreads.isEmpty()) ? false : true;
			}
		}
		return isProcessRunning;
	}

	/**
	 * @exception BrowserException Throw exception if BHO installation failed
	 */
	
	private void installAndRegisterMelriRixIERecorderBHO() throws BrowserException {
		boolean success = MelriRixIERecorderUtil.installMelriRixIERecorderBrowserHelperObject();
		if (!success) {
			String message = BrowserControllerConstants
					.get("unable.to.install.browser.helper.object.view.details");
			String details = BrowserControllerConstants.get("unable.to.install.browser.helper.object.details");
			throw new BrowserException(message, details);
		}
		MelriRixIERecorderUtil.registerMelriRixIERecorder();
	}

	/**
	 * Set the method for determining whether or not IE checks proxies for newer versions. Only takes effect if we are
	 * using a proxy.
	 */
	private void overrideCacheSettings() {
		if (getUseProxy()) {
			this.syncMode = new IERegistrySetting(NL_INTERNET_SETTINGS_KEY, NL_SYNC_MODE_5);
			this.syncMode.setValueAsInt(3);
		}
	}

	/**
	 * Override the mixed content, non-encrypted form data, script error notification, protected mode banner and popup
	 * blocker settings. Only takes effect if we are using a proxy.
	 */
	private void overrideSessionPersitentIESettings() {
		// Each setting is kept in a field so closeSpecific can restore it. closeSpecific calls
		// resetValue on these fields whenever getUseProxy() is true, so they are created under the
		// same condition.
		if (getUseProxy()) {
			this.displayMixedContent = new IERegistrySetting(NL_INTERNET_SECURITY_ZONE, NL_DISPLAY_MIXED_CONTENT);

			this.displayMixedContent.setValueAsInt(0);

			this.submitNonEncyptedData = new IERegistrySetting(NL_INTERNET_SECURITY_ZONE, NL_SUBMIT_NON_ENCYPTED_DATA);

			this.submitNonEncyptedData.setValueAsInt(0);

			this.displayNotification = new IERegistrySetting(NL_ADVANCED_SETTINGS, NL_DISPLAY_NOTIFICATION_SCRIPT_ERROR);

			this.displayNotification.setValueAsString(NL_NO);

			this.noProtectedModeBanner = new IERegistrySetting(NL_ADVANCED_SETTINGS, NL_NO_PROTECTED_MODE_BANNER);

			this.noProtectedModeBanner.setValueAsInt(1);

			this.popupBlocker = new IERegistrySetting(NL_INTERNET_SECURITY_ZONE, NL_POPUP_BLOCKER);

			this.popupBlocker.setValueAsInt(3);
		}
	}

	/**
	 * Factory that creates a fully-initialized IEBrowserController.
	 * 
	 * @param ieExecutablePath The path to the IE executable, or null to look it up
	 * @param shouldUseProxy Whether the browser uses the proxy
	 * @return A IEBrowserController that is fully initialized
	 * @throws BrowserException
	 */
	public static IEBrowserController create(String ieExecutablePath, boolean shouldUseProxy) throws BrowserException {
		IEBrowserController ieBrowserController = new IEBrowserController(ieExecutablePath, shouldUseProxy);
		return ieBrowserController;
	}

	protected void doNavigate(String url, String postData, WindowIdentifier windowIdentifier) throws BrowserException, InterruptedException {
		// After this call, STARTED means a running browser, which receives the navigation
		// directly. Any other state starts a new browser thread with url as its first page and
		// waits until ready.
		this.state.waitForStateThenTransferFromState(STOPPED, STARTING, STARTED, STOPPED);

		if (this.state.getState() == STARTED) {
			String windowName = windowIdentifier.getWindowName();
			int windowIndex = windowIdentifier.getWindowIndex();
			navigateBrowser(url, postData, windowName, windowIndex);
		} else {
			Thread browserThread = getBrowserThread(url);
			browserThread.start();
			waitUntilReady();
		}
	}

	protected void doPerformUserAction(String userAction, String locator, String data, WindowIdentifier windowIdentifier) throws BrowserException, InterruptedException {

		// Pauses 10 ms before every command sent to the native side.
		sleep();
		int id = EVENT_ID++;

		// Initialize javascript function and parameters, wrap with try catch
		StringBuffer buf = new StringBuffer();
		buf.append(NL_BROWSERDRIVER_EXECUTECOMMAND + "(\"" + userAction); //$NON-NLS-1$
		// locator and data go through EncodingUtil.convertToHexCodePoints before they are placed
		// inside the double-quoted literals; userAction and id are inserted unchanged. With
		// userAction "click" and id 7 the call is _wk_browserDriver.executeCommand("click", "<hex
		// locator>", "<hex data>", 7);
		buf.append("\", \"" + EncodingUtil.convertToHexCodePoints(locator) + "\", " + "\"" + EncodingUtil.convertToHexCodePoints(data) + "\", " + id + ");"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		execScriptAndWait(buf.toString(), windowIdentifier, id, true);
	}

	public String doExtractValue(String id, String propertyName, WindowIdentifier windowIdentifier) throws BrowserException, InterruptedException {
		sleep();
		int eid = EVENT_ID++;

		StringBuffer buf = new StringBuffer();
		buf.append(NL_BROWSERDRIVER_EXTRACTVALUE + "(\"" + EncodingUtil.convertToHexCodePoints(id));
		buf.append("\", \"" + EncodingUtil.convertToHexCodePoints(propertyName) + "\", " + eid + ");");
		execScriptAndWait(buf.toString(), windowIdentifier, eid, false);
		return getCurrentExtractedValue();
	}

	protected String doGetElementHasState(String locator, WindowIdentifier windowIdentifier, int elemState) throws BrowserException, InterruptedException {
		sleep();
		int eid = EVENT_ID++;
		String cmd = NL_BROWSERDRIVER_GETELEMENTHASSTATE + "(\"" + EncodingUtil.convertToHexCodePoints(locator) + "\", " + elemState + ", " + eid + ");";
		execScriptAndWait(cmd, windowIdentifier, eid, false);
		return getCurrentExtractedValue();
	}

	protected String doGetScriptDialogPresent(String dialogType) throws BrowserException, InterruptedException {
		sleep();
		int eid = EVENT_ID++;
		// dialogType is inserted into the literal without hex encoding, unlike the locator
		// arguments of the other commands.
		String cmd = NL_BROWSERDRIVER_GETSCRIPTDIALOGPRESENT + "(\"" + dialogType + "\", " + eid + ");";
		execScriptAndWait(cmd, null, eid, false);
		return getCurrentExtractedValue();
	}

	/**
	 * A null windowIdentifier means the default window. The script is wrapped so that a JavaScript
	 * exception is swallowed in the page. Failure is reported only through setScriptFailedToRun
	 * during the wait, which turns into a BrowserException here. The result of an extraction is
	 * read afterwards with getCurrentExtractedValue.
	 */
	private void execScriptAndWait(String script, WindowIdentifier windowIdentifier, final int id, boolean isUserAction) throws BrowserException, InterruptedException {
		
		if (windowIdentifier == null) {
			windowIdentifier = WindowIdentifier.createDefault();
		}
		String windowName = windowIdentifier.getWindowName();
		int windowIndex = windowIdentifier.getWindowIndex();
		
		// For example, a script X becomes "try { X } catch (_wk_exception) { }".
		final String jsContent = NL_TRY + script + NL_CATCH;

		
		// Cleared before every script, so a failure flag from an earlier command cannot fail this
		// one.
		this.scriptFailedToRun = false;

		waitForResponse(id, new Runnable() {
			@Override
			public void run() {
				execScript(jsContent, windowName, windowIndex, id);
			}
		});

		if (scriptFailedToRun) {
			String msg = (isUserAction ? STR_UNABLE_TO_PERFORM_USER_ACTION : UNABLE_TO_EXTRACT_VALUE);
			throw new BrowserException(msg);
		}
	}

	protected void getWindowContents() throws BrowserException, InterruptedException {
		sleep();
		final int id = EVENT_ID++;
		waitForResponse(id, new Runnable() {
			@Override
			public void run() {
				getAllWindowContents(id);
			}
		});
	}

	public void closeWindow(WindowIdentifier windowIdentifier) throws BrowserException, InterruptedException {
		sleep();
		final int id = EVENT_ID++;
		String windowName = windowIdentifier.getWindowName();
		final int windowIndex = windowIdentifier.getWindowIndex();
		waitForResponse(id, new Runnable() {
			@Override
			public void run() {
				closeWindow(windowName, windowIndex, id);
			}
		});
	}

	public void createNewBrowser(String startUrl) throws BrowserException, InterruptedException {
		final int id = EVENT_ID++;
		
		// Reconnects the new browser to the proxy
		connectNewBrowserToProxy(startUrl);

		final String fStartUrl = startUrl;

		waitForResponse(id, new Runnable() {
			@Override
			public void run() {
				createBrowserAt(fStartUrl, id);
			}
		});
	}

	/**
	 * Builds, but does not start, the thread that runs the native browser. It is pushed onto
	 * browserThreads here, at creation, so isProcessRunning reports true even before start() is
	 * called. The thread waits until the state is STARTING or STOPPED, adds the onload scripts,
	 * and runs the browser only if the state is STARTING. It always moves STOPPING to STOPPED and
	 * pops the stack at the end.
	 */
	public Thread getBrowserThread(final String url) {
		final Thread browserThread = new Thread(NL_IE_BROWSER) {
			@Override
			public void run() {

				try {
					IEBrowserController.this.state.waitForState(STARTING, STOPPED);
					/*
					 * this is called after done waiting to see if we should start this thread or stop it and start the
					 * next thread
					 */

				} catch (InterruptedException ie) {
					Logger.getLogger().debug("Interrupted while waiting for state to change"); //$NON-NLS-1$
				}

				if (!isPathRecorder) {
					addOnloadScripts();
				}

				if (IEBrowserController.this.state.getState() == STARTING)
				{
					boolean browserStarted = false;
					try {
						// The state is STARTED for the whole startBrowser call and becomes
						// STOPPING only after the call returns. This lets doNavigate send later
						// navigations to navigateBrowser instead of starting another thread.
						IEBrowserController.this.state.setState(STARTED);
						browserStarted = startBrowser(url, IEBrowserController.this.proxyPort, getRunHeadless());
						IEBrowserController.this.state.setState(STOPPING);
					} catch (Throwable t) {
						Logger.getLogger().warnTrace(t);
					} finally {
						// Reached when startBrowser returns false or throws. closeActualBrowser is
						// true only when there is no App or the App has no UI, and
						// cleanupAfterClose reads that flag when close() runs.
						if (!browserStarted) {
							// Only close the actual browser when there is no UI
							IEBrowserController.this.closeActualBrowser = App.getApp() == null || !App.getApp().hasUI();

							try {
								close();
							} catch (InterruptedException ie) {
								Logger.getLogger().warnTrace(ie);
							}
						}
					}
				}

				// Runs whether or not the browser was started, so a thread that found STOPPED
				// still leaves the stack.
				IEBrowserController.this.state.transferFromState(STOPPING, STOPPED);
				synchronized (IEBrowserController.browserThreads) {
					browserThreads.pop();
				}

			}
		};

		synchronized (browserThreads) {
			browserThreads.push(browserThread);
		}

		return browserThread;
	}

	public void blockForUserInput() throws InterruptedException {
		this.state.waitForState(STOPPED);
	}

	public void closeSpecific() throws InterruptedException {
		/*
		 * Wait until the state can be transferred to STOPPING, then only close the browser if the state is currently
		 * STOPPING, so that closeBrowser is only called once.
		 */
		this.state.waitForStateThenTransferFromState(STARTED, STOPPING, STARTED, STOPPING, STOPPED);

		// Only the thread that moved the state to STOPPING gets here. The browser is closed and
		// the settings restored once, and resetEnvironmentVars then restores the sync mode and
		// disables the recorder.
		if (this.state.getState() == STOPPING) {
			if (this.closeActualBrowser) {
				closeBrowser();
			}

			if (getUseProxy()) {
				/**
				 * We had changed defaults for each of these settings, now need to return them to the appropriate state
				 */
				resetOverriddenSettings();
			}

			resetEnvironmentVars();
		}
	}

	/**
	 * Returns the settings that a proxied session overrides to their former values.
	 */
	private void resetOverriddenSettings() {
		this.displayMixedContent.resetValue();
		this.submitNonEncyptedData.resetValue();
		this.displayNotification.resetValue(true);
		this.noProtectedModeBanner.resetValue();
		this.popupBlocker.resetValue();
	}

	/**
	 * Cleanup after we're closed, only if the actual browser is being closed.
	 */
	protected void cleanupAfterClose() throws InterruptedException {
		if (closeActualBrowser) {
			super.cleanupAfterClose();
		}
	}

	public BrowserType getType() {
		return BrowserType.IE;
	}

    /**
     * An empty window name is treated as no name. The browser is brought to the front after every
     * navigation.
     */
    public String process(String url, String postData, String target, String window, WindowState windowState)
    {
        if (window != null && window.equals(""))
        {
            window = null;
        }
        browserNavigated(new IENavigationData(url, postData, target, window, windowState));
        bringToFront();
        return null;
    }

    /**
     * An empty window name is treated as no name, as in process.
     */
    public void deleteWindow(String windowName, int windowIndex, boolean recordClose)
    {
        if (windowName != null && windowName.equals(""))
        {
            windowName = null;
        }
        windowDeleted(new WindowDeletedEvent(windowName, windowIndex, recordClose));
    }

    /**
     * navData must hold at least six entries in this order: url, username, password, request
     * headers, response headers and body bytes. Wrong types throw ClassCastException. The data is
     * ignored when the proxy is used.
     */
    public void processData(Object[] navData)
    {
        if (!getUseProxy())
        {
            String url = (String)navData[0];
            String username = (String)navData[1];
            String password = (String)navData[2];
        	String requestHeaders = (String)navData[3];
        	String responseHeaders = (String)navData[4];
        	byte[] outArray = (byte[])navData[5];
        	
        	// No request method is passed
        	ResponseData data = new ResponseData(url, username, password, null, requestHeaders, responseHeaders, outArray);
            responseDataReceived(data);
        }
    }

    public void processPageLoadEvent(boolean isBeforeEvent)
    {
        PageLoadEvent event = new PageLoadEvent();
        if (isBeforeEvent)
        {
            onBeforePageLoad(event);
        }
        else
        {
            onPageLoadComplete(event);
        }
    }
    
    /**
     * Scripts are added in array order, the include scripts before the oaa scripts. Both loops
     * stop as soon as the state leaves STARTED and STARTING. An IOException on any file skips all
     * the remaining scripts of both lists and is only logged.
     */
    private void addOnloadScripts()
    {
        try
        {
    		// Stop adding scripts if the browser has been closed in another thread
	        for (int i = 0; i < includeScripts.length && isStartedOrStarting(); ++i)
	        {
	            File file = new File(getRootScriptsDir(), NL_IE_SCRIPTS_DIR + "/" + includeScripts[i]); //$NON-NLS-1$ 
	            addOnloadScript(WebtoolCommonUtil.getContents(file));
	        }
	        
	        for (int i = 0; i < oaaScripts.length && isStartedOrStarting(); ++i)
	        {
	            File file = new File(getRootScriptsDir(), NL_IE_SCRIPTS_DIR + "/" + NL_OAA_SCRIPTS_DIR + "/" + oaaScripts[i]); //$NON-NLS-1$ 
	            addOnloadScript(WebtoolCommonUtil.getContents(file));
	        }
        }
        catch (IOException e)
        {
            Logger.getLogger().warnTrace(e);
        }
    }

	/**
	 * Integer and Boolean arguments are looked up as int and boolean parameters, and every other
	 * argument by its runtime class. A null argument leaves its parameter type null and only logs
	 * a warning. String arguments are changed in the caller's array: trimmed, then "WK_EQ"
	 * replaced, so " aWK_EQb " becomes "a=b".
	 */
	public Object invokeMethod(String methodName, Object[] args) {
		int len = 0;
		if (args != null) {
			len = args.length;
		}
		Class<?>[] parameterTypes = new Class[len];
    	for (int i = 0; i < len; i++) {
    		Class<?> type = null;
    		
    		if (args[i] != null) {
    			if (args[i].getClass().equals(Integer.class)) {
    				type = int.class;
    			} else if (args[i].getClass().equals(Boolean.class)) {
    				type = boolean.class;
    			} else {
    				type = args[i].getClass();
    			}
    			
    			parameterTypes[i] = type;
    
    			// String arguments carry '=' encoded as WK_EQ
    			if (parameterTypes[i].equals(String.class)) {
    				args[i] = ((String) args[i]).trim().replaceAll("WK_EQ", "="); //$NON-NLS-1$ //$NON-NLS-2$
    			}
    		} else {
    			Logger.getLogger().warn("args[" + i + "] is null for method " + methodName);
    		}
    	}
		return ReflectionUtil.invokeMethod(this, methodName, parameterTypes, args);
    }

	/*
	 * Allows commands to be executed from now on.
	 */
	public void toggleAllowCommandExecution() {
		// One-way switch: nothing here sets it back to false.
		allowCommandExecution = true;
	}

	/**
	 * proxyPort has to be set before the browser thread starts, because startBrowser reads it.
	 */
	public void configureProxySettings(int port, String startUrl) throws NativeCodeException {
		this.proxyPort = port;
		MelriRixIERecorderUtil.enableMelriRixIERecorder(this);
		resetEnvironmentVarsOnRequest(startUrl);
	}

	/**
	 * Matches any request whose well-formed url contains startUrl as a substring. After the first
	 * match, the listener resets the environment and removes itself.
	 */
	private void resetEnvironmentVarsOnRequest(final String startUrl) {
		
		// Adds a proxy listener that resets the environment variables once the start url is requested
		this.addProxyListener(new ProxyAdapter() {
			
			public void receivedRequest(ProxyEvent message) {
				String requestUrl = message.getWellFormedRequest();
								
				if (requestUrl != null && requestUrl.indexOf(startUrl) > -1) {
					resetEnvironmentVars();
					
					// The listener is removed from a separate thread
					final ProxyListener listener = this;
					new Thread() {
						public void run() {
							removeProxyListener(listener);
						}
					}.start();
				}
			}
		});
	}

	/**
	 * Disable the recorder and restore the cache sync mode setting.
	 */
	private void resetEnvironmentVars()
	{
		/* Only reset once */
		if (!this.resetEnvironmentVars && getUseProxy())
		{
			this.resetEnvironmentVars = true;

			MelriRixIERecorderUtil.disableMelriRixIERecorder(this);

			if (this.syncMode != null)
			{
				this.syncMode.resetValue(true);
			}
		}
	}

    public void windowContentsReceived(String url, String windowName, String topWindowName,
                                        String parentWindowName, String parentUrl, String html,
                                        String charSet, boolean isTopLevelWindow, boolean resetBrowserContent)
    {
        windowContentsReceived(new WindowContents(url, windowName, topWindowName, parentWindowName,
                                                  parentUrl, StringUtil.removeControlCharacters(html), charSet,
                                                  isTopLevelWindow), resetBrowserContent);
    }

	/**
	 * Checks whether the given IE version is supported.
	 * 
	 * @param version String containing the current version of IE
	 * @return false if there is no version or the version is unsupported
	 */

	private boolean acceptsVersion(String version) {
		// Prefix match on the major version with its dot, so "9.0.8112" is accepted and
		// "11.0.9600" or a null version is rejected.
		if (version != null
				&& (version.startsWith(NL_6) || version.startsWith(NL_7) || version.startsWith(NL_8)
						|| version.startsWith(NL_9) || version.startsWith(NL_10))) {
									
			return true;
		}
		
		return false;
	}

	/**
	 * Without command execution allowed, only a path recorder counts as ready.
	 */
	protected boolean isReady() {
		
		/**
		 * A path recorder is ready even if command execution is not allowed yet.
		 */
		
		if (!allowCommandExecution && !isPathRecorder) {
			return false;
		}		
		
		return true;
	}

	public String getBrowserName() {
		return getIEBrowserName();
	}
	
	protected String getSpecificBrowserVersion()
	{
		return getIEBrowserVersion();
	}

	static public String getIEBrowserName()
	{
		return BrowserControllerConstants.get("internet.explorer");
	}
	
	static public String getIEBrowserVersion()
	{
		return WebBrowser.getIEVersion();
	}

	/**
	 * Priority: the path given to the constructor, then the Browser Testing preference, then the
	 * registry lookup. Empty strings count as absent at every step.
	 */
	public String getIEBrowserPath()
	{
		String path = null;

		// Use the executablePath set by constructor if exists
		if (StringUtil.hasContent(this.executablePath))
		{
			path = this.executablePath;
		}

		if (!StringUtil.hasContent(path))
		{
			// Use the executablePath globally set in Browser Testing preferences as the second priority
			path = AppPreferenceProvider.getBrowserTestingPreferenceProvider().getInternetExplorerExecutablePath();
		}

		if (!StringUtil.hasContent(path))
		{
			Logger.getLogger().warn("Defaulting to registry to find path to Internet Explorer");
			path = WebBrowser.getIEPath();
		}

		return path;
	}

	public void onUserAction(String action, String locator, String data, String windowName, int windowIndex) {
		onUserAction(new UserActionEvent(action, locator, data, windowName, windowIndex));
	}

	public void onExtractionSetup(String elementName, String expectedValue, String origValue, String propertyName, String elementIdentifier, int type, boolean validate,  boolean extract, boolean isolate, String colName, String leftText, String rightText, String windowName, int windowIndex) {
		onExtractionSetup(new ExtractionSetupEvent(elementName, expectedValue, origValue, propertyName, elementIdentifier, type, validate, extract, isolate, colName, leftText, rightText, windowName, windowIndex));
	}

	public void onDebugMessage(String message) {
		onDebugMessage(new DebugMessageEvent(message));
	}

	/*
	 * Short pause before a command is sent to the native side.
	 */
	private void sleep() throws InterruptedException {
		Thread.sleep(10);
	}

	public void debug(String msg) {
		Logger.getLogger().debug(msg);
	}
	
	public void reportError(String message, int messageType) {
		reportError(message, messageType, null, 0);
	}
	
	public void reportError(String message, int messageType, String url, int line) {

		// Messages that isScriptErrorAndSuppress accepts are dropped without being reported.
		if (!isScriptErrorAndSuppress(messageType)) {
			message = updateMessage(message, messageType);
			reportError(message, webtool.browsercontroller.ie.IEBrowserController.getMessageDetail(messageType),
					getIsMessageFatal(messageType), url, line);
		}
	}

	/**
	 * A missing path is reported as message type 0, which has no detail.
	 */
	public boolean verifyPath(String path) {
		File file = new File(path);
		
		boolean isValid = file.exists();
		if (! isValid) {
			String message = BrowserControllerConstants.get("path.is.not.valid", path);
			reportError(message, 0);
		}
		
		return isValid;
	}

	public void addAsynchronousURL(String url) {

		ProxyEventHandler handler = this.getProxyEventHandler();
		if (handler != null) {
			handler.addAsynchronousURL(url);
		}
	}

	/**
	 * Return a detailed message for display, or null if the message type has no detail.
	 * 
	 *@param msgType the type of the message
	 */
	public static String getMessageDetail(int msgType) {

		String detail = null;
		switch (msgType) {
			case 0: {
				break;
			}

			// Only script errors get a detail description
			case 1: {
				detail = BrowserControllerConstants.get("ie.script.error.description");
				break;
			}
			case 2: {
				break;
			}
			case 3: {
				break;
			}

			default: {
				Logger.getLogger().warnTrace("Unknown message type: " + msgType);
				break;
			}
		}
		return detail;
	}
	
	/**
	 * Checks if Protected Mode is On in IE for the internet, trusted or local intranet zone
	 * @return true if protected mode is on in any of these zones
	 */
	public static boolean isVistaWithProtectedMode(){
		// A value of "0" under 2500 in any of the three zones makes this return true. A registry
		// read failure returns false, which lets construction continue.
		try {
			String internetZone = NativeRegistry.getRegistryKey(NL_INTERNET_SECURITY_ZONE, NL_PROTECTED_MODE);
			String trustedZone = NativeRegistry.getRegistryKey(NL_INTERNET_SETTINGS_KEY + NL_TRUSTED_ZONE, NL_PROTECTED_MODE);
			String localZone = NativeRegistry.getRegistryKey(NL_INTERNET_SETTINGS_KEY + NL_LOCAL_ZONE, NL_PROTECTED_MODE);			
			boolean isProtectedModeDisabled = !StringUtil.equals(internetZone, "0") && //$NON-NLS-1$
											  !StringUtil.equals(trustedZone, "0") &&  //$NON-NLS-1$
											  !StringUtil.equals(localZone, "0"); //$NON-NLS-1$																
			return !isProtectedModeDisabled;
		} catch (NativeCodeException e) {
			return false;
		}
	}
	
	/**
	 * Disables protected mode in IE
	 */
	public static void disableProtectedMode() {
		try {
			// Written to all three zones. Any value other than "0" counts as disabled in
			// isVistaWithProtectedMode.
			int valueToDisable = 3;	
			NativeRegistry.setRegistryIntValue(NL_INTERNET_SECURITY_ZONE,
					NL_PROTECTED_MODE,
					valueToDisable);
			NativeRegistry.setRegistryIntValue(NL_INTERNET_SETTINGS_KEY + NL_TRUSTED_ZONE,
					NL_PROTECTED_MODE,
					valueToDisable);
			NativeRegistry.setRegistryIntValue(NL_INTERNET_SETTINGS_KEY + NL_LOCAL_ZONE,
					NL_PROTECTED_MODE,
					valueToDisable);
		} catch (NativeCodeException nce) {
			Logger.getLogger().warnTrace(nce);
		}
	}
	
	/**
	 * Checked once and then cached for the life of this controller.
	 */
	public  boolean isCertificateInstalled() {
		if (isCertificateInstalled == null) {
			isCertificateInstalled = ParasoftCertificateInstaller.isCertificateInstalled();
		}
		return isCertificateInstalled;
	}

	// this should be called with the event type before any action
	public void beforeUserAction(boolean configureFormTest, String formName, boolean closeCurrentFormTest, boolean isLoginForm) {
		beforeUserAction(new BeforeUserActionEvent(configureFormTest, formName, closeCurrentFormTest, isLoginForm));
	}

	/*
	 * Called when the browser controller knows that it's a path recorder...
	 */
	public void setIsPathRecorder(boolean b) {
		this.isPathRecorder = b;
	}

	private void connectNewBrowserToProxy(String startUrl) {

		if (syncMode != null) {
			syncMode.rewriteToRegistry();
		}
		MelriRixIERecorderUtil.enableMelriRixIERecorder(this);
		resetEnvironmentVars = false;

		resetEnvironmentVarsOnRequest(startUrl);
	}

	/**
	 * The handler is created on the first dialog. The getters return null or false until then.
	 */
	public final void onDialogOpened(String type, String data) {
		if (dialogData == null) {
			dialogData = new DialogDataHandler();
		}
		dialogData.addDialog(type, data);
	}

	public final String getDialogValue(String dialogType) {
		String ret = null;
		if (dialogData != null) {
			ret = dialogData.getNextValue(dialogType);
		}
		return ret;
	}

	public final boolean hasDialogValue(String dialogType) {
		boolean ret = false;
		if (dialogData != null) {
			ret = dialogData.hasDialog(dialogType);
		}
		return ret;
	}

	/**
	 * Sets the flag that execScriptAndWait checks, then ends the wait for that id.
	 */
	public void setScriptFailedToRun(int id) {
		scriptFailedToRun = true;
		stopForCorrectId(id);
	}

	public int getHTMLContentFetchMode() {
		return AppPreferenceProvider.getBrowserTestingPreferenceProvider().getHtmlContentFetchMode();
	}

	public final void setModalDialogIsOpen(boolean b) { isModalDialogOpen = b; }
	
	/**
	 *  Called to check whether a modal dialog is currently open.
	 */
	public final boolean isModalDialogOpen() { return isModalDialogOpen; }
	
	/**
	 * An interrupt ends the sleep early and is not passed on.
	 */
	public final void doSleep(int milliseconds){
		try {
			Thread.sleep(milliseconds);
		} catch (InterruptedException e) { }
	}
	
	public void onLogToFramework(String message, int severity) {
		onLogToFramework(new LogToFrameworkEvent(message, severity));
	}

	public boolean isReadyToRecord() {

		if (BrowserControllerManager.getInstance().getExistingController(getType()) != null && isReady()) {
			return true;
		}
		
		return false;
	}

	public void startRecording() throws InterruptedException, IOException, BrowserException {
	}
	
	/**
	 * Checks whether the browser is currently STARTED or STARTING.
	 */
	private boolean isStartedOrStarting(){
		if ((this.state.getState() == STARTED) || (this.state.getState() == STARTING)){
			return true;
		}
		else{
			return false;
		}
	}
	
	/**
	 * STOPPING still counts as not closed.
	 */
	public boolean isClosed() {
		if (this.state.getState() == STOPPED) {
			return true;
		} else {
			return false;
		}
	}
}
