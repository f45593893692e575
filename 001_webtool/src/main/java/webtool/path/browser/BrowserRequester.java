/*
 * Records a user's browsing session and turns it into a chain of BrowserItems under a start item.
 * The static open method locks the application and builds a BrowserRequesterPathWalker. It
 * launches a browser controller at the start item's URL and waits until the user finishes.
 * Meanwhile, browserNavigated and windowDeleted append NavigationData to path, and
 * responseDataReceived hands text responses to the walker. Afterwards createActualPath replays
 * path step by step through process, which tries anchor, frame, form, child, potential-link and
 * manual matches in turn, and each accepted step moves current forward through expand. The
 * requester shares the static theRequester and dialog, plus per-recording state in current, path,
 * windows, jsHref and time.
 */
package webtool.path.browser;

import com.ellelia.app.App;
import com.ellelia.app.Lock;
import com.ellelia.swing.SwingUtil;
import com.ellelia.util.AppLogger;
import com.ellelia.util.BrowserType;
import com.ellelia.util.SortableVector;
import com.ellelia.util.Sorter;
import com.ellelia.util.StringUtil;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.tree.TreePath;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.browser.BrowserContainer;
import webtool.browser.BrowserContext;
import webtool.browser.BrowserFrame;
import webtool.browser.BrowserWindow;
import webtool.browsercontroller.BrowserController;
import webtool.browsercontroller.BrowserControllerManager;
import webtool.browsercontroller.BrowserEventAdapter;
import webtool.browsercontroller.BrowserException;
import webtool.browsercontroller.NavigationData;
import webtool.browsercontroller.ResponseData;
import webtool.browsercontroller.WindowDeletedEvent;
import webtool.browsercontroller.ie.FormElementState;
import webtool.browsercontroller.ie.FormState;
import webtool.browsercontroller.ie.IEBrowserController;
import webtool.browsercontroller.ie.IENavigationData;
import webtool.browsercontroller.ie.WindowState;
import webtool.data.ArgumentVariable;
import webtool.form.Form;
import webtool.form.FormBuffer;
import webtool.form.Input;
import webtool.form.InputFile;
import webtool.form.SubmitTrigger;
import webtool.gui.WebtoolConsole;
import webtool.gui.WebtoolLockWatcher;
import webtool.html.LinkIdentifier;
import webtool.mime.MIMEType;
import webtool.path.AuxScript;
import webtool.path.BrowserItem;
import webtool.path.PathItem;
import webtool.path.PathTree;
import webtool.path.PathUtil;
import webtool.path.PossibleDuplicateResolver;
import webtool.path.PotentialPath;
import webtool.path.PotentialPathTarget;
import webtool.path.WriteItem;
import webtool.path.gui.PossibleDuplicateDialog;
import webtool.project.ProjectCloseListener;
import webtool.project.WebProject;
import webtool.site.AuxDataVector;
import webtool.site.AuxInteger;
import webtool.site.AuxString;
import webtool.site.BooleanAuxData;
import webtool.site.DynamicItem;
import webtool.site.RealmPassword;
import webtool.site.ScriptItem;
import webtool.site.SiteLookupResult;
import webtool.site.SiteUtil;
import webtool.site.StaticItem;
import webtool.site.WebItem;
import webtool.site.WebSite;

/**
 * This is a low-level class which is used to create a new path via recording 
 * using the IE browser. It launches the browser, listens for link clicks, and
 * user-time events, and turns them into PathItems. 
 */
public final class BrowserRequester extends BrowserEventAdapter {

	/**
	 * The STR_ values are localized messages fetched once through WebtoolConstants when the class
	 * loads, and are shown in the progress dialogs or as error messages.
	 */
	private static final String STR_BROWSING = WebtoolConstants.get("browsing");
	private static final String STR_CANCEL = WebtoolConstants.get("cancel2");
	private static final String STR_CREATING_PATHS = WebtoolConstants.get("creating.paths");
	private static final String STR_CREATING_PATHS_AND_FUNCTIONALITY_TESTS = 
		WebtoolConstants.get("creating.paths.and.functionality.tests");
	private static final String STR_PLEASE_PRESS_OK = WebtoolConstants.get("please.press.ok.when");
	private static final String STR_OK = WebtoolConstants.get("ok");
	private static final String STR_UNABLE_RECORD_BROKEN = WebtoolConstants.get("unable.to.record.broken");

	/** 
	 * The referrer type of HTTP header
	 */
	private static final String NL_REFERER = "Referer";	// this is spelled wrong on purpose
	/**
	 * These three literals become the aux-data keys POSSIBLE_FRAME, PROCESSED and TIMESTAMP
	 * declared further down.
	 */
	private static final String NL_POSSIBLE_FRAME = "possible frame";
	private static final String NL_PROCESSED = "processed";
	private static final String NL_USERTIME = "usertime";
	/**
	 * Bracketed prefixes that printDebugInfo writes around a navigation's URL, post data, target,
	 * window and response URL.
	 */
	private static final String NL_URL = "    URL   [";
	private static final String NL_POST = "    POST  [";
	private static final String NL_TARGET = "    TARGET[";
	private static final String NL_WINDOW = "    WINDOW[";
	private static final String NL_PROCESS_DATA = "    PROCESSDATA  [";
	/**
	 * Scheme prefixes that process compares case-insensitively: a javascript: URL is kept in
	 * jsHref, and about:, res: and vbscript: URLs are dropped without a step.
	 */
	private static final String NL_JAVASCRIPT = "javascript:";
	private static final String NL_ABOUT = "about:";
	private static final String NL_RES = "res:";
	private static final String NL_VBSCRIPT = "vbscript:";
	
	/**
	 * Debug markers that name which branch of process accepted a navigation.
	 */
	private static final String NL_ANCHOR_IN_LOADED = "***** anchor in loaded page *****";
	private static final String NL_FRAME = "***** frame *****";
	private static final String NL_POST_JUMP_LINK = "***** POST JUMP LINK !!! *****";
	private static final String NL_ADDED_MANUALLY = "***** ADDED MANUALLY !!! *****";
	private static final String NL_JAVA_SCRIPT = "<JavaScript>";
	private static final String NL_DELETE_WINDOW = "    DELETE WINDOW[";
	private static final String NL_CANNOT_FIND_WINDOW = "Cannot find window ";
	private static final String NL_POSSIBLE_FRAME_WAS_NOT = "POSSIBLE_FRAME was not set for PathItem ";
	private static final String NL_FORM_TEST = "***** form test *****";
	private static final String NL_CHILD = "***** child *****";
	private static final String NL_POTENTIAL_PATH = "***** potential path *****";
	private static final String NL_NULL_BROWSER_CONTAINER = "Null BrowserContainer!";
	
	static final String NL_PP_URL = "ppUrl: ";
	static final String NL_PP_ARGS = "ppArgs: ";

	/**
	 * Captured once by the constructor; project stays null when no application exists.
	 */
	private WebtoolApp app;
	private WebProject project;

	/**
	 * The item the replay is positioned at. Every successful _expand moves it through setCurrent,
	 * and the lookups search its children, items and forms.
	 */
	private BrowserItem current = null;
	
