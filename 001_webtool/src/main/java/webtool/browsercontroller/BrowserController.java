package webtool.browsercontroller;

import com.ellelia.app.App;
import com.ellelia.app.AppExitListener;
import com.ellelia.html.HTMLData;
import com.ellelia.nativecode.NativeCodeException;
import com.ellelia.net.PortFinder;
import com.ellelia.preferences.AppPreferenceProvider;
import com.ellelia.util.AppLogger;
import com.ellelia.util.BrowserType;
import com.ellelia.util.ParaSystem;
import com.ellelia.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;

import webtool.browser.BrowserContainer;
import webtool.browser.BrowserWindow;
import webtool.browsercontroller.chrome.ChromeBrowserController;
import webtool.browsercontroller.firefox.FFBrowserController;
import webtool.browsercontroller.ie.IEBrowserController;
import webtool.html.HTMLTransformationUtil;
import webtool.proxy.Proxy;
import webtool.proxy.ProxyListener;

/**
 * 
 * BrowserController is an abstract class for controlling browser functionality during recording and playback.
 * 
 */
public abstract class BrowserController implements InternalBrowserEventListener, DialogConstants, BrowserProcessHandler
{
    /** name of the browsers scripts directory */
    private static final String NL_BROWSERS = "browsers";
    
    /** accessor for the nodeType attribute on a node */
    private static final String NL_NODETYPE = "nodeType";

    /** accessor for the string "true" when checking attributes */
    private static final String NL_TRUE = "true";

    /** name of the os.name key in the system properties */
    public static final String NL_OS_NAME = "os.name";

    /** time (in milliseconds) that must elapse after a page load completes before the page is considered loaded */
    public static int PAGE_LOAD_INTERVAL = 1000;

    /**
     * Thread-safe for add and remove. Every dispatch loop below locks the list for the whole
     * iteration.
     */
    private final List<BrowserEventListener> listeners = Collections.synchronizedList(new ArrayList<BrowserEventListener>());

    /** handler of proxy events */
    private ProxyEventHandler listener;

    /** The traffic monitor for the proxy */
    private HttpTrafficMonitor trafficMonitor;

    /** the current extracted value, for return to the test case */
    private transient String currentExtractedValue;

    /** the URL at which the extracted value was found, used for framework errprs */
    private transient String currentExtractionURL;

    /** closes this controller when the app exits */
    private AppExitListener exitListener;
    
    /** The BrowserContents for this BrowserController */
    private BrowserContents browserContents;

    /** whether or not this BrowserController is being used while recording */
    private boolean isRecording = false;
    
    /** page load states */
    private final static int BEFORE_PAGE_LOAD = 0;

    private final static int PAGE_LOADING = 1;

    private final static int PAGE_LOAD_COMPLETE = 2;

    /** current page load state */
    private volatile int pageLoadState = BEFORE_PAGE_LOAD;
    
    /** the time the most recent page load has completed */
    private volatile long lastPageLoadCompleteTime;
    
    /** has a fatal error occurred? */
    private volatile boolean hasFatalError = false;
    
    /** The browser version. */
    private String browserVersion = null;

    /** whether the browser runs headless */
    private boolean runHeadless;

    void setupProxy()
    {
        // Creates the proxy at most once. When useProxy is false, no proxy, handler or traffic
        // monitor is ever created, and the traffic waits below depend on them.
        if (useProxy && proxy == null)
        {
            createProxy();
        }
    }
    
    /** the proxy handler */
    private Proxy proxy;

    /** whether or not to use the proxy */
    private boolean useProxy = true;

    private void createProxy()
    {
        proxy = new Proxy();
        // The event handler is added straight to the proxy, while the traffic monitor goes through
        // addProxyListener, which also checks useProxy.
        listener = new ProxyEventHandler(this);
        proxy.addProxyListener(listener);
        trafficMonitor = new HttpTrafficMonitor();
        addProxyListener(trafficMonitor.getProxyListener());
    }

    /**
     * Starts the proxy.
     * 
     * @param url
     *            The window URL.
     * @throws BrowserException
     *             If a native code exception occurs.
     */
    private void startProxy(String url) throws BrowserException
    {
        // The port search starts at the preference port. The free port found is then used both in
        // the browser proxy settings and for the proxy itself.
        int startPort = AppPreferenceProvider.getBrowserTestingPreferenceProvider().getDefaultProxyPort();
        PortFinder finder = new PortFinder(startPort);
        int port = finder.findOpenPort();
        try
        {
            // Settings are configured before the proxy starts. A NativeCodeException from either
            // step leaves the proxy stopped and is rethrown as a BrowserException.
            configureProxySettings (port, url);
            proxy.start(port, isRecording, true); 
        }
        catch (NativeCodeException e)
        {
            throw new BrowserException(e);
        }
    }

    /**
     * Stops the proxy for this web browser.
     */
    public void stopProxy()
    {
        if (proxy != null)
        {
            proxy.stop();
        }
    }

    /** Sets the value of the runHeadless variable. */
    public void setRunHeadless(boolean value)
    {
        runHeadless = value;
    }
    
    /** Gets the value of the runHeadless variable. */
    public boolean getRunHeadless()
    {
        return runHeadless;
    }
    
    /**
     * Adds a browser event listener.
     * 
     * @param listener
     *            The listener.
     */
    public void addBrowserEventListener(BrowserEventListener listener)
    {
        // The listener gets its back-reference before it can receive any event. Removal clears the
        // reference so a detached listener does not keep driving this controller.
        listener.setBrowserController(this);
        listeners.add(listener);
    }

    /**
     * Removes a browser event listener.
     * 
     * @param listener
     *            The listener.
     */
    public void removeBrowserEventListener(BrowserEventListener listener)
    {
        listener.setBrowserController(null);
        listeners.remove(listener);
    }

    /**
     * Adds a new proxy listener.
     * 
     * @param listener
     */
    public void addProxyListener(ProxyListener listener)
    {
        // Silently does nothing when there is no proxy or proxy use is off. The same holds for
        // replace and remove below.
        if (proxy != null && getUseProxy())
        {
            proxy.addProxyListener(listener);
        }
    }

    /**
     * Replaces a ProxyListener with a new one of the same class name
     * 
     * @param listener
     */
    public void replaceProxyListenerByClass(ProxyListener listener)
    {
        if (proxy != null && getUseProxy())
        {
            proxy.replaceProxyListenerByClass(listener);
        }
    }

    /**
     * Removes an existing proxy listener.
     * 
     * @param listener
     */
    public void removeProxyListener(ProxyListener listener)
    {
        if (proxy != null && getUseProxy())
        {
            proxy.removeProxyListener(listener);
        }
    }

    public final void browserNavigated(NavigationData navData)
    {
        // A synchronizedList must be locked by hand while iterating. Listeners run while the lock
        // is held, so a listener must not add or remove listeners from inside its callback.
        synchronized(listeners)
        {
            for (BrowserEventListener listener : listeners)
            {
                listener.browserNavigated(navData);
            }
        }
    }

    public void responseDataReceived( ResponseData response)
    {
        synchronized(listeners)
        {
            for (BrowserEventListener listener : listeners)
            {
                listener.responseDataReceived(response);
            }
        }
    }

    public final void windowDeleted(WindowDeletedEvent event)
    {
        synchronized(listeners)
        {
            for (BrowserEventListener listener : listeners)
            {
                listener.windowDeleted(event);
            }
        }
    }

    public final void afterBrowserClosed() throws InterruptedException
    {
        synchronized(listeners)
        {
            for (BrowserEventListener listener : listeners)
            {
                listener.afterBrowserClosed();
            }
        }
    }

    public final void onUserAction(UserActionEvent event)
    {
        synchronized(listeners)
        {
            for (BrowserEventListener listener : listeners)
            {
                listener.onUserAction(event);
            }
        }
    }
    
