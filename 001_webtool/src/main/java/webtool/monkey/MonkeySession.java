/*
 * Runs one virtual user of a load test. The user waits until a randomized start time, then loads a
 * planned choice (a link, a form submission, a script or a scripted browser item) through the
 * inherited page-scanning pipeline. It then fetches the page's dependent sub-items (frames,
 * redirects, images, styles, scripts), recursing into nested ones, and reports per-request and
 * aggregate timings and byte counts to the manager's MonkeyReport. While a page is scanned, the
 * use* callbacks fill two collections: each window's "monkeychoices" list, which subclasses pick
 * the next click from in pickNextChoice, and the shared subitems list, which holds dependents to
 * fetch. Per-load metrics, currentWindow, currentChoice and the after flag are shared fields, so
 * every nested load saves and restores them. The required call order is: construct, then doClick,
 * which ends in assignNextChoice or finish.
 */
package webtool.monkey;

import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import com.ellelia.app.App;
import com.ellelia.data.DataRow;
import com.ellelia.data.DataSourceException;
import com.ellelia.file.FileUtil;
import com.ellelia.html.BeginAnchor;
import com.ellelia.html.HTMLData;
import com.ellelia.html.HTMLDataReader;
import com.ellelia.net.URLConnectionHandle;
import com.ellelia.net.URLOpener;
import com.ellelia.preferences.AppPreferenceProvider;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.SingleBatch;
import com.ellelia.tool.Tool;
import com.ellelia.util.AppLogger;
import com.ellelia.util.StringUtil;
import com.ellelia.util.Util;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.Reader;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;
import java.util.Vector;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.browser.BrowserContainer;
import webtool.browser.BrowserContext;
import webtool.data.ArgumentVariable;
import webtool.ecmascript.interpret.DOMContent;
import webtool.ecmascript.interpret.ECMAConfiguration;
import webtool.ecmascript.interpret.ECMADocument;
import webtool.ecmascript.interpret.ECMAInterpreter;
import webtool.ecmascript.interpret.ECMAScriptLogger;
import webtool.ecmascript.interpret.ECMATag;
import webtool.ecmascript.interpret.ECMAUtil;
import webtool.ecmascript.interpret.ECMAWindow;
import webtool.ecmascript.interpret.ReportingECMAInterpreter;
import webtool.errview.ErrorContext;
import webtool.errview.ErrorContextSourceRange;
import webtool.errview.ErrorOutput;
import webtool.errview.ErrorOutputManager;
import webtool.errview.ExceptionError;
import webtool.errview.MiscError;
import webtool.errview.MissingPage;
import webtool.errview.ServerConnectError;
import webtool.form.Form;
import webtool.form.FormErrorCollector;
import webtool.form.FormProvider;
import webtool.form.FormRunner;
import webtool.form.FormTestDataProvider;
import webtool.form.FormTester;
import webtool.html.EventScript;
import webtool.html.LinkIdentifier;
import webtool.html.Script;
import webtool.html.extract.ExtractionUser;
import webtool.link.CodeLink;
import webtool.link.DefaultLinkEngine;
import webtool.link.FormLink;
import webtool.link.FrameLink;
import webtool.link.ImageLink;
import webtool.link.LinkType;
import webtool.link.MetaRefreshLink;
import webtool.link.RedirectLink;
import webtool.link.ScriptLink;
import webtool.link.SoundLink;
import webtool.link.StyleLink;
import webtool.link.UserLink;
import webtool.linktool.LinkTool;
import webtool.locale.AppWebLocaleManagerProvider;
import webtool.locale.WebLocale;
import webtool.mime.MIMEType;
import webtool.path.AuxScript;
import webtool.path.BrowserItem;
import webtool.path.ContextLoader;
import webtool.path.FormResult;
import webtool.path.PathItem;
import webtool.path.PathUtil;
import webtool.path.TerminatePathException;
import webtool.path.WriteAction;
import webtool.scripting.MethodTool;
import webtool.site.AuxData;
import webtool.site.AuxDataVector;
import webtool.site.CookieJar;
import webtool.site.DynamicItem;
import webtool.site.HttpCache;
import webtool.site.NamedReference;
import webtool.site.PasswordProviderUtil;
import webtool.site.PostData;
import webtool.site.RealmPassword;
import webtool.site.ScriptItem;
import webtool.site.SiteUtil;
import webtool.site.StaticItem;
import webtool.site.WebItem;
import webtool.site.WebItemReference;
import webtool.site.WebOther;
import webtool.site.WebSite;
import webtool.tool.CommandLineWebtool;
import webtool.util.WebtoolCommonUtil;

/**
 * Acts as the script interpreter's DOM content provider, a BasicSession for the manager, and an
 * error-output manager whose output comes from the manager and cannot be replaced.
 */
