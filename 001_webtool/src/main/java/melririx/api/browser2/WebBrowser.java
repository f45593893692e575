package melririx.api.browser2;

import com.ellelia.html.HTMLUtil;
import com.ellelia.nativecode.NativePassword;
import com.ellelia.nativecode.NativeRegistry;
import com.ellelia.util.BrowserType;
import com.ellelia.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

import melririx.api.WebBrowserLicenseValidator;

import webtool.browsercontroller.BrowserController;
import webtool.browsercontroller.BrowserControllerManager;
import webtool.browsercontroller.BrowserEventAdapter;
import webtool.browsercontroller.BrowserException;
import webtool.browsercontroller.ElementLocatorProvider;
import webtool.browsercontroller.WaitTimeoutException;
import webtool.browsercontroller.WindowIdentifier;
import webtool.html.extract.ColorValidator;
import webtool.proxy.LoginListener;

/**
 * Drives one browser through a controller. Each action turns BrowserException into
 * WebBrowserException and then reports any error the browser sent meanwhile. Waits use
 * per-instance timeouts in seconds that fall back to class-wide defaults.
 */
public class WebBrowser {
	/**
	 * Browser type codes accepted by the constructors; any other value throws WebBrowserException.
	 */
	public static final int FireFox = 1;
	public static final int InternetExplorer = 2;
	public static final int Chrome = 3;

	public static final int UNKNOWN_DIALOG_TYPE = -1;
	public static final int ALERT_DIALOG_TYPE = 0;
	public static final int CONFIRM_DIALOG_TYPE = 1;
	public static final int PROMPT_DIALOG_TYPE = 2;

	/**
	 * The tags below index both delays and defaultDelays, so each must stay in 0..4 and keep the
	 * same position as its default value. UNDEFINED_TIMEOUT is the "not set" marker, not an index.
	 */
	private static final int UNDEFINED_TIMEOUT = -1;
	private static final int PAGE_LOAD_TIMEOUT = 0;
	private static final int ASYNCH_REQUEST_TIMEOUT = 1;
	private static final int ELEMENT_TIMEOUT = 2;
	private static final int SCRIPT_DIALOG_TIMEOUT = 3;
	private static final int TRAFFIC_TIMEOUT = 4;

	private boolean visible = false;
	BrowserController controller;
	private LoginListener loginListener;
	private HashMap<String, String> extractedVariables;
	private String fatalError = null;
	private HttpTrafficCaptor httpTrafficCaptor;
	private List<WebBrowserRequestResponsePair> capturedHttpTraffic;

	// 各类等待的默认超时（秒）；实例级的值为UNDEFINED_TIMEOUT时使用默认值
	private static final int[] defaultDelays = new int[] { 60, 20, 20, 10, 60 };
	/**
	 * Per-instance timeouts in seconds, indexed by the tags above. Every slot starts as
	 * UNDEFINED_TIMEOUT, so the shared defaults apply until a setter is called.
	 */
	private final int[] delays = new int[] { UNDEFINED_TIMEOUT,
			UNDEFINED_TIMEOUT, UNDEFINED_TIMEOUT, UNDEFINED_TIMEOUT,
			UNDEFINED_TIMEOUT };

	private static final String NL_INSTALL_ROOT = "install.root";
	private static final String NL_WEB_ROOT_PACKAGE_NAME = "com.ellelia.xtest.libs.web";
	private static final String NL_MELRIRIX = "MelriRix";

	// 动作指令
	private static final String NL_CLICK = "click";
	private static final String NL_TYPE = "type";
	private static final String NL_DRAGDROP = "dragdrop";
	private static final String NL_ASSERT_ALERT = "assertAlert";
	private static final String NL_CHOSE_CANCEL_ON_NEXT_CONFIRMATION = "chooseCancelOnNextConfirmation";
	private static final String NL_ASSERT_CONFIRMATION = "assertConfirmation";
	private static final String NL_ANSWER_ON_NEXT_PROMPT = "answerOnNextPrompt";
	private static final String NL_ASSERT_PROMPT = "assertPrompt";
	private static final String NL_SELECT = "select";
	private static final String NL_NBSP = "&nbsp;";
	private static final String NL_ENSP = "&ensp;";
	private static final String NL_EMSP = "&emsp;";
	private static final String NL_THINSP = "&thinsp;";

	private static final String STR_LICENSE_SERVER_FAILS_TO_PROVIDE_A_VALID_LICENSE;
	private static final String[] whiteSpace;
	static {
		STR_LICENSE_SERVER_FAILS_TO_PROVIDE_A_VALID_LICENSE = BrowserConstants
				.get("license.server.fails.to.provide.a.valid.license");
		// Named and numeric forms are both listed so either spelling is replaced. The last entry
		// is the raw character 160, the non-breaking space.
		whiteSpace = new String[] { NL_NBSP, "&#160;",
				NL_ENSP, "&#8194;", NL_EMSP, "&#8195;",
				NL_THINSP, "&#8201;", "&#32;",
				"&#09;", String.valueOf((char) 160) };
	}
	
	/**
	 * Steps run in order: resolve the install root, call setDll (which throws if the root does not
	 * exist), check the license with the server, then create the controller. A failed license
	 * check therefore never launches a browser.
	 */
	public WebBrowser(String installDir, int browserType,
			String browserExePath, String licenseServerLocation,
			int licenseServerPort, int licenseServerTimeout)
			throws WebBrowserException {
		// 兼容新的api, installDir还可以指定/xtest/eclipse/plugins下面的libs.web文件

		//根据installDir构建出WebKing.dll所在目录 installRoot
		String installRoot = getInstallRoot(installDir);

		// 设置主要的dlls
		setDll(installRoot);

		// 验证License
		boolean licenseValid = false;
		// Any Throwable from the validator replaces the default text with its own message, which
		// may be null. A plain false result keeps the default text.
		String msg = STR_LICENSE_SERVER_FAILS_TO_PROVIDE_A_VALID_LICENSE;
		try {
			licenseValid = WebBrowserLicenseValidator.isServerLicenseValid(
					licenseServerLocation, licenseServerPort, licenseServerTimeout);
		} catch (Throwable t) {
			msg = t.getMessage();
		}
		if (!licenseValid) {
			throw new WebBrowserException(msg);
		}

		//初始化浏览器
		initWebBrowser(installRoot, browserType, browserExePath);
	}
	
	/**
	 * Same sequence as the server constructor, but the license is looked up from installDir as
	 * passed, not from the resolved install root.
	 */
	public WebBrowser(String installDir, int browserType, String browserExePath)
			throws WebBrowserException {
		// 兼容新的api, installDir还可以指定/xtest/eclipse/plugins下面的libs.web文件
		String installRoot = getInstallRoot(installDir);

		// 设置主要的dlls
		setDll(installRoot);

		// 验证License
		boolean licenseValid = false;
		String msg = BrowserConstants.get("no.license.found", new Object[]{installDir});
		try {
			licenseValid = WebBrowserLicenseValidator.isLicenseValid(installDir);
		} catch (Throwable t) {
			msg = t.getMessage();
		}
		if (!licenseValid) {
			throw new WebBrowserException(msg);
		}

		// initWebBrowser，初始化浏览器
		initWebBrowser(installRoot, browserType, browserExePath);
	}