    public final void onBeforePageLoad(PageLoadEvent event)
    {
        // page load state is set begfore onBeforePageLoad is fired because it is possible for onPageLoadComplete to be fired
        // from another thread before pageLoadState is set below.  This would cause the waitForPageToLoad method to time out.
        pageLoadState = PAGE_LOADING;
        synchronized(listeners)
        {
            for (BrowserEventListener listener : listeners)
            {
                listener.onBeforePageLoad(event);
            }
        }
        if (trafficMonitor != null)
        {
            trafficMonitor.setPageLoading(true);
        }
    }

    public final void onPageLoadComplete(PageLoadEvent event)
    {
        // State and completion time are set before listeners run, so waitForPageToLoad measures
        // its interval from the actual completion.
        lastPageLoadCompleteTime = System.currentTimeMillis();
        pageLoadState = PAGE_LOAD_COMPLETE;
        synchronized(listeners)
        {
            for (BrowserEventListener listener : listeners)
            {
                listener.onPageLoadComplete(event);
            }
        }
        if (trafficMonitor != null)
        {
            trafficMonitor.setPageLoading(false);
        }
    }
    
    public final void reportError(String message, boolean isFatal, String url, int line)
    {
        reportError(message, null /*detail*/, isFatal, url, line);
    }
    
    public final void reportError( String msg, String detail, boolean isFatal, String url, int line)
    {
        // The fatal flag is sticky. Nothing here sets it back to false, so once set,
        // waitUntilReady stops waiting for this controller.
        if (isFatal)
        {
            this.hasFatalError = isFatal;
        }
        
        synchronized(listeners)
        {
            // With no listeners registered, the message is only logged as a warning; the detail,
            // URL and line are dropped.
            if (listeners.size() > 0)
            {
                for (BrowserEventListener listener : listeners)
                {
                    listener.reportError(msg, detail, isFatal, url, line);
                }
            }
            else
            {
                Logger.getLogger().warn(msg);
            }
        }
    }
    
    public final void performUserAction(String userAction, String locator) throws BrowserException, InterruptedException 
    {
        performUserAction(userAction, locator, null);
    }
    
    public final void performUserAction( String userAction, String locator, String value)
            throws BrowserException, InterruptedException
    {
        performUserAction(userAction, locator, value, WindowIdentifier.createDefault());
    }
    
    public final void onExtractionSetup(ExtractionSetupEvent event)
    {
        synchronized (listeners)
        {
            for (BrowserEventListener listener : listeners)
            {
                listener.onExtractionSetup(event);
            }
        }
    }
    
    public final void beforeUserAction(BeforeUserActionEvent event)
    {
        synchronized (listeners)
        {
            for (BrowserEventListener listener : listeners)
            {
                listener.beforeUserAction(event);
            }
        }
        // Listeners are told first, then page-load state is reset and the traffic monitor is
        // alerted, as for any user action.
        onBeforeUserAction();
    }
    
    public BrowserController getBrowserController()
    {
        return this;
    }
    
    /**
     * Required by the listener interface this controller implements. The controller is its own
     * controller, so there is nothing to store.
     */
    public void setBrowserController(BrowserController controller)
    {
        // not used...
    }
    
    public void onLogin (String username, String password, String servicePrincipal, String realm, String path, int authType )
    {
        synchronized(listeners)
        {
            for (BrowserEventListener listener : listeners)
            {
                listener.onLogin(username, password, servicePrincipal, realm, path, authType);
            }
        }
    }

    /**
     * The Object used to block for the response from a user action executed by the plugin.
     */
    private final Object blockingObject = new Object();
    
    /**
     * The id of the thread that we're blocking for via blockingObject.wait().
     */
    private int waitForId = -1;

    /**
     * Flag that lets us know if we were stopped before reaching the specified timeout value.
     */
    private boolean commandCompletedBeforeTimeout = false;
    
    /**
     * Waits below for a response from the plugin.
     * 
     * @param id
     *            The id for the call.
     * @param runnable
     *            Optional runnable to execute once we're ready to begin blocking.
     * @throws BrowserException
     * @throws InterruptedException
     */
    protected void waitForResponse(int id, Runnable runnable) throws BrowserException, InterruptedException
    {
        try
        {
            IORunnable ioRunnable = null;
            
            if (runnable != null)
            {
                ioRunnable = new IORunnable()
                {
                    public void run()
                    {
                        runnable.run();
                    } 
                };
            }
            
            // The Runnable is wrapped as an IORunnable so one blocking implementation serves both
            // overloads. The boolean result is dropped here, so a timeout is only logged and
            // callers of this overload cannot see it.
            waitForResponse(id, ioRunnable);
        }
        catch (IOException e)
        {
            // should never happen because our IORunnable doesn't throw IOException, but needed so we don't need
            // to catch an IOException in all method callers
        }
    }
    
    /**
     * Waits below for a response from the plugin.
     * 
     * @param id
     *            The id for the call.
     * @param runnable
     *            Optional runnable to execute once we're ready to begin blocking.
     * @throws IOException 
     * @throws BrowserException
     * @throws InterruptedException
     */
    protected boolean waitForResponse(int id, IORunnable runnable) throws BrowserException, IOException, InterruptedException
    {
        boolean ret = true;
        
        // The runnable runs while this thread holds the blocking monitor, so a reply cannot be
        // delivered before the wait starts. stopForCorrectId and stopForCurrentId need the same
        // monitor, so they block until wait() releases it, and their notifyAll is never lost.
        synchronized(blockingObject)
        {
            // Only a stopForCorrectId call carrying this id ends the wait early. Replies for older
            // ids are ignored. The flag is cleared on every call so a completion left over from an
            // earlier command does not count as this one.
            waitForId = id;
            commandCompletedBeforeTimeout = false;
            
            if (runnable != null)
            {
                runnable.run();
            }

            int defaultUserActionResponseWaitTime = AppPreferenceProvider.getBrowserTestingPreferenceProvider()
                    .getDefaultUserActionResponseWaitTime();
            // Waits at most the preference value in milliseconds. A value of 0 means wait() blocks
            // with no time limit.
            blockingObject.wait(defaultUserActionResponseWaitTime);

            // The flag, not the return of wait(), tells a notify apart from an expired wait. It is
            // only set under this monitor by the stop methods or close().
            if (!commandCompletedBeforeTimeout)
            {
                Logger.getLogger().warn("Previously executed command timed out.");
                ret = false;
            }
        }
        
        return ret;
    }

    /**
     * Stops the blocking thread only for the correct IE id.
     * 
     * @param id
     *            The id of the call.
     */
    public void stopForCorrectId(int id)
    {
        synchronized(blockingObject)
        {
            // Ids that no longer match waitForId are ignored, so a late reply from a timed-out
            // command cannot release the next command's wait.
            if (id == waitForId)
            {
                commandCompletedBeforeTimeout = true;
                blockingObject.notifyAll();
            }
        }
    }
    
    /**
     * Stops the blocking thread for the current IE id, regardless of whether it is actually that ID or not.
     */
    public void stopForCurrentId()
    {
        synchronized (blockingObject)
        {
            // Releases whichever command is waiting, whatever id it holds, and marks it completed
            // rather than timed out.
            commandCompletedBeforeTimeout = true;
            blockingObject.notifyAll();
        }
    }
    
    /**
     * Release any resources for this controller and notify elements of its closing.
     * 
     * @throws InterruptedException
     *             If the thread is interrupted.
     */
    public void close() throws InterruptedException
    {
        // Guards against double closing. Each subclass decides what counts as closed through
        // isClosed().
        if (isClosed() == false)
        {
            try
            {
                closeSpecific();
            } finally
            {
                // In the finally block, so the manager drops this controller even when
                // closeSpecific throws. Waiting for process exit only applies to headless runs.
                BrowserControllerManager.getInstance().discardExistingController(getType());
                if(getRunHeadless())
                {
                    cleanupAfterClose();
                }                
                
                // allow any waits to continue.
                synchronized (blockingObject)
                {
                    commandCompletedBeforeTimeout = true;
                    blockingObject.notifyAll();
                }
                //Stop the proxy to be sure it is done
                stopProxy();
                // Removes the exact listener instance registered by addAppExitListener. Removing it
                // keeps a later app exit from calling close() again on this closed controller.
                App.removeAppExitListener(exitListener);
                
                // Listeners are told last, after the proxy has stopped and the exit hook has been
                // removed.
                afterBrowserClosed();
            }
        }
        else 
        {
            Logger.getLogger().debug("Trying to close instance of " + getClass().getName() +
            " that has already been closed.");
        }
    }
    
