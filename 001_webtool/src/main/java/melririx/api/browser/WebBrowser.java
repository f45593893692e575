package melririx.api.browser;

import com.ellelia.html.HTMLUtil;
import com.ellelia.nativecode.NativePassword;
import com.ellelia.nativecode.NativeRegistry;
import com.ellelia.util.BrowserType;
import com.ellelia.util.StringUtil;

import java.io.IOException;
import java.util.HashMap;

import org.w3c.dom.Document;

import melririx.api.WebBrowserLicenseValidator;

import webtool.browsercontroller.BrowserController;
import webtool.browsercontroller.BrowserControllerManager;
import webtool.browsercontroller.BrowserEventAdapter;
import webtool.browsercontroller.BrowserException;
import webtool.browsercontroller.WaitTimeoutException;
import webtool.browsercontroller.WindowIdentifier;
import webtool.html.extract.ColorValidator;
import webtool.proxy.LoginListener;

/**
 * Facade over a BrowserController. Most actions wait for a quiet network interval, then raise any
 * error the browser reported during the action.
 */
public class WebBrowser {
  /**
   * Only these two codes are accepted. Any other value makes initWebBrowser throw a
   * BrowserException.
   */
  public final static int FireFox= 1;

  public final static int InternetExplorer= 2;

  /**
   * Still false when the controller is created, so every browser starts headless until showBrowser
   * is called.
   */
  private boolean visible= false;

  BrowserController controller;

  private LoginListener loginListener;

  /**
   * Map used to store variables for the current WebBrowser.
   */
  private HashMap<String, String> extractedVariables;

  /**
   * Filled by the browser's error listener and cleared by throwPossibleError. Only the latest
   * report is kept.
   */
  private String fatalError= null;

  private static final String NL_INSTALL_ROOT= "install.root"; //$NON-NLS-1$

  // WebBrowser object
  private static final String NL_MELRIRIX= "MelriRix"; //$NON-NLS-1$

  // WebBrowser object, performUserAction methods
  private static final String NL_CLICK= "click"; //$NON-NLS-1$

  private static final String NL_TYPE= "type"; //$NON-NLS-1$

  private static final String NL_DRAGDROP= "dragdrop"; //$NON-NLS-1$

  private static final String NL_ASSERT_ALERT= "assertAlert"; //$NON-NLS-1$

  private static final String NL_CHOSE_CANCEL_ON_NEXT_CONFIRMATION= "chooseCancelOnNextConfirmation"; //$NON-NLS-1$

  private static final String NL_ASSERT_CONFIRMATION= "assertConfirmation"; //$NON-NLS-1$

  private static final String NL_ANSWER_ON_NEXT_PROMPT= "answerOnNextPrompt"; //$NON-NLS-1$

  private static final String NL_ASSERT_PROMPT= "assertPrompt"; //$NON-NLS-1$

  private static final String NL_SELECT= "select"; //$NON-NLS-1$

  private static final String NL_NBSP= "&nbsp;"; //$NON-NLS-1$

  private static final String NL_ENSP= "&ensp;";

  private static final String NL_EMSP= "&emsp;";

  private static final String NL_THINSP= "&thinsp;";

  /**
   * Resolved once at class load. BrowserConstants.localeChanged does not update these.
   */
  private static final String STR_NO_LICENSE_FOUND= BrowserConstants.get("no.license.found");

  private static final String STR_LICENSE_SERVER_FAILS_TO_PROVIDE_A_VALID_LICENSE= BrowserConstants.get("license.server.fails.to.provide.a.valid.license");

  /**
   * Governs the handling of whitespace.
   */
  private static final String[] whiteSpace= new String[] { NL_NBSP, "&#160;", NL_ENSP, "&#8194;", NL_EMSP, "&#8195;", NL_THINSP, "&#8201;",
      "&#32;", "&#09;", String.valueOf('\u00A0') };