	/** This is possibly shared between multiple BrowserRequester instances */
	private static BrowserDialog dialog = null;
	/**
	 * Makes sure the project-close listener is registered only once per class load, however many
	 * recordings are opened.
	 */
	private static boolean firstTime = true;
	
	/** if this is set, a path is being created */
	public static BrowserRequester theRequester = null;
	
	/**
	 * This is intended so functionality tests can hook into the different 
	 * pages 
	 */
	protected BrowserRequesterPathWalker walker;
	
	/**
	 * This is intended to create a new request path
	 */	
	private BrowserController recorder;
	
	/**
	 * possible values of a BrowserItem's PathItem's FlagAuxData indicating
	 * whether this item represents a frame to load
	 */
	private static final String POSSIBLE_FRAME = NL_POSSIBLE_FRAME;
							
	/**
	 * possible values of BrowserItem's BooleanAuxData indicating whether or 
	 * not it has been processed yet.
	 */
	private static final String PROCESSED = NL_PROCESSED;
							 
	/**
	 * used to time stamp browser items so later on we can know how much "user" 
	 * time it took to get from page to page
	 */
	private static final String TIMESTAMP = NL_USERTIME;


	/**
	 * This is a list of NavigationData objects that represent actions at the
	 * browser.
	 */
	private Vector path = null;
	
	/**
	 * This is a memo that maps IE window names (starting with "_No__Name:")
	 * to names numbered in the order they were first seen, so that the path
	 * recording is deterministic.
	 */
	private Hashtable windows = null;
	
	/**
	 * Millisecond clock of the last timestamp call; zero means no reference, so no usertime is
	 * stored. _open sets it when browsing ends.
	 */
	private long time = 0L;
	
	/**
	 * If an URL starting with "javascript:", this member gets set to the URL
	 * with the Javascript code
	 */
	private String jsHref = null;
	 
	/**
	 * debug prints each processed navigation. A debugFile set before open names a file that also
	 * receives those lines plus headers and bodies of text responses. debugWriter is opened and
	 * closed by _open.
	 */
	public static boolean debug = false;
	public static String debugFile;
	private static Writer debugWriter;
	
	/**
	 * The mode is passed to the walker. Anything but RECORD_ONLY changes the progress message, and
	 * AUTOCONFIGURE_TESTS also has the walker configure regression controls on the last item
	 * reached.
	 */
	public static final int RECORD_ONLY = 0;
	public static final int CREATE_TESTS = 1;
	public static final int AUTOCONFIGURE_TESTS = 2;
	
	/**
	 * Records without creating functionality tests.
	 */
	public static void open(BrowserItem bi) throws InterruptedException {
		open(bi, RECORD_ONLY);
	}
	
	/**
	 * Must not run on the Swing thread, because it waits for the whole browsing session and then
	 * replays it. It returns at once when WarningDialog.okToRecord refuses.
	 */
	public static void open(BrowserItem bi, int recordMode) throws InterruptedException {
		SwingUtil.assertNotSwingThread();
		WebtoolApp app = WebtoolApp.getWebtoolApp();

		if (!WarningDialog.okToRecord()) return;
	
		// Closing the project calls close(true), which discards the recorded path so nothing is
		// replayed, and closes the browser.
		if (firstTime) {
			firstTime = false;
			app.addProjectCloseListener(new ProjectCloseListener() {
				public boolean isReadyToClose(WebProject project) {
					return true;
				}
				public void closingProject(WebProject project) {
					try {
						close(true);
					} catch (InterruptedException e) {
						// no big deal
					}
				}
			});
		}
		
		// An existing requester is reused, otherwise a new one is made. The finally clears
		// theRequester, so isBrowserOpen reports false once open returns, however it ends.
		if (theRequester==null) theRequester = new BrowserRequester();

		try {
			theRequester._open(bi, recordMode);
		} finally {
			theRequester = null;  // theRequester only valid during opens...
		}
	}

	/**
	 * Instances are created through open. The project is fetched here, but _open builds the walker
	 * from the start item's project.
	 */
	protected BrowserRequester() {
		this.app = WebtoolApp.getWebtoolApp();
		if (app != null) this.project = app.getProject();
	}
	
	/**
	 * Each recording gets a fresh walker and window-name map. The walker neither takes the
	 * application lock nor cleans temporary data until updatePathTree(true) turns cleaning back
	 * on.
	 */
	protected void initializeWalker(WebProject project, int recordMode) throws InterruptedException {
		walker = new BrowserRequesterPathWalker(project, recordMode);
		walker.setUseLock(false);
		walker.setCleanTemps(false);
		windows = new Hashtable();
	}

	/**
	 * Runs two phases: live browsing, then replay of the recorded navigations. The application
	 * lock is taken only when none is held, and the locked flag makes sure only a lock taken here
	 * is released.
	 */
	private void _open(BrowserItem bi, int recordMode)
		throws InterruptedException {
		com.ellelia.app.Lock lock;
		WebtoolLockWatcher watcher = null;
		boolean locked = false;

		if (!App.isAppLocked()) {
			String lockname = STR_BROWSING;
			watcher = (WebtoolLockWatcher) app.getLockWatcher(lockname);
			lock = new Lock(lockname, watcher);
			app.lock(lock);
			locked = true;
		}
		
		// BROWSER DEBUGGING
		if (debugFile != null) {
			// If the debug file cannot be opened, the error is logged and recording goes on
			// without it.
			try {
				debugWriter = new BufferedWriter(new FileWriter(debugFile));
			} catch (IOException e) {
				AppLogger.logException(e);
			}
		}
		
		try {
			
			initializeWalker(bi.getProject(), recordMode);
			
			try {
				walker.useBrowserData();
				
				// Pressing OK closes the browser controller through close(false), which keeps the
				// recorded path, and disposes the dialog.
				ActionListener listener = new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						try {
							close(false);
						} catch (InterruptedException e1) {
							// ignored
						}
						disposeDialog();
					}
				};
				
				// Stored in the static field so that close and disposeDialog, which are static,
				// can reach it.
				dialog = createBrowserDialog(STR_PLEASE_PRESS_OK, STR_OK, listener);
				
				PathItem pi = bi.getKeyItem();

				// initRecorder registers this object as listener before navigate. The start URL is
				// therefore the first navigation seen, which browserNavigated does not record.
				initRecorder();
				recorder.navigate(pi.getURL(), null);
				// The user-time clock starts when blockForUserInput returns, so the first replayed
				// item's usertime counts from the end of browsing.
				recorder.blockForUserInput();
				time = System.currentTimeMillis();
			} catch (UnsatisfiedLinkError e) {
				AppLogger.showMessage(e.getMessage(), 0);
				AppLogger.logException(e);
				theRequester = null;
				return;
			} catch (BrokenLinkException e) {
				// continue with what has been recorded so far
				AppLogger.showMessage(STR_UNABLE_RECORD_BROKEN, 0);
			} catch (BrowserException be) {
				AppLogger.showMessage(be.getMessage(), 0);
				theRequester = null;
				return;
			} finally {
				// Runs on every exit from the browsing phase. When theRequester was already
				// cleared, by the OK button or an error branch, close finds nothing and does
				// nothing.
				close(false);
			}