    //This will wait for the browser process to close
    protected void cleanupAfterClose() throws InterruptedException
    {
        //wait for process to exit (calls forceQuit if interrupted)
        if (isProcessRunning())
        {
            Logger.getLogger().debug("Waiting for process to exit after closing BrowserController");
            try
            {
                // If the wait is interrupted, the process is killed before the interrupt is
                // rethrown, so no browser process outlives the controller.
                BrowserControllerUtil.waitForProcessToExit(this);
            }
            catch (InterruptedException ie)
            {
                forceQuit();
                throw ie;
            }
            
            // Checked again after the wait so a process that ignored the close is killed instead
            // of left running.
            if (isProcessRunning())
            {
                Logger.getLogger().warn("Process is still running after waiting for exit");
                forceQuit();
            }            
        }
        else
        {
            Logger.getLogger().debug("Process closed after closing BrowserController");
        }
    }
    
    /**
     * @see webtool.browsercontroller.BrowserProcessHandler#browserClosed()
     */
    public void browserClosed() throws InterruptedException
    {
        // Recording is switched off before close so the proxy event handler stops recording
        // traffic for a browser that has gone.
        setRecording(false);
        close();
    }

    /**
     * Implementation specific. Given an action and locator, performs that action on the page.
     * 
     * @param action
     *            The action to perform.
     * @param locator
     *            Identifies the HTML element to perform the action on.
     * @param value
     * @param windowIdentifier
     *            Identifies the window to perform the action on.
     * @throws BrowserException
     *             If the action cannot be performed e.g. due to an invalid locator or the plugin responding with an error code.
     * @throws InterruptedException
     *             If the thread is interrupted.
     */
    public final void performUserAction( String action, String locator, String value,
            WindowIdentifier windowIdentifier) 
            throws BrowserException, InterruptedException
    {
        // Clears page-load state before the action runs, so a load the action triggers is not
        // lost.
        onUserAction();
        doPerformUserAction(action, locator, value, windowIdentifier);
    }

    /**
     * Implementation specific. Performs the user action.
     * 
     * @param action
     *            The action to perform.
     * @param locator
     *            Identifies the HTML element to perform the action on.
     * @param value
     * @param windowIdentifier
     *            Identifies the window to perform the action on.
     * @throws BrowserException
     *             If the action cannot be performed e.g. due to an invalid locator or the plugin responding with an error code.
     * @throws InterruptedException
     *             If the thread is interrupted.
     */
    protected abstract void doPerformUserAction(String action, String locator, String value,
            WindowIdentifier windowIdentifier) 
    			throws BrowserException, InterruptedException;
    
    /**
     * Initiates navigation to the 'url' in the first window available, using GET or POST method.
     * 
     * @param url
     *            The url to navigate to.
     * @param postString
     *            A name/value pair/list to submit in an HTTP POST; e.g. username=bob&password=test
     * @throws BrowserException
     *             If the navigation fails or if the proxy fails to start.
     * @throws InterruptedException
     *             If the thread is interrupted.
     */
    public final void navigate(String url, String postString) throws BrowserException, InterruptedException
    {
        navigate(url, postString, WindowIdentifier.createDefault());
    }
    
    /**
     * Initiates navigation to the 'url' in the given window, using GET or POST method.
     * 
     * @param url
     *            The url to navigate to.
     * @param postString
     *            A name/value pair/list to submit in an HTTP POST; e.g. username=bob&password=test
     * @param windowIdentifier
     *            The window to be navigated.
     * @throws BrowserException
     *             If the navigation fails or if the proxy fails to start.
     * @throws InterruptedException
     *             If the thread is interrupted.
     */
    public final void navigate(String url, String postString, WindowIdentifier windowIdentifier)
    		throws BrowserException, InterruptedException
    {
        try
        {
            // Resets page-load state before the proxy starts and before navigation, so a load
            // event fired by this navigation is not lost.
            onUserAction();
            
            // before navigating, start the proxy
            startProxyIfNecessary(url);
            // tell listener that we expect to receive an error if one occurs
            if (listener != null)
            {
                // Arms the handler so an HTTP error on this navigation is reported instead of
                // ignored.
                listener.reportNextErrorCode();
            }
            
            // call the method that will be implemented by subclasses.
            doNavigate(url, postString, windowIdentifier);
        }
        catch (BrowserException e)
        {
            // if a BrowserExcpetion is thrown, add the URL so it can be included in the error message
            e.setURL(url);
            throw e;
        }
    }

    /**
     * Starts the proxy if it has not yet been started for this session.
     * 
     * @param url
     *            The window URL.
     */
    protected void startProxyIfNecessary(String url) throws BrowserException
    {
        // Starts the proxy lazily, on the first navigation only. If setupProxy never created one,
        // navigation goes ahead without it.
        if (proxy != null && !proxy.isStarted())
        {
            startProxy(url);
        }
    }
    
    /**
     * Implementation specific. Starts recording.
     * @throws BrowserException
     *             If a recording cannot be started.
     * @throws InterruptedException
     *             If the thread is interrupted.
     */
    public abstract void startRecording() throws InterruptedException, IOException, BrowserException;
    
	/**
	 * Blocks the thread waiting for user input.
	 */
    public abstract void blockForUserInput() throws InterruptedException;
    
    /**
     * Implementation specific. Initiates navigation to the 'url' for this controller.
     * 
     * @param url
     *            The url to navigate to.
     * @param postString
     *            A name/value pair/list to submit in an HTTP POST; e.g. username=bob&password=test
     * @throws BrowserException
     *             If the navigation fails or if the proxy fails to start.
     * @throws InterruptedException
     *             If the thread is interrupted.
     */
    protected abstract void doNavigate(String url, String postString, WindowIdentifier windowIdentifier)
    		throws BrowserException, InterruptedException;

    /**
     * Receives debug messages from the plugin.
     */
    public void onDebugMessage(DebugMessageEvent event)
    {
        synchronized (listeners)
        {
            for (BrowserEventListener listener : listeners)
            {
                listener.onDebugMessage(event);
            }
        }

        // The preference is read for every message, so changing it takes effect at once.
        boolean printDebugInfo = AppPreferenceProvider.getBrowserTestingPreferenceProvider().getPrintDebugInfo();
        
        if (printDebugInfo)
        {
            AppLogger.showMessage(event.getMessage());
        }
    }
    
    /**
     * Receives directive to log a message to the framework console.
     */
    public void onLogToFramework(LogToFrameworkEvent event)
    {
        synchronized (listeners)
        {
            for (BrowserEventListener listener : listeners)
            {
                listener.onLogToFramework(event);
            }
        }
        
        String message = event.getMessage();
        int severity = event.getSeverity();
        // Null or empty messages are dropped. An unknown severity is still logged, as a warning
        // that names the severity.
        if (message != null && message.length() > 0)
        {
            // severities: 0 debug, 1 info, 2 warn, 3 error, 4 fatal
            switch (severity)
            {
                case 0:
                    Logger.getLogger().debug(message);
                    break;
                case 1:
                    Logger.getLogger().info(message);
                    break;
                case 2:
                    Logger.getLogger().warn(message);
                    break;
                case 3:
                    Logger.getLogger().error(message);
                    break;
                case 4:
                    Logger.getLogger().fatal(message);
                    break;
                default:
                    Logger.getLogger().warn("Unknown severity: " + severity + ", Message: " + message);
                    break;
            }
        }
    }
    
    /**
     * Implementation specific. The 'URL' is for the first window that opens after browser launches.
     * 
     * @param url
     * @throws BrowserException
     * @throws InterruptedException
     */
    public final void doCreateBrowser(String url) throws BrowserException, InterruptedException
    {
        onUserAction();
        createNewBrowser(url);
    }
    
