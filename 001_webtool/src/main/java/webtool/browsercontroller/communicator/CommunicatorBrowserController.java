package webtool.browsercontroller.communicator;

import com.ellelia.app.App;
import com.ellelia.preferences.AppPreferenceProvider;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

import webtool.browsercontroller.BrowserController;
import webtool.browsercontroller.BrowserControllerConstants;
import webtool.browsercontroller.BrowserControllerManager;
import webtool.browsercontroller.BrowserControllerUtil;
import webtool.browsercontroller.BrowserException;
import webtool.browsercontroller.IORunnable;
import webtool.browsercontroller.NativeBrowserControllerDelegate;
import webtool.browsercontroller.ResponseData;
import webtool.browsercontroller.WindowIdentifier;
import webtool.browsercontroller.communicator.command.CloseWindowCommand;
import webtool.browsercontroller.communicator.command.Command;
import webtool.browsercontroller.communicator.command.ExtractionCommand;
import webtool.browsercontroller.communicator.command.GetElementHasStateCommand;
import webtool.browsercontroller.communicator.command.GetScriptDialogPresentCommand;
import webtool.browsercontroller.communicator.command.NavigationCommand;
import webtool.browsercontroller.communicator.command.SimpleCommand;
import webtool.browsercontroller.communicator.command.UserActionCommand;
import webtool.browsercontroller.communicator.event.EventMessage;
import webtool.browsercontroller.windows.WindowsBrowserControllerDelegate;
import webtool.proxy.ProxyListener;

/**
 * Commands go out from the caller's thread and block until a response with the same id arrives.
 * Browser events are routed through a BrowserControllerQueue and handled on its thread.
 */