	private void initWebBrowser(String installRoot, int browserType,
			String browserExePath) throws WebBrowserException {

		BrowserType internalBrowserType;
		// Only FireFox, InternetExplorer and Chrome are accepted, and any other number throws
		// before a controller exists.
		if (browserType == FireFox) {
			internalBrowserType = BrowserType.FIREFOX;
			// 如果没有指定firefox路径，则自动获取启动路径
			if (browserExePath == null) {
				browserExePath = com.ellelia.help.WebBrowser.getFirefoxPath();
			}
		} else if (browserType == InternetExplorer) {
			internalBrowserType = BrowserType.IE;
		} else if (browserType == Chrome) {
			internalBrowserType = BrowserType.CHROME;
			// 如果没有指定chrome路径，则自动获取启动路径
			if (browserExePath == null) {
				browserExePath = com.ellelia.help.WebBrowser.getChromePath();
			}
		} else {
			throw new WebBrowserException(BrowserConstants.get("incorrect.browser.type.specified"));
		}

		// createController 参数依次为浏览器类型、是否 headless、浏览器可执行文件路径
		try {
			// visible is always false at this point, so the controller starts headless;
			// showBrowser switches it afterwards.
			controller = BrowserControllerManager.getInstance()
					.createController(internalBrowserType, !visible,
							browserExePath, true);
		} catch (BrowserException e) {
			throw new WebBrowserException(e.getMessage());
		}

		// 添加BrowserEventAdapter监听，如果有错误报错的话报告错误
		controller.addBrowserEventListener(new BrowserEventAdapter() {
			// The fatal flag is ignored, so every report becomes a pending error for
			// throwPossibleError. With url "a.js", line 12 and message "boom", the stored text is
			// "a.js:12 - boom". Without a url only the message is kept and the line is dropped.
			@Override
			public void reportError(String message, String detail,
					boolean fatal, String url, int line) {
				String msg = message;
				if (url != null) {//如果拥有 url，则显示url+line信息
					msg = url + ":" + line + " - " + msg;
				}
				WebBrowser.this.reportFatalError(msg);
			}
		});

		// 存放提取出的变量
		extractedVariables = new HashMap<String, String>();
	}

	/**
	 * 设置native dll的名称及install.root系统属性
	 * @param installRoot the installation root directory
	 */
	private void setDll(String installRoot) throws WebBrowserException {
		// Checked before the property is set, so an invalid root leaves install.root unchanged.
		if (!new File(installRoot).exists()) {
			String[] messageArgs = new String[] { installRoot };
			String msg = BrowserConstants.get(
					"invalid.install.directory.specified", messageArgs);
			throw new WebBrowserException(msg);
		}
		// install.root is a JVM-wide system property, so the most recently constructed instance
		// decides its value for all instances.
		System.setProperty(NL_INSTALL_ROOT, installRoot);
		// The name is only set while the library is not yet loaded; once it is loaded, later
		// instances keep the existing name.
		if (!NativePassword.dll.wasLoaded()) {
			NativePassword.dll.setName(NL_MELRIRIX);
		}
		if (!NativeRegistry.dll.wasLoaded()) {
			NativeRegistry.dll.setName(NL_MELRIRIX);
		}
	}
	
	/**
	 * A null executable path makes Firefox and Chrome look up their installed location; Internet
	 * Explorer receives null as is.
	 */
	public WebBrowser(String installRoot, int browserType) throws WebBrowserException, IOException {
		this(installRoot, browserType, null);
	}
	
	/**
	 * set default user's name & password for HTTP login
	 * 
	 * @param sUser
	 *            the user's name
	 * @param sPass
	 *            the user's password
	 */
	public void setLogin(String sUser, String sPass) {
		// The listener is created and registered with the controller once, on first use. Later
		// calls, from this method or addLogin, only update that listener.
		if (loginListener != null) {
			loginListener.setSinglePassword(sUser, sPass);
		} else {
			loginListener = new LoginListener();
			loginListener.setSinglePassword(sUser, sPass);
			controller.addProxyListener(loginListener);
		}
	}
	
	/**
	 * add login information
	 * 
	 * @param realm
	 *            the realm message from Http Authentication
	 * @param path
	 *            the path the login applies to
	 * @param user
	 *            the user's name
	 * @param password
	 *            the user's password
	 * @param ntlm
	 *            whether it is NTLM
	 */
	public void addLogin(String realm, String path, String user, String password, boolean ntlm) {
		// Type 1 marks NTLM; 0 marks any other authentication.
		int type = ntlm ? 1 : 0;
		if (loginListener != null) {
			loginListener.addPassword(realm, path, user, password, type);
		} else {
			loginListener = new LoginListener();
			loginListener.addPassword(realm, path, user, password, type);
			controller.addProxyListener(loginListener);
		}
	}
	
	/**
	 * Set the flag to control whether the browser windows are shown or not. The default behavior is
	 * not showing browser windows.
	 * 
	 * @param value
	 *            true to show browser windows, otherwise false
	 */
	public void showBrowser(boolean value) {
		visible = value;
		controller.setRunHeadless(!visible);
	}
	
	/**
	 * Navigate browser to the specified URL
	 * 
	 * @param url
	 *            the URL
	 * @throws WebBrowserException
	 *             if an error occurs
	 */
	public void navigate(String url) throws WebBrowserException {
		navigate(url, null, "");
	}
	
	/**
	 * Navigate browser to the specified URL
	 * 
	 * @param locator
	 *            the locator specified the URL
	 * @param postData
	 *            the data to post, or null
	 * @throws WebBrowserException
	 *             if an error occurs
	 */
	public void navigate(String locator, String postData) throws WebBrowserException {
		navigate(locator, postData, "");
	}
	public void newBrowser(String url) throws WebBrowserException {
		try {
			controller.doCreateBrowser(url);
		} catch (BrowserException e) {
			throw new WebBrowserException(e.getMessage());
		} catch (InterruptedException e) {
			// don't care
		}
		throwPossibleError();
	}
	
	 /**
     * Closes the specified window
     *
     * @param locator specifies the window to close
     * @throws WebBrowserException if an error occurs
     * @see WebBrowserException
     */
	public void closeWindow(String locator) throws WebBrowserException {
		try {
			controller.closeWindow(WindowIdentifier.createFromWindowLocator(locator));
		} catch (BrowserException e) {
			throw new WebBrowserException(e.getMessage());
		} catch (InterruptedException e) {
			// don't care
		}
		throwPossibleError();
	}
	
	/**
	 * Navigate browser to the specified URL
	 * 
	 * @param locator
	 *            the locator specified the URL
	 * @param postData
	 *            the data to post, or null
	 * @param windowLocator
	 *            the window locator
	 * @throws WebBrowserException
	 *             if an error occurs
	 */
	public void navigate(String locator, String postData, String windowLocator)
			throws WebBrowserException {
		// A BrowserException becomes a WebBrowserException with the same message. An interrupt is
		// swallowed, and the call returns normally unless a browser error was reported.
		try {
			controller.navigate(locator, postData, WindowIdentifier
					.createFromWindowLocator(windowLocator));
		} catch (BrowserException e) {
			throw new WebBrowserException(e.getMessage());
		} catch (InterruptedException e) {
			// don't care
		}
		throwPossibleError();
	}
	