  /**
   * Constructor.
   * 
   * @param installRoot the melririx install root.
   * @param browserType browser type, either <code>WebBrowser.InternetExplorer</code> or
   *          <code>WebBrowser.FireFox</code>.
   * @param ffExePath path to the Firefox executable, or <code>null</code> to use the default one
   * @param licenseServerLocation name or IP address of the license server
   * @param licenseServerPort port of the license server
   * @param licenseServerTimeout timeout spent waiting for the license server response. Use
   *          <code>-1</code> for undefined timeout. Note: that this undefined timeout defers to
   *          default socket timeout in Java.
   * @throws BrowserException
   */
  public WebBrowser(String installRoot, int browserType, String ffExePath, String licenseServerLocation, int licenseServerPort, int licenseServerTimeout)
      throws BrowserException {

    // Runs before the license check, so install.root and the native library names are set before
    // any license code runs.
    setDll(installRoot);

    boolean licenseValid= false;
    String msg= STR_LICENSE_SERVER_FAILS_TO_PROVIDE_A_VALID_LICENSE;

    // Any Throwable, including Errors, becomes a BrowserException carrying its message, and that
    // message may be null.
    try {
      licenseValid= WebBrowserLicenseValidator.isServerLicenseValid(licenseServerLocation, licenseServerPort, licenseServerTimeout);
    } catch (Throwable t) {
      msg= t.getMessage();
    }

    // Without a valid license no controller is created.
    if (!licenseValid) {
      throw new BrowserException(msg);
    }

    initWebBrowser(installRoot, browserType, ffExePath);
  }

  /**
   * Constructor.
   * 
   * @param installRoot is the path to SOAtest
   * @param browserType
   * @param ffExePath path to the Firefox executable, or <code>null</code> to use the default one
   * @throws BrowserException 
   * @throws IOException 
   */
  public WebBrowser(String installRoot, int browserType, String ffExePath) throws BrowserException, IOException {

    setDll(installRoot);

    boolean licenseValid= false;
    String msg= STR_NO_LICENSE_FOUND;

    try {
      // Local license lookup: file in installRoot, then the per-user file, then older license
      // files.
      licenseValid= WebBrowserLicenseValidator.isLicenseValid(installRoot);
    } catch (Throwable t) {
      msg= t.getMessage();
    }

    if (!licenseValid) {
      throw new BrowserException(msg);
    }

    initWebBrowser(installRoot, browserType, ffExePath);
  }

  private void initWebBrowser(String installRoot, int browserType, String ffExePath) throws BrowserException {
    BrowserType internalBrowserType;
    if (browserType == FireFox) {
      internalBrowserType= BrowserType.FIREFOX;
    } else if (browserType == InternetExplorer) {
      internalBrowserType= BrowserType.IE;
    } else {
      throw new BrowserException(BrowserConstants.get("incorrect.browser.type.specified")); //$NON-NLS-1$
    }

    // Filled even for Internet Explorer, since the path is always passed to the controller.
    if (ffExePath == null) {
      ffExePath= com.ellelia.help.WebBrowser.getFirefoxPath();
    }

    try {
      // The headless flag is the inverse of visible. The re-wrap keeps only the message and drops
      // the original cause.
      controller= BrowserControllerManager.getInstance().createController(internalBrowserType, !visible, ffExePath, true);
    } catch (BrowserException e) {
      throw new BrowserException(e.getMessage());
    }

    controller.addBrowserEventListener(new BrowserEventAdapter() {
      @Override
      public void reportError(String message, String detail, boolean fatal, String url, int line) {
        String msg= message;
        if (url != null) {
          msg= url + ":" + line + " - " + msg;
        }
        WebBrowser.this.reportFatalError(msg);
      }
    });

    extractedVariables= new HashMap<>();
  }

  private void setDll(String installRoot) {
    // JVM-wide property: a later WebBrowser with another install root overwrites it.
    System.setProperty(NL_INSTALL_ROOT, installRoot);
    // Library names are set only while the library is not yet loaded. Once loaded, the existing
    // name stays.
    if (!NativePassword.dll.wasLoaded()) {
      NativePassword.dll.setName(NL_MELRIRIX);
    }
    if (!NativeRegistry.dll.wasLoaded()) {
      NativeRegistry.dll.setName(NL_MELRIRIX);
    }

  }