			// Cancel during replay calls interrupt on the application's current lock, if there is
			// one, and disposes the progress dialog.
			ActionListener listener = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					Lock lock = app.getLock();
					if (lock != null) {
						lock.interrupt();
					}
					disposeDialog();
				}
			};
			
			String message = null;
			if (recordMode == RECORD_ONLY)
				message = STR_CREATING_PATHS;
			else
				message = STR_CREATING_PATHS_AND_FUNCTIONALITY_TESTS;
			dialog = createBrowserDialog(message, STR_CANCEL, listener);
			// Replays path. Afterwards current refers to the last item reached, which the walker
			// clears and the user is prompted about.
			createActualPath(bi, watcher);					
			if (recordMode == AUTOCONFIGURE_TESTS)
				walker.configureRegressionControls(current);
			walker.clearCache(current);
			disposeDialog();
			promptForPathInfo(current);
		} finally {
			// Runs even on failure: it queues, on the Swing thread, the walker's finish with temp
			// cleaning and the selection of current.
			updatePathTree(true);

			// BROWSER DEBUGGING
			if (debugWriter != null)
				try {
					debugWriter.close();
				} catch (IOException e) {
					AppLogger.logException(e);
				}
			
			if (locked) {			
				app.unlock();
				watcher = null;
			}
			
			// The dialog is still set here only when the replay ended before its own disposeDialog
			// call.
			if (dialog != null) {
				// clear the thread's interrupt status before disposing the
				// dialog that was left open
				Thread.interrupted();
				disposeDialog();
			}
			
			// windows is null when initializeWalker failed before creating it, hence the check.
			if (windows != null) windows.clear();
		}
	}
	
	/**
	 * The cast assumes the manager returns an IEBrowserController for BrowserType.IE. Registering
	 * this listener is what routes navigation, window-deletion and response events into the
	 * methods below.
	 */
	private void initRecorder() throws BrowserException {
		recorder = BrowserControllerManager.getInstance().
			createController(BrowserType.IE, false, null, false);
		recorder.addBrowserEventListener(this);
		((IEBrowserController)recorder).setIsPathRecorder(true);
	}
	
	/**
	 * A focused window that is not a Dialog is cast to Frame, so the focused window is expected to
	 * be one of the two.
	 */
	private BrowserDialog createBrowserDialog(String message, String buttonText, ActionListener listener) {
		BrowserDialog newDialog = null;
		Window focusOwner = app.getConsole().getCurrentlyFocusedWindow();
		if (focusOwner instanceof Dialog)
			newDialog = new BrowserDialog((Dialog) focusOwner, message, buttonText, listener);
		else
			newDialog = new BrowserDialog((Frame) focusOwner, message, buttonText, listener);
		return newDialog;
	}

	/**
	 * Static because dialog is shared by all requesters; a null dialog is ignored, so repeated
	 * calls are harmless.
	 */
	private static void disposeDialog() {
		if (dialog != null) {
			dialog.dispose();
			dialog = null;
		}				
	}
	
	/**
	 * Acts on theRequester, not on a given instance, and does nothing when no recording is open.
	 * With cancelPath true, path becomes null and loadPath replays nothing.
	 */
	public static void close(boolean cancelPath) throws InterruptedException {
		BrowserRequester b = theRequester;
		if (b != null) {
			if (cancelPath)
				b.path = null;
			b.recorder.close();
			theRequester = null;
			disposeDialog();
		}
	}

	// BrowserListener methods
	// ********************************************************************
	
	/**
	 * Handle navigation from the browser
	 */
	public void browserNavigated(NavigationData data) {
		// Example: the start URL arrives with path null and only creates the list; a later click
		// arrives with path empty and is appended. windowDeleted also creates the list, so a
		// deletion arriving first makes the next navigation recorded.
		if (path == null)
			// the first navigation is not recorded
			path = new Vector();
		else
			path.add(data);
	}
	
	/**
	 * Convenience overload; the error message returned by process is discarded.
	 */
	public void process(String url, String postData, String target, String window) throws InterruptedException {
		process(new NavigationData(url, postData, target, window));
	}

	/**
	 * This method takes properties of clicking on an HTML link and attempts to
	 * find the corresponding PathItem that we probably clicked on.  Since we
	 * need to uniquely identify the PathItem that we clicked on, if we can't
	 * figure this out right away, it returns an error String.
	 */
	public String process(NavigationData data) throws InterruptedException {
		// Returns null when the step is accepted or deliberately ignored. A non-null message makes
		// processPath show it and stop. Each strategy below returns on its first success, so their
		// order decides which match wins.
		String url = data.getURL();
		String postData = data.getPostData();
		String target = data.getTarget();
		String window = data.getWindow();
		
		try {
			// make sure both target and window maps to a real context name
			target = mapWindow(target);
			window = mapWindow(window);
			// Only window passes through the context's getCurrentName; target keeps the name
			// produced by mapWindow.
			window = walker.getContext().getCurrentName(window);
			
			// BROWSER DEBUGGING: log data
	    	if (debug) {
	    		printDebugInfo("\n" + NL_URL + url + "]");
	    		if (postData != null) printDebugInfo(NL_POST + postData + "]");
	    		if (target != null) printDebugInfo(NL_TARGET + target + "]");
	    		if (window != null) printDebugInfo(NL_WINDOW + window + "]");
	    	}
			
			// A javascript: URL is not a page load; its decoded code is kept so that the following
			// navigation's form matching can see it.
			if (StringUtil.startsWithIgnoreCase(url, NL_JAVASCRIPT)) {
				jsHref = URLDecoder.decode(url);
				return null;
			}
			
			if (StringUtil.startsWithIgnoreCase(url, NL_ABOUT) || StringUtil.startsWithIgnoreCase(url, NL_RES) ||
				StringUtil.startsWithIgnoreCase(url, NL_VBSCRIPT)) {
				return null;
			}			
				
			// Perform cursory error checking
			try {
				// find static item and put it in the cache			
				if (walker.createNewSite(url, false) == null) {
					// A null from createNewSite means no site could be set up for the URL, and the
					// step fails with a message.
					return WebtoolConstants.get("unable.to.add.compound5", url);
				}
				
				// Now that the current site is setup, let's check if this goes 
				// to an anchor in a loaded page (i.e. #section)
				if ((postData == null) && isAnchorInLoadedPage(url, target, window)) {
					if (debug) printDebugInfo(NL_ANCHOR_IN_LOADED);
					return null;
				}

				// if we don't have an anchor in a loaded page, clean it up 
				// before we move on...				
				url = cleanURL(url);
			} catch (MalformedURLException e) {
				AppLogger.logException(e);
				// The URL could not be parsed for the fragment check or cleanup, so the step
				// fails.
				return WebtoolConstants.get("unable.to.process.compound", url);
			}
			
	    	
			// check if this is a frame...
			if (resolveFrame(url, postData)) {
				// The URL matched a pending frame item of the current page, so it is a load
				// belonging to that page rather than a user step.
				if (debug) printDebugInfo(NL_FRAME);
				return null;
			}						
			
			// check if this is a POST
			if (postData != null) {

				// A POST never goes to the child or potential-link lookups: it must match a form,
				// or else be added manually with its post data.
				if (! createFormTest(data)) {
					if (addPath(url, postData, target, window)) {
						if (debug) printDebugInfo(NL_POST_JUMP_LINK);
					}					
					else {
						return WebtoolConstants.get("unable.to.create.compound16", url, postData);
					}
				}
				
				return null;
			}
			else if (lookupChild(url, target, window)) {
				// found in a child - done
			}
			else if (lookupPotentialLink(url, target, window)) {
				// found in a potential link of the loaded pages
			}
			else if (createFormTest(data)) {
				// found in a form - all done
			}
			else if (addPath(url, null, target, window)) {
				// added manually - good enough
				if (debug) printDebugInfo(NL_ADDED_MANUALLY);
			}
			else {
				// No strategy accepted the URL.
				return WebtoolConstants.get("unable.to.add.compound6", url);
			}
		
			return null;
		} catch (BrokenLinkException e1) {
			// Thrown from _expand when the item just visited has the MELRIRIX_BROKEN MIME type.
			return WebtoolConstants.get("link.is.broken.compound", url);
		} catch (Throwable e4) {
	    	// Catching Throwable also catches InterruptedException, so an interrupt here ends as a
	    	// failure message rather than propagating out of process.
	    	AppLogger.logException(e4);
			return WebtoolConstants.get("failed.to.add.compound", url);
		} finally {
			// jsHref stays set only when this call's URL is the javascript: URL it was taken from.
			// That lets a javascript: href reach the form matching of the following navigation,
			// which then clears it when it finishes.
			if (! (jsHref != null && StringUtil.startsWithIgnoreCase(url, NL_JAVASCRIPT)))
				jsHref = null;
		}
	}

	private String cleanURL(String url) throws MalformedURLException {
		URL newURL = new URL(url);
		if (newURL.getRef()!=null)
			url = new URL(newURL.getProtocol(), newURL.getHost(),
						  newURL.getPort(), newURL.getFile()).toString();

		return url;
	}

	/**
	 * windows must have been created by initializeWalker. Example: with an empty map,
	 * "_No__Name:abc" maps to "_No__Name:1", a second unseen name to "_No__Name:2", and
	 * "_No__Name:abc" again to "_No__Name:1". Null and other names pass through unchanged.
	 */
	private String mapWindow(String ieName) {
		if (ieName!=null && ieName.startsWith("_No__Name:")) {
			String contextName = new String("_No__Name:"+(windows.size()+1));
			String ret = (String)windows.get(ieName);
			if (ret==null) {
				windows.put(ieName, contextName);
				ret = contextName;
			}
			return ret;
		}
		else {
			return ieName;
		}
	}
	
	/**
	 * doneRecording runs before replay. expand(bi) visits the start item so current is set before
	 * loadPath walks the recorded navigations from it.
	 */
	protected void createActualPath(BrowserItem bi, WebtoolLockWatcher watcher) throws InterruptedException {
		walker.doneRecording();
		expand(bi);
		loadPath(bi, watcher);
	}
	
	/**
	 * path is null when browsing was cancelled or nothing was recorded. During replay
	 * PossibleDuplicateDialog.doNotShow is forced to false, so duplicate prompts appear; the
	 * previous setting is restored even on failure.
	 */
	protected void loadPath(BrowserItem bi, WebtoolLockWatcher watcher) throws InterruptedException {	
		if (path == null) {
			// done
			return;
		}
		
		boolean oldShow = PossibleDuplicateDialog.doNotShow;
		try {
			PossibleDuplicateDialog.doNotShow = false;
			processPath(bi, watcher);
		} finally {			
			PossibleDuplicateDialog.doNotShow = oldShow;
		}
	}
	
	/**
	 * Navigations are replayed strictly in recorded order. The first rejected one shows its
	 * message and ends the replay, while steps already expanded stay in the tree.
	 */
	private void processPath(BrowserItem bi, WebtoolLockWatcher watcher)
			throws InterruptedException {
		initialize(bi);

		for (int i = 0; i < path.size(); i++) {
			NavigationData data = (NavigationData) path.elementAt(i);

			if (data.isWindowDeletion()) {
				// a window deletion as the last action is skipped
				if (i != path.size() - 1) {
					if (watcher != null) {
						watcher.setProgressBar(i, path.size());
						watcher.showMessage(NL_JAVA_SCRIPT);
					}

					processWindowDeletion(data.getWindow());
				}
			}
			else {			
				if (watcher != null) {
					watcher.setProgressBar(i, path.size());
					watcher.showMessage(data.getURL());
				}
	
				String result = process(data);
	
				if (result != null) {
					AppLogger.showMessage(result, 0);
					return;
				}
			}
		}
	}
	
	/**
	 * Besides moving current, setCurrent marks the previous current as processed.
	 */
	private void initialize(BrowserItem bi) throws InterruptedException {
		setCurrent(bi);	
	}
	
	protected BrowserItem getCurrent() {
		return current;
	}
	
	/**
	 * Example: for an unscripted item with items [page, frameA, image], page gets POSSIBLE_FRAME
	 * false and the other two true. For a scripted item all items get true, and resolveFrame later
	 * flips a matched one to false.
	 */
	protected void setCurrent(BrowserItem bi) {
		Enumeration enumr = bi.getItems();
		
		boolean first = true;
		while (enumr.hasMoreElements()) {
			PathItem item = (PathItem) enumr.nextElement();

			if (first && (! bi.isScripted())) {
				// the first static item is not a possible frame
				item.putData(POSSIBLE_FRAME, WebItem.PERSISTENT_FALSE);
				first = false;
			} else {
				// any other static item is a possible frame (hopefully, 
				// something that's not a frame, like an image, will be
				// ignored)
				item.putData(POSSIBLE_FRAME, WebItem.PERSISTENT_TRUE);
			}
		}
		
		if (current != null) {
			// done with current page - prepare it for frame detection
			current.putData(PROCESSED, WebItem.PERSISTENT_TRUE);
		}
		
		current = bi;
	}
	
	/**
	 * If the closed window matches an existing window.close() child, replay follows that child.
	 * Otherwise a new child item is created with a single window.close() script on that window. An
	 * unknown window is only reported through firewall.
	 */
	protected void processWindowDeletion(String name) throws InterruptedException {
		// cheap work around to make sure we always get the resolved name
		name = mapWindow(name);

		if (debug)
			printDebugInfo(NL_DELETE_WINDOW + name + "]");
		BrowserContext context = walker.getContext();
		BrowserWindow window = context.getTop(name);
		
		if (window != null) {
			if (lookupJavascriptChild(window)) {
				// no need to turn this into a new item
			}
			else {
				// Here the item is expanded before it is timestamped, the reverse of
				// createFormTest, so the timestamp lands on the item that is already current.
				BrowserItem bi = new BrowserItem(current);
				Vector v = new Vector(1);
				String closeCommand = "window.close()";
				AuxScript close = new AuxScript(window, closeCommand);
				v.add(close);
				AuxDataVector vec = new AuxDataVector(v);
				bi.putData("PATHSCRIPT", vec);
				bi.putData("comments", new AuxString(closeCommand));
					
				expand(bi);
				timestamp(bi);
			}
		}
		else {
			AppLogger.firewall(NL_CANNOT_FIND_WINDOW + name);
		}
	}
	
	/**
	 * Deletions share the list with navigations so replay keeps their relative order. Unlike
	 * browserNavigated, this appends the event even when it has just created the list.
	 */
	public void windowDeleted(WindowDeletedEvent event) {
		if (path == null)
			path = new Vector();
		// window.close() is called from JavaScript and has no URL, so a
		// NavigationData object with a null URL is recorded to tell a window
		// deletion apart from a typical link click
		NavigationData data = new NavigationData(null, null, null, event.getWindowName());
		path.add(data);

	}

	// **********************************************************************

	private boolean resolveFrame(String url, String postData) {
		// Claims the first current item that is still flagged as a possible frame and whose URL
		// resolves like the navigation. With post data, only items that have post data are
		// considered, and WriteItems are always skipped.
		Enumeration enumr = current.getItems();
		if (!enumr.hasMoreElements()) {
			return false;
		}
		
		while (enumr.hasMoreElements()) {
			PathItem item = (PathItem) enumr.nextElement();
			if ((postData!=null && item.getPostData()==null) || item instanceof WriteItem) {
				continue;					
			}
			String itemUrl = item.getURL();
			int idx = SiteUtil.findURLArguments(url);
			
			String urlBase, urlArg; 
			if (idx==-1) {
				urlBase = url;
				urlArg = null;
			}
			else {
				urlBase = url.substring(0, idx);
				urlArg = url.substring(idx);
			}
			
			int idx2 = SiteUtil.findURLArguments(itemUrl);
			// Both URLs must agree on whether they carry an argument part.
			if ((idx>-1 && idx2==-1) || (idx==-1 && idx2>-1)) continue;
			
			String itemUrlArg = null;
			if (idx2!=-1) {
				itemUrlArg = itemUrl.substring(idx2);					
			}
			
			StaticItem si = findStaticItem(urlBase, urlArg!=null);
			if (si==null) continue;
			
			// this lookup will resolve the URL base so that if trivial things 
			// like the IP address are different, we would detect the static 
			// item to be accessed correctly.
			StaticItem si2 = SiteLookupResult.lookupItem(item.getSitesContainer(), null, null, itemUrl);
								
			// Both URLs must resolve to the same StaticItem and carry the same argument names.
			// Example: an item for "f.asp?id=1" and a navigation to "f.asp?id=7" match and the
			// item takes the new arguments. The flag then turns false, so a second load of the
			// same URL is not absorbed again.
			if (si==si2 && ArgumentVariable.sameArgNames(urlArg, itemUrlArg)) {
				BooleanAuxData data = (BooleanAuxData)item.getData(POSSIBLE_FRAME);
				if (data!=null) {
					if (data.getValue()) {
						item.setArg(urlArg);
						item.putData(POSSIBLE_FRAME, WebItem.PERSISTENT_FALSE);
						return true;
					}
				}
				else {
					AppLogger.firewall(NL_POSSIBLE_FRAME_WAS_NOT + item.getName());
				}
			}
		}
	
		return false;		
	}	
	
	/**
	 * Strict form matching is tried before loose matching. If the recorded target differs from the
	 * form's HTML target, as judged by targetsMatch, the recorded one is stored as the form test
	 * target. The item is timestamped before expand.
	 */
	protected boolean createFormTest(NavigationData data) throws InterruptedException {
		BrowserItem bi = createFormTest(data, true);
		if (bi==null) bi = createFormTest(data, false);
		
		if (bi!=null) {
			Form form = bi.getForm();
			String target = data.getTarget();
			if (form!=null && (! targetsMatch(form.getTarget(), target)))
				bi.setFormTestTarget(target);
			
			if (debug) printDebugInfo(NL_FORM_TEST);
			timestamp(bi);
			return expand(bi);
		}
		
		return false;
	}
	
	/**
	 * The first form of the current page that PathUtil.processForm accepts wins. jsHref lets a
	 * preceding javascript: link take part in the match.
	 */
	private BrowserItem createFormTest(NavigationData data, boolean strictFormMatching) {
		BrowserItem bi;
		
		for (Enumeration en = current.getForms(); en.hasMoreElements();) {
			Form form = (Form)en.nextElement();
			String postData = data.getPostData();
			
			if (data instanceof IENavigationData) {
				postData = patchPostDataForIEBug((IENavigationData)data, form);
			}
			
			bi = PathUtil.processForm(current, form, data.getURL(), postData, jsHref, strictFormMatching);									
			if (bi!=null) return bi;
		}
		
		return null;
	}
	
	/**
	 * Applies only to a multipart POST with a window state. The names of the important inputs up
	 * to and including the first file input select a form state, whose element count must equal
	 * the number of important inputs. Patching is needed only when inputs, parsed arguments and
	 * state names agree up to a file input and more inputs follow it.
	 */
	private String patchPostDataForIEBug(IENavigationData data, Form form) {
		String postData = data.getPostData();
		WindowState windowState = data.getWindowState();

		if (form.getIsPost() && DynamicItem.isMultiPart(postData) && windowState!=null) {
			Vector formElements = getImportantInputs(form);
			Vector formElementNames = new Vector();

			for (Iterator it = formElements.iterator(); it.hasNext();) {
				Input input = (Input)it.next();
				formElementNames.add(input.getName());
				if (input instanceof InputFile) {
					break;
				}
			}

			FormState formState = windowState.getFormState(formElementNames,
				formElements.size());

			if (formState != null && 
				formState.getNumFormElements()==formElements.size()) {
				// the form state has the same number of elements as the
				// inputs of the form;  now we must make sure that the signature
				// of the Form state matches the HTML definition of the form

				ArgumentVariable[] args = DynamicItem.parsePostData(postData, false);

				boolean needsPatching = false;
				Iterator it = formElements.iterator();
				Iterator stateIt = formState.getFormElementStates().iterator();
				for (int i = 0; it.hasNext(); i++) {
					Input input = (Input) it.next();
					FormElementState elementState = (FormElementState)stateIt.next();
					if (StringUtil.equals(input.getName(), args[i].getName()) &&
						StringUtil.equals(input.getName(), elementState.getName())) {
						if (input instanceof InputFile) {
							needsPatching = it.hasNext();
							break;
						}
					}
					else {
						// form state does not match the HTML form
						break;
					}
				}

				if (needsPatching) {
					// The recorded multi part POST data ends at the first
					// File input; the values of the remaining inputs are taken
					// from the window's form state and appended to the data
					FormBuffer buffer = new FormBuffer(postData);
					String boundary = null;
					// The boundary is the first line of the multipart body, the text before its
					// first CRLF.
					int idx = postData.indexOf("\r\n");
					if (idx>=0)
						boundary = postData.substring(0, idx);
					else
						AppLogger.firewall("Unable to determine boundary");
					if (boundary!=null) buffer.setBoundary(boundary); 
					// Both iterators continue from where the matching loop stopped, just after the
					// file input, and advance in step. The append stops at the first name that
					// differs.
					for (; it.hasNext();) {
						Input input = (Input)it.next();
						FormElementState elementState = (FormElementState)stateIt.next();
						String name = input.getName();
						if (! StringUtil.equals(name, elementState.getName())) {
							AppLogger.firewall("The inputs are in different order!");
							break;
						}
						String value = elementState.getValue();
						input.postFormData(buffer, name, value);
					}
					
					buffer.appendLastBoundary();
					return buffer.getString();
				}
				else {
					// there is no need to patch the data
					return postData;
				}
			}
			else {
				// there was no matching data
				return postData;
			}
		}
		else {
			// we are not dealing with a multi-part form
			return postData;
		}		
	}
	
	/**
	 * Keeps the form's element order, skips unnamed inputs, and keeps a submit trigger only if it
	 * has a default value. Example: text "q", submit "go" with value "Search", and an unnamed
	 * button give [q, go].
	 */
	private static Vector getImportantInputs(Form form) {
		Vector ret = new Vector();
		for(Iterator it = form.getElements().iterator(); it.hasNext();) {
			Input input = (Input)it.next(); 
			String name = input.getName();
			if (name==null || name.length()==0) continue;
			if (input instanceof SubmitTrigger) {
				String value = input.getDefaultValue();
				if (value!=null && value.length()>0) {
					ret.add(input);
				}
			}
			else {
				ret.add(input);
			}
		}
		
		return ret;
	}
	
	/**
	 * Check whether the closed window matches an existing window.close()
	 * child of the current item, and if so, expand that child.
	 */
	private boolean lookupJavascriptChild(BrowserContainer window) throws InterruptedException {		
		// A child matches when its path script has exactly one entry, that entry's window is the
		// closed container itself, and its script is "window.close()" with or without a trailing
		// semicolon.
		Vector children = current.getChildren();
		
		if (children!=null) {
			for (int i=0; i<children.size(); i++) {
				BrowserItem child = (BrowserItem)children.elementAt(i);
				AuxDataVector vec = (AuxDataVector)child.getData("PATHSCRIPT");
				if (vec!=null && vec.size()==1) {
					AuxScript script = (AuxScript)vec.elementAt(0);
					BrowserContainer c = script.getWindow(walker.getContext());
					String close = "window.close()";
					String scr = script.getScript();
					if (c==window && scr!=null && (scr.equals(close) || scr.equals(close+';'))) {
						return expand(child);
					}
				}
			}
			
			return false;
		}
		
		return false;				
	}
	
	/**
	 * When a potential link gives a valid LinkIdentifier, children are matched by identifier only,
	 * with no URL fallback. Otherwise children without a valid identifier are matched by static
	 * item and then by arguments. The matched child's key item then takes the navigation's
	 * arguments, or the ones chosen when resolving duplicates.
	 */
	private boolean lookupChild(String url, String target, String window) throws InterruptedException {
		Vector children = current.getChildren();
		if (children==null || children.size()==0) 
			return false;
		
		PotentialPath pp = getPotentialPath(url, window);
		LinkIdentifier id = null;
		if (pp != null) {
			id = pp.getIdentifier(); 
		}
		BrowserItem bi = null;
		PathItem pi;
		if (id != null && id.isValidLink()) {
			Iterator it = children.iterator();
			while (it.hasNext()) {
				bi = (BrowserItem) it.next(); 
				if (id.equals(bi.getIdentifier())) {
					if (debug) printDebugInfo(NL_CHILD);
					return expand(bi);
				}
			}
			
			return false;
		}
		else {
			int idx = SiteUtil.findURLArguments(url);
			String base = idx==-1?url:url.substring(0, idx);
			String arg = idx==-1?null:url.substring(idx);
			StaticItem si = findStaticItem(base, arg!=null);
	
			Iterator it = children.iterator();
			while (true) {
				if (!it.hasNext()) return false;
				bi = (BrowserItem) it.next(); 
				if ((!bi.hasValidLinkIdentifier()) && 
					((pi = bi.getKeyItem()) != null) && 
					(pi.getItem() != null) &&
					(pi.getItem() == si)) {
					if (ScriptItem.sameImportantArgs(si, pi.getArg(), arg)) {
						break;
					}
					else if (path == null) {
						// No user interaction
						return false;
					}
					else {
						Vector dup = DynamicItem.possibleDuplicate(pi.getArg(), arg, false);
						String chosenArg = null;
						
						if (dup != null) {
							final String newArg = arg;
							final Vector dup2 = dup;
							// For each potential path, duplicates are computed from its arguments
							// against the new ones. A candidate is kept only when its duplicate
							// list renders to the same string as the one found for this child.
							PossibleDuplicateResolver resolver = new PossibleDuplicateResolver() {
								public Vector getPossibleDuplicates(PotentialPath potential,
										boolean allowLengthMismatch) {
									return DynamicItem.possibleDuplicate(
										potential.getArgs(), newArg, allowLengthMismatch);
								}
								public void action(Hashtable hash, String arg, Vector ppdup) {
									if (ppdup.toString().equals(dup2.toString())) {
										hash.put(arg, ppdup);
									}
								}
							};
							chosenArg = resolver.resolveDuplicates(si, walker.getContext(), pi.getArg());
						}

						if (chosenArg != null) {
							arg = chosenArg;
							break;
						}
					}
				}
			}
			pi.setArg(arg);

			if (debug) printDebugInfo(NL_CHILD);
			return expand(bi);
		}
	}
	
	private boolean isAnchorInLoadedPage(String url, String target, String window) {
		BrowserContext context = walker.getContext();
		BrowserWindow bw = context.getTop(window);
		BrowserContainer container = null;
		if (bw!=null) {
			// default to window name if it is resolvable
			container = bw.lookup(target);
		}
		else {
			container = context.lookup(target, null);
		}
		
		if (container!=null && SiteUtil.isAnchorInLoadedPage(container, url)) {
			return true;
		}
		
		BrowserItem item = current.getParent();
		if (item != null) {
			Enumeration enumr = item.getItems();		
			while (enumr.hasMoreElements()) {
				PathItem pi = (PathItem) enumr.nextElement();
				String piUrl = pi.getURL();
				int len = piUrl.length();
				if (url.length() > len && url.startsWith(piUrl)) {
					String end = url.substring(len);
					if (end.equals("#")) return true;
				}
				}
			return false;
		}
		return false;			
	}
	
	/**
	 * Collects links from the window and all its frames, and matches without a target constraint.
	 */
	private PotentialPath getPotentialPath(String url, String window) {
		BrowserContext context = walker.getContext();
		BrowserWindow bw = context.getTop(window);
		if (bw == null) return null;
		Vector potPaths = new Vector();
		collectPotentialPaths(bw, potPaths);
	
		return getPotentialPath(url, bw, null, potPaths);
	}
	
	/**
	 * A potential with a target must satisfy targetsMatch. Without one, any recorded target must
	 * equal the name of its launch window. The URLs must be equal once decoded, after the
	 * potential's fragment is removed. Matches are inserted with the identifier sorter, the first
	 * is taken, and its identifier gets the walker's index.
	 */
	private PotentialPath getPotentialPath(String url, BrowserWindow bw, String target, Vector potPaths) {
		SortableVector matches = new SortableVector();
		Sorter sorter = new Sorter() {
			public int compare(Object a, Object b) {
				LinkIdentifier id1 = ((PotentialPath)a) . getIdentifier();
				LinkIdentifier id2 = ((PotentialPath)b) . getIdentifier();

				return LinkIdentifier.compare(id1, id2);
			}
		};
		for (Iterator potentials = potPaths.iterator(); potentials.hasNext(); ) {
			PotentialPath pp = (PotentialPath)potentials.next();
			String ppUrl = pp.getURL();
			try {
				ppUrl = cleanURL(ppUrl);
			} catch (MalformedURLException e) {
				AppLogger.logException(e);
			}
			String ppTarget = pp.getTarget();
			String ppSource = pp.getLaunchWindow(walker.getContext()).getName();
			if ((ppTarget != null ? !targetsMatch(ppTarget, target) : 
					(target != null && !StringUtil.equals(target, ppSource))) ||
				!StringUtil.decodedEquals(url, ppUrl))
				continue;
			
			matches.insert(sorter, pp);
		}
			
		if (matches.size() > 0) {
			PotentialPath match = (PotentialPath)matches.elementAt(0);
			LinkIdentifier id = match.getIdentifier();
			if (id!=null) id.setIndex(walker.getIdentifierIndex(match));
			
			return match;		
		}
		
		return null;
	}
	
	/**
	 * Examples: ("_blank", "_No__Name:2") gives true, ("_top", null) gives true, ("_blank", null)
	 * gives false, and (null, null) gives true through equals.
	 */
	private boolean targetsMatch(String htmlTarget, String recordedTarget) {
		if (StringUtil.equals(htmlTarget, recordedTarget)) return true;
		
		if (htmlTarget!=null) {
			// "_blank" targets are recorded as unnamed windows
			if (htmlTarget.equals("_blank")) {
				if (recordedTarget!=null && recordedTarget.startsWith("_No__Name:")) {
					return true;
				}
			}
			else if (htmlTarget.equals("_parent") || htmlTarget.equals("_self") ||
				htmlTarget.equals("_top")) {
				// allow the null target in this case
				if (recordedTarget==null) return true;
			}			
		}
		
		return false;
	}
	
	private boolean lookupPotentialLink(String url, String target, String window) 
		throws InterruptedException {
		// Fails when the URL has no static item or the window is unknown. A match becomes a new
		// child carrying the potential path's identifier, referrer and source.
		int idx = SiteUtil.findURLArguments(url);
		String base = idx==-1?url:url.substring(0, idx);
		String arg = idx==-1?null:url.substring(idx);
		StaticItem si = findStaticItem(base, arg!=null);
		if (si==null) return false;
		
		BrowserContext context = walker.getContext();
		BrowserWindow bw = context.getTop(window);
		if (bw==null) return false;
		Vector potPaths = new Vector();
		collectPotentialPaths(bw, potPaths);
	
		PotentialPath pp = getPotentialPath(url, bw, target, potPaths);
		if (pp!=null) {
			BrowserItem bi = createBrowserItem(url, null, target, window, pp);

			if (debug) printDebugInfo(NL_POTENTIAL_PATH);
			return expand(bi);
		}
		
		return false;
	}
	
	/**
	 * Browse through the container and its frames and collect all the
	 * potential paths that we can gather.
	 */
	private void collectPotentialPaths(BrowserContainer container, Vector links) {
		// Depth first: the container's own BWLINKS come before those of each frame, recursively.
		Vector newLinks = (Vector)container.getData("BWLINKS");
		if (newLinks!=null)
			links.addAll(newLinks);
				
		Enumeration children = container.getChildren();
		while (children.hasMoreElements()) {
			BrowserFrame frame = (BrowserFrame)children.nextElement();
			collectPotentialPaths(frame, links);
		}
	}
	
	/**
	 * Only a PotentialPathTarget carries a source signature. Other paths give null, and
	 * createBrowserItem falls back to the top window.
	 */
	private BrowserContainer getSource(PotentialPath pp) {
		if (pp instanceof PotentialPathTarget) {
			String sig = ((PotentialPathTarget)pp).getSource();
			return walker.getContext().decodeSignature(sig, true);
		}
		
		return null;
	}
	
	private boolean addPath(String url, String postData, String target, String window) 
		throws InterruptedException {
		// Adds the URL as a child that matches no known link and marks it added manually. It fails
		// when no static item or key item can be made.
		BrowserItem bi = createBrowserItem(url, postData, target, window);
		if (bi == null) return false;
		
		PathItem pi = bi.getKeyItem();
		if (pi == null) return false;
		
		if (postData!=null) {
			pi.setPostData(postData);
		}
		
		bi.setAddedManually();
		
		return expand(bi);
	}
	
	/**
	 * Walks up from current to the nearest item with a key item; null when none has one.
	 * Interruptions and malformed URLs are only logged, and whatever the lookup holds, possibly
	 * null, is returned.
	 */
	private StaticItem findStaticItem(String base, boolean intermediate) {
		SiteLookupResult slr = new SiteLookupResult(project);
		try {
			PathItem pi = current.getKeyItem();
			BrowserItem hold = current;
			while (pi==null) {
				hold = hold.getParent();
				if (hold==null) return null;
				pi = hold.getKeyItem();
			}
			slr.createIfNecessary(pi.getItem(), pi.getItem(), base, intermediate);					
		} catch (InterruptedException e1) {
			AppLogger.logException(e1);
		} catch (MalformedURLException e2) {
			AppLogger.logException(e2);
		}
		
		return slr.getItem();
	}
	
	private BrowserItem createBrowserItem(String url, String postData, String target, String window) {
		return createBrowserItem(url, postData, target, window, null);
	}
	
	/**
	 * The referrer comes from the potential path first. Failing that, it is the Referer header of
	 * recorded data matching the URL, and last the URL of the item loaded in the target or window.
	 * A target missing from the navigation is taken from a PotentialPathTarget.
	 */
	private BrowserItem createBrowserItem(String url, String postData, String target, String window, PotentialPath pp) {
		int idx = SiteUtil.findURLArguments(url);
		String base = idx==-1?url:url.substring(0, idx);
		String arg = idx==-1?null:url.substring(idx);
							
		StaticItem si = findStaticItem(base, arg!=null || postData!=null);
		if (si == null) return null;
		
		if (target==null && pp instanceof PotentialPathTarget) {
			target = ((PotentialPathTarget)pp).getTarget();
		}
		String referrer = null;
		LinkIdentifier identifier = null;
		BrowserContainer source = null;
		if (pp!=null) {
			referrer = pp.getReferrer();
			identifier = pp.getIdentifier();
			source = getSource(pp);
		}
		else {
			try {
				URL theURL = new URL(url);
				RecordedData data = walker.getMatchingPathData(theURL);
				if (data!=null) referrer = getHeaderValue(NL_REFERER, data.getRequestHeaders());
			} catch (MalformedURLException e) {
				// go on without the recorded referrer
			}

			// no recorded referrer, fall back to the URL loaded in the
			// target or window
			if (referrer == null) {
				BrowserContext context = walker.getContext();
				BrowserContainer c = context.lookup(target, null);
				if (c==null) c = context.getTop(window);
				if (c!=null) {
					WebItem item = (WebItem) c.getData("BWITEM");
					if (item!=null) {
						referrer = item.getURL();
					}
				}		
				else {
					AppLogger.firewall(NL_NULL_BROWSER_CONTAINER);
				}
			}
		}

		
		BrowserItem bi = new BrowserItem(current, identifier);
		PathItem pi = new PathItem(bi, si);
		if (referrer != null) pi.putData("referrer", new AuxString(referrer));
		pi.setArg(arg);
		pi.setTarget(target);
		
		if (source!=null) {
			pi.setWindow(source);
		}
		else {
			pi.setWindow(walker.getContext().getTop(window));
		}
		
		timestamp(bi);
	
		return bi;
	}
	
	/**
	 * Example: previous stamp at 10,000 ms and now 12,500 ms store a usertime of 2500. The
	 * difference is cast to int, and every call advances the reference.
	 */
	public void timestamp(BrowserItem bi) {
		long now = System.currentTimeMillis();
		if (time != 0) {			
			int diff = (int)(now - time);
			bi.putData(TIMESTAMP, new AuxInteger(diff));
		}
		
		time = now;
	}
	
	/**
	 * The tree is refreshed per step only while path is null; a replay refreshes it once at the
	 * end through updatePathTree(true).
	 */
	private boolean expand(BrowserItem item) throws InterruptedException {
		if (! _expand(item)) return false;
		if (path == null) updatePathTree(false);
		return true;
	}
	
	/**
	 * The broken check comes after visitPath but before setCurrent, so current never moves to a
	 * broken item. The exception reaches process or _open.
	 */
	private boolean _expand(BrowserItem item) throws InterruptedException {
		if (!walker.visitPath(item)) {
			return false;
		}
		else {
			PathItem pi = item.getKeyItem();
			
			if (pi != null && pi.getMIMEType() == MIMEType.MELRIRIX_BROKEN) {
				throw new BrokenLinkException();
			}
			
			setCurrent(item);
			return true;
		}
	}
	
	/**
	 * The queued task reads current when it runs, not when it is queued. Errors are logged and not
	 * rethrown.
	 */
	private void updatePathTree(final boolean cleanup) {
		SwingUtil.invokeSoonest(new Runnable() {
			public void run() {
				try {
					if (cleanup) {
						walker.setCleanTemps(true);
						walker.finish(true);
					}
					selectPathItem(current);
				} catch (Throwable e) {
					AppLogger.logException(e);
				}
			}
		});
	}
	
	/**
	 * Does nothing without a console, an item or a path tree.
	 */
	private void selectPathItem(BrowserItem bi) {
		WebtoolConsole console = app.getWebtoolConsole();
		
		if (console == null || bi == null) {
			return;
		}
		PathTree pathTree = console.getPathTree();
		if (pathTree == null) return;
			
		// expand and select this item in the GUI 
		TreePath treePath = pathTree.getTreePath(bi);
		pathTree.setSelectionPath(treePath);
		pathTree.makeVisible(treePath);
		pathTree.scrollPathToVisible(treePath);
	}

	public static boolean isBrowserOpen() {
		return (theRequester != null);
	}		

	/**
	 * Returns null unless sites may be added on demand.
	 */
	public static WebSite handleExternalURL(WebProject project, 
											URL url,
											boolean addSitesOnDemand)
		throws MalformedURLException {
		WebSite site = null;
		if (addSitesOnDemand)
			site = project.createWebSite(url.toString());
		return site;
	}
	
	private void addPasswordToProject(String username, String password, URL url) {
		if (username != null && password != null) {
			username = username.trim();
			password = password.trim();
			
			if (username.length() > 0 && password.length() > 0) {
				boolean ntlm = false;
	            int idx = username.indexOf('\\');
	            if (idx > -1) {
	            	// NT Domain support for NTLM authentication
	                username = username.substring(idx + 1);
	                ntlm = true;
	            }
	            
				WebProject project = app.getProject();
				if (project.getPassword(null, url, false, ntlm) == null)
					project.addPassword(new RealmPassword(null, username, password, url, ntlm));  
			}
		}
	}
	
    private String getHeaderValue(String headerName, String headers) {
        // Find original header and extract the value.
		StringTokenizer st = new StringTokenizer(headers, "\r\n");
		String header;
		do {
			if (! st.hasMoreTokens()) return null;
			header = st.nextToken();
		} while (! StringUtil.startsWithIgnoreCase(header, headerName));
		
		return header.substring(headerName.length() + 2);
    }

    /**
     * Only text and JavaScript responses are kept. Credentials are stored only for response codes
     * 0 through 399, and every kept response goes to the walker, which createBrowserItem later
     * searches for a Referer.
     */
    public void responseDataReceived(ResponseData data) {
    	MIMEType mimeType = data.getMIMEType();
    	if (! (mimeType.isText() || mimeType.isJavaScript())) return;
    	String url = data.getUrl();
		String responseHeaders = data.getResponseHeaders();
		byte[] content = data.getContent();
		
		if (debug) printDebugInfo(NL_PROCESS_DATA + url + "]");
		
		int respCode = data.getResponseCode();
		if (respCode > -1 && respCode  < 400) {
			try {
				addPasswordToProject(data.getUsername(), data.getPassword(), new URL(url));
			} catch (MalformedURLException e) {
				AppLogger.logException(e);
			}
		}

		walker.addRecordedData(url, content, data.getRequestHeaders(), responseHeaders);
		
		// BROWSER DEBUGGING: save out data
		if (debugWriter != null) {
			try {
				debugWriter.write("\n");
				debugWriter.write(responseHeaders);
				debugWriter.write("\n\n");
				debugWriter.write(new String(content));
				debugWriter.write("\n\n\n");
			} catch (IOException e) {
				AppLogger.logException(e);
			}
		}
	}
	
	/**
	 * Always prints to standard output, and also to the debug file when one is open.
	 */
	protected static void printDebugInfo(String text) {
		System.out.println(text);
		
		if (debugWriter != null)
			try {
				debugWriter.write(text);
				debugWriter.write("\n");
			} catch (IOException e) {
				AppLogger.logException(e);
			}
	}

	/**
	 * A null item, as when no step was recorded, is ignored.
	 */
	private static void promptForPathInfo(BrowserItem item) {
		if (item!=null) item.promptForPathInfo();
	}	
}