    /**
     * Implementation specific. Closes the browser represented by this controller.
     * 
     * @throws InterruptedException
     *             If the thread is interrupted.
     */
    public abstract void closeSpecific() throws InterruptedException;
    
    public abstract BrowserType getType();
    
    /**
     * Configure the proxy to route through the system proxy
     * 
     * @param port
     *            the port to run the proxy on
     * @param url
     *            the first URL (used to determine which proxy to use if the first page is already loaded)
     * @throws NativeCodeException
     */
    public abstract void configureProxySettings(int port, String url) throws NativeCodeException;
    
    /**
     * Implementation specific. 
     * 
     * @param locator A locator which specifies the element to extract a value from.
     * @param propName The name of the property to extract, such as 'href'.
     * @param windowIdentifier The identifier of the window to get contents from.
     * @throws BrowserException If executing the method failed.
     */
    public abstract String doExtractValue(String locator, String propName, WindowIdentifier windowIdentifier)
    		throws BrowserException, InterruptedException;
    
    /**
     * Implementation specific.
     * 
     * @param windowIdentifier The id of the window that should be closed.
     * @throws BrowserException If the window fails to close.
     */
    public abstract void closeWindow(WindowIdentifier windowIdentifier) throws BrowserException, InterruptedException;

    /**
     * Determines whether or not the controller instance is ready for interaction. Used by waitUntilReady.
     */
    protected abstract boolean isReady();

    protected abstract String getBrowserName();

    /**
     * Gets the specific browser version to be used in the Browser Name and Version string.
     * 
     * @return {@link String} The specific version information
     */
    protected abstract String getSpecificBrowserVersion() ;
    
    /**
     * Gets the web page source when in recording mode.
     * 
     * @throws BrowserException
     *             If an error occurs extracting the web page source.
     */
    protected abstract void getWindowContents() throws BrowserException, InterruptedException;

    protected abstract void createNewBrowser(String url) throws BrowserException, InterruptedException;

    /**
     * This should always exit the process regardless of state.
     */
    protected abstract void forceQuit();

    /**
     * Indicates whether or not the browser process is running.
     */
    public abstract boolean isProcessRunning();

    /**
     * Indicates whether or not the preconditions for recording are met
     * 
     */
    public abstract boolean isReadyToRecord();

    public abstract boolean isClosed();
    
    /**
     * Gets the browser version.
     *
     * @return the browser version
     */
    protected final String getBrowserVersion()
    {
        // Lazily cached. If the subclass returns null, it is asked again on every call.
        if (browserVersion == null)
            browserVersion = getSpecificBrowserVersion();
        return browserVersion;
    }

    protected abstract String doGetElementHasState(String locator, WindowIdentifier windowIdentifier, int state)
    		throws BrowserException, InterruptedException;
    
    protected abstract String doGetScriptDialogPresent(String type)
    		throws BrowserException, InterruptedException;

    /**
     * Returns the pretty browser version (down to the second dotted number).
     * 
     * @return {@link String} with the pretty browser version
     */
    public final String getPrettyBrowserVersion()
    {
        return getPrettyBrowserVersion(getBrowserVersion());
    }
    
    /**
     * Returns a "pretty" browser version string to the second dotted number.
     *
     * <p>
     * Example: "8.0.6001.18702"
     * gets returned as "8.0"
     * or "Version 1.5.0.1"
     * gets returned as "Version 1.5"
     * </p>
     *
     * @param version the version
     * @return string with the second dotted number
     */
    public static String getPrettyBrowserVersion(String version)
    {
        // Keeps text up to the second dot, or up to a space after the first dot when there is no
        // second dot. "8.0.6001.18702" gives "8.0", "1.5 beta" gives "1.5", and "1.5" is kept
        // whole. A version with no dot, or null, gives "".
        String ret = "";
        if (version != null)
        {
            int idx = version.indexOf('.');
            if (idx > -1)
            {
                int idx2 = version.indexOf('.', idx + 1);
                if (idx2 == -1) 
                {
                    idx2 = version.indexOf(' ', idx + 1);
                }
                if (idx2 > -1)
                {
                    ret = version.substring(0, idx2);
                }
                else
                {
                    ret = version;
                }
            }
        }
        return ret;
    }
    
    /**
     * Converts the BrowserName and BrowserVersion properties into a nice browser name and version string.
     * 
     * @return {@link String} with the browser name and version
     */
    public final String getBrowserNameAndVersion()
    {
        return getFormattedBrowserNameAndVersion(getBrowserName(), getPrettyBrowserVersion());
    }
    
    /**
     * Converts the Internet Explorer NativeLibraries BrowserName and BrowserVersion properties into
     * a nice browser name and version string.
     *
     * @return the IE browser name and version
     */
    public static String getIEBrowserNameAndVersion()
    {
        return getFormattedBrowserNameAndVersion(IEBrowserController.getIEBrowserName(), getPrettyBrowserVersion(IEBrowserController.getIEBrowserVersion()));
    }

    
    /**
     * Converts the FireFox NativeLibraries BrowserName and BrowserVersion properties into
     * a nice browser name and version string.
     *
     * @param ffExecutablePath the ff executable path
     * @return the FireFox browser name and version
     */
    public static String getFFBrowserNameAndVersion(String ffExecutablePath)
    {
        return getFormattedBrowserNameAndVersion(FFBrowserController.getFFBrowserName(), 
                getPrettyBrowserVersion(FFBrowserController.getFFBrowserVersion(ffExecutablePath)));
    }
    
    
    /**
     * Converts the Chrome NativeLibraries BrowserName and BrowserVersion properties into
     * a nice browser name and version string.
     *
     * @param executablePath the chrome executable path
     * @return the Chrome browser name and version
     */
    public static String getChromeBrowserNameAndVersion(String executablePath)
    {
        return getFormattedBrowserNameAndVersion(ChromeBrowserController.getChromeBrowserName(), 
                getPrettyBrowserVersion(ChromeBrowserController.getChromeBrowserVersion(executablePath)));
    }
    
    
    /**
     * Returns a Message properties string containing the browser name and pretty version string.
     * The format for the string is the 'browser.name.and.version' property.
     *
     * @param name the name
     * @param prettyVersion the pretty version
     * @return the formatted browser name and version
     */
    private static String getFormattedBrowserNameAndVersion(String name, String prettyVersion)
    {
        // Name first and version second, matching the placeholders of the
        // 'browser.name.and.version' message.
        Object[] obj = new Object[]{name, prettyVersion};
        return BrowserControllerConstants.get("browser.name.and.version", obj);
    }

    
    /**
     * Adds an app exit listener that closes this controller when the app exits.
     */
    public final void addAppExitListener()
    {
        // One listener instance is created and reused, so the removal in close() matches what was
        // added. Calling this twice registers that same instance again.
        if (exitListener == null)
        {
            exitListener = new AppExitListener()
                {
                    public void appExiting()
                    {
                        try
                        {
                            // Closing on app exit ignores an interrupt so shutdown can go on.
                            BrowserController.this.close();
                        }
                        catch (InterruptedException e)
                        {
                            // just exit
                        }
                    }
                    
                    public boolean isReadyToExit()
                    {
                        return true;
                    }
                };
        }
        App.addAppExitListener(exitListener);
    }
    
    /**
     * @return The root directory where scripts can be found
     */
    public static File getRootScriptsDir()
    {
        // The install root is joined to "browsers" with no separator, so the root must end with
        // one.
        return new File(ParaSystem.getInstallRoot() + NL_BROWSERS);
    }
    
    /**
     * Gets the current extracted value.
     *
     * @return the current extracted value
     */
    protected String getCurrentExtractedValue()
    {
        // Read-once: fetching the value clears it, so a second call returns null until the next
        // extraction result arrives.
        String retValue = currentExtractedValue;
        currentExtractedValue = null;
        return retValue;
    }
    