	/**
	 * Navigate to the specified URL and wait for the page to load using the default timeout value.
	 * 
	 * @param locator
	 *            the locator specified the URL
	 * @see #navigate(String)
	 * @throws WebBrowserException
	 *             if an error occurs
	 */
	public void navigateAndWaitForPageLoad(String locator) throws WebBrowserException {
		navigateAndWaitForPageLoad(locator, null, "", getDelay(PAGE_LOAD_TIMEOUT));
	}
	
	/**
	 * Navigate to the specified URL and wait for the page to load using the default timeout value.
	 * 
	 * @param locator
	 *            the locator specified the URL
	 * @param windowLocator
	 *            the window locator
	 * @see #navigate(String)
	 * @throws WebBrowserException
	 *             if an error occurs
	 */
	public void navigateAndWaitForPageLoad(String locator, String windowLocator)
			throws WebBrowserException {
		navigateAndWaitForPageLoad(locator, null, windowLocator, getDelay(PAGE_LOAD_TIMEOUT));
	}
	
	/**
	 * Navigate to the specified URL and wait for the page to load (wait for page to load using
	 * specified timeout value).
	 * 
	 * @param locator
	 *            the locator specified the URL
	 * @param timeout
	 *            the timeout in seconds
	 * @see #navigate(String)
	 * @throws WebBrowserException
	 *             if an error occurs
	 */
	public void navigateAndWaitForPageLoad(String locator, int timeout) throws WebBrowserException {
		navigateAndWaitForPageLoad(locator, null, "", timeout);
	}
	
	/**
	 * Navigate to the specified URL and wait for the page to load using the default timeout value.
	 * 
	 * @param locator
	 *            the locator specified the URL
	 * @param postData
	 *            the data to post, or null
	 * @param windowLocator
	 *            the window locator
	 * @see #navigate(String, String)
	 * @throws WebBrowserException
	 *             if an error occurs
	 */
	public void navigateAndWaitForPageLoad(String locator, String postData, String windowLocator)
			throws WebBrowserException {
		navigateAndWaitForPageLoad(locator, postData, windowLocator, getDelay(PAGE_LOAD_TIMEOUT));
	}
	
	/**
	 * Navigate to the specified URL and wait for the page to load (wait for page to load using
	 * specified timeout value).
	 * 
	 * @param locator
	 *            the locator specified the URL
	 * @param windowLocator
	 *            the window locator
	 * @param timeout
	 *            the timeout in seconds
	 * @see #navigate(String)
	 * @throws WebBrowserException
	 *             if an error occurs
	 */
	public void navigateAndWaitForPageLoad(String locator, String windowLocator, int timeout)
			throws WebBrowserException {
		navigateAndWaitForPageLoad(locator, null, windowLocator, timeout);
	}
	
	/**
	 * Navigate to the specified URL and wait for the page to load (wait for page to load using
	 * specified timeout value).
	 * 
	 * @param locator
	 *            the locator specified the URL
	 * @param postData
	 *            the data to post, or null
	 * @param windowLocator
	 *            the window locator
	 * @param timeout
	 *            the timeout in seconds
	 * @see #navigate(String, String)
	 * @throws WebBrowserException
	 *             if an error occurs
	 */
	public void navigateAndWaitForPageLoad(String locator, String postData, String windowLocator,
			int timeout) throws WebBrowserException {
		// The page-load wait starts only after navigate returns, so an error reported during
		// navigation throws before any waiting.
		navigate(locator, postData, windowLocator);
		waitForPageToLoad(timeout);
	}
	
	/**
	 * Click on the specified element located with the locator.
	 * 
	 * @param locator
	 *            the element locator
	 * @see #waitForPageToLoad()
	 * @throws WebBrowserException
	 *             if an error occurs
	 */
	public void click(ElementLocator locator) throws WebBrowserException {
		click(locator, "");
	}
	
	/**
	 * Click on the specified element. For browsers with frames, locate the element using the
	 * locator, and also additionally locate the window using the window locator
	 * 
	 * @param locator
	 *            the element locator
	 * @param windowLocator
	 *            the window locator
	 * @see #waitForPageToLoad()
	 * @throws WebBrowserException
	 *             if an error occurs
	 */
	public void click(ElementLocator locator, String windowLocator) throws WebBrowserException {
		try {
			controller.performUserAction(NL_CLICK, locator.getLocator(), "",
					WindowIdentifier.createFromWindowLocator(windowLocator));
		} catch (BrowserException e) {
			throw new WebBrowserException(e.getMessage());
		} catch (InterruptedException e) {
			// don't care
		}
		throwPossibleError();
	}
	
	/**
	 * Click on the specified element located with the locator and wait for page to load using the
	 * default timeout value.
	 * 
	 * @param locator
	 *            the element locator
	 * @throws WebBrowserException
	 *             if an error occurs
	 */
	public void clickAndWaitForPageLoad(ElementLocator locator) throws WebBrowserException {
		clickAndWaitForPageLoad(locator, "", getDelay(PAGE_LOAD_TIMEOUT));
	}
	
	/**
	 * Click on the specified element located with the locator and wait for page to load using the
	 * specified timeout.
	 * 
	 * @param locator
	 *            the element locator
	 * @param timeout
	 *            the timeout in seconds
	 * @throws WebBrowserException
	 *             if an error occurs
	 */
	public void clickAndWaitForPageLoad(ElementLocator locator, int timeout)
			throws WebBrowserException {
		clickAndWaitForPageLoad(locator, "", timeout);
	}
	
	/**
	 * Click on the specified element located with the locator and wait for page to load using the
	 * default timeout value.
	 * 
	 * @param locator
	 *            the element locator
	 * @param windowLocator
	 *            the window locator
	 * @throws WebBrowserException
	 *             if an error occurs
	 */
	public void clickAndWaitForPageLoad(ElementLocator locator, String windowLocator)
			throws WebBrowserException {
		clickAndWaitForPageLoad(locator, windowLocator, getDelay(PAGE_LOAD_TIMEOUT));
	}
	
	/**
	 * Click on the specified element located with the locator and wait for page to load using the
	 * specified timeout.
	 * 
	 * @param locator
	 *            the element locator
	 * @param windowLocator
	 *            the window locator
	 * @param timeout
	 *            the timeout in seconds
	 * @throws WebBrowserException
	 *             if an error occurs
	 */
	public void clickAndWaitForPageLoad(ElementLocator locator, String windowLocator, int timeout)
			throws WebBrowserException {
		click(locator, windowLocator);
		waitForPageToLoad(timeout);
	}
	

	
	/**
	 * Select the specified data into the element located with the locator.
	 * 
	 * @param locator
	 *            the element locator
	 * @param data
	 *            the data to select into HTML SELECT
	 * @throws WebBrowserException
	 *             if an error occurs
	 */
	public void select(ElementLocator locator, String data) throws WebBrowserException {
		select(locator, data, "");

	}
	
	/**
	 * Select the specified data into the element located with the locator. For browsers with
	 * frames, locate the element using the locator, and also additionally locate the window using
	 * the window locator
	 * 
	 * @param locator
	 *            the element locator
	 * @param data
	 *            the data to select into HTML SELECT
	 * @param windowLocator
	 *            the window locator
	 * @throws WebBrowserException
	 *             if an error occurs
	 */
	public void select(ElementLocator locator, String data, String windowLocator)
			throws WebBrowserException {
		try {
			controller.performUserAction(NL_SELECT, locator.getLocator(), data,
					WindowIdentifier.createFromWindowLocator(windowLocator));
		} catch (BrowserException e) {
			throw new WebBrowserException(e.getMessage());
		} catch (InterruptedException e) {
			// don't care
		}
		throwPossibleError();
	}
	