  /**
   * Constructor - forwards to <code>WebBrowser(String installRoot, int browserType, String ffExePath)</code> with specified <code>ffExePath</code> as null.
   * 
   * @param installRoot
   * @param browserType
   * @throws BrowserException
   * @throws IOException
   */
  public WebBrowser(String installRoot, int browserType) throws BrowserException, IOException {
    this(installRoot, browserType, null);
  }

  /**
   * Sets the login credentials used by the proxy.
   * 
   * @param username the user name
   * @param password the password
   */
  public void setLogin(String username, String password) {
    // One listener is reused, so repeated calls replace the credentials instead of adding proxy
    // listeners. Needs the controller, so the constructor must have succeeded.
    if (loginListener != null) {
      loginListener.setSinglePassword(username, password);
    } else {
      loginListener= new LoginListener();
      loginListener.setSinglePassword(username, password);
      controller.addProxyListener(loginListener);
    }

  }

  /**
   * Sets the visibility of the browser window. By default the browser window is not visible (in
   * headless mode).
   */
  public void showBrowser(boolean value) {
    visible= value;
    // Changes the running controller as well as the flag.
    controller.setRunHeadless(!visible);
  }

  /**
   * Navigates to the specified URL. If pop text fields appear, they will be
   * ignored.
   * 
   * @param url
   * @throws BrowserException
   */
  public void navigate(String url) throws BrowserException {
    navigate(url, null, ""); //$NON-NLS-1$
  }

  /**
   * Navigates to the specified URL with post data. All form arguments are
   * matched against the corresponding post attributes. If pop text fields
   * appear, they will be ignored.
   * 
   * @param url
   * @param postData
   * @throws BrowserException
   */
  public void navigate(String url, String postData) throws BrowserException {
    navigate(url, postData, ""); //$NON-NLS-1$
  }

  /**
   * Opens a new browser window at the specified URL.
   * 
   * @param url
   * @throws BrowserException
   */
  public void newBrowser(String url) throws BrowserException {
    try {
      controller.doCreateBrowser(url);
      // Interruption and wait timeout are both ignored, so the call can return while traffic is
      // still going.
      controller.waitForIntervalWithoutTraffic(4000);
    } catch (InterruptedException e) {
      // not throwing the exception
    } catch (WaitTimeoutException e) {
    }
    // Raised after the wait so errors reported during loading surface here.
    throwPossibleError();
  }