    /**
     * Sets the current extraction results.
     *
     * @param newValue the new value
     * @param url the url
     * @param failed the failed
     */
    public void setCurrentExtractionResults(String newValue, String url, boolean failed)
    {
        // A failed extraction stores null as the value but still records the URL, which is kept
        // for error messages.
        currentExtractedValue = failed ? null : newValue;
        currentExtractionURL = url;
    }
    
    /**
     * Gets the current extraction URL.
     *
     * @return the current extraction URL
     */
    public String getCurrentExtractionURL()
    {
        // Also read-once, cleared on each fetch independently of the value.
        String retValue = currentExtractionURL;
        currentExtractionURL = null;
        return retValue;
    }
    
    /**
     * Waits for 'delay' milliseconds without a proxy event occurring (where 'frames+html are received'. If no
     * event occurs before a timeout, a WaitTimeoutException is thrown.
     * 
     * @param delay
     *            The time to wait, expressed in milliseconds.
     * @throws WaitTimeoutException
     *             If no interval without a proxy event occurs before a timeout occurs.
     * @throws InterruptedException
     *             If the thread is interrupted.
     */
    public void waitForIntervalWithoutTraffic(int delay) throws WaitTimeoutException, InterruptedException
    {
    	// The default timeout preference is narrowed to int milliseconds.
    	waitForIntervalWithoutTraffic(delay, (int)AppPreferenceProvider.getDefaultTimeout());
    }
    
    /**
     * Waits for 'delay' milliseconds without a proxy event occurring (where 'frames+html are received'. If no
     * event occurs before a timeout, a WaitTimeoutException is thrown.
     * 
     * @param delay
     *            The time to wait (in milliseconds) after traffic has occurred before continuing.
     * @param timeout
     *            the maximum time to wait (in milliseconds), if no interval occurs by expiry of the timeout an exception is thrown
     * @throws WaitTimeoutException
     *             If no interval without a proxy event occurs before a timeout occurs.
     * @throws InterruptedException
     *             If the thread is interrupted.
     */
    public void waitForIntervalWithoutTraffic(int delay, int timeout) throws WaitTimeoutException, InterruptedException
    {
        // Both the timeout and the quiet interval are measured from entry, so the two initial
        // sleeps count toward the timeout.
        long start = System.currentTimeMillis();
        // sleep the first time whether or not proxy is set
        Thread.sleep(delay);
        
        // sleep again if no proxy events have occurred
        if (listener != null && trafficMonitor.getLastProxyEventTime() == 0)
        {
            Thread.sleep(delay);
        }
        
        // With no proxy handler there is no traffic to watch, so the method returns after the
        // fixed sleep.
        if (listener != null)
        {
            while (true)
            {
                if (System.currentTimeMillis() - start > timeout)
                {
                    // Seconds come from integer division, so a 1500 ms timeout is reported as 1.
                    String[] obj = new String[]{String.valueOf(delay), String.valueOf(timeout / 1000)};
                    throw new WaitTimeoutException(BrowserControllerConstants.get("no.time.interval.occurred",obj));
                }
                
                long sleepTime = 0;
                
                // While any request is in flight, quiet cannot start, so the loop sleeps a whole
                // delay and checks again.
                if (trafficMonitor.getPendingRequests() > 0)
                {
                    // if requests are pending, sleep for the full delay
                    sleepTime = delay;
                }
                else
                {
                    long lastProxyEventTime = trafficMonitor.getLastProxyEventTime();
                    long timeSinceLastProxyEvent = System.currentTimeMillis() - lastProxyEventTime;
                   
                    if (timeSinceLastProxyEvent >= delay)
                    {
                        // if the interval has elapsed without any traffic, return
                        break;
                    }
                    
                    // Sleeps only the rest of the interval. With delay 500 and the last event 200
                    // ms ago, it sleeps 300 ms and then re-checks in case new traffic arrived.
                    sleepTime = delay - timeSinceLastProxyEvent;
                }
                
                Thread.sleep(sleepTime);
            }
        }
    }
    
    /**
     * Waits until the controller is ready for interaction, for at most the default ready wait time.
     * 
     * @throws InterruptedException
     *             If the thread is interrupted.
     * @throws BrowserException
     *             If the controller does not become ready.
     */
    protected final void waitUntilReady() throws InterruptedException, BrowserException
    {
        long sTime = System.currentTimeMillis();
        
        int defaultReadyWaitTime = AppPreferenceProvider.getBrowserTestingPreferenceProvider().getDefaultReadyWaitTime();
        
        // Polls every 300 ms. A fatal error reported by the plugin ends the wait at once instead
        // of running out the ready wait time.
        while (!hasFatalError && !isReady() &&  ((System.currentTimeMillis() - sTime) < defaultReadyWaitTime))
        {
            Thread.sleep(300);
        }

        // After a fatal error this neither closes nor throws; the error has already gone to the
        // listeners through reportError. Only a plain failure to become ready closes the browser
        // and proxy before throwing.
        if ( !hasFatalError && !isReady() )
        {
            close(); // stop proxy, close browser window.
            
            throwUnableToStartFrameworkException();
        }
    }

    /**  Creates a new instance of {@link BrowserContents} and fills it with the current window contents
     *  unless the browser is closed.
     *  @return The new BrowserContents object.
     */
    public BrowserContents updateBrowserContentsCache() throws BrowserException, InterruptedException
    {
    	// A fresh cache is made before the contents are fetched. A closed browser leaves an empty
    	// cache, which hasCachedBrowserContents reports as false.
    	browserContents = new BrowserContents();
        if (!isClosed())
            getWindowContents();
        return browserContents;
    }
    
    /** Gets the cached object representing the browser's contents in its current state.
     *  @see #updateBrowserContentsCache()
     *  @return Information about the contents of the browser window and child frames.
     */
    public BrowserContents getCachedBrowserContents()
    {
    	return browserContents;
    }

    /** Returns true if the cached browser contents exist and contain at least one window. */
    public boolean hasCachedBrowserContents()
    {
    	return (browserContents != null) && (!browserContents.getWindows().isEmpty());
    }
    
    /**
     * Returns whether or not this BrowserController is being used while recording.
     * 
     * @return <code>true</code> if the BrowserController is being used to record, <code>false</code> if not.
     */
    public boolean getRecording()
    {
        return isRecording;
    }
    
    /**
     * Sets whether or not this BrowserController is being used while recording.
     * 
     * @param isRecording <code>true</code> if the BrowserController is being used to record, <code>false</code> if not.
     */
    public void setRecording(boolean isRecording)
    {
        this.isRecording = isRecording;
        // The handler exists only once a proxy is created. Before that, only the flag changes.
        if (listener != null)
            listener.setRecording(isRecording);
    }
    
    protected boolean isMessageFatal(int msgType)
    {
        return getIsMessageFatal(msgType);
    }
    
    /**
     * Determines whether or not the msgType indicates a fatal error (should terminate playback). 
     * Note that there are some errors that indicate the recorded script will still run, but
     * the error is an indication that it isn't running as the recording intended, or the command
     * should be changed.
     * 
     * @param msgType The type of message or error.
     * @return <code>true</code> if the given message or error is fatal, <code>false</code> if not.
     */
    public static boolean getIsMessageFatal(int msgType)
    {
        boolean fatal = false;
        switch (msgType)
        {
            // Types 0 and 2 are fatal. Types -1, 1 and 3, and any unlisted type, are not.
            case -1:    
            case 1:                
            case 3:               
                fatal = false;  
                break;
            case 0:                           
            case 2:
                fatal = true;
                break;
            default:
                break;
        }
        return fatal;
    }
    
    /**
     * For error types with defined messages, returns the message. Also, certain error types are updated in value to represent
     * an IE script error, rather than the error object that the error type originally represented.
     * 
     * @param message
     *            The message to update.
     * @param msgType
     *            The type of message or error.
     * @return The updated (and formatted?) message.
     */
    public static String updateMessage(String message, int msgType)
    {
        switch (msgType)
        {
            case 0:
            {
                message = BrowserControllerConstants.get("unable.to.perform.user.action", message);                
            } break;
            // Type 1 needs a non-null message. It is trimmed and ends with a period before
            // wrapping: "Object expected" becomes "Object expected.".
            case 1:
                {
                    message = message.trim();
                    if (!message.endsWith(".")) //make sure it is formatted as a sentence
                    {
                        message = message.concat(".");
                    }
                    message = BrowserControllerConstants.get("ie.script.error", message);
                } break;
            default: break;
        }
        return message;
    }
    