	/**
	 * 输入文本。Type the specified data into the element located with the locator.
	 * 
	 * @param locator
	 *            the element locator
	 * @param data
	 *            the data to type into the element
	 * @throws WebBrowserException
	 *             if an error occurs
	 */
	public void type(ElementLocator locator, String data) throws WebBrowserException {
		type(locator, data, "");
	}
	
	/**
	 * Type the specified data into the element located with the locator. For browsers with frames,
	 * locate the element using the locator, and also additionally locate the window using the
	 * window locator
	 * 
	 * @param locator
	 *            the element locator
	 * @param data
	 *            the data to type into the element
	 * @param windowLocator
	 *            the window locator
	 * @throws WebBrowserException
	 *             if an error occurs
	 */
	public void type(ElementLocator locator, String data, String windowLocator)
			throws WebBrowserException {

		try {
			controller.performUserAction(NL_TYPE, locator.getLocator(), data,
					WindowIdentifier.createFromWindowLocator(windowLocator));
		} catch (BrowserException e) {
			throw new WebBrowserException(e.getMessage());
		} catch (InterruptedException e) {
			// don't care
		}
		throwPossibleError();
	}
	
	/**
	 * Drag and drop the element to a specified position.
	 * 
	 * @param locator
	 *            the element locator
	 * @param coordinatesInformations
	 *            the target coordinates
	 * @throws WebBrowserException
	 *             if an error occurs
	 */
	public void dragdrop(ElementLocator locator, String coordinatesInformations)
			throws WebBrowserException {
		dragdrop(locator, coordinatesInformations, "");
	}
	
	/**
	 * Drag and drop the element to a specified position.
	 * 
	 * @param locator
	 *            the element locator
	 * @param coordinatesInformations
	 *            the target coordinates
	 * @param windowLocator
	 *            the target window locator
	 * @throws WebBrowserException
	 *             if an error occurs
	 */
	public void dragdrop(ElementLocator locator, String coordinatesInformations,
			String windowLocator) throws WebBrowserException {
		try {
			controller.performUserAction(NL_DRAGDROP, locator.getLocator(),
					coordinatesInformations, WindowIdentifier.createFromWindowLocator(windowLocator));
		} catch (BrowserException e) {
			throw new WebBrowserException(e.getMessage());
		} catch (InterruptedException e) {
			// don't care
		}
		throwPossibleError();
	}
	
	/**
	 * Assert alert pop-up.
	 * 
	 * @throws WebBrowserException
	 *             if an error occurs
	 */
	public void assertAlert(ElementLocator locator) throws WebBrowserException {
		try {
			// This method and answerOnNextPrompt pass no window locator, unlike click or type.
			controller.performUserAction(NL_ASSERT_ALERT, locator.getLocator(), "");
		} catch (BrowserException e) {
			throw new WebBrowserException(e.getMessage());
		} catch (InterruptedException e) {
			// don't care
		}
		throwPossibleError();
	}
	
	/**
	 * Set confirmation pop-up as cancelled
	 * 
	 * @throws WebBrowserException
	 *             if an error occurs
	 */
	public void chooseCancelOnNextConfirmation() throws WebBrowserException {
		try {
			controller.performUserAction(NL_CHOSE_CANCEL_ON_NEXT_CONFIRMATION, "", "");
		} catch (BrowserException e) {
			throw new WebBrowserException(e.getMessage());
		} catch (InterruptedException e) {
			// don't care
		}
		throwPossibleError();
	}
	
	/**
	 * Assert confirmation pop-up.
	 * 
	 * @throws WebBrowserException
	 *             if an error occurs
	 */
	public void assertConfirmation(ElementLocator locator) throws WebBrowserException {
		try {
			// Only the locator is passed; no data and no window.
			controller.performUserAction(NL_ASSERT_CONFIRMATION, locator.getLocator());
		} catch (BrowserException e) {
			throw new WebBrowserException(e.getMessage());
		} catch (InterruptedException e) {
			// don't care
		}
		throwPossibleError();
	}
	
	/**
	 * Set the answer on next prompt pop-up
	 * 
	 * @param locator
	 *            the element locator
	 * @throws WebBrowserException
	 *             if an error occurs
	 */
	public void answerOnNextPrompt(ElementLocator locator) throws WebBrowserException {
		try {
			controller.performUserAction(NL_ANSWER_ON_NEXT_PROMPT, locator.getLocator(), "");
		} catch (BrowserException e) {
			throw new WebBrowserException(e.getMessage());
		} catch (InterruptedException e) {
			// don't care
		}
		throwPossibleError();
	}
	
	/**
	 * Assert prompt pop-up.
	 * @param locator
	 *            the element locator
	 * @throws WebBrowserException
	 *             if an error occurs
	 */
	public void assertPrompt(ElementLocator locator) throws WebBrowserException {
		try {
			controller.performUserAction(NL_ASSERT_PROMPT, locator.getLocator());
		} catch (BrowserException e) {
			throw new WebBrowserException(e.getMessage());
		} catch (InterruptedException e) {
			// don't care
		}
		throwPossibleError();
	}
	
	/**
	 * General method to perform a UserAction on the web page.
	 * 
	 * @param userAction
	 *            user action on the web page
	 * @param locator
	 *            the element locator
	 * @param data
	 *            user action data
	 * @param windowLocator
	 *            the target window locator
	 * @throws WebBrowserException
	 *             if an error occurs
	 */
	public void performUserAction(String userAction, ElementLocator locator, String data,
			String windowLocator) throws WebBrowserException {
		try {
			controller.performUserAction(userAction, locator.getLocator(), data,
					WindowIdentifier.createFromWindowLocator(windowLocator));
		} catch (BrowserException e) {
			throw new WebBrowserException(e.getMessage());
		} catch (InterruptedException e) {
			// don't care
		}
		throwPossibleError();
	}
	
	/**
	 * Pull the specified information out of the specified element's value.
	 * 
	 * @param locator
	 *            The specific ID to extract value from.
	 * @param propertyName
	 *            the property name of the specific element.
	 * @return Returns the result requested.
	 * @throws WebBrowserException
	 *             if an error occurs
	 */
	public String extractValue(String locator, String propertyName) throws WebBrowserException {
		return extractValue(locator, propertyName, "");
	}
	
	/**
	 * Pull the specified information out of the specified element's value. For browsers with
	 * frames, locate the element using the locator, and also additionally locate the window using
	 * the window locator.
	 * 
	 * @param locator
	 *            The specific ID to extract value from.
	 * @param propertyName
	 *            the property name of the specific element.
	 * @param windowLocator
	 *            the window locator
	 * @return Returns the result requested.
	 * @throws WebBrowserException
	 *             if an error occurs
	 */
	public String extractValue(String locator, String propertyName, String windowLocator)
			throws WebBrowserException {
		// The pending error is checked before the value is cleaned up, so a reported error wins
		// over a returned value.
		try {
			String returnValue = controller.doExtractValue(locator, propertyName,
					WindowIdentifier.createFromWindowLocator(windowLocator));
			throwPossibleError();
			return adjustString(returnValue);

		} catch (BrowserException e) {
			throw new WebBrowserException(e.getMessage());
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new WebBrowserException(e.getMessage());
		}
	}
	