  /**
   * Press the Close button (x) on a specific window
   * 
   * @param windowName name of the window to press the Close button on
   * @throws BrowserException
   */
  public void closeWindow(String windowName) throws BrowserException {
    try {
      // No traffic wait after closing. Interruption is printed and not thrown.
      controller.closeWindow(WindowIdentifier.createFromWindowLocator(windowName));
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
    throwPossibleError();
  }

  /**
   * Navigates to the specified URL. If pop text fields appear, they will be
   * ignored.
   * 
   * @param url
   * @throws BrowserException
   */
  public void navigate(String url, String postData, String windowName) throws BrowserException {
    try {
      controller.navigate(url, postData, WindowIdentifier.createFromWindowLocator(windowName));
      controller.waitForIntervalWithoutTraffic(4000);
    } catch (BrowserException e) {
      // Re-wrapped to a plain BrowserException with the message only. The original cause and stack
      // trace are dropped.
      throw new BrowserException(e.getMessage());
    } catch (InterruptedException e) {
      // not throwing the exception
    } catch (WaitTimeoutException e) {
    }
    throwPossibleError();
  }

  /**
   * Simulates a <code>click</code> user action on the specified page element.
   * 
   * @param elementLocator the locator of the element.
   * @throws BrowserException
   */
  public void click(ElementLocator elementLocator) throws BrowserException {
    click(elementLocator, "");
  }

  /**
   * Simulates a <code>click</code> user action on the specified page element.
   * 
   * @param elementLocator the locator of the element.
   * @throws BrowserException
   */
  public void click(ElementLocator elementLocator, String windowName) throws BrowserException {
    try {
      // Click carries no data, so an empty string is passed.
      controller.performUserAction(NL_CLICK, elementLocator.getLocator(), "", WindowIdentifier.createFromWindowLocator(windowName));
      controller.waitForIntervalWithoutTraffic(4000);
    } catch (BrowserException e) {
      throw new BrowserException(e.getMessage());
    } catch (InterruptedException e) {
      // not throwing the exception
    } catch (WaitTimeoutException e) {

    }
    throwPossibleError();
  }

  /**
   * Selects specified HTML option in a drop down list, list box, or radio button group.
   * 
   * @param locator the name or path of the HTML element
   * @param data the visible text, index or value of the HTML element
   */
  public void select(ElementLocator locator, String data) throws BrowserException {
    select(locator, data, "");
  }

  /**
   * Selects specified HTML option in a drop down list, list box, or radio button group on a specified window
   * 
   * @param locator the name or path of the HTML element
   * @param data the visible text, index or value of the HTML element
   * @param windowName
   */
  public void select(ElementLocator locator, String data, String windowName) throws BrowserException {
    try {
      controller.performUserAction(NL_SELECT, locator.getLocator(), data, WindowIdentifier.createFromWindowLocator(windowName));
      controller.waitForIntervalWithoutTraffic(4000);
    } catch (BrowserException e) {
      throw new BrowserException(e.getMessage());
    } catch (InterruptedException e) {
      // not throwing the exception
    } catch (WaitTimeoutException e) {

    }
    throwPossibleError();
  }

  /**
   * Types the string as keyboard events into the specified
   * page element.
   * 
   * @param locator the locator of the element.
   * @param data the string to type.
   * @throws BrowserException
   */
  public void type(ElementLocator locator, String data) throws BrowserException {
    type(locator, data, "");
  }

  /**
   * Types the string as keyboard events into the specified
   * page element on the specified window
   * 
   * @param locator the locator of the element.
   * @param data the string to type.
   * @throws BrowserException
   */
  public void type(ElementLocator locator, String data, String windowName) throws BrowserException {
    try {
      controller.performUserAction(NL_TYPE, locator.getLocator(), data, WindowIdentifier.createFromWindowLocator(windowName));
      controller.waitForIntervalWithoutTraffic(4000);
    } catch (BrowserException e) {
      throw new BrowserException(e.getMessage());
    } catch (InterruptedException e) {
      // not throwing the exception
    } catch (WaitTimeoutException e) {
    }
    throwPossibleError();
  }

  /**
   * Simulates dragging the specified element.
   * 
   * @param locator the element we are dragging
   * @param coordinatesInformation element from and target coordinates
   */
  public void dragdrop(ElementLocator locator, String coordinatesInformation) throws BrowserException {
    dragdrop(locator, coordinatesInformation, "");
  }

  /**
   * Simulates dragging the specified element on the specified window
   * 
   * @param locator the element we are dragging
   * @param coordinatesInformation element from and target coordinates
   */
  public void dragdrop(ElementLocator locator, String coordinatesInformation, String windowName) throws BrowserException {
    try {
      controller.performUserAction(NL_DRAGDROP, locator.getLocator(), coordinatesInformation, WindowIdentifier.createFromWindowLocator(windowName));
      controller.waitForIntervalWithoutTraffic(4000);
    } catch (BrowserException e) {
      throw new BrowserException(e.getMessage());
    } catch (InterruptedException e) {
      // not throwing the exception
    } catch (WaitTimeoutException e) {
    }
    throwPossibleError();
  }

  /**
   * Asserts that JavaScript displays an alert box with the expected message.
   * 
   * @param locator the name or path of the HTML element
   */
  public void assertAlert(ElementLocator locator) throws BrowserException {
    try {
      // No window is passed, so this uses the controller's overload without a window identifier.
      controller.performUserAction(NL_ASSERT_ALERT, locator.getLocator(), "");
      controller.waitForIntervalWithoutTraffic(4000);
    } catch (BrowserException e) {
      throw new BrowserException(e.getMessage());
    } catch (InterruptedException e) {
      // not throwing the exception
    } catch (WaitTimeoutException e) {
    }
    throwPossibleError();
  }

  /**
   * Instructs JavaScript to select that the next JavaScript confirmation dialog
   * be cancelled. By default JavaScript will see a confirmation dialog and
   * behave as if user selected 'OK'.
   */
  public void chooseCancelOnNextConfirmation() throws BrowserException {
    try {
      // No element locator: the action applies to the next confirmation dialog, not to an element.
      controller.performUserAction(NL_CHOSE_CANCEL_ON_NEXT_CONFIRMATION, "", "");
      controller.waitForIntervalWithoutTraffic(4000);
    } catch (BrowserException e) {
      throw new BrowserException(e.getMessage());
    } catch (InterruptedException e) {
      // not throwing the exception
    } catch (WaitTimeoutException e) {
    }
    throwPossibleError();
  }

  /**
   * Asserts that JavaScript displays a confirmation box with the expected message.
   * 
   * @param locator the name or path of the HTML element
   */
  public void assertConfirmation(ElementLocator locator) throws BrowserException {
    try {
      // Only the action and locator are passed, with no data and no window.
      controller.performUserAction(NL_ASSERT_CONFIRMATION, locator.getLocator());
      controller.waitForIntervalWithoutTraffic(4000);
    } catch (BrowserException e) {
      throw new BrowserException(e.getMessage());
    } catch (InterruptedException e) {
      // not throwing the exception
    } catch (WaitTimeoutException e) {
    }
    throwPossibleError();
  }

  /**
   * Sets the input for the next JavaScript input prompt. When a prompt is
   * displayed to the user, the value will be entered and the user action will
   * be continued.
   * 
   * @param locator the name or path of the prompt
   */
  public void answerOnNextPrompt(ElementLocator locator) throws BrowserException {
    try {
      controller.performUserAction(NL_ANSWER_ON_NEXT_PROMPT, locator.getLocator(), "");
      controller.waitForIntervalWithoutTraffic(4000);
    } catch (BrowserException e) {
      throw new BrowserException(e.getMessage());
    } catch (InterruptedException e) {
      // not throwing the exception
    } catch (WaitTimeoutException e) {
    }
    throwPossibleError();
  }

  /**
   * Asserts that JavaScript displays an input prompt with the expected message.
   * 
   * @param locator the name or path of the input prompt
   */
  public void assertPrompt(ElementLocator locator) throws BrowserException {
    try {
      controller.performUserAction(NL_ASSERT_PROMPT, locator.getLocator());
      controller.waitForIntervalWithoutTraffic(4000);
    } catch (BrowserException e) {
      throw new BrowserException(e.getMessage());
    } catch (InterruptedException e) {
      // not throwing the exception
    } catch (WaitTimeoutException e) {
    }
    throwPossibleError();
  }

  /**
   * Simulates a <code>user action</code> on the specified page element.
   * 
   * @param userAction action to perform on the element (e.g. assertAlert,
   *          startDragging, dragDrop, etc.)
   * @param locator locator of the target element
   * @param data data for the user action
   * @param windowName name of the window to perform the action on
   * @throws BrowserException
   */
  public void performUserAction(String userAction, ElementLocator locator, String data, String windowName) throws BrowserException {
    try {
      controller.performUserAction(userAction,
    		  locator.getLocator(), data, WindowIdentifier.createFromWindowLocator(windowName));
      controller.waitForIntervalWithoutTraffic(4000);
    } catch (BrowserException e) {
      throw new BrowserException(e.getMessage());
    } catch (InterruptedException e) {
      // not throwing the exception
    } catch (WaitTimeoutException e) {
    }
    throwPossibleError();
  }

  /**
   * Extracts the specified property of the specified HTML element.
   * 
   * @param id the identifier of the element
   * @param propertyName the property to be extracted.
   * @return - the value associated with the property.
   */
  public String extractValue(String id, String propertyName) throws BrowserException {
    return extractValue(id, propertyName, "");
  }

  /**
   * Extracts the specified property of the specified HTML element on the specified window.
   * 
   * @param id the identifier of the element
   * @param propertyName the property to be extracted.
   * @param windowName name of the window to extract the property from
   * @return - the value associated with the property.
   */
  public String extractValue(String id, String propertyName, String windowName) throws BrowserException {
    try {
      String returnValue= controller.doExtractValue(id, propertyName, WindowIdentifier.createFromWindowLocator(windowName));
      // Pending errors are checked before the value is normalized, so an error wins over the
      // result.
      throwPossibleError();
      return adjustString(returnValue);
    } catch (BrowserException e) {
      throw new BrowserException(e.getMessage());
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      throw new BrowserException(e.getMessage());
    }
  }

  /**
   * Extracts a portion of the given string. The new string will start at the
   * leftBoundary and extend up until the rightBoundary. If any of the given
   * strings is <code>null</code> it will return <code>null</code>.</br>
   * If a portion of the left/right boundaries is empty, it means that, the
   * extraction will not respect that particular boundary.</br>
   * The left and right boundaries are excluded from the extra selection.
   * 
   * @param source is the main source string
   * @param leftBoundary is the starting point of the extraction
   * @param rightBoundary is the end point of the extraction
   * @return the isolated value or <code>null</code> on error
   * @throws IOException
   */
  public String isolateValue(String source, String leftBoundary, String rightBoundary) throws IOException {
    // Any null input gives null, while a missing boundary gives an empty string.
    if (source == null || leftBoundary == null || rightBoundary == null) {
      return null;
    }

    // The source is collapsed first, so boundaries must use single spaces to match text that had
    // runs of whitespace.
    source= collapseWhitespace(source);

    int leftIdx= 0;
    // An empty left boundary means start at index 0.
    if (leftBoundary.length() > 0) {
      leftIdx= source.indexOf(leftBoundary);
    }
    if (leftIdx == -1) {
      return ""; //$NON-NLS-1$
    }

    leftIdx= leftIdx + leftBoundary.length();

    int rightIdx= source.length();
    if (rightBoundary.length() > 0) {
      // The right boundary is searched only after the left one. If it is not found, indexOf gives
      // -1 and the result is "".
      rightIdx= source.indexOf(rightBoundary, leftIdx);
    }

    // Example: source "a [x] b", left "[", right "]" gives leftIdx 3 and rightIdx 4, so the result
    // is "x".
    if (rightIdx >= leftIdx) {
      return adjustString(source.substring(leftIdx, rightIdx).trim());
    }

    return ""; //$NON-NLS-1$
  }

  /**
   * Puts the <code>value</code> into the variable list of the current
   * object.
   * 
   * @param key a string
   * @param value a string
   */
  public void putString(String key, String value) {
    // Null keys and values are accepted. A later put with the same key replaces the value.
    extractedVariables.put(key, value);
  }

  /**
   * Retrieves a string from the variable map based on the provided key. <br>
   * In case the key is not existing, method will return <code>null</code>
   * .<br>
   * Note: In case an empty string is present as a value for the key, it method
   * will return an empty string.
   * 
   * @param key - a unique string used as a key of the map
   * @return - a string associated to a particular key
   */
  public String getString(String key) {
    // A stored null and a missing key both give null.
    if (extractedVariables.containsKey(key)) {
      return extractedVariables.get(key);
    }

    return null;
  }

  public void closeBrowser() {
    try {
      // An interruption while closing is ignored.
      controller.close();
    } catch (InterruptedException e) {
      // not throwing the exception

    }
  }

  private void reportFatalError(String message) {
    fatalError= message;
  }

  /**
   * Collapses any sequence of whitespaces with one space; removes tabs and new-line characters.
   * 
   * @param str
   * @return
   */
  private static String collapseWhitespace(String str) {
    if (str != null) {
      // Each of \n, \r and \t becomes one space. The patterns hold no regex metacharacters.
      str= str.replaceAll("\n", " "); //$NON-NLS-1$ //$NON-NLS-2$
      str= str.replaceAll("\r", " "); //$NON-NLS-1$ //$NON-NLS-2$
      str= str.replaceAll("\t", " "); //$NON-NLS-1$ //$NON-NLS-2$

      // Replace non-breaking space into a normal one:
      // &nbsp; => 'space' => 'space & non-breaking-space' which in ASCII is 32
      // and 160
      str= replaceHTMLwhitespace(str);

      // Repeats until no double space is left. For example, four spaces become two, then one.
      while (str.indexOf("  ") > -1) { //$NON-NLS-1$
        str= str.replaceAll("  ", " "); //$NON-NLS-1$ //$NON-NLS-2$
      }
      str= str.trim();
    }

    return str;
  }

  /**
   * Replace UNICODE (non breaking space) and all HTML whitespaces with normal spaces.
   * 
   * @param str a string to fix spaces.
   * @return a replaced string.
   */
  private static String replaceHTMLwhitespace(String str) {
    // Replace non-breaking space into a normal one:
    // &nbsp; => 'space' => 'space & non-breaking-space' which in ASCII is 32
    // and 160
    for (int i= 0; i < whiteSpace.length; i++) {
      // Entries are used as regular expressions. The current entries contain no metacharacters, so
      // they match literally, but a new entry with '.', '+' or similar would need quoting.
      str= str.replaceAll(whiteSpace[i], " "); //$NON-NLS-1$ 
    }
    return str.trim();
  }

  private void throwPossibleError() throws WebBrowserFatalException {
    if (fatalError != null) {
      String message= fatalError;
      // Cleared before throwing so the same error is raised only once.
      fatalError= null; // reset the error
      throw new WebBrowserFatalException(message);
    }
  }

  /**
   * Adjusts a string.
   * 
   * @param original
   * @return
   */
  private static String adjustString(String original) {
    if (original != null && original.length() > 0) {
      // Applied to every extracted and isolated value before it is returned.
      String value= HTMLUtil.replaceHTMLWhitespace(original);
      value= StringUtil.collapseWhitespace(value);
      return value;
    }
    return original;
  }

  /**
   * Retrieve contents of the requested window content
   * 
   * @param windowName name of the window to retrieve the source
   * @return the contents of the specified window
   */
  public Document getWindowContent(String windowName) {
    // Returns null instead of throwing, so the error message is lost.
    try {
      return getWindowContents(windowName);
    } catch (BrowserException e) {
      return null;
    }
  }

  /**
   * Retrieve contents of the requested window
   * 
   * @param windowName name of the window to retrieve the source
   * @return the contents of the specified window
   * @throws BrowserException
   */
  public Document getWindowContents(String windowName) throws BrowserException {
    try {
      return controller.getDocument(WindowIdentifier.createFromWindowLocator(windowName), null, true);
    } catch (BrowserException e) {
      throw new BrowserException(e.getMessage());
    }
  }

  /**
   * Retrieve contents of the requested frame source
   * 
   * @param windowName name of the window that contains the requested frame
   * @param frameName name of the frame
   * @return the contents of the specified frame
   */
  public Document getFrameContent(String windowName, String frameName) {
    try {
      return getFrameContents(windowName, frameName);
    } catch (BrowserException e) {
      return null;
    }
  }

  /**
   * Retrieve contents of the requested frame source
   * 
   * @param windowName name of the window that contains the requested frame
   * @param frameName name of the frame
   * @return the contents of the specified frame
   * @throws BrowserException
   */
  public Document getFrameContents(String windowName, String frameName) throws BrowserException {
    try {
      return controller.getDocument(WindowIdentifier.createFromWindowLocator(windowName), frameName, true);
    } catch (BrowserException e) {
      throw new BrowserException(e.getMessage());
    }
  }

  /**
   * Validator method which tests if computed value of the color matches expected value.
   * @param expectedValue
   * @param actualValue
   * @return
   */
  public boolean matchesColor(String expectedValue, String actualValue) {
    // Equal strings, including two nulls, match without parsing. Otherwise the expected value must
    // be a valid color for any match.
    if (!StringUtil.equals(actualValue, expectedValue)) {
      ColorValidator colorValidator= ColorValidator.getInstance();
      if (colorValidator.isValidColor(expectedValue)) {
        return colorValidator.matchesColor(expectedValue, actualValue);
      } else {
        return false;
      }
    }

    return true;
  }

}
