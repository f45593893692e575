/*
 * A test wrapper around another BrowserController that forwards nearly every call to it, and turns
 * slow commands and fatal browser errors into JUnit assertion failures. Extraction, user actions
 * and content updates are timed against the configured user action response wait time. Navigation
 * and user actions then wait for the page or the HTTP traffic to settle. A listener attached in
 * create stores a fatal error message in the wrapper's error field. failOnError runs after
 * navigation, actions, extraction and window reads, so once that field is set, every later such
 * call fails.
 */
package webtool.browsercontroller;

import com.ellelia.file.FileUtil;
import com.ellelia.nativecode.NativeCodeException;
import com.ellelia.preferences.AppPreferenceProvider;
import com.ellelia.util.BrowserType;
import com.ellelia.util.ThreadUtil;

import java.io.IOException;

import junit.framework.Assert;

import webtool.proxy.ProxyListener;

public class TestBrowserController extends BrowserController implements
		BrowserCommandConstants {

	/**
	 * Executable path used whenever the host is not Windows; it replaces any value from the system
	 * property.
	 */
	public static final String NL_TERN_PATH = "/home/devtest/firefox/firefox";
	/**
	 * System property key for the browser path; its value only takes effect on Windows, because
	 * other hosts overwrite it.
	 */
	private static final String NL_FF_PATH = "ff.path";
	private static final String NL_FILE = "file://";

	/**
	 * The wrapped controller that receives the forwarded calls; close shuts it down.
	 */
	private final BrowserController controller;
	/**
	 * Message of the latest fatal error reported by the wrapped browser, or null if none has been
	 * reported. A later fatal error overwrites an earlier one, and nothing here resets it.
	 */
	private String error;
	/**
	 * Length in milliseconds of the traffic-free interval waited for after user actions and file
	 * URL loads; setDefaultHttpTrafficDelay changes it for later waits.
	 */
	private int defaultHttpTrafficDelay = 4000; // use 4 seconds interval

	/**
	 * Private, so instances come only from create, which also registers the error listener.
	 */
	private TestBrowserController(BrowserController controller) {
		this.controller = controller;
	}

	/**
	 * Same as the three-argument create with useProxy set to true.
	 */
	public static TestBrowserController create(BrowserType type,
			boolean runHeadless) throws BrowserException {
		return create(type, runHeadless, true);
	}

	public static TestBrowserController create(BrowserType type,
			boolean runHeadless, boolean useProxy) throws BrowserException {
		String path = System.getProperty(NL_FF_PATH);
		// On non-Windows hosts the fixed path wins, even when the property is set.
		if (!FileUtil.usingWindows()) {
			path = NL_TERN_PATH;
		}
		BrowserController browser = BrowserControllerManager.getInstance()
        .createController(type, runHeadless, path, useProxy);
		final TestBrowserController controller = new TestBrowserController(browser);

		browser.addBrowserEventListener(new BrowserEventAdapter() {
			@Override
			public void reportError(String message, String detail,
					boolean fatal, String url, int line) {
				// Only fail on fatal errors
				if (fatal) {
					controller.error = message;
					if (url != null) {
						controller.error = url + ":" + line + " - "
								+ controller.error;
					}
				}
			}
		});

		return controller;
	}

	@Override
	public void blockForUserInput() throws InterruptedException {
		controller.blockForUserInput();
	};

	@Override
	public void closeSpecific() throws InterruptedException {
		controller.closeSpecific();
	}

	@Override
	public void configureProxySettings(int port, String startUrl)
			throws NativeCodeException {
		controller.configureProxySettings(port, startUrl);
	}

	@Override
	public String doExtractValue(String locator, String property,WindowIdentifier windowIdentifier) throws BrowserException,
			InterruptedException {
	    
	    // Elapsed wall time is measured around the delegated call only. The assertion needs it
	    // strictly below the timeout, so with a 5000 ms timeout, a call taking exactly 5000 ms
	    // fails.
	    long startTime = System.currentTimeMillis();
	    String ret = controller.doExtractValue(locator, property,windowIdentifier);
	    long endTime = System.currentTimeMillis();
	    long timeout = AppPreferenceProvider
        .getBrowserTestingPreferenceProvider()
        .getDefaultUserActionResponseWaitTime();
      Assert.assertTrue("The command identified by the locator '" + locator
            + "' timed out in "
            + this.getBrowserNameAndVersion() + ".",
            endTime - startTime < timeout);
	    // Errors reported during extraction are checked only after the timing check has passed.
	    failOnError();
		return ret;
	}

	@Override
	protected String doGetElementHasState(String locator,WindowIdentifier windowIdentifier, int state)
			throws BrowserException, InterruptedException {
		return controller.doGetElementHasState(locator, windowIdentifier,state);
	}

	@Override
	protected String doGetScriptDialogPresent(String dialogType)
			throws BrowserException, InterruptedException {
		return controller.doGetScriptDialogPresent(dialogType);
	}

	@Override
	public void closeWindow(WindowIdentifier windowIdentifier) throws BrowserException, InterruptedException {
	  controller.closeWindow(windowIdentifier);
	};

	@Override
	public void createNewBrowser(String url) throws BrowserException,
			InterruptedException {
		controller.createNewBrowser(url);
		// Tells the wrapped controller about the new window as a "new_browser" user action
		// carrying the URL.
		controller.onUserAction(new UserActionEvent(
				"new_browser", "", url));
		// A wait timeout becomes an assertion failure; unlike doNavigate, no error check follows.
		try {
			waitForPageLoad(url);
		} catch (WaitTimeoutException e) {
			Assert.fail(e.getMessage());
		}
	}

	@Override
	protected void doNavigate(String url, String postData, WindowIdentifier windowIdentifier)
			throws BrowserException, InterruptedException {
		controller.doNavigate(url, postData,windowIdentifier);
		try {
			waitForPageLoad(url);
		} catch (WaitTimeoutException e) {
			Assert.fail(e.getMessage());
		}
		failOnError();
	}

	/**
	 * File URLs have no page load to wait on, so this waits for defaultHttpTrafficDelay ms without
	 * traffic. Other URLs wait up to 60000 ms for the load and then a fixed 4 s. The prefix test
	 * is case-sensitive, and a null url throws NullPointerException.
	 */
	private void waitForPageLoad(String url) throws BrowserException,
			InterruptedException, WaitTimeoutException {
		if (url.startsWith(NL_FILE)) {
			// wait for loading
			controller.waitForIntervalWithoutTraffic(defaultHttpTrafficDelay);
		} else {
			controller.waitForPageToLoad(60000);
			// wait some more time for things to stabilize
			Thread.sleep(4000L);
		}
	}

	@Override
	protected void doPerformUserAction(String userAction, String locator,String data, WindowIdentifier windowIdentifier)
			throws BrowserException, InterruptedException {
	  
	  // Same strict timing rule as doExtractValue, applied to the action call alone, before any
	  // traffic wait.
	  long startTime = System.currentTimeMillis();
		controller.doPerformUserAction(userAction, locator, data, windowIdentifier);
	  long endTime = System.currentTimeMillis();
	  long timeout = AppPreferenceProvider
      		.getBrowserTestingPreferenceProvider()
          .getDefaultUserActionResponseWaitTime();
    Assert.assertTrue("The " + userAction + " command identified by the locator '" + locator
        + "' timed out in "
        + this.getBrowserNameAndVersion() + ".",
        endTime - startTime < timeout);
		// After the action, this waits until no traffic is seen for defaultHttpTrafficDelay ms,
		// giving up after 60000 ms with an assertion failure.
		try {
			controller.waitForIntervalWithoutTraffic(defaultHttpTrafficDelay,
					60000);
		} catch (WaitTimeoutException e) {
			Assert.fail(e.getMessage());
		}
		failOnError();
	}

	@Override
	protected void startProxyIfNecessary(String url)
			throws BrowserException {
		controller.startProxyIfNecessary(url);
	}

	@Override
	protected String getBrowserName() {
		return controller.getBrowserName();
	}

	@Override
	protected String getSpecificBrowserVersion() {
		// Returns the wrapped controller's getBrowserVersion result, not its
		// getSpecificBrowserVersion.
		return controller.getBrowserVersion();
	}

	@Override
	public BrowserType getType() {
		return controller.getType();
	}

	@Override
	protected void getWindowContents() throws BrowserException,
			InterruptedException {
		controller.getWindowContents();
		// A fatal error raised while the contents were read fails the test here.
		failOnError();
	}

	@Override
	protected boolean isReady() {
		return controller.isReady();
	}

	@Override
	public void waitForIntervalWithoutTraffic(int intervalDelay,
			int timeoutDuration) throws WaitTimeoutException,
			InterruptedException {
		controller.waitForIntervalWithoutTraffic(intervalDelay, timeoutDuration);
	}

	/**
	 * Updates the browser contents and fails if that takes longer than the
	 * configured user action response wait time.
	 */
	@Override
	public BrowserContents updateBrowserContentsCache() throws BrowserException,
			InterruptedException {
	  // Timed like user actions, but fatal errors are not checked.
	  long startTime = System.currentTimeMillis();
	  BrowserContents contents = controller.updateBrowserContentsCache();
	  long endTime = System.currentTimeMillis();
	  long timeout = AppPreferenceProvider
        .getBrowserTestingPreferenceProvider()
        .getDefaultUserActionResponseWaitTime();
	  Assert.assertTrue("Getting browser contents timed out." ,
            endTime - startTime < timeout);
		return contents;
	}

	@Override
	public BrowserContents getCachedBrowserContents() {
		return controller.getCachedBrowserContents();
	}

	/**
	 * Updates the browser contents one last time, closes the browser and
	 * waits a second before returning.
	 */
	@Override
	public void close() throws InterruptedException {
		// The final update can fail the timing assertion or throw BrowserException. The finally
		// block still closes the wrapped browser, and a BrowserException is only logged.
		try {
			updateBrowserContentsCache();
		} catch (BrowserException e) {
			Logger.getLogger().warnTrace(e);
		} finally {
			controller.close();
		}
		// The one-second pause runs only when nothing was thrown above.
		ThreadUtil.sleep(1000L);
	}

	@Override
	public void addBrowserEventListener(BrowserEventListener listener) {
		controller.addBrowserEventListener(listener);
	}

	@Override
	public void addProxyListener(ProxyListener listener) {
		controller.addProxyListener(listener);
	}

	/**
	 * Message type 1 is always treated as fatal; every other type is decided by getIsMessageFatal.
	 */
	@Override
	protected boolean isMessageFatal(int msgType) {
		if (msgType == 1) {
			return true;
		}
		return getIsMessageFatal(msgType);
	}

	/**
	 * Called after each step that should stop on a recorded fatal error; does nothing while error
	 * is null.
	 */
	private void failOnError() {
		if (error != null) {
			Assert.fail(error);
		}
	}

	@Override
	public void setRecording(boolean recording) {
		controller.setRecording(recording);
	}

	@Override
	public boolean isElementPresent(ElementLocatorProvider locatorProvider)
			throws InterruptedException {
		return controller.isElementPresent(locatorProvider);
	}

	@Override
	public boolean isElementPresent(String locator, WindowIdentifier windowIdentifier)
			throws InterruptedException {
		return controller.isElementPresent(locator,windowIdentifier);
	}

	@Override
	public void waitForElementPresent(
			ElementLocatorProvider locatorProvider, int timeout)
			throws WaitTimeoutException, InterruptedException {
		controller.waitForElementPresent(locatorProvider, timeout);
	}

	@Override
	public boolean isElementVisible(ElementLocatorProvider locatorProvider)
			throws InterruptedException {
		return controller.isElementVisible(locatorProvider);
	}

	@Override
	public boolean isElementVisible(String locator, WindowIdentifier windowIdentifier)
			throws InterruptedException {
		return controller.isElementVisible(locator,windowIdentifier);
	}

	@Override
	public void waitForElementVisible(ElementLocatorProvider locatorProvider,
			int timeout) throws WaitTimeoutException, InterruptedException {
		controller.waitForElementVisible(locatorProvider, timeout);
	}

	@Override
	public void waitForElementNotVisible(
			ElementLocatorProvider locatorProvider, int timeout)
			throws WaitTimeoutException, InterruptedException {
		controller.waitForElementNotVisible(locatorProvider, timeout);
	}

	@Override
	public boolean isElementEditable(ElementLocatorProvider locatorProvider)
			throws InterruptedException {
		return controller.isElementEditable(locatorProvider);
	}

	@Override
	public boolean isElementEditable(String locator, WindowIdentifier windowIdentifier)
			throws InterruptedException {
		return controller.isElementEditable(locator,windowIdentifier);
	}

	@Override
	public void waitForElementEditable(ElementLocatorProvider locatorProvider,
			int timeout) throws WaitTimeoutException, InterruptedException {
		controller.waitForElementEditable(locatorProvider, timeout);
	}

	@Override
	public boolean getElementHasValue(
			ElementLocatorProvider locatorProvider, String propName,
			String propValue) throws InterruptedException {
		return controller.getElementHasValue(locatorProvider, propName, propValue);
	}

	@Override
	public boolean getElementHasValue(String locator,WindowIdentifier windowIdentifier,
			String propName, String propValue) throws InterruptedException {
		return controller.getElementHasValue(locator,windowIdentifier, propName,
				propValue);
	}

	@Override
	public void waitForElementWithValue(
			ElementLocatorProvider locatorProvider, String propName,
			String propValue, int timeout) throws WaitTimeoutException,
			InterruptedException {
		controller.waitForElementWithValue(locatorProvider, propName, propValue,
				timeout);
	}

	@Override
	public void waitForPageToLoad(int timeout) throws WaitTimeoutException,
			InterruptedException {
		controller.waitForPageToLoad(timeout);
	}

	@Override
	public void waitForAsyncRequestsToFinish(int timeout)
			throws WaitTimeoutException, InterruptedException {
		controller.waitForAsyncRequestsToFinish(timeout);
	}

	/* over-rides the methods since they should be called for the controller */

	@Override
	protected void onBeforeUserAction() {
		controller.onBeforeUserAction();
	}

	@Override
	protected void onUserAction() {
		// Forwards to the wrapped controller's overload with false as the argument.
		controller.onUserAction(false);
	}

	@Override
	protected void forceQuit() {
	    Logger.getLogger().debugTrace("Attempting to force quit");
	    controller.forceQuit();
	}
	
	@Override
    public boolean isProcessRunning()
	{
	    boolean isProcessRunning = controller.isProcessRunning();
	    Logger.getLogger().debugTrace("Is process running: " + isProcessRunning);
	    return isProcessRunning;
	}

	@Override
	public boolean isReadyToRecord() {
		return controller.isReadyToRecord();
	}

	@Override
	public void startRecording() throws InterruptedException, IOException,
			BrowserException {
		controller.startRecording();
	}

	/**
	 * Sets the HTTP traffic interval delay used when loading file URLs
	 * and doing user actions. Default is 4 seconds.
	 * 
	 * @param defaultHttpTrafficDelay
	 *            - time is in milliseconds
	 */
	public void setDefaultHttpTrafficDelay(int defaultHttpTrafficDelay) {
		// Takes effect on the next wait; in-progress waits keep the old value.
		this.defaultHttpTrafficDelay = defaultHttpTrafficDelay;
	}

	@Override
	public String getCurrentExtractionURL() {
		return controller.getCurrentExtractionURL();
	}
	
	@Override
	public boolean isClosed() {
		return controller.isClosed();
	}

}