	/**
	 * Isolate the value between two boundary values
	 * 
	 * @param source
	 *            the text the value is isolated from
	 * @param leftBoundary
	 *            the left boundary
	 * @param rightBoundary
	 *            the right boundary
	 * @return isolated value; empty string is returned in case boundary strings are not found 将source文本截取
	 *         以leftBoundary开头并以rightBoundary结尾的中间文本
	 * @throws IOException
	 *             if an error occurs
	 */
	public String isolateValue(String source, String leftBoundary, String rightBoundary)
			throws IOException {
		
		// Boundaries are searched in the collapsed text, so a boundary containing a newline, a tab
		// or two spaces in a row never matches. For example, "a  <b>x</b>\n c" collapses to "a
		// <b>x</b> c". With "<b>" and "</b>", leftIdx becomes 2 + 3 = 5, rightIdx is 6, and the
		// result is "x". Any null argument returns null rather than "".
		if (source == null || leftBoundary == null || rightBoundary == null) {
			return null;
		}

		// 将" "、"\n"、"\r"、"\t"和多个连续的" "都替换成一个" "
		source = collapseWhitespace(source);
		
		int leftIdx = 0, len;
		
		len = leftBoundary.length();
		// An empty left boundary keeps leftIdx at 0, so the value starts at the beginning of the
		// text.
		if (len > 0) {
			leftIdx = source.indexOf(leftBoundary);
		}
		if (leftIdx == -1) {
			return "";
		}
		leftIdx += len;

		int rightIdx = source.length();
		
		// An empty right boundary leaves rightIdx at the text end. Otherwise the search starts
		// after the left boundary, so a right boundary that occurs before it is never used.
		if (rightBoundary.length() > 0) {
			rightIdx = source.indexOf(rightBoundary, leftIdx);
		}
		
		// A right boundary that is not found gives -1, which is below leftIdx and yields "".
		if (rightIdx >= leftIdx) {
			return adjustString(source.substring(leftIdx, rightIdx).trim());
		}
		return "";
	}
	/**
	 * An existing key is overwritten.
	 */
	public void putString(String key, String value) {
		extractedVariables.put(key, value);
	}

	/**
	 * Returns null both for an unknown key and for a key stored with a null value.
	 */
	public String getString(String key) {
		if (extractedVariables.containsKey(key)) {
			return extractedVariables.get(key);
		} else {
			return null;
		}
	}

	public void closeBrowser() {
		try {
			// An interrupt during close is swallowed, and no pending browser error is reported.
			controller.close();
		} catch (InterruptedException ex) {
			// don't care
		}
	}
	private void reportFatalError(String message) {
		fatalError = message;
	}
	
	/**
	 * Replaces all whitespace chunks of one or more characters with a single " ". it covers : " ",
	 * "\n", "\r", "\t" and all the consecutive combination of these. and this whitespace also will
	 * replaced: "&nbsp;","&ensp;","&emsp;","&thinsp;"
	 * 
	 * @param text
	 * @return null or the processed string.
	 */
	private static String collapseWhitespace(String text){

		if (text != null) {

			// 将text中所有的\r、\t和\n换成" "
			text = text.replaceAll("\n", " ");
			text = text.replaceAll("\r", " ");
			text = text.replaceAll("\t", " ");
			
			// Entities are turned into spaces before the collapsing loop, so an entity next to
			// real whitespace still ends up as a single space.
			text = replaceHTMLwhitespace(text);

			// 将多个连续的" "替换成一个" "
			while (true) {
				if (text.indexOf("  ") > -1) {
					text = text.replaceAll("  ", " ");
				} else {
					break;
				}
			}
			text = text.trim();

		}
		return text;
	}
	
	private static String replaceHTMLwhitespace(String text) {
		// replaceAll treats each entry as a regular expression. The current entries hold no
		// metacharacters, but a new entry containing one, such as '.' or '*', would need quoting.
		for (int i = 0; i < whiteSpace.length; i++) {
			text = text.replaceAll(whiteSpace[i], " ");
		}
		return text.trim();
	}
	/**
	 * Rethrows an error reported by the browser listener, clearing it first so that each report
	 * fails exactly one call. Only the latest report is kept, since reportFatalError overwrites
	 * the field. The wait, query and document methods never call this, so a report made during
	 * them surfaces at the next action instead.
	 */
	private void throwPossibleError() throws WebBrowserException {
		if (fatalError != null) {
			String message = fatalError;
			fatalError = null;
			throw new WebBrowserException(message);
		}
	}
	private static String adjustString(String original) {
		// null and "" are returned unchanged; only non-empty text is normalized.
		if (original != null && original.length() > 0) {
			// 将HTML中的空白实体替换为空格
			String value = HTMLUtil.replaceHTMLWhitespace(original);
			// 合并连续的空白字符
			value = StringUtil.collapseWhitespace(value);
			return value;
		} else {
			return original;
		}
	}
	public Document getWindowContents(String locator) throws WebBrowserException {
		Document doc = null;
		try {
			doc = controller
					.getDocument(WindowIdentifier.createFromWindowLocator(locator), null, true);
		} catch (BrowserException e) {
			throw new WebBrowserException(e.getMessage());
		}
		return doc;
	}
	
	public Document getFrameContents(String windowLocator, String frameLocator)
			throws WebBrowserException {
		Document doc = null;
		try {
			doc = controller.getDocument(WindowIdentifier.createFromWindowLocator(windowLocator),
					frameLocator, true);
		} catch (BrowserException e) {
			throw new WebBrowserException(e.getMessage());
		}
		return doc;
	}

	/**
	 * Check whether the actual color matches the color defined in the expected value.
	 * 
	 * @param expectedValue
	 *            : the expected color value
	 * @param actualValue
	 *            : the actual color value string
	 * @return true if the values are equal or the actual color matches the expected color;
	 *         otherwise false
	 */
	public boolean matchesColor(String expectedValue, String actualValue) {

		// Equal strings match without any color parsing. Otherwise a color comparison is made only
		// when the expected value is a color the validator recognizes.
		if (!StringUtil.equals(actualValue, expectedValue)) {
			ColorValidator colorValidator = ColorValidator.getInstance();

			if (colorValidator.isValidColor(expectedValue)) {
				return colorValidator.matchesColor(expectedValue, actualValue);
			} else {
				// not equal and not color
				return false;
			}
		}

		return true;
	}
	
	/**
	 * Verifies that whether the HTML element is editable
	 * 
	 * @param locator
	 *            the locator for HTML element
	 * @return return true if HTML Element is editable otherwise return false
	 */
	public boolean isElementEditable(ElementLocator locator) {
		return isElementEditable(locator, "");
	}
	
	/**
	 * Verifies that whether the HTML element is editable.
	 * 
	 * @param locator
	 *            the locator for HTML element
	 * @param window
	 *            the window locator
	 * @return return true if HTML Element is editable otherwise return false
	 */
	public boolean isElementEditable(ElementLocator locator, String window) {
		// An interrupt returns false, the same as a negative answer. No pending browser error is
		// checked here, and the same holds for the visible and present checks.
		boolean isElementEditable = false;
		try {
			isElementEditable = controller.isElementEditable(
					createElementLocatorProvider(locator, window));
		} catch (InterruptedException e) {
			// don't care
		}
		return isElementEditable;
	}
	