    /**
     * Indicates whether the error should not be reported depending on the preference settings.
     *
     * @param messageType The type of message or error.
     * @return <code>true</code> if this is a script error and the preferences say not to report it, <code>false</code> otherwise.
     */
    protected boolean isScriptErrorAndSuppress(int messageType)
    {
        // Only type 1 messages can be suppressed, and only while the preference to report
        // scripting errors is off.
        if (messageType == 1 
                && ! AppPreferenceProvider.getBrowserTestingPreferenceProvider().getReportScriptingErrors())
        {
            return true;
        }
        else 
        {
            return false;
        }
    }

    public void windowContentsReceived(WindowContents contents, boolean clearContents)
    {
        synchronized(listeners)
        {
            for (BrowserEventListener bel : listeners)
            {
                if (bel instanceof InternalBrowserEventListener)
                    ((InternalBrowserEventListener)bel).windowContentsReceived(contents, clearContents);
            }
        }
    	// Listeners see the contents before the cache changes. Without clearContents the cache
    	// must already exist, since contents are appended to it.
    	if (clearContents)	// Clear any pre-existing contents in the cache.
    	{
    		browserContents = new BrowserContents();
    	}
        browserContents.addWindowContents(contents);
    }
    
    protected boolean getUseProxy()
    {
        return useProxy;
    }

    protected void setUseProxy(boolean useProxy)
    {
        this.useProxy = useProxy;
    }

    
    protected ProxyEventHandler getProxyEventHandler()
    {
        return listener;
    }
    
    public void setPushPollingURLPattern( final String urlPattern)
    {
        // Works only after a proxy has been created, because the traffic monitor is made with it.
        // Before that, the pattern is dropped with a warning.
        if( null != trafficMonitor)
        {
            trafficMonitor.setPushPollingURLPattern(urlPattern);
        }
        else
        {
            Logger.getLogger().warn("Expected ProxyEventHandler to already be instantiated.");
        }
    }
    
    /**
     * Locates the specified element; if found, then returns true else false.
     * 
     * @param locatorProvider
     *            ElementLocatorProvider instance
     * @return boolean
     * @throws InterruptedException
     *             If the thread is interrupted.
     */
    public boolean isElementPresent(ElementLocatorProvider locatorProvider) throws InterruptedException
    {
        return isElementPresent(locatorProvider.getLocator(), locatorProvider.getWindowIdentifier());
    }
    
    /**
     * Locates the specified element; if found, then returns true else false.
     * 
     * @param locator
     *            Identifies the HTML element to get a value from.
     * @param windowIdentifier
     *            The ID of the window containing the element.
     * @return boolean
     * @throws InterruptedException
     *             If the thread is interrupted.
     */
    public boolean isElementPresent(String locator, WindowIdentifier windowIdentifier) throws InterruptedException
    {
        // A null or empty locator is never present, visible, editable or equal to a value; the
        // browser is not asked.
        if (locator != null && locator.length() > 0)
        {
            try
            {
                // short cut - look for the element that we need based on nodeType
                // if there is no value for nodeType it means the node doesn't exist
                String value = doExtractValue(locator, NL_NODETYPE, windowIdentifier);
                if (value != null)
                {
                    return true;
                }
            }
            catch (BrowserException e)
            {
                // no value from trying to extract, which would happen due to
                // not finding the element or from invalid value in locator
                return false;
            }
        }
        return false;
    }
    
    /**
     * Waits above for the specified node to be present.
     * 
     * @param locatorProvider
     *            ElementLocatorProvider instance
     * @param timeout
     *            The time to wait (in milliseconds), before expiring.
     * @see #waitForPageToLoad(int)
     * @throws WaitTimeoutException
     *             If the node does not become valid before a timeout occurs.
     * @throws InterruptedException
     *             If the thread is interrupted.
     */
    public void waitForElementPresent(final ElementLocatorProvider locatorProvider, final int timeout)
            throws WaitTimeoutException, InterruptedException
    {
        ElementStateValidator validator = new ElementStateValidator()
        {
            public boolean hasRequiredState() throws InterruptedException
            {
                return isElementPresent(locatorProvider);
            }
            
            public String getTimeoutMessage()
            {
                String[] obj = new String[]{locatorProvider.getLocator(), String.valueOf(timeout / 1000)};
                return BrowserControllerConstants.get("element.did.not.become.present", obj);
            }
        };
        
        waitForElementState(validator, timeout);
    }
    
    /**
     * Locates the specified element and if found, determines if it is visible
     * 
     * @param locatorProvider
     *            ElementLocatorProvider instance
     * @return boolean
     * @throws InterruptedException
     *             If the thread is interrupted.
     */
    public boolean isElementVisible(ElementLocatorProvider locatorProvider) throws InterruptedException
    {
        return isElementVisible(locatorProvider.getLocator(), locatorProvider.getWindowIdentifier());
    }
    
    /**
     * Locates the specified element and if found, determines if it is visible
     * 
     * @param locator
     *            Identifies the HTML element to get a value from.
     * @param windowIdentifier
     *            The ID of the window containing the element.
     * @return boolean
     * @throws InterruptedException
     *             If the thread is interrupted.
     */
    public boolean isElementVisible(String locator, WindowIdentifier windowIdentifier) throws InterruptedException
    {
        if (locator != null && locator.length() > 0)
        {
            try
            {
                // state 0: visible
                String value = doGetElementHasState(locator, windowIdentifier, 0);
                if ( value != null && value.equalsIgnoreCase(NL_TRUE) )
                {
                    return true;
                }
            }
            catch (BrowserException e)
            {
                // error occurred trying to get the property state
                return false;
            }
        }
        
        return false;
    }
    
    /**
     * Waits above for the specified node to be visible.
     * 
     * @param locatorProvider
     *            ElementLocatorProvider instance
     * @param timeout
     *            The time to wait (in milliseconds), before expiring.
     * @see #waitForPageToLoad(int)
     * @throws WaitTimeoutException
     *             If the node does not become valid before a timeout occurs.
     * @throws InterruptedException
     *             If the thread is interrupted.
     */
    public void waitForElementVisible(final ElementLocatorProvider locatorProvider, final int timeout)
            throws WaitTimeoutException, InterruptedException
    {
        ElementStateValidator validator = new ElementStateValidator()
        {
            public boolean hasRequiredState() throws InterruptedException
            {
                return isElementVisible(locatorProvider);
            }
            
            public String getTimeoutMessage()
            {
                String[] obj = new String[]{locatorProvider.getLocator(), String.valueOf(timeout / 1000)};
                return BrowserControllerConstants.get("element.did.not.become.visible", obj);
            }
        };
        
        waitForElementState(validator, timeout);
    }

    /**
     * Waits above for the specified node to be invisible.
     * 
     * @param locatorProvider
     *            ElementLocatorProvider instance
     * @param timeout
     *            The time to wait (in milliseconds), before expiring.
     * @see #waitForPageToLoad(int)
     * @throws WaitTimeoutException
     *             If the node does not become valid before a timeout occurs.
     * @throws InterruptedException
     *             If the thread is interrupted.
     */
    public void waitForElementNotVisible(final ElementLocatorProvider locatorProvider, final int timeout)
            throws WaitTimeoutException, InterruptedException
    {
        ElementStateValidator validator = new ElementStateValidator()
        {
            public boolean hasRequiredState() throws InterruptedException
            {
                return !isElementVisible(locatorProvider);
            }
            
            public String getTimeoutMessage()
            {
                String[] obj = new String[]{locatorProvider.getLocator(), String.valueOf(timeout / 1000)};
                return BrowserControllerConstants.get("element.did.not.become.invisible", obj);
            }
        };
        
        waitForElementState(validator, timeout);
    }