public abstract class CommunicatorBrowserController extends BrowserController implements
    BrowserCommunicatorBrowserEventListener {

  private static final String SOATEST = BrowserControllerConstants.get("soatest"); //$NON-NLS-1$

  private static final String VALIDATION_STYLES_LIST_JS = "ValidationStylesList.js";

  private static final String VAR_VALIDATION_STYLES_LIST = "var ValidationStylesList = {\n";

  private static final String VALIDATION_STYLES = "  VALIDATION_STYLES: [\n";

  // used by processes to communicate with browser Controllers
  private AbstractBrowserCommunicator communicator;
  private BrowserControllerQueue queue;
  private QueuedProxyListener proxyListener;

  private NativeBrowserControllerDelegate nativeDelegate;

  private String executablePath;
  
  private final Object blockingObject = new Object();

  protected CommunicatorBrowserController(NativeBrowserControllerDelegate delegate,
      String pathToExecutable, String defaultExecutablePath, File extensionDir, String[] supportedVersions)
      throws BrowserException {
    this.nativeDelegate = delegate;
    if (pathToExecutable == null) {
      // A null path means use the default, before the native delegate resolves it.
      pathToExecutable = defaultExecutablePath;
    }
    this.executablePath = nativeDelegate.getNativeExecutablePath(pathToExecutable);

    String version = getBrowserVersion();
    // Versions are checked before the queue exists, so a rejected browser leaves no processor
    // thread running.
    if (!acceptsVersion(version, supportedVersions)) {
      String supportedVersionString = ""; //$NON-NLS-1$

      if (supportedVersions != null && supportedVersions.length > 0) {
        // Several entries show as a range from first to last. A single entry such as "3." shows as
        // "3.*".
        if (supportedVersions.length > 1) {
          supportedVersionString = BrowserControllerConstants.get("browser.supported.version",
              supportedVersions[0], supportedVersions[supportedVersions.length - 1]);
        } else {
          supportedVersionString = supportedVersions[0] + "*";
        }
      } else {
        Logger.getLogger().warn("No supported version specified");
      }

      String message;
      // A null version means no installed browser was found.
      if (version != null) {
        message = BrowserControllerConstants.get("unsupported.browser.version.compound", //$NON-NLS-1$
            new Object[] { this.getBrowserName(), version, supportedVersionString, getAppName() });
      } else {
        message = BrowserControllerConstants.get("browser.not.installed", //$NON-NLS-1$
            this.getBrowserName(), supportedVersionString);
      }
      throw new BrowserException(message);
    }

    this.queue = new BrowserControllerQueue(this);
    writeValidationStylesListFile(extensionDir);

    // Gives the Windows delegate this controller so it can push events through
    // dispatchEvent(String).
    if (delegate instanceof WindowsBrowserControllerDelegate) {
      ((WindowsBrowserControllerDelegate) delegate).setController(this);
    }
  }

  // ----------------------------------------------------------------------
  // Methods that must be implemented or created by subclasses
  // ----------------------------------------------------------------------

  /**
   * Perform a check for an existing browser process, and terminate it if needed/possible
   * 
   * @throws BrowserException
   */
  protected abstract void stopBrowserProcessIfNecessary() throws BrowserException, InterruptedException, IOException;

  /**
   * Verify that it is possible to start a new browser. This
   * verification could be checking for other browser processes,
   * platform specific resources, etc.
   * 
   * @throws BrowserException
   */
  protected abstract void checkIfSafeToStartBrowser() throws BrowserException;

  /**
   * Prepare the environment to start a new browser instance.
   * This allows for additional tasks to be performed immediately
   * before starting a new browser.
   */
  protected abstract void prepareEnvironmentToStartBrowser();

  /**
   * Generate a series of String arguments to pass directly to
   * the browser plugin during operation. These arguments will be
   * passed via command-line.
   * 
   * @param url the initial URL to start the browser from, or null
   * @return a list containing the arguments to be passed to the browser
   */
  protected abstract List<String> getCommandLineArguments(String url);

  /**
   * Create a communicator object to handle asynchronous operations from the
   * browser. This MUST be returned before the browser process is launched
   * (therefore, it cannot already be running a communicator thread).
   * 
   * @param queue the Queue to be used by the communicator (and consequently this class)
   * @return a communicator object (NOT in a running state)
   */
  protected abstract AbstractBrowserCommunicator createCommunicator(BrowserControllerQueue queue);

  // ----------------------------------------------------------------------
  // Logic to override methods in the BrowserController class
  // ----------------------------------------------------------------------

  protected void doNavigate(String url, String postData, WindowIdentifier windowIdentifier)
      throws BrowserException, InterruptedException {
    try {
      // With no communicator the browser is launched at the URL, instead of being sent a
      // navigation command.
      if (this.isClosed()) {
        try {
          attemptToOpenBrowserInstance(url);
        } catch (IOException e) {
          Logger.getLogger().warnTrace(e);
          throw new BrowserException(e.toString());
        }
      } else {
        sendBlockingCommand(new NavigationCommand(url, windowIdentifier));
      }
    } catch (BrowserException e) {
      this.close();
      throw e;
    } catch (InterruptedException e) {
      this.close();
      throw e;
    } catch (IOException e) {
      Logger.getLogger().warnTrace(e);
    }
  }

  /**
   * Perform a user action within the browser.  This is a
   * reproduction of the passed-in script within the browser
   * 
   * @param userAction
   * @param locator the locator (used to convert id to actual object within browser)
   * @throws BrowserException
   * @throws InterruptedException
   */
  protected void doPerformUserAction(String userAction, String locator, String data, WindowIdentifier windowIdentifier)
      throws BrowserException, InterruptedException {
    try {
      sendBlockingCommand(new UserActionCommand(userAction, locator, data, windowIdentifier));
    } catch (BrowserException e) {
      this.close();
      throw e;
    } catch (InterruptedException e) {
      this.close();
      throw e;
    } catch (IOException e) {
      Logger.getLogger().warnTrace(e);
    }
  }

  /**
   * Extract a specific value from the browser page
   * 
   * @param id the identifier used to determine which object to access
   * @param propertyName the property name that will be accessed
   * @param windowIdentifier 
   * @return the extracted result
   * @throws BrowserException
   * @throws InterruptedException
   */
  public String doExtractValue(String id, String propertyName, WindowIdentifier windowIdentifier) throws BrowserException, InterruptedException {
    String retValue = null;
    try {
      sendBlockingCommand(new ExtractionCommand(id, propertyName, windowIdentifier));
      // The value is read after the blocking command returns. extractedValueReceived stores it
      // before releasing the wait. On IOException this method returns null.
      retValue = getCurrentExtractedValue();
    } catch (IOException ioe) {
      Logger.getLogger().warnTrace(ioe);
    } catch (BrowserException e) {
      this.close();
      throw e;
    } catch (InterruptedException ie) {
      this.close();
      throw ie;
    }
    return retValue;
  }

  /* (non-Javadoc)
   * @see webtool.browsercontroller.BrowserController#doGetElementHasState(java.lang.String, webtool.browsercontroller.WindowIdentifier, int)
   */
  protected String doGetElementHasState(String locator, WindowIdentifier windowIdentifier, int elemState) throws BrowserException, InterruptedException {
    String value = null;
    try {
      sendBlockingCommand(new GetElementHasStateCommand(locator, windowIdentifier, elemState));
      value = getCurrentExtractedValue();
    } catch (IOException ioe) {
      Logger.getLogger().warnTrace(ioe);
    } catch (BrowserException e) {
      this.close();
      throw e;
    } catch (InterruptedException ie) {
      this.close();
      throw ie;
    }
    return value;
  }

  /* (non-Javadoc)
   * @see webtool.browsercontroller.BrowserController#doGetScriptDialogPresent(java.lang.String)
   */
  protected String doGetScriptDialogPresent(String dialogType) throws BrowserException, InterruptedException {
    String value = null;
    try {
      sendBlockingCommand(new GetScriptDialogPresentCommand(dialogType));
      value = getCurrentExtractedValue();
    } catch (IOException ioe) {
      Logger.getLogger().warnTrace(ioe);
    } catch (BrowserException e) {
      this.close();
      throw e;
    } catch (InterruptedException ie) {
      this.close();
      throw ie;
    }
    return value;
  }

  protected void getWindowContents() throws BrowserException, InterruptedException {
    try {
      sendBlockingCommand(new SimpleCommand(CommunicatorConstants.CMD_GET_WINDOW_CONTENTS, "")); //$NON-NLS-1$
    } catch (IOException e) {
      Logger.getLogger().warnTrace(e);
    } catch (BrowserException e) {
      this.close();
      throw e;
    } catch (InterruptedException ie) {
      this.close();
      throw ie;
    }
  }

  public void closeWindow(WindowIdentifier windowIdentifier) throws BrowserException, InterruptedException {
    try {
      sendBlockingCommand(new CloseWindowCommand(windowIdentifier));
    } catch (IOException ioe) {
      Logger.getLogger().warnTrace(ioe);
    } catch (BrowserException e) {
      this.close();
      throw e;
    } catch (InterruptedException ie) {
      this.close();
      throw ie;
    }
  }

  /**
   * Create a new browser window and bring it to the front
   * 
   * @param url the new window's URL
   * @throws BrowserException
   * @throws InterruptedException
   */
  public void createNewBrowser(String url) throws BrowserException, InterruptedException {
    try {
      sendBlockingCommand(new SimpleCommand(CommunicatorConstants.CMD_NEW_BROWSER, url));
    } catch (IOException ioe) {
      Logger.getLogger().warnTrace(ioe);
    } catch (BrowserException e) {
      this.close();
      throw e;
    } catch (InterruptedException ie) {
      this.close();
      throw ie;
    }
  }

  /**
   * Returns at once if there is no ready communicator. Otherwise it waits until closeSpecific()
   * clears the communicator and notifies.
   */
  public void blockForUserInput() throws InterruptedException {
    if (communicator != null && communicator.isReady()) {
      synchronized (blockingObject) {
        while (communicator != null) {
          blockingObject.wait();
        }
      }
    }
  }

  public boolean isReadyToRecord() {
    if (BrowserControllerManager.getInstance().getExistingController(this.getType()) != null) {
      // isReady() dereferences communicator, so the null check must come first.
      if (communicator != null && isReady()) {
        return true;
      }
    }
    return false;
  }

  protected boolean isReady() {
    // Requires a non-null communicator.
    return communicator.isReady();
  }
  
  public void startRecording() throws InterruptedException, IOException, BrowserException {
    SimpleCommand cmd = new SimpleCommand(CommunicatorConstants.CMD_SET_IS_RECORDING, ""); //$NON-NLS-1$
    sendBlockingCommand(cmd); 
  }

  // //////////////////////////////////////////////////////////////////////
  // Logic used for passing control between event queue and main thread //
  // //////////////////////////////////////////////////////////////////////

  // All events to the BrowserController are added to the internal queue
  public final void responseDataReceived(ResponseData data) {
    // queue is null after closeSpecific(), so events arriving after close are dropped.
    if (queue != null) {
      queue.add(data);
    }
  }
  
  // This method is for Windows Native Browser to dispatch event to queue directly.
  public final void dispatchEvent(String buf) {
    if (queue != null) {
      queue.add(buf);
    }
  }

  /**
   * Report the error carried by an event response, if any, and release the
   * command waiting for the response's identifier
   * 
   * @param msg
   *          the event response message
   */
  public void eventResponseReceived(EventMessage msg) {
    String error = msg.getErrorMessage();
    // stopForCorrectId runs even when an error is reported, so the waiting command is always
    // released for this id.
    if ((error != null) && (!isScriptErrorAndSuppress(msg.getErrorMessageType()))) {
      String url = msg.getURL();
      boolean fatal = msg.getErrorIsFatal();
      reportError(error, fatal, url, 0);
    }
    stopForCorrectId(msg.getId());
  }

  /**
   * Report an extracted value - this will be stored within the controller for later
   * retrieval by the performAction/extractValue operation
   * 
   * @param msg
   *          the message carrying the extracted value
   */
  public void extractedValueReceived(EventMessage msg) {
    boolean failed = msg.getExtractionFailed();
    String payLoad = msg.getPayload();
    // Results are stored before stopForCorrectId releases the waiting command, so the waiter sees
    // the new value.
    setCurrentExtractionResults(payLoad, msg.getURL(), failed);
    stopForCorrectId(msg.getId());
  }

  // The queue should call this method directly, while all messages from
  // the browser go through the "public" signatures
  public final void responseDataReceivedCallback(ResponseData data) {
    // Calls the base handler directly instead of re-queuing. This runs on the queue thread.
    super.responseDataReceived(data);
  }

  public void addProxyListener(ProxyListener listener) {
    // The queued listener is registered with the base class only once. Later listeners are added
    // to it, and it stays registered after they are removed.
    if (this.proxyListener == null) {
      this.proxyListener = queue.getQueuedProxyListener();
      super.addProxyListener(this.proxyListener);
    }
    this.proxyListener.addProxyListener(listener);
  }

  public void removeProxyListener(ProxyListener listener) {
    if (this.proxyListener != null) {
      this.proxyListener.removeProxyListener(listener);
    }
  }

  // ----------------------------------------------------------------------
  // Logic for opening and closing the browser, plus information about the
  // browser's location on the local system
  // ----------------------------------------------------------------------

  protected void attemptToOpenBrowserInstance(String url)
      throws BrowserException, InterruptedException, IOException {
    if (getExecutablePath() == null) {
      String message = BrowserControllerConstants.get("unable.to.find.browser",
          getBrowserName());
      throw new BrowserException(message);
    }
    // Order: stop any old process, verify, prepare, then launch.
    stopBrowserProcessIfNecessary();
    checkIfSafeToStartBrowser();

    Logger.getLogger().debug("Starting " + getBrowserName() + " at: " + url);
    prepareEnvironmentToStartBrowser();
    openBrowserInstance(url);
  }

  private void openBrowserInstance(String url) throws BrowserException, InterruptedException,
      IOException {
    // Created before launch, as createCommunicator requires. From here isClosed() is false, even
    // if url is null and nothing is launched.
    this.communicator = createCommunicator(this.queue);
    
    if (url != null) {
      String path = nativeDelegate.getCommandLineArg(this.executablePath);
      List<String> arguments = getCommandLineArguments(url);
      nativeDelegate.openBrowserInstance(path, arguments, getRunHeadless());
      // Commands are sent only once the browser is ready. Recording is switched on before the
      // fetch mode is sent.
      waitUntilReady();

      if (getRecording()) {
        startRecording();
      }
      int contentFetchMode = AppPreferenceProvider.getBrowserTestingPreferenceProvider().getHtmlContentFetchMode();
      sendBlockingCommand(new SimpleCommand(CommunicatorConstants.CMD_SET_HTML_FETCH_MODE, 
          String.valueOf(contentFetchMode)));
    }
  }

  public void closeSpecific() throws InterruptedException {
    // Stopping the queue first means no further events reach this controller during shutdown.
    if (queue != null) {
      queue.stop();
      queue = null;
    }

    // Clearing the field under the lock and notifying releases blockForUserInput(). The local copy
    // is still used to send the close command.
    AbstractBrowserCommunicator localCommunicator = this.communicator;
    synchronized (blockingObject) {
      this.communicator = null;
      blockingObject.notifyAll();
    }

    try {
      if (localCommunicator != null) {
        try {
          localCommunicator.sendCommand(CommunicatorConstants.CMD_CLOSE_BROWSER, ""); //$NON-NLS-1$
        } catch (IOException e) {
          Logger.getLogger().warnTrace(e);
          // Cleanup runs here only when the close command could not be sent.
          cleanupAfterClose();
        } finally {
          localCommunicator.close();
        }
      }
    } finally {
      // The native delegate is closed even if closing the communicator throws.
      nativeDelegate.closeSpecific();
    }
  }
  
  public void forceQuit() {
    Logger.getLogger().warn("Forcing process to quit");
    nativeDelegate.forceQuit();
  }
  
  public boolean isProcessRunning() {
    return nativeDelegate.isProcessRunning();
  }
  
  public boolean isClosed() {
    if (this.communicator == null) {
      return true;
    }
    return false;
  }

  

  /**
   * Used to send a command to the browser. Checks to see if the browser is
   * busy executing the origin command, and won't try to send a new command
   * until the original command is complete
   * 
   * @param command
   *          the command to send
   * @throws BrowserException
   * @throws IOException
   * @throws InterruptedException
   */
  protected void sendBlockingCommand(Command command) throws BrowserException, IOException,
      InterruptedException {
    if (communicator != null) {
      // The response is matched by the command's id; see eventResponseReceived and
      // extractedValueReceived.
      waitForResponse(command.getId(), new IORunnable() {

        public void run() throws IOException {
          communicator.sendCommand(command);
        }
      });
    } else {
      String message = BrowserControllerConstants.get("unable.to.perform.command",
          getBrowserName());
      throw new BrowserException(message);
    }
  }

  // ----------------------------------------------------------------------
  // Utility methods for subclasses
  // ----------------------------------------------------------------------
  protected String getExecutablePath() {
    return executablePath;
  }

  protected NativeBrowserControllerDelegate getNativeDelegate() {
    return nativeDelegate;
  }
  
  protected void setCommunicator(AbstractBrowserCommunicator communicator) {
    this.communicator = communicator;
  }

  protected static String getAppName() {
    String name = App.getAppName();
    // Falls back to the SOATEST name when the application reports none.
    if (name == null) {
      name = SOATEST;
    }
    return name;
  }

  protected boolean acceptsVersion(String version, String[] supportedVersions) {
    boolean acceptsVersion = false;
    if (version != null && supportedVersions != null) {
      // Prefix match: "78.0.1" is accepted by "78.". The loop stops at the first match. A null
      // version or a null list is rejected.
      for (int index = 0; index < supportedVersions.length && !acceptsVersion; index++) {
        acceptsVersion = version.startsWith(supportedVersions[index]);
      }
    }
    return acceptsVersion;
  }
  
  protected int getCommunicatorPort() {
    return communicator.getPort();
  }

  /**
   * For properties {"color","border"} this writes `var ValidationStylesList = {`, then `
   * VALIDATION_STYLES: [`, then `    "color",` and `    "border"`, then `  ]` and `}`. An empty
   * array gives an empty list. A write failure is only logged.
   */
  private void writeValidationStylesListFile(File extensionDir) {
    String[] properties = BrowserControllerUtil.getUserDefinedStyleProperties();
    File file = new File(extensionDir, VALIDATION_STYLES_LIST_JS);
    PrintWriter pw = null;
    try {
      pw = new PrintWriter(new FileWriter(file));
      pw.write(VAR_VALIDATION_STYLES_LIST);
      pw.write(VALIDATION_STYLES);
      for (int i = 0; i < properties.length; i++) {
        pw.write("    \"" + properties[i] + "\"");
        if (i < properties.length - 1) {
          pw.write(",");
        }
        pw.write("\n");
      }
      pw.write("  ]\n");
      pw.write("}");
    } catch (IOException ioe) {
      Logger.getLogger().warnTrace(ioe);
    } finally {
      if (pw != null) {
        pw.close();
      }
    }
  }
  
}