	/**
	 * Verifies that whether the HTML element is visible
	 * 
	 * @param locator
	 *            the locator for HTML element
	 * @return return true if HTML Element is visible otherwise return false
	 */
	public boolean isElementVisible(ElementLocator locator) {
		return isElementVisible(locator, "");
	}
	
	/**
	 * Verifies that whether the HTML element is visible.
	 * 
	 * @param locator
	 *            the locator for HTML element
	 * @param window
	 *            the window locator
	 * @return return true if HTML Element is visible otherwise return false
	 */
	public boolean isElementVisible(ElementLocator locator, String window) {
		boolean isElementVisible = false;
		try {
			isElementVisible = controller.isElementVisible(
					createElementLocatorProvider(locator, window));
		} catch (InterruptedException e) {
			// don't care
		}
		return isElementVisible;
	}
	
	/**
	 * Determines if the specified element is present
	 * 
	 * @param locator
	 *            the locator for HTML element
	 * @return return true if the specified element is present
	 */
	public boolean isElementPresent(ElementLocator locator) {
		return isElementPresent(locator, "");
	}
	
	/**
	 * Determines if the specified element is present.
	 * 
	 * @param locator
	 *            the locator for HTML element
	 * @param window
	 *            the window locator
	 * @return return true if the specified element is present
	 */
	public boolean isElementPresent(ElementLocator locator, String window) {
		boolean isElementPresent = false;
		try {
			isElementPresent = controller.isElementPresent(
					createElementLocatorProvider(locator, window));
		} catch (InterruptedException e) {
			// don't care
		}
		return isElementPresent;
	}
	
	/**
	 * Wait for the page to load.
	 * 
	 * @param timeout
	 *            the timeout in seconds
	 * @throws WebBrowserException
	 *             if an error occurs
	 */
	public void waitForPageToLoad(int timeout) throws WebBrowserException {
		try {
			// The timeout is given in seconds and converted to milliseconds. Values above 2147483
			// overflow int and wrap to negative. A timeout becomes WebBrowserException, while an
			// interrupt returns normally.
			controller.waitForPageToLoad(timeout * 1000);
		} catch (InterruptedException e) {
			// don't care
		} catch (WaitTimeoutException wte) {
			throw new WebBrowserException(wte.getMessage());
		}
	}
	
	/**
	 * Wait for asynchronous requests to finish.
	 * 
	 * @param timeout
	 *            the timeout in seconds
	 * @throws WebBrowserException
	 *             if an error occurs
	 */
	public void waitForAsyncRequestsToFinish(int timeout) throws WebBrowserException {
		try {
			controller.waitForAsyncRequestsToFinish(timeout * 1000);
		} catch (InterruptedException e) {
			// don't care
		} catch (WaitTimeoutException wte) {
			throw new WebBrowserException(wte.getMessage());
		}
	}
	
	/**
	 * Wait for a script dialog(alert, confirm, prompt) to be triggered.
	 * 
	 * @param dialogType
	 *            the dialog type.
	 * @param timeout
	 *            the timeout in seconds
	 * @throws WebBrowserException
	 *             if an error occurs
	 */
	public void waitForScriptDialogPresent(int dialogType, int timeout) throws WebBrowserException {
		try {
			controller.waitForScriptDialogPresent(dialogType, timeout * 1000);
		} catch (InterruptedException e) {
			// don't care
		} catch (WaitTimeoutException wte) {
			throw new WebBrowserException(wte.getMessage());
		}
	}
	
	/**
	 * Wait for a period of time while no HTTP traffic is detected.
	 * 
	 * @param delay
	 *            the interval without traffic
	 * @param timeout
	 *            the timeout in seconds
	 * @throws WebBrowserException
	 *             if an error occurs
	 */
	public void waitForIntervalWithoutTraffic(int delay, int timeout) throws WebBrowserException {
		try {
			// Only the timeout is converted to milliseconds; delay is passed through unchanged.
			controller.waitForIntervalWithoutTraffic(delay, timeout * 1000);
		} catch (InterruptedException e) {
			// don't care
		} catch (WaitTimeoutException wte) {
			throw new WebBrowserException(wte.getMessage());
		}
	}
	
	/**
	 * Sleep for the specified time.
	 * 
	 * @param time
	 *            time in milliseconds.
	 */
	public void waitForSpecifiedTime(int time) {
		try {
			// Unlike the other waits, this one takes milliseconds. Thread.sleep rejects a negative
			// value with IllegalArgumentException.
			Thread.sleep(time);
		} catch (InterruptedException e) {
			// don't care
		}
	}

	/**
	 * Wait for the specified element is presented on the page. For browsers with frames, locate
	 * the element using the locator, and also additionally locate the window using the window
	 * locator.
	 * 
	 * @param locator
	 *            the element locator
	 * @param windowLocator
	 *            the window locator
	 * @param timeout
	 *            the timeout in seconds
	 * @throws WebBrowserException
	 *             if time out
	 */
	public void waitForElementPresent(ElementLocator locator, String windowLocator, int timeout)
			throws WebBrowserException {
		ElementLocatorProvider provider = createElementLocatorProvider(locator, windowLocator);
		try {
			controller.waitForElementPresent(provider, timeout * 1000);
		} catch (InterruptedException e) {
			// don't care
		} catch (WaitTimeoutException wte) {
			throw new WebBrowserException(wte.getMessage());
		}
	}

	/**
	 * Wait for the specified element is present and visible. For browsers with frames, locate the
	 * element using the locator, and also additionally locate the window using the window locator.
	 * 
	 * @param locator
	 *            the element locator
	 * @param windowLocator
	 *            the window locator
	 * @param timeout
	 *            the timeout in seconds
	 * @throws WebBrowserException
	 *             if time out
	 */
	public void waitForElementVisible(ElementLocator locator, String windowLocator, int timeout)
			throws WebBrowserException {
		ElementLocatorProvider provider = createElementLocatorProvider(locator, windowLocator);
		try {
			controller.waitForElementVisible(provider, timeout * 1000);
		} catch (InterruptedException e) {
			// don't care
		} catch (WaitTimeoutException wte) {
			throw new WebBrowserException(wte.getMessage());
		}
	}

	/**
	 * Wait for the specified element is not visible. For browsers with frames, locate
	 * the element using the locator, and also additionally locate the window using the window
	 * locator.
	 * 
	 * @param locator
	 *            the element locator
	 * @param windowLocator
	 *            the window locator
	 * @param timeout
	 *            the timeout in seconds
	 * @throws WebBrowserException
	 *             if time out
	 */
	public void waitForElementNotVisible(ElementLocator locator, String windowLocator, int timeout)
			throws WebBrowserException {
		ElementLocatorProvider provider = createElementLocatorProvider(locator, windowLocator);
		try {
			controller.waitForElementNotVisible(provider, timeout * 1000);
		} catch (InterruptedException e) {
			// don't care
		} catch (WaitTimeoutException wte) {
			throw new WebBrowserException(wte.getMessage());
		}
	}