    /**
     * Locates the specified element and if found, determines if it is editable.
     * 
     * @param locatorProvider
     *            ElementLocatorProvider instance
     * @return boolean
     * @throws InterruptedException
     *             If the thread is interrupted.
     */
    public boolean isElementEditable(ElementLocatorProvider locatorProvider) throws InterruptedException
    {
        return isElementEditable(locatorProvider.getLocator(), locatorProvider.getWindowIdentifier());
    }
    
    /**
     * Locates the specified element and if found, determines if it is editable.
     * 
     * @param locator
     *            Identifies the HTML element to get a value from.
     * @param windowIdentifier
     *            The ID of the window containing the element.
     * @return boolean
     * @throws InterruptedException
     *             If the thread is interrupted.
     */
    public boolean isElementEditable(String locator, WindowIdentifier windowIdentifier) throws InterruptedException
    {
        if (locator != null && locator.length() > 0)
        {
            try
            {
                // state 1: editable
                String value = doGetElementHasState(locator, windowIdentifier, 1);
                if ( value != null && value.equalsIgnoreCase(NL_TRUE) )
                {
                    return true;
                }
            }
            catch (BrowserException e)
            {
                // error occurred trying to get the property state
                return false;
            }
        }
        
        return false;
    }
    
    /**
     * Waits above for the specified node to be editable.
     * 
     * @param locatorProvider
     *            ElementLocatorProvider instance
     * @param timeout
     *            The time to wait (in milliseconds), before expiring.
     * @see #waitForPageToLoad(int)
     * @throws WaitTimeoutException
     *             If the node does not become valid before a timeout occurs.
     * @throws InterruptedException
     *             If the thread is interrupted.
     */
    public void waitForElementEditable(final ElementLocatorProvider locatorProvider, final int timeout)
            throws WaitTimeoutException, InterruptedException
    {
        ElementStateValidator validator = new ElementStateValidator()
        {
            public boolean hasRequiredState() throws InterruptedException
            {
                return isElementEditable(locatorProvider);
            }
            
            public String getTimeoutMessage()
            {
                String[] obj = new String[]{locatorProvider.getLocator(), String.valueOf(timeout / 1000)};
                return BrowserControllerConstants.get("element.did.not.become.editable", obj);
            }
        };
        
        waitForElementState(validator, timeout);
    }

    /**
     * Locates the specified element and compares its property "propName" with value "propValue";
     * if both are equal then returns true else false.
     * 
     * @param locatorProvider
     *            ElementLocatorProvider instance
     * @param propName
     *            The name of the property to extract, such as 'href'.
     * @param propValue
     *            The value of the property to check state.
     * @return boolean
     * @throws InterruptedException
     *             If the thread is interrupted.
     */
    public boolean getElementHasValue( ElementLocatorProvider locatorProvider, String propName, String propValue ) 
        throws InterruptedException
    {
        return getElementHasValue(locatorProvider.getLocator(), locatorProvider.getWindowIdentifier(), propName,
                propValue);
    }
    
    /**
     * Locates the specified element and compares its property "propName" with value "propValue";
     * if both are equal then returns true else false.
     * 
     * @param locator
     *            Identifies the HTML element to get a value from.
     * @param windowIdentifier
     *            The ID of the window containing the element.
     * @param propName
     *            The name of the property to extract, such as 'href'.
     * @param propValue
     *            The value of the property to check state.
     * @return boolean
     * @throws InterruptedException
     *             If the thread is interrupted.
     */
    public boolean getElementHasValue(String locator, WindowIdentifier windowIdentifier, String propName, String propValue) 
            throws InterruptedException
    {
        if (locator != null && locator.length() > 0)
        {
            try
            {
                String value = doExtractValue(locator, propName, windowIdentifier);
                // A BrowserException, for example for a missing element, counts as not equal
                // rather than failing the wait.
                return StringUtil.equals(propValue, value);
            }
            catch (BrowserException e)
            {
                // no value from trying to extract, which would happen due to
                // not finding the element or from invalid value in locator
                return false;
            }
        }
        return false;
    }
    
    /**
     * Waits above for the specified node to have the specified value.
     * 
     * @param locatorProvider
     *            ElementLocatorProvider which identifies the HTML element to get a value from.
     * @param propName
     *            The name of the property to extract, such as 'href'.
     * @param propValue
     *            The value of the property to check state.
     * @param timeout
     *            The time to wait (in milliseconds), before expiring.
     * @see #waitForPageToLoad(int)
     * @throws WaitTimeoutException
     *             If the node does not become valid before a timeout occurs.
     * @throws InterruptedException
     *             If the thread is interrupted.
     */
    public void waitForElementWithValue(final ElementLocatorProvider locatorProvider, final String propName,
            final String propValue, final int timeout) throws WaitTimeoutException, InterruptedException
    {        
        ElementStateValidator validator = new ElementStateValidator()
        {
            public boolean hasRequiredState() throws InterruptedException
            {     
                return getElementHasValue(locatorProvider, propName, propValue);
            }
            
            public String getTimeoutMessage()
            {
                String[] obj = new String[]{locatorProvider.getLocator(), propName, propValue, String.valueOf(timeout / 1000)};
                return BrowserControllerConstants.get("element.did.not.have.the.value", obj);
            }
        };
        
        waitForElementState(validator, timeout);
    }
    
    /**
     * Waits for a specified element to have the required state.
     * 
     * @param validator
     *            Validator object to check element state.
     * @param timeout
     *            The time to wait (in milliseconds), before expiring.
     * @throws WaitTimeoutException
     *             If the node does not become valid before a timeout occurs.
     * @throws InterruptedException
     *             If the thread is interrupted.
     */
    private void waitForElementState(ElementStateValidator validator, int timeout)
            throws WaitTimeoutException, InterruptedException
    {
        long start = System.currentTimeMillis();
        
        // wait for the required state to become valid
        while (!validator.hasRequiredState())
        {   
            // Polls every 100 ms. The timeout is checked only after a failed state check, so a
            // state that holds on the first check never times out.
            if (System.currentTimeMillis() - start > timeout)
            {
                throw new WaitTimeoutException(validator.getTimeoutMessage());
            }
             
            Thread.sleep(100);
        }
        
        // make sure that some min time is elapsed (100 ms) before returning
        int min = 100;
        long elapsed = System.currentTimeMillis() - start;
        if (elapsed < min)
        {
            Thread.sleep(min - elapsed);
        }
    }
    
    /**
     * Waits for a page to load for 'waitTime' milliseconds. If no page load
     * occurs before a timeout, a WaitTimeoutException is thrown.
     * 
     * @param waitTime
     *            The time to wait (in milliseconds), before expiring.
     * @throws WaitTimeoutException
     *             If no page load occurs before a timeout occurs.
     * @throws InterruptedException
     *             If the thread is interrupted.
     */
    public void waitForPageToLoad(int waitTime) throws WaitTimeoutException, InterruptedException
    {
        long startTime = System.currentTimeMillis();
         
       
        // wait for the page load interval of PAGE_LOAD_INTERVAL ms to elapse
        // this ensures that framesets have loaded
        while (pageLoadState == BEFORE_PAGE_LOAD || 
               pageLoadState == PAGE_LOADING || 
              (System.currentTimeMillis() - lastPageLoadCompleteTime) < PAGE_LOAD_INTERVAL )
        {
            if (System.currentTimeMillis() - startTime > waitTime)
            {
                String[] obj = new String[]{String.valueOf(waitTime / 1000)};
                throw new WaitTimeoutException(BrowserControllerConstants.get("page.did.not.load",obj));
            }

            Thread.sleep(50);
        }

        // Reset so the next call waits for a fresh load instead of returning at once on this
        // completed one.
        pageLoadState = BEFORE_PAGE_LOAD;
    }