public abstract class MonkeySession extends ContextLoader implements
		DOMContent, BasicSession, ErrorOutputManager {
	/**
	 * Message logged when a fixed path's form test can no longer find its form among the open
	 * windows' choice lists; createBrowserItemChoice appends the collector's detail after a colon.
	 */
	private final static String STR_FIXED_PATH_NO = WebtoolConstants
			.get("fixed.path.no.longer");

	private final static String NL_CLEARING_DATA = "Clearing stored data";
	private final static String NL_UNEXPECTED = "Unexpected ";
	private final static String NL_NULL_FRAME = "null frame";
	private final static String NL_LOAD_TIME = ": loadTime=";
	private final static String NL_NYI = "NYI";
	private final static String NL_SCRIPTED_EVENT_HAS = "Scripted event has no context: ";
	private final static String NL_SCRIPTED_EVENT_HAS2 = "Scripted event has no context or tag: ";
	private final static String NL_HREF = "a:href";
	private final static String NL_JAVA_SCRIPT = "JavaScript";
	private final static String NL_MAILTO = "mailto";
	private final static String NL_JAVASCRIPT_LOAD_FAILED = "Javascript load failed due to processLink: ";
	private final static String NL_DOH_1 = "Doh-1!";
	private final static String NL_UNEXPECTED_PAGE_IN = "Unexpected page in accept: ";
	private final static String NL_UNABLE_SNATCH_BATCH = "Unable to snatch batch for ";
	private final static String NL_FRAMESET = "<frameset";
	private final static String NL_NAME = "name";
	private final static String NL_UNEXPECTED_ITEM = "Unexpected item: ";
	private final static String NL_NULL = "null";
	private final static String NL_NON_SCRIPTED_BROWSER = "Non scripted browser cannot use scripted BrowserItem";
	private final static String NL_PATH_ITEM_WITH = "Path item with no corresponding static item: ";
	/**
	 * Tool name stamped on every error sent through the static logError, so load-test errors are
	 * grouped apart from link errors.
	 */
	public static final String NL_LOADTEST_ERROR = "Load Testing Errors";

	/**
	 * monkey and finder are set only for the duration of doClick and are cleared in its finally
	 * block, so requestStop and getStatus see a null monkey between clicks.
	 */
	Monkey monkey = null;
	MonkeyLinkFinder finder = null;

	protected MonkeyManager manager;
	/**
	 * Set to assignment time plus getDelay(); doClick sleeps until this moment, and finish sets it
	 * to -1.
	 */
	protected long requestStartTime; // when will this VU start its request
	/**
	 * Used to measure actualDelay, the time from choosing the next click to actually making it;
	 * finish sets it to -1, so the next doClick reports -1.
	 */
	private long assignmentTime; // updated after each request return
	/**
	 * Written by logFailure; _load and __loadSideEffect reset it to 0 before loading and treat a
	 * value of 400 or more as a missing page.
	 */
	int badCode; // bad response code from the last doClick...only meaningful
	// immediately after doClick returns
	int profileID; // profile I'm assigned to..id

	protected MonkeyProfile profile;

	ECMAInterpreter interpreter;

	MonkeyItem currentScanItem = null;

	/**
	 * Holds the Choice plus the source item and window it came from; getNextChoice resolves that
	 * window into currentWindow.
	 */
	Choice nextChoice = null; // what I plan to do after I return from doClick

	/**
	 * Incremented by assignNextChoice even when no further choice is found.
	 */
	int depth = 0; // click count ...how many doClicks we've done so far

	WebLocale locale; // VU's locale

	boolean verbose = false; // dump each load to System.out

	MonkeyReport report; // where our logging output goes...from the manager

	/**
	 * 1 while doClick is loading a choice, 0 otherwise; it is the fourth field of getStatus.
	 */
	int status = 0;

	int vuID; // received from the manager...used in building
	// report graphs

	protected long startTime;
	/**
	 * Metrics of the single load in progress: scan fills responseCode, responseTime and
	 * networkTime, and accept fills loadingTime, bytesRead and processTime. Every nested load
	 * saves and restores them, so after a sub-load they again describe the main page.
	 */
	protected int responseCode;
	protected long networkTime;
	protected long responseTime;
	protected long loadingTime;
	protected long bytesRead;
	protected long processTime;

	/**
	 * Aggregates for the clicked page plus all its dependents and side effects; doClick zeroes
	 * them before each click, and each sub-load adds its own figures.
	 */
	protected long bytesReadAll;
	protected long loadingTimeAll;
	protected long responseTimeAll;

	/**
	 * Holds the first side-effect load of a form or scripted choice until doClick reports it with
	 * the click's final totals.
	 */
	private SideEffectData delayedReport;

	/**
	 * URLs already fetched through the script engine's reader during this click; isCached uses it
	 * so the same URL is not fetched a second time as a sub-item.
	 */
	List<String> ecmaitems = null; // cached info from last load

	/**
	 * Filled by useLink and useEmptyLink during a scan. Each consumer swaps in a fresh list before
	 * processing, so loads it triggers collect their own dependents separately.
	 */
	List<SubItem> subitems = new Vector<SubItem>(); // accumulates objects and
	// other goodies on a
	// page...link/subitems

	int totalCt = 0; // total number of hits this VU has made

	/**
	 * Set true by accept once a body has been read and processed. Link and side-effect loads use
	 * it to tell whether accept ran, and _loadSideEffect saves and clears it around each nested
	 * load.
	 */
	boolean after;

	/**
	 * The choice being loaded right now; accept, acceptRedirect, processJavaScriptWrite and
	 * getStatus all read it, and load and the frame and redirect branches clear it in finally
	 * blocks.
	 */
	MonkeyChoice currentChoice = null;

	/**
	 * Form and scripted choices set this false so their first side-effect load goes to
	 * delayedReport; load's finally and updateReport set it back to true.
	 */
	boolean sideEffectsAreSubItems = true;

	/**
	 * Created lazily by addPassword; removePasswords drops the whole list.
	 */
	private Vector<RealmPassword> passwords; // vu-specific passwords

	/**
	 * Builds a session with no cookie jar and leaves manager, profile, report and interpreter
	 * unset.
	 */
	protected MonkeySession() {
		super(WebtoolApp.getWebtoolApp().getProject(), (CookieJar) null);
	}

	/**
	 * Wires the session to its manager and profile and takes a fresh user id for report graphs. It
	 * schedules the first request, creates the browser context, and builds a script interpreter
	 * only when the scanning preferences ask for JavaScript. Finally it picks a locale and caches
	 * data rows for the profile's position.
	 */
	public MonkeySession(MonkeyManager mm, MonkeyProfile profile, int id)
			throws DataSourceException {
		super(WebtoolApp.getWebtoolApp().getProject(),
				new MonkeyCookieJar(WebtoolApp.getWebtoolApp().getProject()));
		manager = mm;
		report = manager.getMonkeyReport();
		this.profile = profile;
		profileID = id;
		vuID = manager.getNewUserID();

		assignmentTime = System.currentTimeMillis();
		// The first request is jittered like every later one, so virtual users created together do
		// not all fire at once.
		requestStartTime = assignmentTime + getDelay();

		context = createBrowserContext();
		if (AppPreferenceProvider.getScanningPreferenceProvider()
				.getLoadJavaScript()) {
			context.setMaxWindows(-1);

			try {
				// Both interpreter variants route script-initiated fetches through getReader, so
				// script loads are timed, cached and reported like sub-items; the reporting
				// variant also uses a script logger.
				if (PathUtil.showJavaScriptErrors) {
					final ECMAScriptLogger logger = ECMAScriptLogger.get();

					interpreter = new ReportingECMAInterpreter(this, this,
							project, logger, true) {
						public WebItemReference getCurrentItem() {
							return getReference();
						}

						@Override
						public Reader _getReader(URL url, Hashtable props)
								throws IOException, InterruptedException {
							return MonkeySession.this.getReader(url, props, loader, cache);
						}
					};
				} else {
					interpreter = new ECMAInterpreter(this, this) {
						public Reader _getReader(URL url, Hashtable props)
								throws IOException, InterruptedException {
							return MonkeySession.this.getReader(url, props, loader, cache);
						}

						@Override
						public void report(String msg) {
							// In the plain interpreter, script messages become MiscErrors logged
							// with no URL and profile id -1.
							logError(MiscError.create(getReference(), 0, msg,
									null, null), null, -1);
						}
					};
				}
				interpreter.setup(context);
			} catch (EcmaScriptException e) {
				AppLogger.logException(e);
				interpreter = null;
			}
		} else {
			interpreter = null;
		}

		// A null locale name in the profile means the locale manager's default locale.
		String name = profile.getLocale();
		if (name == null) {
			locale = AppWebLocaleManagerProvider.getLocaleManager()
					.getDefaultLocaleInstance();
		} else {
			locale = AppWebLocaleManagerProvider.getLocaleManager().lookup(name,
					true);
		}

		// Data rows are cached for this profile's position as reported by the manager before any
		// click runs.
		cacheDataRows(manager.getPosition(profile));
	}

	public WebItem getCurrentItem() {
		return currentScanItem;
	}

	/**
	 * Fetches a URL for the script engine. It follows redirects, times the response net of the
	 * manager's network time, and buffers the whole body in 1024-byte chunks. It stores the bytes
	 * in the given cache when there is one and reports the fetch through subURL. Example: request
	 * at 1000 ms, headers at 1250 ms, network time 100 gives responseTime 150; with network time
	 * 300 it becomes max(0, -50) = 0.
	 */
	private Reader getReader(URL url, Hashtable props, URLOpener loader,
			HttpCache cache) throws IOException, InterruptedException {
		final long startTime = System.currentTimeMillis();
		URLConnectionHandle handle = SiteUtil.openConnectionThroughRedirect(
				loader, url, props);
		int respCode = handle.getResponseCode();

		long beforeLoading = System.currentTimeMillis();
		long responseTime = beforeLoading - startTime;
		long networkTime = manager.getNetworkTime(url);

		responseTime = Math.max(0, responseTime - networkTime);

		String encoding = WebtoolCommonUtil
				.getEncodingFromConnectionHandle(handle);

		InputStream in = handle.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] data = new byte[1024];
		long sz = 0;
		int len;

		try {
			do {
				// End of stream is the only exit that returns a reader; the reader is built over
				// the buffered bytes, so the connection can be closed in the finally block.
				if ((len = in.read(data)) == -1) {
					long loadTime = System.currentTimeMillis() - beforeLoading;
					byte[] result = out.toByteArray();

					if (cache != null) {
						cache
								.store(url, result, encoding, handle
										.getContentType());
					}

					Reader reader = FileUtil.createReader(
							new ByteArrayInputStream(result), encoding);
					// subURL adds this fetch to the click totals and records the URL in ecmaitems
					// before the reader is handed back.
					subURL(url, startTime, respCode, networkTime, responseTime,
							loadTime, sz);
					return reader;
				}
				sz += len;
				out.write(data, 0, len);
			} while (!Thread.currentThread().isInterrupted() && manager.running);
		} finally {
			in.close();
		}

		// Reached only when the loop ended for a stop request before end of stream.
		throw new InterruptedException();
	}

	// does this choice go to a "stop page" on this profile?

	public boolean isStopPage(MonkeyChoice aChoice) {
		if (!(aChoice instanceof MonkeyLinkChoice)) {
			return false;
		}
		MonkeyLinkChoice choice = (MonkeyLinkChoice) aChoice;
		WebItem item = choice.getClosestItem();
		MonkeyProfileOptions options = profile.getOptions(item, false);

		if (options != null) {
			return options.isStop();
		}
		return false;
	}

	public String getAgentName() {
		return profile.getAgentName();
	}

	public ECMAConfiguration getConfiguration() {
		return profile.getConfiguration();
	}

	public MonkeyForm getMonkeyForm(Form form, StaticItem origin,
			boolean create) {
		return profile.getMonkeyForm(form, origin, create);
	}

	/**
	 * Returns the planned choice and, as a side effect, sets currentWindow. The window is the
	 * choice's own window or the top one, resolved through the link target for link choices.
	 * Returns null without touching currentWindow when nothing is planned.
	 */
	public Choice getNextChoice() {
		if (nextChoice == null) {
			return null;
		}
		BrowserContainer from = nextChoice.window;
		if (from == null) {
			from = context.getTop();
		}
		if (nextChoice.choice instanceof MonkeyLinkChoice) {
			currentWindow = from.useTarget(((MonkeyLinkChoice) nextChoice.choice)
					.getTarget());
		} else {
			currentWindow = from;
		}
		return nextChoice;
	}

	public void setNextChoice(Choice choice) {
		this.nextChoice = choice;
	}

	/**
	 * Picks the next choice and schedules it after a fresh random delay; when the subclass returns
	 * null, the user is finished instead.
	 */
	public void assignNextChoice(Monkey monkey) throws InterruptedException {
		// set our next choice and compute the time we are allowed to make that
		// request
		depth++;
		nextChoice = pickNextChoice(monkey);
		if (nextChoice == null) {
			finish();
		} else {
			assignmentTime = System.currentTimeMillis();
			requestStartTime = assignmentTime + getDelay();
		}
	}

	// current delay is uniformly distributed from (0-2*delay)

	public int getDelay() {
		return (int) (2 * Math.random() * profile.delay);
	}

	// abstract method to get our nextChoice

	public abstract Choice pickNextChoice(Monkey monkey)
			throws InterruptedException;

	public CookieJar getCookieJar() {
		return jar;
	}

	public MonkeyProfile getProfile() {
		return profile;
	}

	// during a "doClick" call, this method is called with each item
	// we think we can choose to visit next
	// so we can at a later point (in pickNextChoice()) decide what
	// we want to do

	public void addChoice(MonkeyChoice c) {
		if (currentWindow != null) {
			MonkeyLinks links = (MonkeyLinks) currentWindow
					.getData("monkeychoices");

			if (links == null) {
				AppLogger.firewall("");
				links = new MonkeyLinks(currentScanItem);
				putCurrentWindowData("monkeychoices", links);
			}
			links.add(c);
		}
	}

	// does this choice go past a "restricted page" on this profile?

	public boolean isRestrictedPage(MonkeyChoice aChoice) {
		if (!(aChoice instanceof MonkeyLinkChoice)) {
			return false;
		}
		MonkeyLinkChoice choice = (MonkeyLinkChoice) aChoice;
		WebItem item = choice.getClosestItem();
		MonkeyProfileOptions options = profile.getOptions(item, false);
		if (options != null) {
			return options.isRestricted();
		}
		return false;
	}

	/**
	 * Records a failing response code for the _load and __loadSideEffect checks that run right
	 * after the request.
	 */
	protected void logFailure(int code) {
		badCode = code;
	}

	/**
	 * Performs one click. It sleeps until the scheduled start, loads the planned choice, then its
	 * sub-items and pending script work, and reports the click. It then either schedules the next
	 * click or finishes the user on failure. InterruptedException propagates when the thread is
	 * interrupted or the manager stops.
	 */
	public void doClick(Monkey monkey) throws InterruptedException {
		this.monkey = monkey;
		finder = monkey.finder;
		try {
			finder.reset(this);
			after = false;
			// Negative when the scheduled time has already passed, in which case there is no
			// sleep.
			long delay = requestStartTime - System.currentTimeMillis();
			if (delay > 0) {
				Thread.sleep(delay);
			}
			long actualDelay = -1;
			// assignmentTime is -1 after finish(), so actualDelay stays -1 for a user restarted
			// after finishing.
			if (assignmentTime > 0) {
				actualDelay = System.currentTimeMillis() - assignmentTime;
			}
			if (Thread.currentThread().isInterrupted() || !manager.running) {
				throw new InterruptedException();
			}

			status = 1;
			Choice theChoice = getNextChoice();
			// With no planned choice the click returns without finishing or rescheduling; the
			// finally block still resets per-click state.
			if (theChoice == null) {
				AppLogger.firewall("");
				return;
			}
			if (Thread.currentThread().isInterrupted() || !manager.running) {
				throw new InterruptedException();
			}
			MonkeyChoice currChoice = theChoice.choice;
			bytesRead = 0;
			bytesReadAll = 0;
			loadingTime = 0;
			loadingTimeAll = 0;

			networkTime = 0; // time spent in network for the start URL
			responseTime = 0;
			responseTimeAll = 0; // total network time (both response and
			// streaming) for the start URL
			// and all dependents
			processTime = 0;
			ecmaitems = null; // named items cached by the ecma engine for this
			// page

			startTime = System.currentTimeMillis();
			boolean success = false;

			try {
				success = load(theChoice);
				// Snapshot of the main page's metrics, taken before sub-item loads add to the
				// aggregate totals; these values go into the final report row.
				long theLoadingTime = loadingTime;
				long theNetworkTime = networkTime;
				long theResponseTime = responseTime;
				int theResponseCode = responseCode;
				bytesReadAll += bytesRead;
				// Example: loadingTime 120, responseTime 80, networkTime 50 adds 250 ms to
				// loadingTimeAll and 80 to responseTimeAll.
				loadingTimeAll += theLoadingTime + theResponseTime
						+ theNetworkTime;
				responseTimeAll += theResponseTime;
				int subSize = subitems.size();
				// The pending list is swapped out so loads it triggers fill a new one, and the
				// history stack is seeded with the clicked choice so loadSubItems can skip frames
				// that would reload an ancestor.
				if (subSize > 0) {
					List<SubItem> pending = subitems;
					subitems = new Vector<SubItem>();
					Stack<MonkeyChoice> history = new Stack<MonkeyChoice>();
					history.push(currChoice);
					loadSubItems(pending, history);
				}
				if (interpreter != null) {
					try {
						// Lets the interpreter finish the windows reloaded during this click
						// before queued script work runs; script errors are reported unless the
						// interpreter expects them.
						interpreter.finishLoadingAll(reloadedWindows);
						processJavaScriptTodos(interpreter, finder);
					} catch (EcmaScriptException e) {
						if (!interpreter.isExpectingErrors()) {
							interpreter.report(e);
						}
					}
				}
				if (currChoice instanceof MonkeyLinkChoice) {
					MonkeyLinkChoice choice = (MonkeyLinkChoice) currChoice;
					// A link click is reported only when it did not fail, its item is not marked
					// monkeybug, and load succeeded.
					if (!choice.failed
							&& choice.getItem().getData("monkeybug") == null) {
						String url = choice.getURL();
						if (success && report != null) {
							report.updateReport(this, url, startTime,
									theResponseCode, theNetworkTime,
									theResponseTime, processTime,
									theLoadingTime, loadingTimeAll, bytesRead,
									bytesReadAll, responseTimeAll, subSize,
									choice.isDynamic(), true, vuID,
									monkey == null ? -1 : monkey.getId(),
									actualDelay);
						}
					}
					// Cleared after the first attempt, so resolveType runs for a link choice only
					// once.
					choice.unvisited = false;
				} else {
					// not a link choice -- should be report clicking a form
					// or other choice that generates visitable items
					// these other items do report their time here
					reportDelayedInfo(actualDelay);
				}
				subitems.clear();
				totalCt++; // bump the number of totalHits
				// The graph gets the running hit count and the main page's loading time, truncated
				// to int.
				manager.updateGraph(this, totalCt, (int) loadingTime);
			} catch (NullPointerException e) {
				AppLogger.logException(e);
				success = false;
			} catch (ClassCastException e) {
				AppLogger.logException(e);
				success = false;
			}
			if (!success) {
				finish();
			} else {
				assignNextChoice(monkey);
			}
		} finally {
			ecmaitems = null;
			this.monkey = null;
			finder.clear();
			finder = null;
			currentWindow = null;
			status = 0;
			reloadedWindows.clear();
		}
	}

	/**
	 * Fetches a page's dependents in order. Frames and redirects are fully scanned into a window
	 * through _load; other links are fetched raw, their bytes counted and thrown away. Each
	 * success is reported as a non-top row, codes of 400 and above are logged as missing pages,
	 * and newly found dependents are loaded recursively with the history stack.
	 */
	void loadSubItems(List<SubItem> items, java.util.Stack<MonkeyChoice> history)
			throws InterruptedException {
		// Tracks which frame slot of a frameset comes next; the index restarts at 0 whenever the
		// parent window changes. Example: an empty frame then frame B in window W leave B at slot
		// 1, since empty frames also advance the index.
		BrowserContainer frameWindow = null;
		int frameIndex = 0;

		for (Iterator<SubItem> it = items.iterator(); it.hasNext();) {
			if (Thread.currentThread().isInterrupted() || !manager.running) {
				throw new InterruptedException();
			}

			MonkeyLinkChoice subChoice = null;

			SubItem subItem = it.next();
			MonkeyChoice choice = subItem.getChoice();
			if (choice instanceof MonkeyLinkChoice) {
				subChoice = (MonkeyLinkChoice) choice;

				BrowserContainer window = subItem.getWindow();
				boolean success = false;

				int respCode = -1;
				long beforeLoading = 0;
				long netTime = 0;
				long respTime = 0;
				long loadTime = 0;
				long procTime = 0;

				try {
					BrowserContainer subWindow = null;
					// Cleared so the list holds only what this sub-item's own load finds.
					subitems.clear();
					long sz = 0;
					long start = System.currentTimeMillis();

					LinkType linkType = subChoice.getLinkType();

					if (linkType instanceof FrameLink) {
						if (frameWindow != subItem.getWindow()) {
							frameIndex = 0;
						}
						if (frameIndex == 0) {
							frameWindow = subItem.getWindow();
						}

						// a frame already being loaded further up the chain
						// would recurse forever -- skip it
						boolean inHistory = false;
						for (Iterator<MonkeyChoice> it2 = history.iterator(); it2
								.hasNext();) {
							MonkeyChoice mChoice = it2.next();
							if (mChoice.matches(subChoice)) {
								inHistory = true;
								break;
							}
						}
						// A frame whose choice matches one already on the history stack would
						// reload an ancestor forever, so it is skipped.
						if (inHistory) {
							continue;
						}

						subWindow = window.elementAt(frameIndex);
						// A frameset with fewer frames than frame links yields null here; the
						// sub-item is logged and skipped.
						if (subWindow == null) {
							AppLogger.firewall(NL_NULL_FRAME);
							currentChoice = null;
							continue;
						}

						{
							// The per-load fields are saved, the frame is loaded into its slot,
							// its figures are copied into locals, and the originals are restored
							// in finally, so the caller's main-page figures stay intact.
							long br = bytesRead;
							bytesRead = 0;

							long origStartTime = startTime;
							int origResponseCode = responseCode;
							long origNetworkTime = networkTime;
							long origResponseTime = responseTime;
							long origLoadingTime = loadingTime;
							long origProcessTime = processTime;

							startTime = start;

							BrowserContainer oldTarget = currentWindow;
							currentWindow = subWindow;
							frameIndex++;
							try {
								currentChoice = subChoice;
								// currentChoice points at the frame choice during the load so
								// accept and acceptRedirect act on it.
								success = _load(subItem.getParent(), subChoice);
								respCode = responseCode;
								netTime = networkTime;
								respTime = responseTime;
								loadTime = loadingTime;
								procTime = processTime;
								sz = bytesRead;
							} finally {
								currentChoice = null;
								currentWindow = oldTarget;

								bytesRead = br;

								startTime = origStartTime;
								responseCode = origResponseCode;
								networkTime = origNetworkTime;
								responseTime = origResponseTime;
								loadingTime = origLoadingTime;
								processTime = origProcessTime;
							}
						}

					} else if (linkType instanceof RedirectLink) {
						{
							long br = bytesRead;
							bytesRead = 0;

							long origStartTime = startTime;
							int origResponseCode = responseCode;
							long origNetworkTime = networkTime;
							long origResponseTime = responseTime;
							long origLoadingTime = loadingTime;
							long origProcessTime = processTime;

							startTime = start;

							BrowserContainer oldTarget = currentWindow;
							// Unlike frames, a redirect goes to the window named by its link
							// target, resolved from the sub-item's window.
							subWindow = window.useTarget(subChoice.getTarget());
							currentWindow = subWindow;
							try {
								currentChoice = subChoice;
								success = _load(subItem.getParent(), subChoice);
								respCode = responseCode;
								netTime = networkTime;
								respTime = responseTime;
								loadTime = loadingTime;
								procTime = processTime;
								sz = bytesRead;
							} finally {
								currentChoice = null;
								currentWindow = oldTarget;

								bytesRead = br;

								startTime = origStartTime;
								responseCode = origResponseCode;
								networkTime = origNetworkTime;
								responseTime = origResponseTime;
								loadingTime = origLoadingTime;
								processTime = origProcessTime;
							}
						}

					} else {
						// URLs already fetched by the script engine during this click were already
						// reported by subURL.
						if (isCached(subChoice)) {
							continue;
						}
						// Images, code, sounds, styles and scripts are fetched once per parent
						// page, tracked on the parent MonkeyItem, however many times they are
						// referenced.
						if (loadOncePerPage(linkType)) {
							MonkeyItem parent = subItem.getParent();
							if (parent.isLoadedSubItem(subChoice)) {
								continue;
							}
							parent.addLoadedSubItem(subChoice);
						}

						URLConnectionHandle handle = subChoice
								.openConnection(this);

						respCode = handle.getResponseCode();
						beforeLoading = System.currentTimeMillis();

						// Same net response-time rule as getReader, but the network time comes
						// from the parent item.
						respTime = beforeLoading - start;
						netTime = manager.getNetworkTime(subItem.getParent());

						respTime = Math.max(0, respTime - netTime);

						// Raw fetches never learn a type, so resolveType can only mark the item as
						// unknown.
						MIMEType type = MIMEType.CONTENT_UNKNOWN;

						InputStream in = new BufferedInputStream(handle
								.getInputStream());
						try {
							byte[] data = new byte[1024];
							int len = 0;

							// The body is drained only to count bytes and measure transfer time;
							// the stop condition is checked per chunk.
							while ((len = in.read(data)) != -1) {
								sz += len;
								if (Thread.currentThread().isInterrupted()
										|| !manager.running) {
									throw new InterruptedException();
								}
							}
						} finally {
							in.close();
						}
						loadTime = System.currentTimeMillis() - beforeLoading;

						if (subChoice.unvisited) {
							resolveType(subChoice, type);
						}

						// For raw fetches success means a status below 400; frames and redirects
						// use _load's result.
						success = respCode < 400;
					}
					String url = subChoice.getURL();

					// A negative load time is logged and clamped to 0 before it is added to the
					// totals.
					if (loadTime < 0) {
						AppLogger.firewall(url + NL_LOAD_TIME + loadTime);
						loadTime = 0;
					}

					loadingTimeAll += loadTime + respTime + netTime;
					responseTimeAll += respTime;
					bytesReadAll += sz;

					if (success && report != null) {
						// A sub-item row carries its own figures as both single and aggregate
						// values, zero sub-items, a false top flag and actualDelay -1.
						report.updateReport(this, url, start, respCode,
								netTime, respTime, procTime, loadTime,
								loadTime + respTime + netTime, sz, sz,
								respTime, 0, subChoice.isDynamic(), false,
								vuID, monkey == null ? -1 : monkey.getId(), -1);
					}
					// Logged whatever success was, so a failing frame or redirect status also
					// surfaces as a missing page.
					if (respCode >= 400) {
						logLinkError(new MissingPage(subItem.getParent(),
								createSourceRange(subChoice), 0, subChoice
										.getURL(), respCode), subChoice.getURL(),
								profileID);
					}
					if (subitems.size() > 0) {
						List<SubItem> nested = subitems;
						subitems = new Vector<SubItem>();
						// The sub-choice stays on the history stack only while its own dependents
						// load, so sibling frames can still load the same URL.
						history.push(subChoice);
						try {
							loadSubItems(nested, history);
						} finally {
							history.pop();
						}
					}
				} catch (FileNotFoundException e) {
					logLinkError(new MissingPage(subItem.getParent(),
							createSourceRange(subChoice), 0, subChoice
									.getURL()), subChoice.getURL(), profileID);
				} catch (ConnectException e) {
					logError(new ServerConnectError(subItem.getParent(),
							createSourceRange(subChoice), 0, subChoice.getURL()),
							subChoice.getURL(), profileID);
				} catch (IOException e) { // really bad, record as missing page
					logLinkError(new MissingPage(subItem.getParent(),
							createSourceRange(subChoice), 0, subChoice.getURL()),
							subChoice.getURL(), profileID);
				}
			} else {
				// Empty frames load nothing but still take a slot, keeping later frames aligned
				// with their windows; any other non-link choice is logged as unexpected.
				if (choice instanceof MonkeyEmptyFrameChoice) {
					if (frameWindow != subItem.getWindow()) {
						frameIndex = 0;
					}
					if (frameIndex == 0) {
						frameWindow = subItem.getWindow();
					}
					frameIndex++;
				} else {
					AppLogger.firewall(NL_UNEXPECTED
							+ choice.getClass().getName());
				}
			}
		}
	}

	public RealmPassword getPassword(String realm, URL url, boolean create,
			boolean ntlm) {
		WebSite site = project.lookup(url);
		if (site != null) {
			RealmPassword p = PasswordProviderUtil.getMatchingPassword(realm,
					url, null, null, ntlm, site.isCaseSensitive(), passwords,
					false);
			if (p != null) {
				return p;
			}
		}
		return super.getPassword(realm, url, create, ntlm);
	}

	// get all passwords we're aware of

	@SuppressWarnings("unchecked")
	public Vector<RealmPassword> getPasswords() {
		Vector<RealmPassword> ret = super.getPasswords();

		if (passwords != null) {
			if (ret != null) {
				ret.addAll(passwords);
			} else {
				ret = passwords;
			}
		}
		return ret;
	}

	// add a password to my vu (only valid until this vu stops)

	public void addPassword(String realm, String username, String password,
			String url, boolean ntlm) throws MalformedURLException {
		if (passwords == null) {
			passwords = new Vector<RealmPassword>();
		}
		RealmPassword p = new RealmPassword(realm, username, password,
				new URL(url), ntlm);
		passwords.add(p);
	}

	public void removePasswords() {
		passwords = null;
	}

	// okay...we're ready to load something

	boolean load(Choice choice) throws InterruptedException {
		if (verbose) {
			System.out.println(depth + ". " + choice.choice);
		}

		if (Thread.currentThread().isInterrupted() || !manager.running) {
			throw new InterruptedException();
		}

		boolean success = false;
		try {
			currentChoice = choice.choice;

			BrowserItem bi = currentChoice.getBrowserItem();

			// When a browser item asks for it, each site on its path loses all cookies before
			// loading, so the step starts as a new visitor.
			if (bi != null && bi.shouldClearCookies()) {
				CookieJar jar = getCookieJar();
				if (jar != null) {
					PathItem[] pathItems = bi.getPathItems();
					if (pathItems != null) {
						for (int i = 0; i < pathItems.length; i++) {
							CookieJar siteJar = jar.getCookieJar(pathItems[i]
									.getSite());
							if (siteJar != null) {
								siteJar.clearAllCookies();
							}
						}
					}
				}
			}

			if (bi != null && bi.getRunBeforeMethod() != null) {
				// Before and after tools run while holding the manager's monitor, serialized with
				// every other block synchronized on the same manager.
				synchronized (manager) {
					runTool(bi.getRunBeforeMethod(), bi, manager
							.getTopBatchContext());
				}
			}

			if (currentChoice instanceof MonkeyLinkChoice) {
				success = _load(choice.source, (MonkeyLinkChoice) currentChoice);
			} else if (currentChoice instanceof MonkeyFormChoice) {
				// From here until load's finally, the first side-effect load of the form or
				// scripted choice is held in delayedReport instead of being reported at once.
				sideEffectsAreSubItems = false;
				success = _load(choice.source, (MonkeyFormChoice) currentChoice);
			} else if (currentChoice instanceof MonkeyScriptChoice) {
				success = _load(choice.window, (MonkeyScriptChoice)currentChoice);
			} else if (currentChoice instanceof MonkeyScriptedChoice) {
				sideEffectsAreSubItems = false;
				success = _load(((MonkeyScriptedChoice) currentChoice).scripts);
			} else if (currentChoice instanceof MonkeyBrowserChoice) {
				AppLogger.firewall(NL_NYI);
			} else {
				AppLogger.firewall(NL_NYI);
			}

			if (interpreter != null) {
				try {
					processJavaScriptTodos(interpreter, finder);
				} catch (EcmaScriptException e) {
					interpreter.report(e);
				}
			}

			if (bi != null && bi.getRunAfterMethod() != null) {
				synchronized (manager) {
					runTool(bi.getRunAfterMethod(), bi, manager
							.getTopBatchContext());
				}
			}
		} catch (TerminatePathException e) {
			AppLogger.showMessage(e.getMessage());
			return success;
		} finally {
			currentChoice = null;
			sideEffectsAreSubItems = true;
		}
		return success;
	}

	boolean _load(BrowserContainer window, MonkeyScriptChoice choice)
			throws InterruptedException {
		return doScript(window, choice.script);
	}

	/**
	 * Runs each scripted step in its window and stops at the first script that fails; every
	 * element must be an AuxScript.
	 */
	boolean _load(AuxDataVector scripts) throws InterruptedException {
		for (Iterator<AuxData> it = scripts.iterator(); it.hasNext();) {
			AuxScript script = (AuxScript) it.next();
			if (!doScript(script.getWindow(context, true), script))
				return false;
		}
		return true;
	}

	/**
	 * Runs one script in a window's script context. Event scripts are bracketed by setupEvent and
	 * clearEvent; aux scripts of type 0 are evaluated plainly, type 1 as event handlers, and type
	 * 2 fire an event on a tag. A string result of a script caused by "a:href" is added as a
	 * WriteAction on the window. Returns false only when window lookup or evaluation throws a
	 * script exception.
	 */
	private boolean doScript(BrowserContainer window, Object aScript)
			throws InterruptedException {
		ECMAWindow eWin;
		ECMADocument eDoc;
		boolean useRetValue = false;

		try {
			eWin = (ECMAWindow) interpreter.lookup(window);
			eDoc = eWin.getDocument();
		} catch (EcmaScriptException e) {
			ECMAUtil.logException(e);
			return false;
		}

		try {
			ESValue value = null;

			if (aScript instanceof Script) {

				Script script = (Script) aScript;
				if (script instanceof EventScript) {
					EventScript event = (EventScript) script;

					// A missing event context is only logged; evaluation still runs with the null
					// context.
					if (event.getContext() == null) {
						if (event.getTag() != null) {
							AppLogger.firewall(NL_SCRIPTED_EVENT_HAS
									+ event.getTag());
						} else {
							AppLogger.firewall(NL_SCRIPTED_EVENT_HAS2
									+ event.getCause());
						}
					}

					interpreter.setupEvent(eWin, event.getCause(),
							event.getContext());
					// The finally block clears the event even when evaluation throws or a stop
					// request interrupts it.
					try {
						if (Thread.currentThread().isInterrupted()
								|| !manager.running) {
							throw new InterruptedException();
						}
						value = interpreter.evaluate(window, null, event
								.getContext(), event.getScript(),
								event.getSource());
					} finally {
						interpreter.clearEvent(eWin);
					}
				} else {
					if (StringUtil.equals(script.getCause(), NL_HREF)) {
						useRetValue = true;
					}
					value = interpreter.evaluate(window, script.getScript(),
							script.getSource());
				}
			} else {
				final AuxScript script = (AuxScript) aScript;
				switch (script.getType()) {
				case 0: // plain script
					if (StringUtil.equals(script.getCause(), NL_HREF)) {
						useRetValue = true;
					}
					try {
						if (Thread.currentThread().isInterrupted()
								|| !manager.running) {
							throw new InterruptedException();
						}
						value = interpreter.evaluate(window, null, null, script
								.getScript(), script.getSource(), true);
					} catch (EcmaScriptException e) {
						int line = e.getLineNumber();
						if (line < 0) {
							line = 0;
						}
						logError(new MiscError(
								null,
								line,
								WebtoolConstants.get(
										"javascript.test.failed.compound", e
												.getRawMessage()), null, null),
								null, -1);
					}
					break;
				case 1: { // event handler script
					// The context comes from the script, then is narrowed by ECMAUtil.getContext
					// for the event cause before the handler runs with it.
					ESObject context = (ESObject) script.getContext(eWin);
					context = ECMAUtil.getContext(context, script.getCause());
					interpreter.setupEvent(eWin, script.getCause(), context);
					try {
						if (Thread.currentThread().isInterrupted()
								|| !manager.running) {
							throw new InterruptedException();
						}
						value = interpreter.evaluate(window, null, context,
								script.getScript(), script.getSource());
					} finally {
						interpreter.clearEvent(eWin);
					}
					break;
				}
				case 2: // fire the event on the tag

					// Firing an event evaluates no source here, so value stays null and no write
					// action follows.
					final ECMATag tag = (ECMATag) script.getContext(eWin);
					interpreter.fireEvent(window, tag, script.getEvent());
					break;
				}
			}

			if (value instanceof ESString && useRetValue) {
				String result = ECMAInterpreter.toString(value);
				if (result != null) {
					add(new WriteAction(eWin, eDoc == null ? null : eDoc
							.getBaseString(), result));
				}
			}
			// Queued script work from this script is processed at once, before the next script of
			// a multi-script step runs.
			processJavaScriptTodos(interpreter, finder);
		} catch (EcmaScriptException e) {
			interpreter.report(e);
			return false;
		}
		return true;
	}

	/**
	 * Loads a link choice as the main page or a frame or redirect. Stop pages return false, and
	 * URLs already fetched by the script engine return true without a request. Otherwise it opens
	 * the connection, builds a MonkeyItem with the choice's args and post data, carries over the
	 * fixed path item, and scans it. Afterwards a status of 400 or more counts as failure only if
	 * accept did not run.
	 */
	boolean _load(MonkeyItem source, MonkeyLinkChoice choice)
			throws InterruptedException {
		if (isStopPage(choice)) {
			return false;
		}

		if (isCached(choice)) {
			return true;
		}

		badCode = 0;

		try {
			URLConnectionHandle handle = choice
					.openConnection(this);
			MonkeyItem mi = new MonkeyItem(choice.getItem());
			mi.setArg(choice.getArgs());

			PostData post = choice.getPostData();
			if (post != null) {
				mi.setPostData(post);
			}

			BrowserItem bi = choice.getBrowserItem();
			if (bi != null) {
				mi.setFixed(bi);
			} else if (source != null) {
				// The new item inherits the source page's fixed item. A BrowserItem is narrowed to
				// its matching PathItem through lookup; a PathItem is reused as it is.
				Object fixed = source.getFixed(); // so if they change stuff
				// later on -- everything works
				// out

				if (fixed instanceof BrowserItem) {
					PathItem pi = lookup((BrowserItem) fixed, mi);
					if (pi != null) {
						mi.setFixed(pi);
					}
				} else if (fixed instanceof PathItem) {
					mi.setFixed((PathItem) fixed);
				} else if (fixed != null) {
					AppLogger.firewall(fixed.getClass() + "!");
				}
			}
			scan(mi, handle);
		} catch (FileNotFoundException e) {
			// Marks the choice failed and, when its item is still untested, flags it monkeybug so
			// useLink stops offering links to it.
			choice.failed = true;

			logLinkError(new MissingPage(source,
					createSourceRange(choice), 0, choice.getURL()), choice
					.getURL(), profileID);
			WebItem item = choice.item; // only our edges get marked as bugs
			if (item.getData("untested") != null) {
				item.putData("monkeybug", WebItem.TRANSIENT_TRUE);
			}

		} catch (ConnectException e) {
			choice.failed = true;

			logError(new ServerConnectError(source, createSourceRange(choice),
					0, choice.getURL()), choice.getURL(), profileID);
		} catch (InterruptedIOException e) {
			choice.failed = true;
			logError(new MiscError(source, e.getMessage(), null, null), choice
					.getURL(), profileID);
			return false;
		} catch (IOException e) { // really bad, record as missing page
			choice.failed = true;

			logLinkError(new MissingPage(source, createSourceRange(choice),
					0, choice.getURL()), choice.getURL(), profileID);
			return false;
		}

		// Example: a 404 whose body accept never processed leaves after false and badCode 404, so
		// the item may be flagged and a missing page is logged with the code.
		if (!after && badCode != 0 && badCode >= 400) {
			if (choice.item.getData("untested") != null) {
				choice.item.putData("monkeybug", WebItem.TRANSIENT_TRUE);
			}
			logLinkError(new MissingPage(source, createSourceRange(choice), 0,
					choice.getURL(), badCode), choice.getURL(), profileID);
			return false;
		}
		return true;
	}

	/**
	 * Submits a form choice. A test is trained or picked, the form's window is found from its
	 * signature, and the runner fills the form from a data row. Each request the runner makes
	 * becomes a side-effect load. Data-source failures return false; I/O failures are logged as
	 * missing pages and still return true.
	 */
	boolean _load(MonkeyItem source, MonkeyFormChoice choice)
			throws InterruptedException {
		FormTester test = null;

		if (isTraining()) {
			test = choice.train(this);
		}

		if (test == null) {
			test = choice.pickTest(this);
		}
		if (test == null) {
			return false;
		}

		FormRunner runner = new FormRunner() {
			// Requests built from a form item and its args. For fixed sessions the args go through
			// updateTransientArgs with the args used so far and are recorded, along with the post
			// string. currentWindow is switched to the target window for the load and restored
			// afterwards.
			public boolean process(BrowserContainer window, String target,
					StaticItem item, String args, byte[] post)
					throws IOException, InterruptedException {
				String url;
				if (args == null) {
					url = item.getURL();
				} else {
					if (MonkeySession.this instanceof FixedMonkeySession) {
						FixedMonkeySession fixedMonkey = (FixedMonkeySession) MonkeySession.this;
						args = updateTransientArgs(item, args, fixedMonkey
								.getArgsUsed());
						fixedMonkey.addArgsUsed(item, args);
					}
					url = item.getURL() + args;
				}

				BrowserContainer old = currentWindow;
				try {
					if (window != null) {
						window = window.useTarget(target);
					}
					currentWindow = window;
					if (MonkeySession.this instanceof FixedMonkeySession) {
						String postString = SiteUtil.getPostString(post);
						((FixedMonkeySession) MonkeySession.this).addArgsUsed(
								item, postString);
					}
					_loadSideEffect(source, new URL(url), post);
				} finally {
					currentWindow = old;
				}
				// Always returns false after the side-effect load.
				return false;
			}

			public void process(BrowserContainer window, String target,
					URL url, byte[] post) throws IOException,
					InterruptedException {
				// A target is applied only when there is a window, a target and a visible URL;
				// otherwise the given window is used as it is.
				if (window != null && target != null && isVisible(url)) {
					window = window.useTarget(target);
				}

				String referrer = null;
				processURL(window, url, post, referrer);
			}
		};

		BrowserContainer formWindow = context.decodeSignature(choice.form
				.getBrowserSignature(), true);
		runner.setContext(interpreter, context, formWindow);
		try {
			String originHTML = null;
			if (source != null) {
				originHTML = source.getCachedHTML(); // source item should be in
				// the cache!
			}
			// Does nothing here; subclasses can drop cached data before each submission.
			clearCache();
			// The data row is chosen by the test's data source name; the origin page's cached HTML
			// lets the test data provider read the page the form came from.
			DataRow dataRow = getDataRow(test.getDataSourceName());
			BatchContext bc = new BatchContext(false, this, null, manager
					.getTopBatchContext(), null);
			runner.submit(choice.origin, choice.form, test,
					new FormTestDataProvider(dataRow, originHTML, this, bc));
		} catch (DataSourceException e) {
			BrowserItem bi = choice.getBrowserItem();
			WebItemReference ref = null;
			if (bi != null) {
				ref = bi.createReference();
			}
			logError(new ExceptionError(ref, e), null, -1);
			return false;
		} catch (IOException e) {
			logLinkError(new MissingPage(source, new ErrorContextSourceRange(),
					0, choice.displayString()), choice.displayString(),
					profileID);
			return true;
		}
		return true;
	}

	/**
	 * Error source used when a side-effect load has no MonkeyItem, such as loads started through
	 * processURL.
	 */
	private WebItemReference createJavaScriptReference() {
		return new NamedReference(NL_JAVA_SCRIPT);

	}

	// for extra urls requested when a page is loaded

	boolean _loadSideEffect(MonkeyItem source, URL url, byte[] post)
			throws InterruptedException {
		int origResponseCode = responseCode;
		long origNetworkTime = networkTime;
		long origResponseTime = responseTime;
		long origLoadingTime = loadingTime;
		long origProcessTime = processTime;
		long origBytesRead = bytesRead;

		boolean origAfter = after;
		after = false;
		try {
			boolean b = __loadSideEffect(source, url, post);
			bytesReadAll += bytesRead;
			loadingTimeAll += loadingTime + responseTime + networkTime;
			responseTimeAll += responseTime;
			return b;
		} finally {
			responseCode = origResponseCode;
			networkTime = origNetworkTime;
			responseTime = origResponseTime;
			loadingTime = origLoadingTime;
			processTime = origProcessTime;
			bytesRead = origBytesRead;

			after = origAfter;
		}
	}

	/**
	 * Loads a URL requested as a side effect of a form or script. The URL is mapped to a known
	 * item by capturing the finder's next link callback, rebuilt with its query args, opened as
	 * GET or POST, and scanned. Results are reported immediately or held back through
	 * updateReport. mailto URLs and URLs the finder cannot map are skipped and return false.
	 */
	boolean __loadSideEffect(MonkeyItem source, URL url, byte[] post)
			throws InterruptedException {
		if (StringUtil.equalsIgnoreCase(url.getProtocol(), NL_MAILTO)) {
			return false;
		}
		try {
			// While evilHook is set, the processLink call ends in useLink2, which records the base
			// item and args instead of adding choices; the finally block lowers the hook even if
			// processLink throws.
			evilHook = true;
			evilBase = null;
			evilArgs = null;
			evilReferrer = null;
			evilHit = 0;

			finder.processLink(url.toString(), UserLink.type);
		} finally {
			evilHook = false;
		}
		if (evilHit == 0 || evilBase == null) {
			// url reported was not a real item
			AppLogger.firewall(NL_JAVASCRIPT_LOAD_FAILED + url);
			return false;
		}
		// More than one capture is logged; the last item captured is used.
		if (evilHit > 1) {
			AppLogger.firewall(NL_DOH_1);
		}
		WebItem item = evilBase;

		long start = 0;
		badCode = 0;

		try {
			StaticItem si = item.getItem();
			String url2 = url.toString();
			// When the URL has arguments, the tail from that index is used to build a script item
			// for them; if building fails, the captured item is kept.
			int idx = SiteUtil.findURLArguments(url2);
			if (idx > -1) {
				String args = url2.substring(idx);
				WebItem built = MonkeyLinkChoice.buildScriptItem(item.getItem(),
						args, this);
				if (built != null) {
					item = built;
				}

				si = item.getItem();
				if (this instanceof FixedMonkeySession) {
					((FixedMonkeySession) this).addArgsUsed(si, args);
				}
			}

			start = System.currentTimeMillis();

			// The base time is swapped so scan measures this request from its own start; it is
			// restored once the scan ends.
			long origStartTime = startTime;
			startTime = start;

			String postString = SiteUtil.getPostString(post);
			URLConnectionHandle handle;

			if (post != null) {
				if (this instanceof FixedMonkeySession) {
					((FixedMonkeySession) this).addArgsUsed(si, postString);
				}

				handle = openPostConnection(url, post);
			} else {
				handle = openConnection(url);
			}

			// A null handle skips scanning; the method still goes on to the status and report
			// checks.
			if (handle != null) {
				MonkeyItem mi = new MonkeyItem(si);
				mi.setArg(evilArgs);

				if (post != null) {
					mi.setPostData(postString);
				}

				// so if they change stuff later on -- everything works out

				if (currentChoice != null) {
					// Ties the new item to the matching path item of the current choice's browser
					// item, if any.
					setFixed(currentChoice.getBrowserItem(), mi);
				}
				try {
					scan(mi, handle);
					// The scanned item's MIME type is copied back to the shared site item.
					item.setMIMEType(mi.getMIMEType());
				} finally {
					startTime = origStartTime;
				}
			}
		} catch (FileNotFoundException e) {
			MissingPage error;

			if (source == null) {
				error = new MissingPage(createJavaScriptReference(),
						new ErrorContextSourceRange(), 0, url.toString());
			} else {
				error = new MissingPage(source, new ErrorContextSourceRange(),
						0, url.toString());
			}
			logLinkError(error, url.toString(), profileID);

			if (item.getData("untested") != null) {
				item.putData("monkeybug", WebItem.TRANSIENT_TRUE);
			}

		} catch (ConnectException e) {
			ServerConnectError error;
			if (source == null) {
				error = new ServerConnectError(createJavaScriptReference(),
						new ErrorContextSourceRange(), 0, url.toString());
			} else {
				error = new ServerConnectError(source,
						new ErrorContextSourceRange(), 0, url.toString());
			}
			logError(error, url.toString(), profileID);
		} catch (IOException e) { // really bad, record as missing page
			MissingPage error;
			if (source == null) {
				error = new MissingPage(createJavaScriptReference(),
						new ErrorContextSourceRange(), 0, url.toString());
			} else {
				error = new MissingPage(source, new ErrorContextSourceRange(),
						0, url.toString());
			}
			logLinkError(error, url.toString(), profileID);
			return false;
		}
		// When accept did not run for this load, a status of 400 or more is logged as a missing
		// page, and a 3xx response is still reported; when it did run, the load is always
		// reported.
		if (!after) {
			if (badCode != 0 && badCode >= 400) {
				if (item.getData("untested") != null) {
					item.putData("monkeybug", WebItem.TRANSIENT_TRUE);
				}
				MissingPage error;
				if (source == null) {
					error = new MissingPage(createJavaScriptReference(),
							new ErrorContextSourceRange(), 0, url.toString(),
							badCode);
				} else {
					error = new MissingPage(source,
							new ErrorContextSourceRange(), 0, url.toString(),
							badCode);
				}
				logLinkError(error, url.toString(), profileID);
			}

			if (responseCode >= 300 && responseCode < 400 && report != null) {
				updateReport(url, start, item);
			}
		} else {
			updateReport(url, start, item);

		}
		return true;
	}

	/**
	 * Only a matching PathItem is attached; with no browser item or no match, the item keeps
	 * whatever fixed value it had.
	 */
	private void setFixed(BrowserItem bi, MonkeyItem mi) {
		if (bi != null) { // test page
			PathItem pi = lookup(bi, mi);
			if (pi != null) {
				mi.setFixed(pi); // so if they change stuff later on --
				// everything works out
			}
		}
	}

	/**
	 * Acts only while the statistics item is still UNTESTED. Script and other items take the given
	 * type, since their type cannot be known before loading, and every such item loses its
	 * "untested" mark.
	 */
	void resolveType(MonkeyLinkChoice choice, MIMEType type) {
		WebItem item = choice.getStatistics();
		MIMEType otype = item.getMIMEType();

		if (WebItem.UNTESTED.equals(otype)) {
			if ((item instanceof ScriptItem) || (item instanceof WebOther)) // not
			// enough
			// to know what these are before they're loaded
			{
				item.setMIMEType(type);
			}
			item.clearData("untested");
		}
	}

	/**
	 * Hook for subclasses that need the parsed HTML of each page; nothing happens here.
	 */
	protected void acceptHTML(HTMLData data) {
	}

	// we've loaded the item document and we've parsed it

	protected void accept(WebItem page, URLConnectionHandle handle)
			throws InterruptedException, IOException {
		if (!(page instanceof MonkeyItem)) {
			AppLogger.firewall(NL_UNEXPECTED_PAGE_IN + page + " "
					+ page.getClass().getName());
			return;
		}
		applyContentType(page, handle);

		// Stored under "BWITEM" so the window records which item it currently shows.
		putCurrentWindowData("BWITEM", page);

		MonkeyLinks links = (MonkeyLinks) currentWindow
				.getData("monkeychoices");
		// Each page starts with an empty choice list, so pickNextChoice only sees links found on
		// the page now in the window.
		putCurrentWindowData("monkeychoices", new MonkeyLinks((MonkeyItem) page));

		String encoding = WebtoolCommonUtil
				.getEncodingFromConnectionHandle(handle);

		InputStream in = new BufferedInputStream(handle.getInputStream());

		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		long beforeLoading = System.currentTimeMillis();
		byte[] bytes = new byte[1024];
		int len = 0;

		try {
			do {
				if ((len = in.read(bytes)) != -1) {
					baos.write(bytes, 0, len);
				} else {
					break;
				}
			} while (!Thread.currentThread().isInterrupted() && manager.running);
		} finally {
			in.close();
		}

		// stopped before the end of the stream
		if (len != -1) {
			throw new InterruptedException();
		}

		long afterLoading = System.currentTimeMillis();
		loadingTime = afterLoading - beforeLoading;

		byte[] cache = baos.toByteArray();
		// bytesRead is the full body size; the buffered copy is reused for parsing and caching, so
		// the body is read only once.
		bytesRead = cache.length;

		in = new ByteArrayInputStream(cache);

		HTMLData data = null;
		if (page.isHTML()) {
			HTMLDataReader reader = HTMLDataReader
					.getReader(com.ellelia.app.App.getApp());
			data = reader.parse(FileUtil.createReader(in, encoding), page
					.displayString());

			if (profile.getCookiesEnabled()) {
				addMetaCookies(data, handle);
			}
			acceptHTML(data);
		}

		// processTime covers parsing and meta cookie handling, from the end of the transfer to
		// this point.
		processTime = System.currentTimeMillis() - afterLoading; // the conversion
		// stuff -- to
		// the end
		after = true;

		if (currentChoice instanceof MonkeyLinkChoice) {
			MonkeyLinkChoice choice = (MonkeyLinkChoice) currentChoice;
			if (choice.unvisited) {
				resolveType(choice, page.getMIMEType());
			}
		}

		if (data != null) {
			finder.scan(page, data);
			cacheIfNecessary(page, data, encoding);
		}

		// The browser item comes from the current choice, or else from the page's fixed item,
		// which is either a browser item or a path item within one.
		BrowserItem bi = (currentChoice == null) ? null : currentChoice
				.getBrowserItem();
		if (bi == null) {
			Object fixed = ((MonkeyItem) page).getFixed();
			if (fixed instanceof BrowserItem) {
				bi = (BrowserItem) fixed;
			} else if (fixed instanceof PathItem) {
				bi = ((PathItem) fixed).getBrowserItem();
			}
		}

		Vector<Tool> pageTools = profile.getToolsForPage((MonkeyItem) page);
		// Tools and actions run while holding the manager's monitor, with the page's cache set to
		// the parsed data or raw bytes. The cache is cleared in the finally block, so other users
		// never see this user's copy.
		if (pageTools != null || useTool(bi, page)) {
			synchronized (manager) {
				try {
					if (data == null) {
						page.setCache(cache, encoding);
					} else {
						page.setCache(data, encoding);
					}
					if (pageTools != null) {
						for (Iterator<Tool> it = pageTools.iterator(); it
								.hasNext();) {
							Tool tool = it.next();
							if (tool.isReady()) {
								if (Thread.currentThread().isInterrupted()
										|| !manager.running) {
									throw new InterruptedException();
								}
								// Training skips tools but still runs the browser item's actions.
								if (!isTraining()) {
									apply(tool, page);
								}
							}
						}
					}
					if (useTool(bi, page)) {
						runActions(bi, page, manager.getTopBatchContext());
					}
				} finally {
					clearCache(page);
				}
			}
		}
	}

	/**
	 * Runs one tool as a single-page batch, sending its errors to the manager's output for that
	 * tool when the batch can take one. When endBatch reports failure, method tools and
	 * command-line tools raise a MiscError through ErrorHandler.checkForStop; failures of other
	 * tool types are not reported here.
	 */
	protected void apply(Tool tool, WebItem page) throws InterruptedException {
		BatchContext bc = tool.beginBatch(new SingleBatch(page), false, 1,
				this, null, manager.getTopBatchContext());
		ErrorOutput out = manager.getOutput(tool);
		if (out != null) {
			if (bc instanceof ErrorOutputManager) {
				((ErrorOutputManager) bc).setOutput(out);
			} else {
				AppLogger.firewall(NL_UNABLE_SNATCH_BATCH + Util.debugString(tool));
			}
		}
		Object result = tool.apply(page, bc, this);
		if (!tool.endBatch(bc, this, tool.isSuccess(result))) {
			if (tool instanceof MethodTool) {
				ErrorHandler.checkForStop(new MiscError(page, WebtoolConstants.get(
						"failed.compound", tool.getName()), WebtoolConstants
						.get("method.returned.false"), null), tool, manager);
			} else if (tool instanceof CommandLineWebtool) {
				CommandLineWebtool clwt = (CommandLineWebtool) tool;
				ErrorHandler.checkForStop(new MiscError(page, WebtoolConstants
						.get("failed.compound", clwt.getName()), WebtoolConstants
						.get("exit.code.compound", Integer.toString(clwt
								.getExitCode(result))), null), clwt, manager);
			}
		}
	}

	// this is an object that was redirected -- if we're verbally redirecting
	// because of some action at a particular url then we want our
	// link to reflect this new location around in the path proper
	// (not just  for this vu)

	protected void acceptRedirect(WebItem page, String newLocation)
			throws InterruptedException, IOException {
		if ((currentChoice instanceof MonkeyLinkChoice)
				&& ((MonkeyLinkChoice) currentChoice).unvisited) {
			WebItem item = ((MonkeyLinkChoice) currentChoice).getStatistics();
			putRedirect(item, newLocation);
		} else if (currentChoice instanceof MonkeyFormChoice
				|| currentChoice instanceof MonkeyScriptedChoice) {
			putRedirect(currentChoice.getBrowserItem(), page, newLocation);
		}
		finder.processLink(page, newLocation, RedirectLink.type);
	}

	// propagate a redirect across non-static items if their only difference is
	// non-important parameters
	// (e.g. *foo.asp, *foo.asp&bar=foo, *foo.asp&baz=bar --> bad)

	private void putRedirect(BrowserItem bi, WebItem page, String newLocation) {
		if (bi == null) {
			return;
		}
		StaticItem pItem = page.getItem();
		if (pItem == null) {
			return;
		}

		if (!(page instanceof MonkeyItem)) {
			AppLogger.firewall(NL_UNEXPECTED + page.getClass());
			return;
		}

		for (Enumeration<PathItem> items = bi.getItems(); items
				.hasMoreElements();) {
			PathItem pi = (PathItem) items.nextElement();
			WebItem item = pi.getClosestItem();
			if (item == null) {
				continue;
			}

			if (pItem != item.getItem()) {
				continue;
			}

			String url1 = page.getURL();
			String url2 = item.getURL();
			int idx = SiteUtil.findURLArguments(url1);
			String arg1 = (idx == -1) ? null : url1.substring(idx);

			idx = SiteUtil.findURLArguments(url2);
			String arg2 = (idx == -1) ? null : url2.substring(idx);

			if (DynamicItem.sameImportantArgs(pItem, arg1, arg2)) { // hey, these
				// are the
				// same item
				if (((MonkeyItem) page).isStatic()
						|| item instanceof DynamicItem) {
					putRedirect(item, newLocation);
					break;
				}
			}
		}
	}

	/**
	 * Redirects are recorded only while the item's type is still untested.
	 */
	private void putRedirect(WebItem item, String newLocation) {
		if (DynamicItem.UNTESTED.equals(item.getMIMEType()))
			item.putRedirect(newLocation);
	}

	// error logging functions
	// these are called from our finder and other places

	private void logLinkError(final ErrorContext error, final String url,
			final int id) {
		MonkeySession.logLinkError(manager, error, url, profileID);
	}

	void logError(final ErrorContext error, final String url, final int id) {
		MonkeySession.logError(manager, error, url, profileID);
	}

	public static void logError(MonkeyManager manager, ErrorContext error,
			String url, int profileID) {
		error.setToolName(NL_LOADTEST_ERROR);
		manager.logError(error, url, profileID);
	}

	/**
	 * Link errors carry the link tool's name, so they are grouped with link-check results rather
	 * than under the load-test name.
	 */
	public static void logLinkError(MonkeyManager manager, ErrorContext error,
			String url, int profileID) {
		String linkToolName = ((LinkTool) WebtoolApp.getWebtoolApp()
				.lookupTool(LinkTool.class)).getName();
		error.setToolName(linkToolName);
		manager.logLinkError(error, url, profileID);
	}

	// if we're given a url that's not in our url map
	// then we get it as an evil side effect of a script request

	boolean evilHook = false; // if true --> we should be grabbing the next call
	// to processLink

	WebItem evilBase; // if we see a link that looks like a sideeffect url then
	// we can make it our currentItem

	String evilArgs; // initial args

	/**
	 * Referrer passed with the last captured link.
	 */
	String evilReferrer; // who referred the item (from js, say)?

	int evilHit; // if we see it twice it could be a loop -- so keep track

	// we call this from useLink when evilHook is true

	void useLink2(WebItem base, String args, String referrer)
			throws InterruptedException {
		evilHit++;
		evilBase = base;
		evilArgs = args;
		evilReferrer = referrer;
	}

	/**
	 * Classifies a link found while scanning. Plain user links, form links excluded, become
	 * choices for the current window. Redirects, and other link types whose profile load type is
	 * 0, become sub-items of the current page. Restricted pages and items marked monkeybug are
	 * never used, and the finder's position is stored for error ranges.
	 */
	void useLink(WebItem base, String args, LinkType type, String referrer,
			LinkIdentifier identifier) throws InterruptedException {
		if (evilHook) {
			useLink2(base, args, referrer);
			return;
		}

		if (base == null) { // sometimes things are null for squence on forms
			return;
		}

		if (base.getData("monkeybug") != null) { // don't follow links
			// previously deemed 404
			return;
		}
		MonkeyLinkChoice choice = null;
		if (type instanceof UserLink) {
			if (!(type instanceof FormLink)) {
				choice = new MonkeyLinkChoice(this, base, args, type,
						referrer, identifier);
				choice.setTarget(type.getTarget());
			}
		} else if (type instanceof RedirectLink) {
			// create a MonkeyLinkChoice to follow a redirect in a vu
			MonkeyLinkChoice redirectChoice = new MonkeyLinkChoice(this, base,
					args, type, referrer);
			redirectChoice.setTarget(type.getTarget());
			if (!isRestrictedPage(redirectChoice)) {
				redirectChoice.setContext(finder.getLine(), finder.getStart(),
						finder.getEnd(), finder.getOffset());
				subitems.add(new SubItem(currentScanItem, currentWindow,
						redirectChoice, type));
			}
		} else if (profile.getLoadType(type) == 0) {
			MonkeyLinkChoice subChoice = new MonkeyLinkChoice(this, base, args,
					type, referrer);
			if (!isRestrictedPage(subChoice)) {
				subChoice.setContext(finder.getLine(), finder.getStart(),
						finder.getEnd(), finder.getOffset());
				subitems.add(new SubItem(currentScanItem, currentWindow,
						subChoice, type));
			}
		}

		if (choice != null) {
			if (!isRestrictedPage(choice)) {
				choice.setContext(finder.getLine(), finder.getStart(), finder
						.getEnd(), finder.getOffset());
				addChoice(choice); // add it to the current window's list of
				// choices
			}
		}
	}

	/**
	 * A frame with no source still gets a placeholder sub-item, so loadSubItems keeps frame slots
	 * aligned.
	 */
	void useEmptyLink(LinkType type) {
		if (type instanceof FrameLink) {
			if (profile.getLoadType(type) == 0) {
				subitems.add(new SubItem(currentScanItem, currentWindow,
						new MonkeyEmptyFrameChoice()));
			}
		}
	}

	/**
	 * Script links are offered as choices in the current window only; they never become sub-items.
	 */
	public void useScript(Script script) {
		addChoice(new MonkeyScriptChoice(this, script)); // add it to the
		// current
		// window's list
		// of choices
	}

	/**
	 * In training, a form is offered unless it is marked skip with no random input and no tests.
	 * Outside training, fixed and weighted sessions are always offered forms, and other sessions
	 * only when random input is allowed or tests exist.
	 */
	void useForm(WebItem origin, Form form) {
		StaticItem base = origin.getItem();
		MonkeyForm mf = getMonkeyForm(form, base, true);

		if (isTraining()) {
			if (!mf.skip || mf.allowRandomInput || mf.getNumTests() > 0
					|| form.getNumTests() > 0) {
				addChoice(new MonkeyFormChoice(this, base, mf, form));
			}
		} else {
			if (this instanceof FixedMonkeySession
					|| this instanceof WeightedMonkeySession
					|| mf.allowRandomInput || mf.getNumTests() > 0
					|| form.getNumTests() > 0) {
				addChoice(new MonkeyFormChoice(this, base, mf, form));
			}
		}
	}

	/**
	 * A tag whose second character is '/' (a closing tag) or a frameset tag goes to frameset; any
	 * other frame tag creates a frame with the value of its name attribute.
	 */
	public void useFrame(String tag) {
		if (tag.charAt(1) == '/' || StringUtil.startsWithIgnoreCase(tag, NL_FRAMESET)) {
			currentWindow.frameset(tag);
		} else {
			String name = BeginAnchor.getTokenValue(tag, NL_NAME);
			currentWindow.createFrame(tag, name);
		}
	}

	// checks bwItem and sees if there is a corresponding pathItem for the
	// monkey item

	public static PathItem lookup(BrowserItem bi, MonkeyItem mi) {
		for (Enumeration<PathItem> paths = bi.getItems(); paths.hasMoreElements();) {
			PathItem pi = paths.nextElement();
			if (pi.getItem() == mi.getItem()) {
				String itemArg = pi.getArg();
				String mArg = mi.getArg();

				String itemPost = pi.getPostData();
				String mPost = mi.getPostData();

				if (ArgumentVariable.sameArgNames(itemArg, mArg)) {
					if (ArgumentVariable.sameArgNames(itemPost, mPost)) {
						return pi;
					}
				}
			}
		}
		return null;
	}

	// asks the manager whether we are trying to "train" rather than
	// scan

	public boolean isTraining() {
		return manager.isTraining();
	}

	// see if this vu has already loaded a given url through the
	// script engine --> don't load again

	boolean isCached(MonkeyLinkChoice choice) {
		if (ecmaitems != null) {
			String url = choice.getURL();
			for (Iterator<String> it = ecmaitems.iterator(); it.hasNext();) {
				String s = (String) it.next();
				if (s.equals(url)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Only image, code, sound, style and script links are limited to one load per page.
	 */
	boolean loadOncePerPage(LinkType type) {
		if (type instanceof ImageLink || type instanceof CodeLink
				|| type instanceof SoundLink || type instanceof StyleLink
				|| type instanceof ScriptLink) {
			return true;
		}
		return false;
	}

	/**
	 * Only affects a click in progress, since monkey is null between clicks.
	 */
	public void requestStop() {
		if (monkey != null) {
			monkey.done = true;
		}
	}

	/**
	 * A session without an interpreter has no script work to process.
	 */
	protected void processJavaScriptTodos(ECMAInterpreter interpreter,
			DefaultLinkEngine finder) throws EcmaScriptException,
			InterruptedException {
		if (interpreter == null) {
			return;
		}
		super.processJavaScriptTodos(interpreter, finder);

	}

	// for text written by document.write, run the tools and actions
	// of the current browser item on an ad hoc item

	public void processJavaScriptWrite(DefaultLinkEngine finder,
			StaticItem base, String text, HTMLData data)
			throws InterruptedException {
		if (interpreter == null) {
			return;
		}
		super.processJavaScriptWrite(finder, base, text, data);

		if (currentChoice == null) {
			AppLogger.firewall("");
		} else {
			BrowserItem bi = currentChoice.getBrowserItem();
			if (bi == null) {
				return;
			}

			// list tools
			MonkeyTools mt = (MonkeyTools) bi.getData("MonkeyTools");

			List<Tool> pageTools = null;
			if (mt != null) {
				List<String> list = mt.get(profile);
				if (list != null && list.size() > 0) {
					pageTools = new Vector<Tool>();
					profile.resolveTools(pageTools, list, bi);
				}
			}

			if (pageTools != null || !bi.getActions().isEmpty()) {
				MonkeyItem mi = new MonkeyWriteItem(base, text);
				if (pageTools != null) {
					for (Iterator<Tool> it = pageTools.iterator(); it.hasNext();) {
						Tool tool = it.next();
						if (tool.isReady()) {
							if (Thread.currentThread().isInterrupted()
									|| !manager.running) {
								throw new InterruptedException();
							}
							if (!isTraining()) {
								apply(tool, mi);
							}
						}
					}
				}
				if (useTool(bi, mi)) {
					runActions(bi, mi, manager.getTopBatchContext());
				}
			}
		}
	}

	// look for actions and extractions

	protected boolean useTool(final BrowserItem item, final WebItem wi) {
		if (item != null) {
			if (!item.getActions().isEmpty()) {
				return true;
			}
		}

		if (wi instanceof ExtractionUser) {
			if (((ExtractionUser) wi).getExtractions().size() > 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Loads a URL requested by a form runner or a script into the given window. currentWindow and
	 * bytesRead are restored afterwards, and because no source item is passed, errors are
	 * attributed to the JavaScript reference.
	 */
	public void processURL(BrowserContainer window, URL url, byte[] post,
			String referrer) throws InterruptedException {
		BrowserContainer old = currentWindow;
		try {
			currentWindow = window;
			if (isVisible(url)) {
				currentWindow.useTarget("_self");
			}
			long br = bytesRead;
			bytesRead = 0;
			try {
				_loadSideEffect(null, url, post);
			} finally {
				bytesRead = br;
			}
		} finally {
			currentWindow = old;
		}
	}

	/**
	 * Response cookies are kept only when the profile enables cookies.
	 */
	public void addCookies(URLConnectionHandle handle) {
		if (profile.getCookiesEnabled()) {
			super.addCookies(handle);
		}
	}

	public WebLocale getLocale() {
		return locale;
	}

	/**
	 * Makes the item the current scan item so link callbacks can attach sub-items to it. It
	 * records the status code and the net response time since startTime, then delegates to the
	 * inherited scan; the scan item is cleared on every exit.
	 */
	public void scan(WebItem item, URLConnectionHandle handle)
			throws IOException, InterruptedException {
		if (item instanceof MonkeyItem) {
			currentScanItem = (MonkeyItem) item;
		} else {
			AppLogger.firewall(NL_UNEXPECTED_ITEM
							+ (item == null ? NL_NULL
									: (item.getClass().getName() + "=" + item
											.displayString())));
		}
		try {
			responseCode = handle.getResponseCode();
			responseTime = System.currentTimeMillis() - startTime;
			networkTime = manager.getNetworkTime(item);
			responseTime = Math.max(0, responseTime - networkTime);
			super.scan(item, handle);
		} finally {
			currentScanItem = null;
		}
	}

	public ECMAInterpreter getInterpreter() {
		return interpreter;
	}

	@SuppressWarnings("unchecked")
	public DefaultLinkEngine getFinder() {
		return finder;
	}

	/**
	 * Only valid while a choice is being loaded; currentChoice is null between loads.
	 */
	public BrowserItem getCurrentBrowserItem() {
		return currentChoice.getBrowserItem();
	}

	/**
	 * Gathers every window's choice list as a form provider, so a form test can look for its form
	 * in any open window.
	 */
	private Collection<FormProvider> getFormProviders(BrowserContext context) {
		Collection<FormProvider> v = new Vector<FormProvider>();
		Enumeration<BrowserContainer> containers = context.getContainers();

		while (containers.hasMoreElements()) {
			BrowserContainer bc = containers.nextElement();
			FormProvider provider = (FormProvider) bc.getData("monkeychoices");
			if (provider != null) {
				v.add(provider);
			}
		}

		return v;
	}

	/**
	 * Builds the choice for a fixed-path step. Scripted steps need an interpreter. Form tests must
	 * find their form in the current windows, and their choice carries the window decoded from the
	 * form's signature. Other steps become a link to the step's key item with its target and the
	 * browser item attached. Returns null after logging when the step cannot be built.
	 */
	protected Choice createBrowserItemChoice(BrowserItem item)
			throws InterruptedException {
		if (item.isScripted()) {
			if (interpreter == null) {
				AppLogger.firewall(NL_NON_SCRIPTED_BROWSER);
				return null;
			}
			return new Choice(null, null, new MonkeyScriptedChoice(item));
		}

		if (item.isFormTest()) {
			// look for the form in the current contexts
			FormErrorCollector collector = new FormErrorCollector();
			FormResult result = item.getForm(getFormProviders(context),
					collector);
			if (result == null || result.getForm() == null) {
				// When a provider was found but not its form, the page that provider belongs to is
				// used as the error's source.
				MonkeyItem ref = null; // for error messages -- see if we can get
				// an origin

				if (result != null && result.getFormProvider() instanceof MonkeyLinks) {
					ref = ((MonkeyLinks) result.getFormProvider()).item;
				}

				String error = STR_FIXED_PATH_NO;
				String msg = collector.getError();
				if (msg != null) {
					error += (": " + msg);
				}

				logError(new MiscError(ref, error, item.displayString(),
						WebtoolApp.ERRORS_PATHBROKEN), null, -1);
				return null;
			}

			MonkeyLinks links = (MonkeyLinks) result.getFormProvider();
			Form useForm = result.getForm();

			MonkeyFormChoice choice = new MonkeyFormChoice(this,
					links.item.getItem(), item, useForm);
			BrowserContainer c = context.decodeSignature(useForm
					.getBrowserSignature(), true);

			return new Choice(links.item, c, choice);
		}

		PathItem key = item.getKeyItem();
		if (key == null) {
			AppLogger.firewall("!");
			return null;
		}

		// A key item without a static item is restored first; if restoring fails, the step cannot
		// be loaded.
		if (key.getItem() == null) {
			if (!key.restoreItem(true)) {
				AppLogger.firewall(NL_PATH_ITEM_WITH + key);
				return null;
			}
		}

		MonkeyLinkChoice choice = new MonkeyLinkChoice(this, key, key.getArg(),
				key.getReferrer());
		choice.setTarget(key.getTarget()); // propagate link target
		choice.setBrowserItem(item); // all of our actions as a part of the
		// choice ...

		return new Choice(null, key.getWindow(context), choice);
	}

	/**
	 * Drops pending meta-refresh sub-items of the given window, and frame sub-items inside it,
	 * whose windows are found by walking up the parent chain.
	 */
	@SuppressWarnings("unchecked")
	protected void clearRefresh(ECMAWindow eWin) {
		if (subitems == null) { // no one has loaded anything yet for this page
			return;
		}

		for (Iterator<SubItem> it = subitems.iterator(); it.hasNext();) {
			SubItem item = (SubItem) it.next();

			if (item.getType() instanceof MetaRefreshLink
					&& item.getWindow() == eWin.getBrowser()) {
				it.remove();
			} else if (item.getType() instanceof FrameLink) {
				BrowserContainer window = item.getWindow();
				while (window != null) {
					if (window == eWin.getBrowser()) {
						it.remove();
						break;
					}
					// A window that is its own parent is the root, which ends the walk.
					if (window == window.getParent()) {
						break;
					}
					window = window.getParent();
				}
			}
		}
	}

	/**
	 * Called by getReader for each script-driven fetch. The URL is mapped to a known item through
	 * the capture hook; unknown URLs are neither counted nor cached. Known ones are added to the
	 * totals, reported as non-top rows flagged dynamic when the URL had args, and recorded in
	 * ecmaitems so isCached skips them.
	 */
	public void subURL(URL url, long start, int respCode, long netTime,
			long respTime, long loadTime, long sz) throws InterruptedException {
		try {
			evilHook = true;
			evilBase = null;
			evilArgs = null;
			evilReferrer = null;
			evilHit = 0;

			finder.processLink(url.toString(), UserLink.type);
		} finally {
			evilHook = false;
		}

		if (evilHit == 0 || evilBase == null) {
			// url reported was not a real item
			return;
		}

		loadingTimeAll += loadTime + respTime + netTime;
		responseTimeAll += respTime;
		bytesReadAll += sz;

		if (report != null) {
			report.updateReport(this, url.toString(), start, respCode, netTime,
					respTime, 0, loadTime, loadTime + respTime + netTime, sz,
					sz, respTime, 0, evilArgs != null, false, vuID,
					monkey == null ? -1 : monkey.getId(), -1);
		}
		if (ecmaitems == null) {
			ecmaitems = new Vector<String>();
		}
		ecmaitems.add(url.toString());
	}

	public int getID() {
		return profileID;
	}

	public long getRequestedStartTime() {
		return requestStartTime;
	}

	public MonkeyManager getManager() {
		return manager;
	}

	// shut down the vu and release the profile resources it's holding on to
	// in particular, if the profile has the unique keyeword set, then the vu
	// with this one will pause until this one is gone

	public void finish() {
		interpreter = null;
		requestStartTime = -1;
		assignmentTime = -1;

		if (profile != null && profile.getUnique()) {
			// Releasing the profile lock lets a user waiting on a unique profile proceed.
			profile.releaseLock(); // wake up our neighbor
		}

		unlockDataRows();
		if (manager != null) {
			vuID = manager.getNewUserID();
		}
	}

	/**
	 * Pipe-separated user id, monkey id (-1 when idle), profile id, status and the current or next
	 * choice. Example: "7|-1|3|0|" for an idle user with nothing planned.
	 */
	public String getStatus() {
		String current = "";
		if (currentChoice == null) {
			if (nextChoice != null) {
				current = nextChoice.choice.toString();
			}
		} else {
			current = currentChoice.toString();
		}
		int monkeyID = monkey == null ? -1 : monkey.getId();
		return vuID + "|" + monkeyID + "|" + profileID + "|" + status + "|"
				+ current;
	}

	/**
	 * Data retrieval needs no handling in this class.
	 */
	public void dataRetrieved(String columnName, String value) {
	}

	/**
	 * Hook for subclasses that keep parsed pages; nothing is cached here.
	 */
	protected void cacheIfNecessary(WebItem page, HTMLData data, String encoding) {
	}

	protected void clearCache(WebItem page) {
		page.clearCache();
	}

	protected void clearCache() {
	}

	/**
	 * Reports a side-effect load. Normally the row goes out at once; for form and scripted choices
	 * the first side effect is stored in delayedReport, logging when it replaces an earlier one.
	 * Later side effects of the same choice are reported at once, because the flag is set back to
	 * true here.
	 */
	private void updateReport(URL url, long start, WebItem item) {
		if (sideEffectsAreSubItems) {
			report.updateReport(this, url.toString(), start, responseCode,
					networkTime, responseTime, processTime, loadingTime,
					loadingTime + responseTime + networkTime, bytesRead,
					bytesRead, responseTime, 0, item instanceof DynamicItem,
					!sideEffectsAreSubItems, vuID, monkey == null ? -1
							: monkey.getId(), -1);
		} else { // form or scriptedbwitem -- wait until we are done reporting
			// them as seperate items
			if (delayedReport != null) {
				AppLogger.firewall(NL_CLEARING_DATA);
			}
			delayedReport = new SideEffectData(url.toString(), start,
					responseCode, networkTime, responseTime, processTime,
					loadingTime, bytesRead, 0, item instanceof DynamicItem,
					!sideEffectsAreSubItems);
		}
		if (!sideEffectsAreSubItems
				&& (currentChoice instanceof MonkeyFormChoice || currentChoice instanceof MonkeyScriptedChoice)) {
			sideEffectsAreSubItems = true;
		}
	}

	/**
	 * Snapshot of one side-effect load's figures, held until reportDelayedInfo combines it with
	 * the click's totals.
	 */
	private class SideEffectData {
		protected String url = null;
		protected int responseCode;
		protected int subitems;
		protected long start;
		protected long networkTime;
		protected long responseTime;
		protected long processTime;
		protected long loadTime;
		protected long byteSize;
		protected boolean dynamic;
		protected boolean isTop;

		SideEffectData(String url, long start, int responseCode,
				long networkTime, long responseTime, long processTime,
				long loadingTime, long byteSize, int subitems,
				boolean dynamic, boolean isTop) {
			this.url = url;
			this.start = start;
			this.responseCode = responseCode;
			this.networkTime = networkTime;
			this.responseTime = responseTime;
			this.processTime = processTime;
			this.loadTime = loadingTime;
			this.byteSize = byteSize;
			this.subitems = subitems;
			this.dynamic = dynamic;
			this.isTop = isTop;
		}
	}

	/**
	 * Sends the held side-effect row with the click's aggregate loading time, bytes and response
	 * time, then clears it so it is reported once.
	 */
	private void reportDelayedInfo(long actualDelay) {
		if (report != null && delayedReport != null) {
			report.updateReport(this, delayedReport.url, delayedReport.start,
					delayedReport.responseCode, delayedReport.networkTime,
					delayedReport.responseTime, delayedReport.processTime,
					delayedReport.loadTime, loadingTimeAll,
					delayedReport.byteSize, bytesReadAll, responseTimeAll,
					delayedReport.subitems, delayedReport.dynamic,
					delayedReport.isTop, vuID, monkey == null ? -1 : monkey
							.getId(), actualDelay);
			delayedReport = null;
		}
	}

	public ErrorOutput getOutput() {
		return manager.getOutput();
	}

	/**
	 * The output always comes from the manager; a request to replace it is logged and refused.
	 */
	public boolean setOutput(ErrorOutput output) {
		AppLogger.firewall("");
		return false;
	}
	
	/**
	 * Source range for errors, built from where the finder found the choice's link.
	 */
	private ErrorContextSourceRange createSourceRange(MonkeyLinkChoice choice) {
		return new ErrorContextSourceRange(choice.line, choice.start, choice.end, choice.offset);
	}
}