	/**
	 * Wait for the specified element is present and editable. For browsers with frames, locate the
	 * element using the locator, and also additionally locate the window using the window locator.
	 * 
	 * @param locator
	 *            the element locator
	 * @param windowLocator
	 *            the window locator
	 * @param timeout
	 *            the timeout in seconds
	 * @throws WebBrowserException
	 *             if time out
	 */
	public void waitForElementEditable(ElementLocator locator, String windowLocator, int timeout)
			throws WebBrowserException {
		ElementLocatorProvider provider = createElementLocatorProvider(locator, windowLocator);
		try {
			controller.waitForElementEditable(provider, timeout * 1000);
		} catch (InterruptedException e) {
			// don't care
		} catch (WaitTimeoutException wte) {
			throw new WebBrowserException(wte.getMessage());
		}
	}

	/**
	 * Wait for the specified element is present and the specified property value of the specified
	 * element is the same as the expected value. For browsers with frames, locate the element using
	 * the locator, and also additionally locate the window using the window locator.
	 * 
	 * @param locator
	 *            the element locator
	 * @param windowLocator
	 *            the window locator
	 * @param name
	 *            the name of property
	 * @param value
	 *            the expected value of the property
	 * @param timeout
	 *            the timeout in seconds
	 * @throws WebBrowserException
	 *             if time out
	 */
	public void waitForElementValue(ElementLocator locator, String windowLocator, String name,
			String value, int timeout) throws WebBrowserException {
		ElementLocatorProvider provider = createElementLocatorProvider(locator, windowLocator);
		try {
			controller.waitForElementWithValue(provider, name, value, timeout * 1000);
		} catch (InterruptedException e) {
			// don't care
		} catch (WaitTimeoutException wte) {
			throw new WebBrowserException(wte.getMessage());
		}
	}
	
	private ElementLocatorProvider createElementLocatorProvider(
			ElementLocator locator, String windowLocator) {
		// The window identifier is resolved once here, while locator.getLocator() is called each
		// time the provider is asked.
		final WindowIdentifier windowIdentifier = WindowIdentifier
				.createFromWindowLocator(windowLocator);
		ElementLocatorProvider provider = new ElementLocatorProvider() {
			@Override
			public String getLocator() {
				return locator.getLocator();
			}
			@Override
			public WindowIdentifier getWindowIdentifier() {
				return windowIdentifier;
			}
		};
		return provider;
	}

	/**
	 * Uses the instance page-load timeout, or the class default, which is 60 seconds unless
	 * changed.
	 */
	public void waitForPageToLoad() throws WebBrowserException {
		waitForPageToLoad(getDelay(PAGE_LOAD_TIMEOUT));
	}
	
	public void waitForAsyncRequestsToFinish() throws WebBrowserException {
		// Uses the instance value, or the class default, which is 20 seconds unless changed.
		waitForAsyncRequestsToFinish(getDelay(ASYNCH_REQUEST_TIMEOUT));
	}
	
	public void waitForScriptDialogPresent(int dialogType) throws WebBrowserException {
		// Uses the instance value, or the class default, which is 10 seconds unless changed.
		waitForScriptDialogPresent(dialogType, getDelay(SCRIPT_DIALOG_TIMEOUT));
	}
	
	public void waitForIntervalWithoutTraffic(int delay) throws WebBrowserException {
		// Uses the instance value, or the class default, which is 60 seconds unless changed.
		waitForIntervalWithoutTraffic(delay, getDelay(TRAFFIC_TIMEOUT));
	}
	
	public void waitForElementPresent(ElementLocator locator, String windowLocator)
			throws WebBrowserException {
		// All element waits without a timeout use ELEMENT_TIMEOUT, which is 20 seconds by default.
		waitForElementPresent(locator, windowLocator, getDelay(ELEMENT_TIMEOUT));
	}
	
	public void waitForElementVisible(ElementLocator locator, String windowLocator)
			throws WebBrowserException {
		waitForElementVisible(locator, windowLocator, getDelay(ELEMENT_TIMEOUT));
	}
	
	public void waitForElementNotVisible(ElementLocator locator, String windowLocator)
			throws WebBrowserException {
		waitForElementNotVisible(locator, windowLocator, getDelay(ELEMENT_TIMEOUT));
	}
	
	public void waitForElementEditable(ElementLocator locator, String windowLocator)
			throws WebBrowserException {
		waitForElementEditable(locator, windowLocator, getDelay(ELEMENT_TIMEOUT));
	}
	
	public void waitForElementValue(ElementLocator locator, String windowLocator, String name,
			String value) throws WebBrowserException {
		waitForElementValue(locator, windowLocator, name, value, getDelay(ELEMENT_TIMEOUT));
	}
	
	public void waitForElementPresent(ElementLocator locator) throws WebBrowserException {
		waitForElementPresent(locator, "", getDelay(ELEMENT_TIMEOUT));
	}
	
	public void waitForElementVisible(ElementLocator locator) throws WebBrowserException {
		waitForElementVisible(locator, "", getDelay(ELEMENT_TIMEOUT));
	}
	
	public void waitForElementNotVisible(ElementLocator locator) throws WebBrowserException {
		waitForElementNotVisible(locator, "", getDelay(ELEMENT_TIMEOUT));
	}
	
	public void waitForElementEditable(ElementLocator locator) throws WebBrowserException {
		waitForElementEditable(locator, "", getDelay(ELEMENT_TIMEOUT));
	}
	
	public void waitForElementValue(ElementLocator locator, String name, String value)
			throws WebBrowserException {
		waitForElementValue(locator, "", name, value, getDelay(ELEMENT_TIMEOUT));
	}
	
	public void waitForElementPresent(ElementLocator locator, int timeout) throws WebBrowserException {
		waitForElementPresent(locator, "", timeout);
	}
	
	public void waitForElementVisible(ElementLocator locator, int timeout) throws WebBrowserException {
		waitForElementVisible(locator, "", timeout);
	}
	
	public void waitForElementNotVisible(ElementLocator locator, int timeout) throws WebBrowserException {
		waitForElementNotVisible(locator, "", timeout);
	}
	
	public void waitForElementEditable(ElementLocator locator, int timeout) throws WebBrowserException {
		waitForElementEditable(locator, "", timeout);
	}
	
	public void waitForElementValue(ElementLocator locator, String name, String value, int timeout)
			throws WebBrowserException {
		waitForElementValue(locator, "", name, value, timeout);
	}

	/**
	 * Returns only the instance value, which is -1 until setPageLoadTimeout is called. It is not
	 * the effective timeout that getDelay would use.
	 */
	public int getPageLoadTimeout() {
		return delays[PAGE_LOAD_TIMEOUT];
	}
	
	public void setPageLoadTimeout(int pageLoadTimeout) {
		this.delays[PAGE_LOAD_TIMEOUT] = pageLoadTimeout;
	}
	
	public int getAsynchRequestTimeout() {
		return delays[ASYNCH_REQUEST_TIMEOUT];
	}
	
	public void setAsynchRequestTimeout(int asynchRequestTimeout) {
		this.delays[ASYNCH_REQUEST_TIMEOUT] = asynchRequestTimeout;
	}
	
	public int getElementTimeout() {
		return delays[ELEMENT_TIMEOUT];
	}
	
	public void setElementTimeout(int elementTimeout) {
		this.delays[ELEMENT_TIMEOUT] = elementTimeout;
	}
	