    /** 
     * Waits for an asynchronous request to complete after the last user action, and then for all
     * pending asynchronous requests to finish.
     * 
     * @param waitTime The number of milliseconds to wait for the an asynchronous request.
     * @throws WaitTimeoutException If no asynchronous requests occur before a timeout occurs.
     * @throws InterruptedException If the thread is interrupted.
     */
    public void waitForAsyncRequestsToFinish(int waitTime) throws WaitTimeoutException, InterruptedException
    {
        // Both phases share one start time, so waitTime bounds the whole method, not each phase.
        long startTime = System.currentTimeMillis();

        // With no proxy there is no traffic monitor, so there are no requests to wait for.
        if (trafficMonitor == null)
        {
            return;
        }

        // wait until an asynchronous request has completed since the last user action
        while (!trafficMonitor.getAsyncRequestCompletedSinceLastUserAction())
        {
            if (System.currentTimeMillis() - startTime > waitTime)
            {
                String[] obj = new String[]{String.valueOf(waitTime / 1000)};
                throw new WaitTimeoutException(BrowserControllerConstants.get("no.async.requests.made",obj));
            }
            Thread.sleep(50);
        }

        // then wait until no asynchronous requests are pending
        while (trafficMonitor.getAsyncRequestsArePending() )
        {
            if (System.currentTimeMillis() - startTime > waitTime)
            {
                String[] obj = new String[]{String.valueOf(waitTime / 1000)};
                throw new WaitTimeoutException(BrowserControllerConstants.get("async.requests.did.not.complete",obj));
            }
            Thread.sleep(50);
        }
    }


    /**
     * Gets the traffic monitor for this controller.
     * 
     * @return the traffic monitor
     */
    public HttpTrafficMonitor getTrafficMonitor()
    {
        // Null when no proxy was created, for example when proxy use is off.
        return trafficMonitor;
    }

    /**
     * Called before most user actions are executed, but after {@link #onUserAction()}.
     */
    protected void onBeforeUserAction()
    {
        onUserAction(true);
    }

    /**
     * Called in response to most user actions. Generally clears pageLoadState.
     */
    protected void onUserAction()
    {
        onUserAction(true);
    }
    
    /**
     * Called in response to most user actions. Generally clears pageLoadState.  Optionally also call
     * onUserAction on the traffic monitor.
     */
    protected void onUserAction(boolean alertTrafficMonitor)
    {
        // Clears the load state so a later waitForPageToLoad waits for the load caused by this
        // action, not one that finished before it.
        pageLoadState = BEFORE_PAGE_LOAD;
        
        if (alertTrafficMonitor && trafficMonitor != null)
        {
            // Lets the traffic monitor start its per-action tracking, which
            // waitForAsyncRequestsToFinish reads.
            trafficMonitor.onUserAction();
        }
    }
    
    /**
     * Waits above for the specified script dialog to be present.
     * 
     * @param dialogType
     *            Specifies the type of the dialog to wait for (0 alert, 1 confirm, 2 prompt).
     * @param timeout
     *            The time to wait (in milliseconds), before expiring.
     * @see #waitForPageToLoad(int)
     * @throws WaitTimeoutException
     *             If the node does not become valid before a timeout occurs.
     * @throws InterruptedException
     *             If the thread is interrupted.
     */
    public void waitForScriptDialogPresent(int dialogType, int timeout)
            throws WaitTimeoutException, InterruptedException
    {
        long start = System.currentTimeMillis();
        
        // wait for the dialog to appear
        while (!isScriptDialogPresent(dialogType))
        {
            if (System.currentTimeMillis() - start > timeout)
            {
                String type = null;
                if (dialogType == 0)
                {
                    type = BrowserControllerConstants.get("alert");
                }
                else if (dialogType == 1)
                {
                    type = BrowserControllerConstants.get("confirm");
                }
                else if (dialogType == 2)
                {
                    type = BrowserControllerConstants.get("prompt");
                }
                else
                {
                    Logger.getLogger().warn("Unexpected dialog type: " + dialogType);
                }
                
                String[] obj = new String[] {type, String.valueOf(timeout / 1000)};
                String msg = BrowserControllerConstants.get("script.dialog.did.not.become.present", obj);
                throw new WaitTimeoutException(msg);
            }
            
            Thread.sleep(100);
        }
    }
    
    /**
     * Checks to see if the specified script dialog is present.
     * 
     * @param dialogType
     *            Specifies the type of the dialog to wait for (0 alert, 1 confirm, 2 prompt).
     * @throws InterruptedException
     *             If the thread is interrupted.
     */
    private boolean isScriptDialogPresent(int dialogType) throws InterruptedException
    {
        String type = null;
        if (dialogType == 0)
        {
            type = "alert";
        }
        else if (dialogType == 1)
        {
            type = "confirm";
        }
        else if (dialogType == 2)
        {
            type = "prompt";
        }
        else
        {
            Logger.getLogger().warn("Unexpected dialog type: " + dialogType);
        }
        
        if (type != null)
        {
            try
            {
                String value = doGetScriptDialogPresent(type);
                if ( value != null && value.equalsIgnoreCase(NL_TRUE) )
                {
                    return true;
                }
            }
            catch (BrowserException e)
            {
                // error occurred trying to get the dialog state
                return false;
            }
        }
        
        return false;
    }
    
    /**
     * Gets the "root" document from a window or frame. It is what is returned in the 'html' element.
     * 
     * @param windowIdentifier
     *            The ID of the window to get contents from.
     * @param frameName
     *            The name of the frame to get contents from (or null to get the root frame in the window).
     * @param updateAllWindows
     *            Call updateBrowserContentsCache() versus getCachedBrowserContents().
     * @return org.w3c.dom.Document, or null if unable to get a document.
     * @throws BrowserException
     *             If the document can not be retrieved.
     */
    public Document getDocument(WindowIdentifier windowIdentifier, String frameName, boolean updateAllWindows)
    	throws BrowserException
    {
        try
        {
            BrowserContents bContents;
            
            // True forces a fresh fetch of all windows, while false reuses whatever the last
            // update left, which may be stale or absent.
            if (updateAllWindows)
            {
                bContents = updateBrowserContentsCache();
            }
            else
            {
                bContents = getCachedBrowserContents();
            }
            
            if (bContents == null)
            {
                return null;
            }
            
            BrowserWindow window = bContents.getWindow(windowIdentifier);
            BrowserContainer container = null;
            
            if (window == null)
            {
                String msg = BrowserControllerUtil.createNoWindowMessage(windowIdentifier.getWindowName());
                throw new BrowserException(msg);
            }
    
            // A null frame name means the window's root document; otherwise the named frame must
            // exist in that window.
            if (frameName == null)
            {
                container = window;
            }
            else if (frameName != null)
            {
                container = bContents.getFrame(window, frameName);
                if (container == null)
                {
                    String msg = BrowserControllerUtil.createNoFrameMessage(windowIdentifier.getWindowName(), frameName);
                    throw new BrowserException(msg);
                }
            }
    
            Document document = null;
            HTMLData data = TestContextReconstructor.getParsedHTML(container);
            
            if (data == null)
            {
                throw new BrowserException (BrowserControllerConstants.get("unable.to.get.html.from.window.or.frame"));
            }
            
            // The parsed HTML is rewritten as XHTML before it is turned into a DOM document.
            HTMLTransformationUtil.transformToXHTML(data);
            document = TestContextReconstructor.getDocumentFromData(data, bContents, container);
            
            if (document == null)
            {
                throw new BrowserException (BrowserControllerConstants.get("unable.to.create.document.from.html"));
            }
            return document;
        }
        catch (InterruptedException ie)
        {
            // An interrupt while fetching contents is logged and null is returned instead of being
            // thrown.
            Logger.getLogger().warnTrace(ie);
            Thread.currentThread().interrupt();
        }
        return null;
    }

    protected void throwUnableToStartFrameworkException() throws BrowserException
    {
        // Always throws. The message names the browser from getBrowserName().
        Object[] obj = new Object[]{getBrowserName()};
        String msg = BrowserControllerConstants.get("unable.to.start.browser", obj);
        throw new BrowserException(msg);
    }
}