	public int getScriptDialogTimeout() {
		return delays[SCRIPT_DIALOG_TIMEOUT];
	}
	
	public void setScriptDialogTimeout(int scriptDialogTimeout) {
		this.delays[SCRIPT_DIALOG_TIMEOUT] = scriptDialogTimeout;
	}
	
	public int getTrafficTimeout() {
		return delays[TRAFFIC_TIMEOUT];
	}
	
	public void setTrafficTimeout(int trafficTimeout) {
		this.delays[TRAFFIC_TIMEOUT] = trafficTimeout;
	}

	public static int getDefaultPageLoadTimeout() {
		return defaultDelays[PAGE_LOAD_TIMEOUT];
	}
	
	/**
	 * Changes the default for every instance, existing ones included, because getDelay reads
	 * defaultDelays at each wait. Instances that set their own value are not affected.
	 */
	public static void setDefaultPageLoadTimeout(int defaultPageLoadTimeout) {
		WebBrowser.defaultDelays[PAGE_LOAD_TIMEOUT] = defaultPageLoadTimeout;
	}
	
	public static int getDefaultAsynchRequestTimeout() {
		return defaultDelays[ASYNCH_REQUEST_TIMEOUT];
	}
	
	public static void setDefaultAsynchRequestTimeout(int defaultAsynchRequestTimeout) {
		WebBrowser.defaultDelays[ASYNCH_REQUEST_TIMEOUT] = defaultAsynchRequestTimeout;
	}
	
	public static int getDefaultElementTimeout() {
		return defaultDelays[ELEMENT_TIMEOUT];
	}
	
	public static void setDefaultElementTimeout(int defaultElementTimeout) {
		WebBrowser.defaultDelays[ELEMENT_TIMEOUT] = defaultElementTimeout;
	}
	
	public static int getDefaultScriptDialogTimeout() {
		return defaultDelays[SCRIPT_DIALOG_TIMEOUT];
	}
	
	public static void setDefaultScriptDialogTimeout(int defaultScriptDialogTimeout) {
		WebBrowser.defaultDelays[SCRIPT_DIALOG_TIMEOUT] = defaultScriptDialogTimeout;
	}
	
	public static int getDefaultTrafficTimeout() {
		return defaultDelays[TRAFFIC_TIMEOUT];
	}
	
	public static void setDefaultTrafficTimeout(int defaultTrafficTimeout) {
		WebBrowser.defaultDelays[TRAFFIC_TIMEOUT] = defaultTrafficTimeout;
	}

	/**
	 * Enabling twice keeps the single captor. Disabling unregisters it from both listener lists
	 * but keeps the captured list, so re-enabling appends to the same list.
	 */
	public void setCaptureHttpTraffic(boolean enable) {
		if (enable) {
			if (this.httpTrafficCaptor == null) {
				// The captor writes into the list returned by getCapturedTraffic, so this call
				// also creates that list.
				this.httpTrafficCaptor = new HttpTrafficCaptor(getCapturedTraffic());
				// The captor is registered as both a browser event listener and a proxy listener,
				// and disabling must remove both.
				controller.addBrowserEventListener(this.httpTrafficCaptor);
				controller.addProxyListener(this.httpTrafficCaptor);
			}
		} else {
			if (this.httpTrafficCaptor != null) {
				controller.removeBrowserEventListener(this.httpTrafficCaptor);
				controller.removeProxyListener(this.httpTrafficCaptor);
				this.httpTrafficCaptor = null;
			}
		}
	}
	
	/**
	 * Returns the live list, which the captor keeps appending to while capture is enabled.
	 */
	public List<WebBrowserRequestResponsePair> getCapturedTraffic() {
		if (this.capturedHttpTraffic == null) {
			this.capturedHttpTraffic = new ArrayList<WebBrowserRequestResponsePair>();
		}
		return this.capturedHttpTraffic;
	}
	
	public void clearCapturedTraffic() {
		// Does not create the list when capture was never used.
		if (this.capturedHttpTraffic != null) {
			this.capturedHttpTraffic.clear();
		}
	}

	/**
	 * Resolves a timeout tag to seconds, and the instance value wins unless it is still
	 * UNDEFINED_TIMEOUT. With no setElementTimeout call, getDelay(ELEMENT_TIMEOUT) reads delays[2]
	 * == -1 and returns defaultDelays[2], which is 20. Only -1 falls through; any other value,
	 * including zero or another negative, is used as is.
	 */
	private int getDelay(int tag) {
		int delay = delays[tag];
		if (delay == UNDEFINED_TIMEOUT) {
			delay = defaultDelays[tag];
		}
		return delay;
	}

	private String getInstallRoot(String installDirPath) throws WebBrowserException {

		// check whether the installPath points to an uninstalled CPXL root, or to the installed root directory
		String installRoot = null;
		// A path containing the package name is taken as the root itself; any other path is
		// searched for an installed layout.
		if (installDirPath.indexOf(NL_WEB_ROOT_PACKAGE_NAME) == -1) {
			installRoot = getInstallRootFromInstallDir(installDirPath);
		} else {
			installRoot = installDirPath;
		}
		return installRoot;
	}

	private String getInstallRootFromInstallDir(String installDirPath) throws WebBrowserException {

		String installRoot = null;
		File installDir = new File(installDirPath);
		// Search order is eclipse/plugins, then plugins; then the first entry with the package
		// prefix that is not ".sp"; then that entry's root subdirectory. If any step finds
		// nothing, the given path is used unchanged.
		if (installDir.exists()) {

			File pluginsDir = getPluginsDir(installDir);
			if (pluginsDir != null) {
				File cpxlWebDir = getWebDir(pluginsDir);
				if (cpxlWebDir != null) {
					File root = new File(cpxlWebDir, "root");
					if (root.exists() && root.isDirectory()) {
						installRoot = root.getAbsolutePath();
					}
				}
			}
		}
		if (installRoot == null) {
			if (installDirPath == null) {
				throw new WebBrowserException("Unable to find installation root in: " + installDirPath);
			}
			installRoot = installDirPath;
		}
		return installRoot;
	}

	private File getPluginsDir(File installDir) {
		// search XTest installation structure: proddir/eclipse/plugins
		File pluginsDir = null;
		File testDir = new File(installDir, "eclipse" + File.separator + "plugins");
		// eclipse/plugins is tried first, so it wins when both layouts are present.
		if (testDir.exists()) {
			pluginsDir = testDir;
		} else {
			// search uninstalled CPXL structure: webdir/plugins
			testDir = new File(installDir, "plugins");
			if (testDir.exists()) {
				pluginsDir = testDir;
			}
		}
		return pluginsDir;
	}

	private File getWebDir(File pluginsDir) {
		File cpxlWebDir = null;
		File[] files = pluginsDir.listFiles();
		// The loop stops at the first match. listFiles gives no defined order, so when several
		// entries match, which one wins is not fixed.
		for (int index = 0; index < files.length && cpxlWebDir == null; index++) {
			File testFile = files[index];
			final String fileName = testFile.getName();
			if (fileName.startsWith(NL_WEB_ROOT_PACKAGE_NAME)
					&& !fileName.startsWith(NL_WEB_ROOT_PACKAGE_NAME + ".sp")) {
				cpxlWebDir = testFile;
			}
		}
		return cpxlWebDir;
	}
}
