package webtool.path;

import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import com.ellelia.api.Context;
import com.ellelia.api.IEvent;
import com.ellelia.api.ScriptingContext;
import com.ellelia.app.App;
import com.ellelia.app.Lock;
import com.ellelia.data.DataRetrievedListener;
import com.ellelia.data.DataRow;
import com.ellelia.data.DataSourceException;
import com.ellelia.event.EventLoggerProvider;
import com.ellelia.file.FileUtil;
import com.ellelia.html.BeginAnchor;
import com.ellelia.html.HTMLData;
import com.ellelia.html.HTMLDataReader;
import com.ellelia.net.URLConnectionHandle;
import com.ellelia.net.URLUtil;
import com.ellelia.preferences.AppPreferenceProvider;
import com.ellelia.reporting.Test;
import com.ellelia.reporting.TestMessage;
import com.ellelia.swing.SwingUtil;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.Tool;
import com.ellelia.tool.ToolUtil;
import com.ellelia.tool.TopBatchContext;
import com.ellelia.util.AppLogger;
import com.ellelia.util.StringUtil;
import com.ellelia.util.Util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;
import java.util.Vector;

import javax.mail.MessagingException;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.applet.BrowserApplet;
import webtool.browser.BrowserContainer;
import webtool.browser.BrowserContext;
import webtool.browser.BrowserFrame;
import webtool.data.ArgumentVariable;
import webtool.ecmascript.interpret.ECMADocument;
import webtool.ecmascript.interpret.ECMAInterpreter;
import webtool.ecmascript.interpret.ECMATag;
import webtool.ecmascript.interpret.ECMAUtil;
import webtool.ecmascript.interpret.ECMAWindow;
import webtool.ecmascript.interpret.ReportingECMAInterpreter;
import webtool.errview.ErrorOutput;
import webtool.form.Form;
import webtool.form.FormData;
import webtool.form.FormErrorCollector;
import webtool.form.FormRunner;
import webtool.form.FormSignature;
import webtool.form.FormTestDataProvider;
import webtool.form.FormTester;
import webtool.form.SignedFormData;
import webtool.form.gui.FormDialog;
import webtool.form.gui.FormUser;
import webtool.gui.TabsInterface;
import webtool.gui.WebtoolConsole;
import webtool.gui.WebtoolLockWatcher;
import webtool.html.LinkIdentifier;
import webtool.html.Script;
import webtool.html.extract.ExtractionUser;
import webtool.imagetest.ImageVerifier;
import webtool.link.DefaultLinkEngine;
import webtool.link.FormLink;
import webtool.link.FrameLink;
import webtool.link.LinkType;
import webtool.link.MetaRefreshLink;
import webtool.link.RedirectLink;
import webtool.link.UserLink;
import webtool.link.UserTargetLink;
import webtool.mail.MailUtil;
import webtool.mime.MIMEType;
import webtool.monkey.MonkeyTest;
import webtool.net.SpecificURLOpener;
import webtool.project.WebProject;
import webtool.site.AuxDataVector;
import webtool.site.AuxString;
import webtool.site.AuxStrings;
import webtool.site.DynamicItem;
import webtool.site.Location;
import webtool.site.ScriptItem;
import webtool.site.SiteLookupResult;
import webtool.site.SiteUtil;
import webtool.site.StaticItem;
import webtool.site.TransientAuxInteger;
import webtool.site.WebDirectory;
import webtool.site.WebItem;
import webtool.site.WebItemReference;
import webtool.site.WebOther;
import webtool.site.WebSite;
import webtool.site.gui.NewSiteUtil;
import webtool.util.WebtoolCommonUtil;

/**
 * Acts as a FormUser for the form dialogs and as a ScriptingContext. Its variable get/put calls go
 * to the top batch context when a tool or opener batch context is set, and otherwise to the
 * inherited store.
 */
public class PathWalker extends ContextLoader implements FormUser, ScriptingContext
{
  /**
   * User-visible messages, looked up once from the resource bundle when the class loads.
   */
  private static final String STR_WINDOW_LAYOUT_CHANGED = WebtoolConstants.get("window.layout.changed.cannot");
  private static final String STR_JAVA_SCRIPT_TEST_FAILED = WebtoolConstants.get("javascript.test.failed");
  private static final String STR_JAVA_SCRIPT_NOT_ENABLED = WebtoolConstants.get("javascript.not.enabled");
  private static final String STR_ANONYMOUS = WebtoolConstants.get("anonymous");

  private static final String STR_CANNOT_FIND_MATCHING = WebtoolConstants.get("cannot.find.matching.form");
  private static final String STR_CANNOT_FIND_TEST = WebtoolConstants.get("cannot.find.test");
  private static final String STR_CANNOT_FIND_FORM = WebtoolConstants.get("cannot.find.form.signature");
  private static final String STR_FORM_TEST_DOESN = WebtoolConstants.get("form.test.doesn.t");
  private static final String STR_FORM_DOES_NOT = WebtoolConstants.get("form.does.not.match");

  /**
   * Data keys used on windows, items and BrowserItems. BWFORMS, BWLINKS, BWITEM, BWSCRIPTS, BWHTML
   * and BW_RESPONSE_CODE hold per-window state that later steps read back.
   */
  private static final String NL_BWSCRIPTS = "BWSCRIPTS";
  private static final String NL_BWFORMS = "BWFORMS";
  private static final String NL_BWHTML = "BWHTML";
  private static final String NL_BWLINKS = "BWLINKS";
  private static final String NL_BWITEM = "BWITEM";
  private static final String NL_BW_RESPONSE_CODE = "BW_RESPONSE_CODE";
  private static final String NL_HAD_APPLETS = "HAD-APPLETS";
  private static final String NL_PWVISITED = "PWVISITED";
  private static final String NL_PATH = "Path";
  private static final String NL_LOG_FAILURE_WITH_NO = "logFailure with no currentItem";
  private static final String NL_FRAMESET = "<frameset";
  private static final String NL_NAME = "name";
  private static final String NL_MISSING_REFERRER_ON = "Missing referrer on redirect";
  private static final String NL_LOG_FRAME = "logFrame";
  private static final String NL_LOG_EXTERNAL_FRAME = "logExternalFrame";
  private static final String NL_REFERER = "Referer";
  private static final String NL_CANNOT_RESTORE = "Cannot restore: ";
  private static final String NL_RESPONSE_TIME = "Response Time";
  private static final String NL_LOADING_TIME = "Loading Time";
  private static final String NL_NULL_TYPE_IN = "Null type in logPath";
  private static final String NL_MISSING_BASE = "Missing base";
  private static final String NL_HREF = "a:href";
  protected static final String NL_FORMDATA = "FORMDATA";
  private static final String NL_MISSING_REFERRER = "Missing referrer";
  private static final String NL_MAILTO = "mailto:";
  private static final String NL_MISSED_ACTIONS = "Missed actions";
  private static final String NL_MISSING_KEY = "Missing key";
  private static final String NL_BROKEN_KEY = "Broken key";
  private static final String NL_LOG_DATA_WITH = "log data with no current window";
  private static final String NL_FILE = "file";
  private static final String NL_MAILTO2 = "mailto";
  private static final String NL_OVERRIDING_CURRENT_BATCH_CONTEXT = "Overriding current BatchContext";
  private static final String NL_TIME = "time";
  private static final String NL_POST = "Post";

  /**
   * Static defaults are copied into the instance fields when a walker is created, so changing a
   * default affects only walkers created afterwards.
   */
  public static boolean defaultLogInvalidPaths = true;
  private boolean logInvalidPaths = defaultLogInvalidPaths;
  private boolean logFailures = false;
  boolean useLock = true;
  public static boolean defaultAutoDestroy = true;
  boolean autoDestroy = defaultAutoDestroy;

  /**
   * Expansion modes. With EXPAND_NONE, links are only recorded. With EXPAND_NEW, _logPath searches
   * the whole path tree for an existing match. With EXPAND_ALL, it looks only among the parent's
   * own children before adding a new child.
   */
  private static final int EXPAND_NONE = 0;
  private static final int EXPAND_NEW = 1;
  private static final int EXPAND_ALL = 2;

  /**
   * Values returned by getType to classify a potential link against the existing path tree.
   */
  public static final int TYPE_UNTESTED = 0;
  public static final int TYPE_TESTED = 1;
  public static final int TYPE_USED = 2;

  public static final String BWSCRIPTS = NL_BWSCRIPTS;
  public static final String BWFORMS = NL_BWFORMS;
  public static final String BWHTML = NL_BWHTML;
  public static final String BWLINKS = NL_BWLINKS;
  public static final String BWITEM = NL_BWITEM;
  public static final String BW_RESPONSE_CODE = NL_BW_RESPONSE_CODE;
  public static final String HADAPPLETS = NL_HAD_APPLETS;
  public static final String VISITED = NL_PWVISITED;
  public static final int MAX_NESTING_DEPTH = 10;
  /**
   * The constructor stores one less than this value, so the default of 3 gives maxDepth 2. A
   * negative value is kept as is and disables the depth checks, which all require maxDepth >= 0.
   */
  public static int DefaultMaxDepth = 3;
  public static boolean logAllHTML = false;

  public static boolean defaultCleanTemps = true;
  boolean cleanTemps = defaultCleanTemps;
  private int maxDepth;

  /**
   * paths is the project's path tree, finder parses pages and reports their links, and tasks is
   * the queue that go drains; expansion can append to tasks while go runs.
   */
  PathManager paths;
  PathFinder finder;
  TaskList tasks = new TaskList();

  /**
   * When record is set, every opened connection starts a TestMessage, and accept adds response and
   * loading times measured from recordStart.
   */
  protected Test record = null;
  protected TestMessage recordMessage = null;
  protected long recordStart;

  /**
   * current is the BrowserItem being replayed, currentItem is the PathItem whose response is being
   * scanned, and contextState is the last BrowserItem whose page state the browser context holds.
   * processTask replays only the steps below contextState.
   */
  protected BrowserItem current = null;
  protected PathItem currentItem = null;
  ReportingECMAInterpreter interpreter = null;
  protected BrowserItem contextState = null;

  /**
   * Maps each transient argument name (lowercased for sites that are not case-sensitive) to the
   * last value seen. validate and clickLink use it to keep session-like arguments consistent
   * across steps.
   */
  private Hashtable argsUsed = null;

  protected PathAction action = null;
  boolean success = false;

  /**
   * applyPath resets this to true. Any failing tool check or action in accept, scanAndRunTools or
   * processJavaScriptWrite sets it to false.
   */
  protected boolean successIndicatorSuccess = true;

  public static boolean ALLOW_HTML_MODIFICATION = true;
  boolean allowHTMLModification = ALLOW_HTML_MODIFICATION;

  /**
   * The opener hook can supply responses in place of real connections (see tryOpenerHook). The
   * tool hook and toolRestrict decide in useTool which responses a tool inspects.
   */
  SpecificURLOpener openerHook;
  BatchContext openerBatchContext;
  Context openerContext = this;
  Tool toolHook = null;
  BatchContext toolBatchContext = null;
  Context toolContext = this;
  Object toolRestrict = null;
  /**
   * skipAllForms stops pushForms from offering form tests. vectorFormsToSkip holds forms the user
   * declined, compared with Form.matches.
   */
  boolean skipAllForms = false;
  Vector vectorFormsToSkip = new Vector();
  /**
   * isNested is true while resolveFrames runs. framesSoFar is the chain of URLs enclosing the
   * frame being loaded and is used to stop frame recursion.
   */
  transient boolean isNested = false;
  transient Vector framesSoFar = null;

  public static boolean defaultLogScripts = false;
  protected boolean logScripts = defaultLogScripts;
  private boolean logHTML = logAllHTML;
  private boolean refreshGUIOnFinish = true;
  /**
   * Reset to EXPAND_NONE while ancestors of a task are replayed, and restored only for the task's
   * own item.
   */
  int expand = EXPAND_NONE;

  /**
   * When true, items flagged UNTESTED or UNRESOLVED_FORMTEST are resolved during replay instead of
   * failing validation.
   */
  public static boolean resolveUntestedItems = true;

  public PathWalker(WebProject project)
  {
    this(project, App.getAppContext());
  }
  
  public PathWalker(WebProject project, ErrorOutput output)
  {
    this(project, App.getAppContext(), output);
  }

  public PathWalker(WebProject project, Context parentContext)
  {
    this(project, parentContext, null);
  }

  /**
   * The browser context is created before the interpreter, because createInterpreter binds the
   * interpreter to this.context. The interpreter exists only when the JavaScript-loading
   * preference is on, and later code checks interpreter for null in most places.
   */
  public PathWalker(WebProject project, Context parentContext, ErrorOutput output)
  {
    super(project, parentContext);
    if (DefaultMaxDepth < 0)
      setMaxDepth(DefaultMaxDepth);
    else
      setMaxDepth(DefaultMaxDepth - 1);
    paths = project.getPaths();

    // Temporary items stay marked until finish calls markTemps(false).
    project.markTemps(true);

    finder = new PathFinder(this, project);
    context = createBrowserContext();
    // Form tests are offered only if at least one site's source location asks for the form dialog;
    // otherwise skipAllForms stays true.
    skipAllForms = true;
    for (Iterator it = project.getSites(); it.hasNext(); ) {
      WebSite site = (WebSite)it.next();
      Location location = site.getSource();
      if ((location != null) && 
        (location.getShowFormDialog())) {
        skipAllForms = false;
        break;
      }
    }
    if (AppPreferenceProvider.getScanningPreferenceProvider().getLoadJavaScript()) {
      createInterpreter(output);
    } else {
      interpreter = null;
    }
    argsUsed = new Hashtable();
    // The app lock is taken in go only when the application console is shown.
    useLock = App.showAppConsole();
  }

  public void addFormToSkip(Form form)
  {
    this.vectorFormsToSkip.add(form);
  }

  public Iterator getFormsToSkip()
  {
    return this.vectorFormsToSkip.iterator();
  }

  /**
   * Matches by Form.matches rather than identity, so a form seen again on a later page counts as
   * skipped too.
   */
  boolean skipForm(Form form) {
    for (Iterator iter = this.vectorFormsToSkip.iterator(); iter.hasNext(); ) {
      Form f = (Form)iter.next();
      if (form.matches(f)) {
        return true;
      }
    }
    return false;
  }

  WebtoolLockWatcher watcher = null;

  /**
   * Drains the task queue on a non-Swing thread. Each task runs under a temporary JavaScript
   * override, and an interrupt between tasks aborts the run. finish always runs afterwards, and
   * the app lock is released last.
   */
  private void go(boolean showPathTab) throws InterruptedException
  {
    SwingUtil.assertNotSwingThread();
    // This is a process-wide HttpURLConnection setting. Redirect responses therefore reach the
    // walker, which records them as RedirectLink steps instead of following them silently.
    HttpURLConnection.setFollowRedirects(false);
    WebtoolApp app = WebtoolApp.getWebtoolApp();
    boolean locked = false;
    // The lock is taken only if no one else holds the app lock; locked records whether this call
    // must release it.
    if (this.useLock) {
      if (App.isAppLocked())
      {
        locked = false;
      } else {
        String lockname = "Path";
        this.watcher = ((WebtoolLockWatcher)app.getLockWatcher(lockname));
        Lock lock = new Lock(lockname, this.watcher);
        app.lock(lock);
        locked = true;
      }
    }
    try
    {
      this.success = false;

      int ct = 0;
      // Tasks may be added while this loop runs, because expansion queues children. The progress
      // bar shows completed tasks against completed plus remaining.
      while (this.tasks.size() > 0) {
        Task task = this.tasks.next();
        ct++;
        if (this.watcher != null)
          this.watcher.setProgressBar(ct, ct + this.tasks.size());
        // A task whose item needs JavaScript forces it on in the finder, and the finally block
        // restores the previous setting for the next task.
        boolean oldForce = this.finder.getForceJavaScript();
        try {
          if (requiresJavaScript(task.getItem())) {
            this.finder.setForceJavaScript(true);
          }
          this.success = processTask(task, true);
        } catch (TerminatePathException ex) {
          AppLogger.showMessage(ex.getMessage());
          return;
        } finally {
          this.finder.setForceJavaScript(oldForce);
          if (this.autoDestroy) {
            destroy();
          }
        }
        // Thread.interrupted clears the interrupt flag, so it is turned into an
        // InterruptedException to stop the loop.
        if (Thread.interrupted()) {
          throw new InterruptedException();
        }
      }
    } finally {
      try {
        // Unlocking sits in a nested finally, so the lock is released even when finish throws.
        finish(showPathTab);
      }
      finally {
        if (locked) {
          app.unlock();
          this.watcher = null;
        }
      }
    }
  }

  /**
   * Cleans up after a run. Any tasks left unprocessed are dropped, and items that visitPaths
   * created (isNew) are removed from their parents so they do not linger in the tree. The action
   * is then told whether the last task succeeded, and the temporary items are resolved and
   * unmarked.
   */
  public void finish(boolean showPathTab)
    throws InterruptedException
  {
    while (this.tasks.size() > 0) {
      Task task = this.tasks.next();
      if (task.isNew) {
        BrowserItem b = task.item;
        BrowserItem parent = b.getParent();
        if (parent != null)
          parent.remove(b);
      }
    }
    this.tasks.clear();
    try {
      if (this.action != null) {
        this.action.endAction(this.success);
      }
    }
    finally
    {
      // cleanup and the GUI refresh sit in a finally so they run even if endAction throws.
      Iterator it = this.paths.getRoots();
      while (it.hasNext()) {
        cleanup((BrowserItem)it.next());
      }
      if (this.refreshGUIOnFinish) {
        refreshGUI(showPathTab);
      }
      this.action = null;
      this.project.markTemps(false);
      if (this.autoDestroy)
        destroy();
    }
  }

  /**
   * Tree updates and tab selection are posted to the Swing thread, because this method runs on the
   * walker's worker thread.
   */
  public void refreshGUI(boolean showPathTab) { if (this.cleanTemps) {
      this.project.cleanTemps(true);
    }
    final WebtoolConsole c = WebtoolApp.getWebtoolApp().getWebtoolConsole();
    if (c != null)
      SwingUtil.invokeSoonest(new Runnable()
      {
        public void run()
        {
          if (showPathTab && c.getTab(TabsInterface.STR_PATHS) != null) {
            c.showTab(TabsInterface.STR_PATHS);
          }

          PathWalker.this.paths.update();
          for (Iterator it = PathWalker.this.project.getSites(); it.hasNext(); ) {
            WebSite site = (WebSite)it.next();
            c.refreshNodeSlow(site.getRoot());
          }
        }
      });
  }

  /**
   * Walks the BrowserItem tree depth first. For each PathItem it records what was learned about
   * untested site items, then clears the cached content if clearCacheOnCleanup allows.
   */
  protected void cleanup(BrowserItem item)
  {
    if (item == null) {
      return;
    }
    if (item.items != null) {
      for (int i = 0; i < item.items.length; i++) {
        PathItem pi = item.items[i];
        resolveWebTempIfNecessary(item, pi);
        if (clearCacheOnCleanup()) {
          pi.clearCache();
        }
      }
    }
    Vector children = item.getChildren();
    if (children != null)
      for (Iterator it = children.iterator(); it.hasNext(); ) {
        BrowserItem kid = (BrowserItem)it.next();
        cleanup(kid);
      }
  }

  protected boolean clearCacheOnCleanup()
  {
    return true;
  }

  /**
   * Returns false only when the PathItem has no StaticItem. An item that is already tested returns
   * at once if it has no argument, or if its ScriptItem for that argument is already typed.
   * Otherwise the MIME type seen while scanning is copied into the site model. Without an
   * argument, a WebOther gets the type (only for non-POST requests) and loses its untested flag.
   * With an argument, a missing ScriptItem is created, carrying the form data of the originating
   * window when there is any.
   */
  protected boolean resolveWebTempIfNecessary(BrowserItem bi, PathItem item)
  {
    StaticItem si = item.getItem();
    if (si == null) {
      return false;
    }
    String arg = item.getArg();
    if (!si.isUntested()) {
      if (arg == null) {
        return true;
      }
      ScriptItem wi = si.lookupScript(arg);
      if ((wi != null) && (!DynamicItem.UNTESTED.equals(wi.getMIMEType()))) {
        return true;
      }
    }
    if (arg == null) {
      if ((si instanceof WebOther)) {
        if (item.getPostData() == null) {
          ((WebOther)si).setMIMEType(item.getMIMEType());
        }
        ((WebOther)si).clearData("untested");
      }
    } else {
      ScriptItem script = si.lookupScript(arg);
      if (script == null) {
        script = new ScriptItem(si, arg);
        String sig = item.getWindow();
        if (sig != null) {
          FormData data = bi.getFormData(sig);
          if (data != null) {
            script.putData("formdata", data);
          }
        }
        si.addScriptItem(script);
      }
      script.setMIMEType(item.getMIMEType());
    }
    return true;
  }

  public void setSkipAllForms()
  {
    this.skipAllForms = true;
  }

  public boolean getSkipAllForms() {
    return this.skipAllForms;
  }

  /**
   * Stores the redirect target on the item and drops its regression-test data. A PathItem's
   * redirect is then passed to the finder as a RedirectLink, which reaches logPath or
   * logExternalPath and ends up queued in framesToLoad.
   */
  protected void acceptRedirect(WebItem item, String newLocation) throws IOException, InterruptedException
  {
    item.putRedirect(newLocation);
    item.clearData("RegressionTests");
    if ((item instanceof PathItem)) {
      PathItem pi = (PathItem)item;
      this.finder.processLink(pi.getBrowserItem(), pi, newLocation, RedirectLink.type, null);
    }
    else {
      AppLogger.firewall("!" + item + " " + item.getClass().getName());
    }
  }

  /**
   * Marks the BrowserItem being replayed as having set cookies and clears its component data.
   */
  protected void cookiesWereModified() {
    this.current.putData("cookie", WebItem.PERSISTENT_TRUE);
    this.current.clearData("component");
  }

  /**
   * Marks the PathItem being scanned as broken with the HTTP code; a message is shown only when
   * logFailures is on.
   */
  protected void logFailure(int code) {
    if (this.currentItem != null) {
      this.currentItem.setBroken(code);
      if (this.logFailures)
        AppLogger.showMessage(WebtoolConstants.get("path.scanning.failed.compound", Integer.toString(code), this.currentItem));
    }
    else {
      AppLogger.firewall("logFailure with no currentItem");
    }
  }

  /**
   * The exception is logged whether or not there is a current item.
   */
  protected void logFailure(Exception e) {
    if (this.currentItem != null) {
      this.currentItem.setBroken(e);
      if (this.logFailures) {
        AppLogger.showMessage(WebtoolConstants.get("path.scanning.failed.compound2", this.currentItem));
      }
    }
    AppLogger.logException(e);
  }

  /**
   * Does nothing visible when logInvalidPaths is off, apart from the firewall log. When show is
   * true, a message with the item's display string and depth is shown; a blank message gives the
   * shorter depth-only form.
   */
  protected void logInvalidPath(BrowserItem bi, String message, boolean show) {
    if (!this.logInvalidPaths)
    {
      AppLogger.firewall(message);
    }
    else if (show) {
      if (bi != null) {
        if (message.trim().length() == 0) {
          AppLogger.showMessage(WebtoolConstants.get("path.at.depth.compound2", bi.displayString(), Integer.toString(bi.getDepth())));
        }
        else
          AppLogger.showMessage(WebtoolConstants.get("path.at.depth.compound3", bi.displayString(), Integer.toString(bi.getDepth()), message));
      }
      else {
        AppLogger.firewall("BrowserItem bi is null");
        if (message.trim().length() > 0)
          AppLogger.showMessage(message);
      }
    }
  }

  /**
   * All form tags on one window collect in a single FormData stored under BWFORMS. The first tag
   * creates it and calls begin once. scanAndRunTools calls end after the page is scanned, and
   * postLoad gathers every window's FormData. In a simple (single-window) context the source
   * signature is null.
   */
  void addFormTag(String tag, String url) {
    String source;
    if (this.context.isSimple()) {
      source = null;
    } else {
      source = this.currentWindow.signature();
    }
    FormInfo info = (FormInfo)this.currentWindow.getData("BWFORMS");
    FormData data;
    if (info != null) {
      data = info.data;
    } else {
      data = new FormData(this.currentItem);
      putCurrentWindowData("BWFORMS", new FormInfo(this.currentItem, data));

      data.begin();
    }
    data.addTag(tag, url, source);
  }

  /**
   * lastFrame is the frame that useFrame created last and that the next logFrame attaches to.
   * framesToLoad is the queue that resolveFrames consumes. The evil fields capture one link while
   * getItemReference has the finder in stealLinks mode.
   */
  BrowserFrame lastFrame = null;
  Vector framesToLoad = null;
  StaticItem evilBase;
  String evilArgs;
  String evilReferrer;

  /**
   * Assumes the tag text has at least two characters. Closing tags such as "</frameset>" and
   * opening frameset tags go to frameset, and any other frame tag creates a child frame named by
   * its name attribute.
   */
  void useFrame(String tag) throws InterruptedException
  {
    if ((tag.charAt(1) == '/') || (StringUtil.startsWithIgnoreCase(tag, NL_FRAMESET)))
    {
      this.currentWindow.frameset(tag);
    }
    else {
      String name = BeginAnchor.getTokenValue(tag, NL_NAME);
      this.lastFrame = this.currentWindow.createFrame(tag, name);
    }
  }

  /**
   * The window for a redirect is the one recorded on currentItem under PATHWINDOW (or the top
   * window), narrowed by the item's target. framesSoFar is stored with the entry so loop detection
   * continues along the same chain.
   */
  void logRedirect(StaticItem item, String args, String referrer, LinkType type)
  {
    if (this.framesToLoad == null) {
      this.framesToLoad = new Vector();
    }
    AuxString aux = (AuxString)this.currentItem.getData("PATHWINDOW");
    BrowserContainer window;
    if (aux == null) {
      window = this.context.getTop();
    }
    else
    {
      String sig = aux.getValue();
      window = this.context.decodeSignature(sig, true);
    }
    window = window.useTarget(this.currentItem.getTarget());
    if (referrer == null) {
      AppLogger.firewall("Missing referrer on redirect");
    }
    FrameInfo info = new FrameInfo(window, item, args, this.framesSoFar, referrer, type);

    this.framesToLoad.add(info);
  }

  /**
   * Same as logRedirect, but for a URL outside the known sites: no StaticItem is given and no
   * target is applied.
   */
  void logExternalRedirect(String url, String referrer, LinkType type) {
    if (this.framesToLoad == null) {
      this.framesToLoad = new Vector();
    }
    AuxString aux = (AuxString)this.currentItem.getData("PATHWINDOW");
    BrowserContainer window;
    if (aux == null) {
      window = this.context.getTop();
    }
    else
    {
      String sig = aux.getValue();
      window = this.context.decodeSignature(sig, true);
    }
    window = window.useTarget(null);
    FrameInfo info = new FrameInfo(window, url, referrer, type);
    this.framesToLoad.add(info);
  }

  /**
   * Needs a frame created by useFrame; a frame link that arrives without one is only logged and
   * dropped.
   */
  void logFrame(StaticItem item, String args, String referrer, LinkType type) {
    if (this.lastFrame == null)
    {
      AppLogger.firewall("logFrame");
    }
    else {
      if (this.framesToLoad == null) {
        this.framesToLoad = new Vector();
      }
      this.framesToLoad.add(new FrameInfo(this.lastFrame, item, args, this.framesSoFar, referrer, type));
    }
  }

  void logExternalFrame(String url, String referrer, LinkType type) {
    if (this.lastFrame == null)
    {
      AppLogger.firewall("logExternalFrame");
    }
    else {
      if (this.framesToLoad == null) {
        this.framesToLoad = new Vector();
      }
      this.framesToLoad.add(new FrameInfo(this.lastFrame, url, referrer, type));
    }
  }

  /**
   * Loads frames and redirects queued during the main page load, in rounds of at most 10. Each
   * round takes the whole queue, and entries logged during the round form the next queue. After a
   * round, the interpreter finishes loading and runs pending script actions, which may queue more
   * entries and start another round. Afterwards a frame snapshot is stored when the layout
   * changed, and postLoad collects forms and applets.
   */
  void resolveFrames() throws InterruptedException, IOException {
    try {
      this.isNested = true;
      int depth = 0;
      this.framesSoFar = new Vector();
      // The chain starts with the key item's URL, so a frame that loads its own parent page is
      // caught as a repeat.
      PathItem key = this.current.getKeyItem();
      if (key != null) {
        String s = key.getURL();
        this.framesSoFar.add(s);
      }
      boolean done = false;
      while (!done) {
        // depth counts rounds. In round 1 every entry shares the seed chain; from round 2 on, each
        // entry restores the chain that was current when it was queued.
        while ((this.framesToLoad != null) && 
          (++depth <= 10)) {
          Vector v = this.framesToLoad;
          this.framesToLoad = null;
          for (Iterator it = v.iterator(); it.hasNext(); ) {
            FrameInfo info = (FrameInfo)it.next();
            if (depth != 1) {
              this.framesSoFar = info.context;
            }
            this.currentWindow = info.frame;
            this.lastFrame = null;
            try {
              String url = info.getURL();
              // A URL with no known item may still get a site: it is created silently unless
              // expanding, and the URL is split into base and arguments at the index that
              // findURLArguments returns.
              if (info.item == null) {
                WebSite site = createNewSite(url, false);
                if (site != null) {
                  SiteLookupResult slr = new SiteLookupResult(site);
                  String base = url;
                  String args = null;
                  int query = SiteUtil.findURLArguments(url);
                  if (query != -1) {
                    base = url.substring(0, query);
                    args = url.substring(query);
                  }
                  slr.createIfNecessary(site.getRoot(), site.getRoot(), base, false);
                  info.item = slr.getItem();
                  info.args = args;
                }
              }
              // If there is still no item, the URL is recorded as a bare PathItem under current
              // and is not fetched.
              if (info.item == null) {
                PathItem pi = new PathItem(this.current, url);
                pi.putData("referrer", new AuxString(info.referrer));
                if (!this.context.isSimple()) {
                  pi.setWindow(this.currentWindow);
                }
                continue;
              }

              addArgsUsed(info.item, info.args);
              boolean repeat = false;
              if (this.framesSoFar == null) {
                this.framesSoFar = new Vector();
              }
              for (Iterator seen = this.framesSoFar.iterator(); seen.hasNext(); ) {
                String s = (String)seen.next();
                if (s.equals(url)) {
                  repeat = true;
                  break;
                }
              }
              // A URL already on the enclosing chain is skipped, which stops frame recursion.
              // Redirects are exempt, since a redirect replaces the page rather than nesting
              // inside it.
              if ((repeat) && (!info.isRedirect))
              {
                continue;
              }
              // The URL is pushed before scanning and popped in the finally below, so nested
              // frames logged during this scan see it on their chain.
              this.framesSoFar.add(url);
              PathItem pi = null;
              if (info.item != null) {
                pi = this.current.scan(info.item, info.args, null, info.referrer, false);
                if (!this.context.isSimple()) {
                  pi.setWindow(this.currentWindow);
                }
                this.currentItem = pi;
              }
              try {
                Hashtable props = new Hashtable();
                if (info.referrer != null) {
                  props.put("Referer", info.referrer);
                }
                // Frames are requested with the Referer of the page that declared them.
                URLConnectionHandle handle = openConnection(new URL(url), props);

                scan(pi, handle);
                if (this.interpreter != null) {
                  this.interpreter.handleRewrites();
                }
              } finally {
                this.framesSoFar.remove(this.framesSoFar.size() - 1);
              }
            }
            finally
            {
              // currentWindow is cleared after each entry so later code cannot log into a stale
              // frame.
              this.currentWindow = null;
            }
          }
        }
        done = true;
        if (this.interpreter != null) {
          try {
            // The reloaded-window set is cleared after each finishLoadingAll so the next round
            // starts empty.
            this.interpreter.finishLoadingAll(this.reloadedWindows);
            this.reloadedWindows.clear();
            processJavaScriptTodos(this.interpreter, this.finder);
          } catch (EcmaScriptException e) {
            this.interpreter.report(e);
          }

          if ((this.framesToLoad != null) && (this.framesToLoad.size() > 0) && (depth < 10))
          {
            done = false;
          }
        }
      }
      // The layout is stored as a snapshot only when it changed and the item is not a lone root
      // page in a simple context.
      if ((this.context.isDirty()) && ((this.current.getParent() != null) || (!this.context.isSimple())))
      {
        this.current.putData("frames", new BrowserSnapshot(this.context));
      }
      postLoad(this.current);
    } finally {
      this.isNested = false;
      this.context.clearDirty();
      this.framesSoFar = null;
    }
  }

  /**
   * Returns true for items that must be kept and inspected: the BrowserItem has actions, or the
   * item has extractions. Otherwise a tool hook is needed. toolRestrict can limit it to one
   * PathItem, or to the PathItems of one BrowserItem, and the item can opt out through ignoreTool.
   */
  protected boolean useTool(WebItem item) {
    if ((this.current != null) && 
      (!this.current.getActions().isEmpty())) {
      return true;
    }
    if (((item instanceof ExtractionUser)) && 
      (((ExtractionUser)item).getExtractions().size() > 0)) {
      return true;
    }
    if (this.toolHook == null) {
      return false;
    }
    if (((this.toolRestrict instanceof PathItem)) && 
      (this.toolRestrict != item)) {
      return false;
    }if (((this.toolRestrict instanceof BrowserItem)) && (
      (!(item instanceof PathItem)) || (((PathItem)item).getBrowserItem() != this.toolRestrict))) {
      return false;
    }
    if (item.ignoreTool(this.toolHook)) {
      return false;
    }
    return true;
  }

  /**
   * Handles one successful response in one of three ways. HTML is parsed into HTMLData, cached and
   * passed to scanAndRunTools. Other content that no tool needs is streamed straight to the
   * finder. Other content that a tool needs is buffered into a byte array, so it can be cached,
   * scanned and checked by the tool hook and actions.
   */
  protected void accept(WebItem item, URLConnectionHandle handle) throws IOException, InterruptedException
  {
    PathItem pi = (PathItem)item;
    // A PathItem that lost its StaticItem is restored first, because MIME handling and caching
    // below rely on it.
    if ((pi.getItem() == null) && 
      (!pi.restoreItem(true)))
    {
      AppLogger.firewall("Cannot restore: " + pi);
    }

    applyContentType(item, handle);
    long t = 0L;
    // Response time runs from the connection start to here, and loading time from here to the end
    // of reading.
    if (this.recordMessage != null) {
      t = System.currentTimeMillis();
      this.recordMessage.setAttribute(NL_RESPONSE_TIME, t - this.recordStart);
    }
    // Later code (isLoaded, expandLinks, the form runner) finds the item shown in a window through
    // this key.
    putCurrentWindowData("BWITEM", item);
    if (item.isHTML()) {
      String encoding = WebtoolCommonUtil.getEncodingFromConnectionHandle(handle);

      HTMLDataReader reader = HTMLDataReader.getReader(null);

      HTMLData data = reader.parse(URLUtil.createReader(handle), item.displayString());
      addMetaCookies(data, handle);

      if (this.recordMessage != null) {
        long x = System.currentTimeMillis();
        this.recordMessage.setAttribute(NL_LOADING_TIME, x - t);
      }
      try
      {
        item.setCache(data, encoding);
        if (useTool(item)) {
          if (WebItem.storeExtraData) {
            item.putExtraData(handle);
          }
        }
        scanAndRunTools(item, data, encoding);
      }
      finally
      {
        item.clearExtraData();
      }
    }
    else if (!useTool(item)) {
      this.finder.scan(item, handle.getInputStream(), WebtoolCommonUtil.getEncodingFromConnectionHandle(handle));
      if (this.recordMessage != null) {
        long x = System.currentTimeMillis();
        this.recordMessage.setAttribute(NL_LOADING_TIME, x - t);
      }
    } else {
      try {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        String encoding = WebtoolCommonUtil.getEncodingFromConnectionHandle(handle);
        // Text is re-encoded through a reader and writer in the response's encoding; binary
        // content is copied byte for byte.
        if (item.isText()) {
          OutputStreamWriter writer = URLUtil.createOutputStreamWriter(baos, encoding);
          Reader reader = URLUtil.createReader(handle);

          FileUtil.copy(reader, writer);
        } else {
          InputStream is = handle.getInputStream();
          FileUtil.copy(is, baos);
        }
        if (this.recordMessage != null) {
          long x = System.currentTimeMillis();
          this.recordMessage.setAttribute("Loading Time", x - t);
        }
        byte[] data = baos.toByteArray();
        item.setCache(data, encoding);
        if (WebItem.storeExtraData) {
          item.putExtraData(handle);
        }
        this.finder.scan(item, new ByteArrayInputStream(data), encoding);

        if (this.toolHook != null) {
          boolean succ = ToolUtil.isSuccess(this.toolHook, item, this.toolBatchContext, this.toolContext);
          if (!succ) {
            this.successIndicatorSuccess = false;
          }
        }
        boolean succ = runActions(this.current, item, getParentBatchContext());
        if (!succ)
          this.successIndicatorSuccess = false;
      }
      finally
      {
        // the image verifier still needs the cached content
        ImageVerifier verifier = this.currentItem.getBrowserItem().getImageVerifier(false);

        if (verifier == null) {
          // The image verifier still needs the cached content, so the cache is kept whenever the
          // BrowserItem has one.
          item.clearCache();
        }
        item.clearExtraData();
      }
    }
  }

  /**
   * Parses the output of an XSL transform as HTML and records it as a new PathItem under current,
   * in the source's window, so links in the transformed page are logged like a normal page.
   */
  protected void scanXslOutput(WebItem source, String encoding, Reader xslOutput)
    throws IOException, InterruptedException
  {
    HTMLDataReader reader = HTMLDataReader.getReader(App.getApp());
    HTMLData data = reader.parse(xslOutput, source.displayString());

    PathItem newItem = this.current.scan(source, data.getData());
    if (!this.context.isSimple())
      newItem.setWindow(((PathItem)source).getWindow());
    this.currentItem = newItem;

    putCurrentWindowData("BWITEM", this.currentItem);

    scanAndRunTools(newItem, data, encoding);
  }

  /**
   * The finder scans first, so that every form tag is collected before FormData.end closes the set
   * for this page. Tools run afterwards on the cached data.
   */
  protected void scanAndRunTools(WebItem item, HTMLData data, String encoding)
    throws InterruptedException
  {
    this.finder.scan(item, data);
    FormInfo info = (FormInfo)this.currentWindow.getData("BWFORMS");
    if (info != null) {
      StaticItem si = item.getItem();
      info.data.end(si, data);
    }

    if (useTool(item)) {
      item.setCache(data, encoding);
      if (this.toolHook != null) {
        boolean succ = ToolUtil.isSuccess(this.toolHook, item, this.toolBatchContext, this.toolContext);
        if (!succ) {
          this.successIndicatorSuccess = false;
        }
      }
      boolean succ = runActions(this.current, item, getParentBatchContext());
      if (!succ)
        this.successIndicatorSuccess = false;
    }
  }

  /**
   * Routes a link to a URL outside the known sites. Frames and redirects are queued for
   * resolveFrames, and user links become potential paths with the argument part split off. Other
   * link types are only logged.
   */
  protected void logExternalPath(BrowserItem parent, String url, LinkType type, String referrer, LinkIdentifier identifier)
    throws InterruptedException
  {
    if ((type instanceof FrameLink)) {
      logExternalFrame(url, referrer, type);
    }
    else if ((type instanceof RedirectLink)) {
      logExternalRedirect(url, referrer, type);
    } else {
      if (isUserLink(type)) {
        int idx = SiteUtil.findURLArguments(url);
        String arg = idx == -1 ? null : url.substring(idx);
        logPotential(parent, url, null, arg, type, referrer, identifier);
      }
      else {
        AppLogger.firewall("!");
      }
    }
  }

  /**
   * Records a mailto link as a child BrowserItem holding a PathItem for the URL, without loading
   * anything.
   */
  protected void logMailTo(BrowserItem parent, String url) {
    BrowserItem bi = new BrowserItem(parent);
    new PathItem(bi, url);
    PathUtil.updateTree(bi);
  }

  /**
   * Entry point for every link found on a page inside the known sites. Links in closed windows are
   * ignored, and a missing type counts as a user link. Redirects and frames are queued, other
   * non-user links (subresources) go to logSubitem, and user links are recorded as potential paths
   * and, when expanding, also added as child steps.
   */
  protected void logPath(BrowserItem parent, String url, StaticItem item, String args, LinkType type, String referrer, LinkIdentifier identifier)
    throws InterruptedException
  {
    if (this.currentWindow.isClosed()) {
      return;
    }
    if (type == null) {
      AppLogger.firewall("Null type in logPath");
      type = UserLink.type;
    }
    if ((type instanceof RedirectLink)) {
      logRedirect(item, args, referrer, type);
      return;
    }

    if (!isUserLink(type)) {
      if ((type instanceof FrameLink))
        logFrame(item, args, referrer, type);
      else
        logSubitem(this.current, url, item, args, type, referrer);
    }
    else {
      if (parent == null) {
        parent = this.current;
      }
      logPotential(parent, url, item, args, type, referrer, identifier);
      if (this.expand != EXPAND_NONE)
        _logPath(parent, url, item, args, type, referrer, identifier);
    }
  }

  /**
   * Adds a child BrowserItem for a user link and queues it as a task. The limit is relative to
   * maxDepth: with maxDepth 2, a parent at depth 2 gets no children. A child is skipped when a
   * keyed BrowserItem for the same item and arguments already exists, searched tree-wide for
   * EXPAND_NEW and among the parent's children otherwise.
   */
  void _logPath(BrowserItem parent, String url, StaticItem item, String args, LinkType type, String referrer, LinkIdentifier identifier)
  {
    if ((this.maxDepth >= 0) && 
      (parent.getDepth() >= this.maxDepth)) {
      return;
    }

    BrowserItem match = null;
    if (this.expand == EXPAND_NEW)
      match = this.paths.find(item, args, true);
    else {
      match = PathData.find(parent, item, args, false);
    }
    if ((match != null) && 
      (match.getKeyItem() != null)) {
      return;
    }
    BrowserItem bi = new BrowserItem(parent, identifier);
    PathItem pi = new PathItem(bi, item);
    pi.putData("referrer", new AuxString(referrer));
    if (args != null) {
      pi.setArg(args);

      int idx = SiteUtil.findURLArguments(url);
      if (idx > -1) {
        String base = url.substring(0, idx);
        // Records when the URL's base did not end with "/" before its arguments, so the rebuilt
        // URL keeps the same form.
        if (!base.endsWith("/")) {
          pi.disallowSeparatorBeforeArgs();
        }
      }
    }
    // A new step starts with the MIME type of the closest known site item until it is loaded.
    pi.setMIMEType(pi.getClosestItem().getMIMEType());
    if (type.getTarget() != null) {
      pi.setTarget(type.getTarget());
    }
    if (!this.context.isSimple())
    {
      // In multi-window contexts the exact URL and window are kept, because the same item can be
      // reached through different frames.
      pi.setRealURL(url);
    }
    if (!this.context.isSimple()) {
      pi.setWindow(this.currentWindow);
    }
    this.tasks.add(new Task(bi));
    if (args != null) {
      // A newly registered ScriptItem refreshes its node in the console tree when a console is
      // open.
      if (item.addScriptItem(new ScriptItem(item, args))) {
        WebtoolConsole console = WebtoolApp.getWebtoolApp().getWebtoolConsole();
        if (console != null)
          console.refreshNode(item);
      }
    }
  }

  /**
   * Collects the scripts a page runs into its window's BWSCRIPTS list, only when logScripts is on.
   * If the interpreter's current browser differs from currentWindow, the interpreter's browser is
   * used; if it has none, the script is not recorded.
   */
  public void useScript(Script script)
  {
    if (this.logScripts) {
      BrowserContainer c = this.interpreter.currentBrowser();
      if (c != this.currentWindow)
      {
        if (c == null) {
          return;
        }
        AppLogger.firewall("Out-of-sync BrowserContainers!");
      }
      Vector v = (Vector)c.getData("BWSCRIPTS");
      if (v == null) {
        v = new Vector();
        c.putData("BWSCRIPTS", v);
      }
      v.add(script);
    }
  }

  /**
   * Adds a user link to the window's BWLINKS list, which validate and getIdentifierIndex read when
   * the page is replayed. A link to a known item is ignored if one with the same identifier, same
   * base URL and same important arguments is already listed. The URL is made absolute, and the
   * link's identifier receives its position among links with the same identifier.
   */
  protected void logPotential(BrowserItem parent, String url, StaticItem item, String arg, LinkType type, String referrer, LinkIdentifier identifier)
  {
    String target = null;
    if (type != null) {
      target = type.getTarget();
    }
    Vector vec = (Vector)this.currentWindow.getData("BWLINKS");
    if (vec == null) {
      vec = new Vector();
      putCurrentWindowData("BWLINKS", vec);
    }

    String base;
    String scr;
    if (item != null) {
      for (int i = 0; i < vec.size(); i++) {
        PotentialPath pp = (PotentialPath)vec.elementAt(i);
        String name = pp.getURL();
        int idx = SiteUtil.findURLArguments(item, name);
        base = idx == -1 ? name : name.substring(0, idx);
        scr = idx == -1 ? null : name.substring(idx);
        if ((Util.equals(identifier, pp.getIdentifier())) && 
          (item.getSite().equals(base, item.getURL())) && 
          (ScriptItem.sameImportantArgs(item, scr, arg))) {
          return;
        }
      }
    }
    try
    {
      // currentItem is null while stored scripts drive the page (process clears it), so the URL is
      // resolved against the document URL reported by the interpreter.
      if (this.currentItem == null) {
        base = null;
        try {
          ECMAWindow eWin = this.interpreter.lookup(this.currentWindow);
          if (eWin != null) {
            ECMADocument eDoc = eWin.getDocument();
            if (eDoc != null) {
              base = eDoc.getURL();
            }
          }
        }
        catch (EcmaScriptException e) {
          ECMAUtil.logException(e);
        }

        if ((base == null) || (base.trim().length() == 0)) {
          AppLogger.firewall("Missing base");
        }
        else
          url = new URL(new URL(base), url).toString();
      }
      else {
        StaticItem si = this.currentItem.getItem();
        if (si != null) {
          url = new URL(new URL(si.getURL()), url).toString();
        } else {
          url = new URL(new URL(this.currentItem.getURL()), url).toString();
        }
      }
    }
    catch (MalformedURLException e) {
      AppLogger.logException(e);
    }
    PotentialPath pp = null;
    // A targeted link, or any link in a multi-window context, keeps the source window's signature
    // so it can be launched from the same frame later. Without a current window no entry is made
    // in that case.
    if ((target != null) || (!this.context.isSimple())) {
      if (this.currentWindow != null) {
        String source = this.currentWindow.signature();
        pp = new PotentialPathTarget(url, item, arg, source, target, referrer, identifier);
      }
    } else {
      pp = new PotentialPath(url, item, arg, referrer, identifier);
    }
    if (pp != null) {
      if (identifier != null) {
        // pp is not yet in the list when it is counted, so its index equals the number of earlier
        // links with the same identifier; with two such links already listed it gets index 2.
        identifier.setIndex(getIdentifierIndex(pp));
      }
      vec.add(pp);
    }
  }

  /**
   * A null type counts as a user link, matching logPath's fallback.
   */
  public static boolean isUserLink(LinkType type) {
    if (type == null) {
      return true;
    }
    if ((type instanceof UserLink)) {
      return true;
    }
    return false;
  }

  /**
   * Picks the window in which a step's key item loads; a step without a key item uses the top
   * window.
   */
  BrowserContainer chooseLink(BrowserItem item)
  {
    PathItem key = item.getKeyItem();
    if (key == null) {
      return this.context.getTop();
    }
    return _chooseLink(key);
  }

  /**
   * Uses the window whose signature was stored with the item (PATHWINDOW). Without one, it uses
   * the top window, or creates a window for the item's target when the context has none. The
   * target is applied except for scripted and mailto steps. Pending frame state is cleared so
   * nothing from the previous page leaks into this load.
   */
  BrowserContainer _chooseLink(PathItem item) {
    AuxString aux = (AuxString)item.getData("PATHTARGET");
    String target = null;
    if (aux != null) {
      target = aux.getValue();
    }
    String sig = null;
    BrowserContainer window;
    aux = (AuxString)item.getData("PATHWINDOW");
    if (aux == null)
    {
      if (this.context.size() > 0) {
        window = this.context.getTop();
      }
      else
      {
        window = this.context.createWindow(target);
      }
    }
    else {
      sig = aux.getValue();
      window = this.context.decodeSignature(sig, true);
    }

    if ((item.getData("PATHSCRIPT") == null) && (!item.isMailTo()))
    {
      window = window.useTarget(target);
    }
    this.lastFrame = null;
    this.framesToLoad = null;
    return window;
  }

  /**
   * Only registers what is new about a subresource. An already tested item with no argument is
   * skipped, as is a tested script for that argument. Items with no parent directory are skipped
   * as well. Otherwise a ScriptItem is created for the argument if none exists.
   */
  protected void logSubitem(BrowserItem parent, String url, StaticItem item, String arg, LinkType typei, String referrer)
    throws InterruptedException
  {
    if (!item.isUntested()) {
      if (arg == null) {
        return;
      }
      ScriptItem scr = item.lookupScript(arg);
      if ((scr != null) && 
        (!scr.isUntested())) {
        return;
      }
    }

    WebDirectory dir = item.getParent();
    if (dir == null) {
      return;
    }
    if (arg != null) {
      ScriptItem script = item.lookupScript(arg);
      if (script == null) {
        script = new ScriptItem(item, arg);
        item.addScriptItem(script);
      }
    }
  }

  /**
   * Runs one stored script step and returns false when it throws. Type 0 evaluates source code
   * with error reporting forced on. Type 1 runs it as an event handler, with the event set up
   * before and cleared after. Type 2 fires the stored event on a tag. The reporting flag is
   * restored in the finally.
   */
  public boolean evaluate(AuxScript script)
    throws InterruptedException
  {
    boolean successful = true;
    boolean oldReportScriptErrors = this.interpreter.getReportScriptErrors();
    try {
      BrowserContainer window = script.getWindow(this.context, false);
      if (window == null) {
        logInvalidPath(this.current, STR_WINDOW_LAYOUT_CHANGED, true);
        return false;
      }
      // Pending script actions are cleared before running, so processJavaScriptTodos sees only
      // what this script causes.
      this.todo = null;
      ECMAWindow eWin = this.interpreter.lookup(window);
      ECMADocument eDoc = eWin.getDocument();
      ESValue value = null;
      switch (script.getType()) {
      case 0:
        this.interpreter.setReportScriptErrors(true);
        value = this.interpreter.evaluate(window, null, null, script.getScript(), script.getSource(), true);

        break;
      case 1:
        ESObject context = script.getContext(eWin);
        context = ECMAUtil.getContext(context, script.getCause());

        this.interpreter.setupEvent(eWin, script.getCause(), context);
        try {
          value = this.interpreter.evaluate(window, null, context, script.getScript(), script.getSource());
        }
        finally {
          this.interpreter.clearEvent(eWin);
        }
        break;
      case 2:
        ECMATag tag = (ECMATag)script.getContext(eWin);
        if (tag == null) {
          AppLogger.firewall("Null ECMATag");
        } else {
          this.interpreter.fireEvent(window, tag, script.getEvent());
        }

      }

      boolean checkReturn = false;
      // For a script run from a link's href, a string result is written into the document as new
      // content, unless a change is already pending on that window.
      if (Util.equals(script.getCause(), "a:href")) {
        checkReturn = true;
      }
      if (checkReturn) {
        if ((value instanceof ESString)) {
          String result = ECMAInterpreter.toString(value);
          if ((result != null) && (!changePending(eWin)))
            add(new WriteAction(eWin, eDoc == null ? null : eDoc.getBaseString(), result));
        }
      }
      processJavaScriptTodos(this.interpreter, this.finder);
    } catch (EcmaScriptException e) {
      successful = false;
      // A reporting interpreter handles the error itself; otherwise a message is built from the
      // cause, or the raw message, plus the script stack trace, one entry per line.
      if (this.interpreter.isReporting()) {
        this.interpreter.report(e);
        return successful;
      }
      Throwable t = e.getCause();
      StringBuffer msg = new StringBuffer(STR_JAVA_SCRIPT_TEST_FAILED + " ");
      if (t == null)
        msg.append(e.getRawMessage());
      else {
        String tm = t.getMessage();
        if (tm == null)
          tm = t.toString();
        msg.append(tm);
      }
      Vector v = e.getStackTraceVector();
      for (Iterator it = v.iterator(); it.hasNext(); ) {
        msg.append("\n  ");
        msg.append(it.next().toString());
      }

      if (showPopupOnJSError()) {
        AppLogger.showMessage(msg.toString(), 0);
      }
      return successful;
    } finally {
      this.interpreter.setReportScriptErrors(oldReportScriptErrors);
    }
    return successful;
  }

  protected boolean showPopupOnJSError() {
    return true;
  }

  /**
   * Prepares and dispatches one step. Every PathItem of the step is flagged SCANNING and copied
   * into the array from getPathItems, which must hold at least as many entries as getItems
   * returns. Applet data from the last visit is moved to HAD-APPLETS, so postLoad can tell whether
   * applets appeared or vanished. Only form tests and scripted steps can report failure here.
   */
  boolean doScan(BrowserItem item) throws IOException, InterruptedException {
    Enumeration enumr = item.getItems();
    PathItem[] pItems = item.getPathItems();
    int i = 0;
    while (enumr.hasMoreElements()) {
      PathItem pi = (PathItem)enumr.nextElement();
      pi.putDisposableData("SCANNING", App.TRUE);
      pItems[i] = pi;
      i++;
    }
    if (item.getData("APPLETS") != null) {
      item.putDisposableData("HAD-APPLETS", App.TRUE);
      item.clearData("APPLETS");
    } else {
      item.clearData("HAD-APPLETS");
    }
    boolean successful = true;
    if (item.isFormTest())
      successful = submitForm(item);
    else if (item.isScripted())
      successful = executeScript(item);
    else if (item.isMailTo())
      sendMail(item);
    else
      clickLink(item);
    return successful;
  }

  /**
   * Loads a link step. For steps added by hand or still untested, transient arguments and post
   * data are first refreshed from argsUsed, so values such as session IDs from earlier pages
   * replace the recorded ones. The referrer may be updated to the parent's current URL, and it is
   * sent as the Referer header.
   */
  private void clickLink(BrowserItem item) throws IOException, InterruptedException {
    PathItem key = item.getKeyItem();

    if (item.hasValidLinkIdentifier()) {
      addArgsUsed(key.getItem(), key.getArg());
    }

    if ((item.isAddedManually()) || ((resolveUntestedItems) && (item.getData("UNTESTED") != null)))
    {
      StaticItem si = key.getItem();
      if (shouldUpdateTransientArgs()) {
        key.setArg(updateTransientArgs(si, key.getArg(), this.argsUsed));
        key.setPostData(updateTransientPostData(si, key.getPostData2(), this.argsUsed));
      }
    }

    key.clearData("SCANNING");

    FormData data = null;
    if (data != null) {
      data.begin(key);
      putCurrentWindowData(NL_FORMDATA, data);
    } else {
      putCurrentWindowData(NL_FORMDATA, null);
    }
    this.currentItem = key;
    Hashtable props = new Hashtable();
    String referrer = key.getReferrer();
    if (referrer != null) {
      String newReferrer = updateRefWithNewArgs(referrer, item);
      if (!newReferrer.equals(referrer)) {
        key.putData("referrer", new AuxString(newReferrer));
        referrer = newReferrer;
      }
    }
    if (referrer != null) {
      props.put("Referer", referrer);
    }
    scan(key, props);
    if (this.interpreter != null)
      try {
        processJavaScriptTodos(this.interpreter, this.finder);
      }
      catch (EcmaScriptException e) {
        this.interpreter.report(e);
      }
  }

  /**
   * A mail step only clears its SCANNING flag and hands the key item to sendMail.
   */
  private void sendMail(BrowserItem item) throws IOException
  {
    PathItem key = item.getKeyItem();
    key.clearData("SCANNING");

    sendMail(key);
  }

  /**
   * Without an interpreter, stored scripts cannot run, so the step fails with an IOException.
   * Scripts run in order, and the first failure stops the step.
   */
  private boolean executeScript(BrowserItem item)
    throws IOException, InterruptedException
  {
    AuxDataVector commands = (AuxDataVector)item.getData("PATHSCRIPT");
    if (this.interpreter == null) {
      throw new IOException(STR_JAVA_SCRIPT_NOT_ENABLED);
    }
    for (Iterator it = commands.iterator(); it.hasNext(); ) {
      AuxScript script = (AuxScript)it.next();
      if (!evaluate(script))
        return false;
    }
    return true;
  }

  /**
   * Replays a form test. It needs the form, the parent page's PathItem that showed it (origin) and
   * the test; any of these missing fails the step. The FormRunner callbacks load the submission
   * through this walker, and the origin URL is used as Referer.
   */
  private boolean submitForm(BrowserItem item)
    throws IOException, InterruptedException
  {
    Form form = item.getForm();
    if (form == null) {
      AppLogger.firewall("No form!");
      return false;
    }
    PathItem origin = item.getParent().getOrigin(form);
    if (origin == null) {
      AppLogger.firewall("No origin!");
      return false;
    }
    FormTester test = item.getTest();
    if (test == null) {
      AppLogger.firewall("No test!");
      return false;
    }

    FormRunner runner = new FormRunner()
    {
      // Loads a submission that resolved to a known item in the target window. It records the new
      // PathItem, the transient arguments and any post data. currentWindow is swapped only for the
      // duration of the call.
      public boolean process(BrowserContainer window, String target, StaticItem item, String args, byte[] post)
        throws IOException, InterruptedException
      {
        BrowserContainer old = PathWalker.this.currentWindow;
        String postString = SiteUtil.getPostString(post);
        try {
          if (window != null) {
            window = window.useTarget(target);
          }
          PathWalker.this.currentWindow = window;
          Hashtable props = new Hashtable();
          String ref = origin.getURL();
          props.put("Referer", ref);
          URL url;
          if (args == null) {
            url = new URL(item.getURL());
          } else {
            if (PathWalker.this.shouldUpdateTransientArgs()) {
              args = PathWalker.updateTransientArgs(item, args, PathWalker.this.argsUsed);
            }
            url = new URL(item.getURL() + args);
          }
          PathItem pi = PathWalker.this.current.scan(item, args, postString, ref, true);

          PathWalker.this.currentItem = pi;
          if (!PathWalker.this.context.isSimple()) {
            PathWalker.this.currentItem.setWindow(window);
          }
          PathWalker.this.addArgsUsed(item, args);
          if (postString != null) {
            PathWalker.this.addArgsUsed(item, postString);
            PathWalker.this.scan(pi, PathWalker.this.openPostConnection(url, post, props));
          }
          else {
            PathWalker.this.scan(pi, PathWalker.this.openConnection(url, props));
          }
        } catch (MalformedURLException e) { AppLogger.logException(e);
        } finally {
          PathWalker.this.currentWindow = old;
        }
        return false;
      }

      // Loads a submission given as a URL in the target window; the referrer is the URL of the
      // item that window last showed.
      public void process(BrowserContainer window, String target, URL url, byte[] post)
        throws IOException, InterruptedException
      {
        if ((window != null) && (target != null) && 
          (PathWalker.this.isVisible(url))) {
          window = window.useTarget(target);
        }
        PathItem item = (PathItem)window.getData("BWITEM");
        String referrer = null;
        if (item != null)
          referrer = item.getURL();
        PathWalker.this.processURL(window, url, post, referrer);
      }
    };
    // The form is submitted from the window its signature names, with the row from the test's data
    // source and the origin page's cached HTML as inputs.
    BrowserContainer formWindow = this.context.decodeSignature(form.getBrowserSignature(), true);

    runner.setContext(this.interpreter, this.context, formWindow);
    DataRow dataRow = getDataRow(test.getDataSourceName());
    String originHTML = origin.getCachedHTML();
    BatchContext bc = new BatchContext(false, this, null, getParentBatchContext(), null);
    runner.submit(origin, form, test, new FormTestDataProvider(dataRow, originHTML, this, bc));

    if (this.interpreter != null)
      try {
        processJavaScriptTodos(this.interpreter, this.finder);
      }
      catch (EcmaScriptException e) {
        this.interpreter.report(e);
      }
    return true;
  }

  /**
   * Captures a single resolved link instead of logging it; getItemReference sets the finder's
   * stealLinks flag and reads these fields afterwards.
   */
  final void logPath2(BrowserItem parent, String url, StaticItem item, String args, LinkType typei, String referrer, LinkIdentifier identifier)
  {
    this.evilBase = item;
    this.evilArgs = args;
    this.evilReferrer = referrer;
  }

  /**
   * Resolves a URL from script or form navigation to a PathItem under current. The URL is run
   * through the finder as a user link, or as a form action when there is post data, and the link
   * logPath2 captures is used. It returns null when the finder resolved nothing, for example for a
   * URL outside the known sites.
   */
  PathItem getItemReference(URL url, String post, String referrer) throws InterruptedException {
    if (this.current == null) {
      AppLogger.firewall("!");
      return null;
    }
    try {
      this.finder.stealLinks = true;
      this.evilBase = null;
      this.evilArgs = null;
      if (post == null)
        this.finder.processLink(url.toString(), UserLink.type);
      else {
        this.finder.processLink(url.toString(), FormLink.FORM_ACTION);
      }
      PathItem pi = null;
      if (this.evilBase != null) {
        if (this.evilReferrer == null) {
          this.evilReferrer = referrer;
        }
        if (this.evilReferrer == null) {
          AppLogger.firewall("Missing referrer");
        }
        pi = this.current.scan(this.evilBase, this.evilArgs, post, this.evilReferrer, true);
      }
      return pi;
    } finally {
      this.evilBase = null;
      this.evilBase = null;
      this.finder.stealLinks = false;
    }
  }

  public ECMAInterpreter getInterpreter()
  {
    return this.interpreter;
  }

  public DefaultLinkEngine getFinder() {
    return this.finder;
  }

  /**
   * Finishes a page load. Scripts finish loading and their pending actions run. Each window's
   * FormData is wrapped with the window signature, the originating item and its distance from this
   * step, and the whole list is stored (null when no window has forms). Applet names are recorded,
   * and the icon is refreshed when applets appear or vanish compared with HAD-APPLETS.
   */
  void postLoad(BrowserItem item) throws InterruptedException {
    if (this.interpreter != null) {
      try {
        this.interpreter.finishLoadingAll(this.reloadedWindows);
        processJavaScriptTodos(this.interpreter, this.finder);
      }
      catch (EcmaScriptException e) {
        if (!this.interpreter.isExpectingErrors()) {
          this.interpreter.report(e);
        }
      }
    }
    AuxDataVector vec = null;
    for (Enumeration enumr = this.context.getContainers(); enumr.hasMoreElements(); ) {
      BrowserContainer c = (BrowserContainer)enumr.nextElement();
      FormInfo info = (FormInfo)c.getData("BWFORMS");

      if ((info == null) || (info.data.size() == 0)) {
        continue;
      }
      String sig = c.signature();
      int depth = -1;
      if (info.pi != null) {
        depth = item.getDistance(info.pi.getBrowserItem());
      }
      FormData data = info.data;
      SignedFormData newData = new SignedFormData(sig, info.pi == null ? null : info.pi.displayString(), depth, data);

      if (vec == null) {
        vec = new AuxDataVector();
        vec.setParentBranch(item);
      }
      vec.add(newData);
    }

    item.setFormList(vec);
    item.cleanupScanning(this);
    item.setLayout(this.context);
    if ((this.appletContext != null) && (this.appletContext.hasApplets())) {
      AuxStrings applets = new AuxStrings();
      for (Enumeration aenum = this.appletContext.getBrowserApplets(); aenum.hasMoreElements(); ) {
        BrowserApplet ba = (BrowserApplet)aenum.nextElement();
        String name = ba.getAppletName();
        if (name == null)
          name = STR_ANONYMOUS;
        applets.add(name);
      }
      item.putData("APPLETS", applets);
      if (item.getData("HAD-APPLETS") == null)
        item.iconStateChanged();
      else
        item.clearData("HAD-APPLETS");
    }
    else if (item.getData("HAD-APPLETS") != null) {
      item.clearData("HAD-APPLETS");
      item.iconStateChanged();
    }
  }

  /**
   * Makes sure the response is attributed to a PathItem; a non-path item is wrapped in a new
   * PathItem under current. The header is stored before parsing, and the response code afterwards
   * on the current window.
   */
  public void scan(WebItem item, URLConnectionHandle handle)
    throws IOException, InterruptedException
  {
    if ((item instanceof PathItem))
      this.currentItem = ((PathItem)item);
    else {
      AppLogger.firewall("!");
      this.currentItem = this.current.scan(item.getItem(), null, null, null, false);
    }

    item.setHeader(URLUtil.getHeader(handle));
    super.scan(this.currentItem, handle);

    processResponseCode(handle.getResponseCode());
  }

  /**
   * Success means both that the path replayed and that no tool or action failed along the way.
   */
  public boolean applyPath(BrowserItem item) throws InterruptedException
  {
    this.successIndicatorSuccess = true;
    if ((visitPath(item, null, false)) && (this.successIndicatorSuccess))
      return true;
    return false;
  }

  public boolean visitPath(BrowserItem item) throws InterruptedException
  {
    return visitPath(item, null, true);
  }

  public boolean visitPath(BrowserItem item, boolean showPathTab) throws InterruptedException
  {
    return visitPath(item, null, showPathTab);
  }

  public boolean visitPath(BrowserItem item, PathAction action) throws InterruptedException
  {
    return visitPath(item, action, true);
  }

  /**
   * Runs a single path and returns the outcome of its task. The action receives a call on every
   * page and endAction at the end.
   */
  public boolean visitPath(BrowserItem item, PathAction action, boolean showPathTab) throws InterruptedException
  {
    SwingUtil.assertNotSwingThread();
    Task task = new Task(item);
    this.action = action;
    this.tasks.add(task);
    go(showPathTab);
    return this.success;
  }

  /**
   * Queued items are marked new, so finish removes any that were not reached. Links are expanded
   * only into steps not already in the path tree.
   */
  public boolean visitPaths(Vector items) throws InterruptedException {
    for (Iterator it = items.iterator(); it.hasNext(); ) {
      BrowserItem item = (BrowserItem)it.next();
      Task task = new Task(item);
      task.isNew = true;
      this.tasks.add(task);
    }
    this.expand = EXPAND_NEW;
    go(true);
    return this.success;
  }

  /**
   * Offers form tests for the forms on a replayed page, provided a console is open and the depth
   * limit is not reached. For each form that allows tests, the dialog is asked for new tests until
   * the form is in the skip list or the dialog returns null. A null while skipAllForms is set
   * stops all remaining forms.
   */
  void pushForms(BrowserItem parent) throws InterruptedException {
    if ((parent.getDepth() >= this.maxDepth) && (this.maxDepth >= 0)) {
      return;
    }
    WebtoolConsole console = WebtoolApp.getWebtoolApp().getWebtoolConsole();
    if (console == null)
      return;
    AuxDataVector vec = parent.getFormList();
    if (vec == null) {
      return;
    }
    for (Iterator outer = vec.iterator(); outer.hasNext(); ) {
      FormData data = (FormData)outer.next();
      Vector forms = data.getForms();
      if (forms == null)
        continue;
      for (Iterator it = forms.iterator(); it.hasNext(); ) {
        Form form = (Form)it.next();
        if ((form.getFlagDontAddTests()) || 
          (!form.allowTests()))
          continue;
        while (!skipForm(form)) {
          BrowserItem test = FormDialog.addNewTest(this, parent, form);
          if (test == null) {
            if (this.skipAllForms)
              return;
            break;
          }
          BrowserItem old = this.current;
          try {
            // When not expanding, the test runs at once in place of the current page. When
            // expanding, it is queued as its own task.
            if (this.expand == EXPAND_NONE) {
              this.current = test;
              this.currentWindow = chooseLink(test);
              doScan(test);
              resolveFrames();
            } else {
              this.tasks.add(new Task(test));
            }
          } catch (IOException ioe) { AppLogger.logException(ioe);
          } finally {
            this.current = old;
          }
        }
      }
    }
  }

  /**
   * Queues descendants of item for revisiting. A depth of -1 means no limit, and 0 or 1 queues
   * nothing. With depth 3, children and grandchildren are queued; the recursion stops when depth
   * reaches 1.
   */
  private void markChildren(BrowserItem item, int depth) {
    if ((depth >= 0) && (depth <= 1))
      return;
    Vector v = item.getChildren();
    if (v == null) {
      return;
    }
    for (Iterator it = v.iterator(); it.hasNext(); ) {
      BrowserItem b = (BrowserItem)it.next();
      this.tasks.add(new Task(b));
      if (depth == -1)
        markChildren(b, depth);
      else
        markChildren(b, depth - 1);
    }
  }

  /**
   * Counts how many potential links across all windows, in container order, share the identifier
   * and come before match. When match is not listed, the result is the total number of such links.
   */
  public int getIdentifierIndex(PotentialPath match)
  {
    Vector sameIdentifiers = new Vector();
    Iterator it;
    for (it = getPotentialPaths(this.context); it.hasNext(); ) {
      PotentialPath pp = (PotentialPath)it.next();
      if (pp.identifierMatches(match)) {
        sameIdentifiers.add(pp);
      }
    }
    int ct = 0;
    for (it = sameIdentifiers.iterator(); it.hasNext(); ) {
      PotentialPath pp = (PotentialPath)it.next();
      if (pp == match) {
        break;
      }
      ct++;
    }
    if (ct > sameIdentifiers.size()) {
      AppLogger.firewall("Missing potential path!");
      ct = 0;
    }
    return ct;
  }

  /**
   * Follows the chosen potential links from start and then runs the resulting tasks. maxDepth
   * becomes start's depth plus depth, or stays negative for no limit. Links without a known item
   * are followed only if an ExpandLinksPathAction creates a site for them. Mailto links are
   * followed only when mail is supported. While the links are processed, expand is EXPAND_ALL, so
   * logPath creates child steps and tasks.
   */
  public void expandLinks(BrowserItem start, Object[] links, boolean newLinksOnly, int depth, boolean revisitKids, boolean showAlways)
    throws InterruptedException
  {
    SwingUtil.assertNotSwingThread();
    this.skipAllForms = true;
    if (depth < 0)
      setMaxDepth(depth);
    else {
      setMaxDepth(start.getDepth() + depth);
    }
    this.current = start;
    this.expand = EXPAND_ALL;
    for (int i = 0; i < links.length; i++) {
      PotentialPath pp = (PotentialPath)links[i];
      if (!StringUtil.startsWithIgnoreCase(pp.getURL(), "mailto:")) {
        if ((pp.getItem() == null) && (
          (!(this.action instanceof ExpandLinksPathAction)) || (!((ExpandLinksPathAction)this.action).createNewSite(pp))))
          continue;
      } else {
        if (!Form.supportMailTo) {
          continue;
        }
      }
      try
      {
        this.currentWindow = pp.getLaunchWindow(this.context);
        String target = pp.getTarget();
        LinkType type;
        if (target == null) {
          type = UserLink.type;
        } else {
          type = new UserTargetLink();
          ((UserTargetLink)type).setTarget(target);
        }
        // Links are resolved relative to the item shown in their launch window; the start item's
        // key is used if the window has none.
        PathItem item = (PathItem)this.currentWindow.getData("BWITEM");
        if (item == null) {
          AppLogger.firewall("!");
          item = start.getKeyItem();
        }

        if (pp.url.startsWith("mailto:"))
          logMailTo(start, pp.url);
        else {
          LinkIdentifier id = pp.getIdentifier();
          this.finder.processLink(start, item, pp.url, type, id);
        }
      }
      catch (InterruptedException e) {
        // An interrupt while processing links stops the expansion without running the queued
        // tasks.
        return;
      }
    }
    this.current = null;
    this.currentWindow = null;
    if (revisitKids) {
      markChildren(start, depth);
    }
    if (this.tasks.size() == 0) {
      return;
    }
    // With a depth of 0 or 1, only the direct links are visited; deeper expansion uses EXPAND_NEW
    // or EXPAND_ALL according to newLinksOnly.
    if ((depth <= 1) && (depth >= 0)) {
      this.expand = EXPAND_NONE;
    } else {
      if (newLinksOnly)
        this.expand = EXPAND_NEW;
      else
        this.expand = EXPAND_ALL;
    }
    go(true);
  }

  /**
   * Replays one step in its chosen window and loads its frames. The icon is refreshed when the
   * step gains or loses forms. An IOException marks the key item broken and makes the step fail.
   */
  protected boolean process(BrowserItem bi) throws InterruptedException
  {
    this.current = bi;
    boolean before = bi.hasForms();
    this.currentWindow = chooseLink(bi);
    this.currentItem = null;
    boolean successful = true;
    try {
      successful = doScan(bi);
      boolean after = bi.hasForms();
      if (before != after) {
        bi.iconStateChanged();
      }
      resolveFrames();

      if (this.todo != null) {
        AppLogger.firewall("Missed actions");
        this.todo = null;
      }
    } catch (IOException e) {
      successful = false;
      logFailure(e);
    }

    return successful;
  }

  protected boolean skipDuplicateResolution() {
    return false;
  }

  public static boolean verboseValidation = false;

  /**
   * Checks that the step can be taken from the page now loaded, and returns null when it can or a
   * message when it cannot. Form tests need a matching form on the page. Links with an identifier
   * take the n-th listed link with that identifier. Other links need a link to the same item with
   * the same important arguments. On success the key item's item and arguments are updated to the
   * link actually found.
   */
  String validate(BrowserItem next)
    throws InterruptedException
  {
    if ((resolveUntestedItems) && (next.getData("UNTESTED") != null) && (next.resolveFormTest(false, this)))
    {
      return null;
    }
    if (next.isFormTest())
    {
      FormErrorCollector collector = new FormErrorCollector();
      Form form = next.getForm(collector);
      if (form == null) {
        if (verboseValidation) {
          AppLogger.showMessage(WebtoolConstants.get("validate.form.failed.compound", next.displayString()));
        }
        String str = STR_CANNOT_FIND_MATCHING;
        String error = collector.getError();
        if (error != null)
        {
          str = str + ": " + error;
        }
        return str;
      }
      MonkeyTest test = next.getTest();
      if (test == null) {
        AppLogger.firewall("No test!");
        return STR_CANNOT_FIND_TEST;
      }
      FormSignature sig = next.getFormSignature();
      if (sig == null) {
        AppLogger.firewall("No sig!");
        return STR_CANNOT_FIND_FORM;
      }
      if (test.matchPossible(sig, form, collector)) {
        next.setFormSignature(form.getSignature());
        return null;
      }
      if (verboseValidation) {
        AppLogger.showMessage(STR_FORM_TEST_DOESN);
      }
      String str = STR_FORM_DOES_NOT;
      String error = collector.getError();
      if (error != null)
      {
        str = str + ": " + error;
      }
      return str;
    }
    if (next.isMailTo()) {
      return null;
    }
    PathItem key = next.getKeyItem();
    if (key == null) {
      AppLogger.firewall("Missing key");
      return null;
    }
    LinkIdentifier itemId = next.getIdentifier();
    int idIndex = 0;
    if (itemId != null)
      idIndex = itemId.getIndex();
    int j;
    int idxCount = 0;
    Iterator potentials = getPotentialPaths(this.context);
    while (potentials.hasNext()) {
      PotentialPath pp = (PotentialPath)potentials.next();
      LinkIdentifier identifier = pp.getIdentifier();
      if ((identifier != null) && 
        (LinkIdentifier.matches(itemId, identifier))) {
        // The n-th match is chosen by the stored index; an index of 1 selects the second link with
        // that identifier.
        if (idIndex == idxCount) {
          StaticItem si = pp.getItem();
          String url = pp.getURL();
          if (si == null) {
            try {
              WebSite site = createNewSite(url, false);
              if (site != null) {
                SiteLookupResult slr = new SiteLookupResult(this.project);
                int idx = SiteUtil.findURLArguments(url);

                url = idx > -1 ? url.substring(0, idx) : url;
                slr.createIfNecessary(null, null, url, false);
                si = slr.getItem();
              }
            } catch (MalformedURLException e) {
              AppLogger.logException(e);
            }
          }
          key.setItem(si);
          key.setArg(pp.getArgs());
          return null;
        }
        idxCount++;
      }
    }

    String STR_LINK_DOES_NOT_APPEAR = WebtoolConstants.get("link.does.not.appear");
    if (next.hasValidLinkIdentifier()) {
      if (idxCount > 0) {
        // The message shows the link number counted from 1.
        Object[] obj = { new Integer(next.getIdentifier().getIndex() + 1) };
        return WebtoolConstants.get("link.number.does.not.appear", obj);
      }
      return STR_LINK_DOES_NOT_APPEAR;
    }

    if (skipDuplicateResolution()) {
      return null;
    }
    String args = key.getArg();
    boolean needDuplicateDialog = false;
    StaticItem ki = key.getItem();
    if (ki == null) {
      AppLogger.firewall("Broken key");
      return null;
    }
    // first pass only accepts links whose transient args agree with those already used
    j = 0;
    // Two passes. The first accepts only links whose transient arguments agree with argsUsed. The
    // second accepts any link with matching important arguments.
    while (j < 2) {
      potentials = getPotentialPaths(this.context);
      while (potentials.hasNext()) {
        PotentialPath pp = (PotentialPath)potentials.next();
        StaticItem si = pp.getItem();
        boolean matches = false;
        if (si == null) {
          String ppUrl = pp.getURL();
          int idx = SiteUtil.findURLArguments(ppUrl);
          String ppBase = idx == -1 ? ppUrl : ppUrl.substring(0, idx);
          try {
            matches = ki.getSite().matches(new URL(ppBase));

            // An item flagged default also matches a link to its parent directory's URL.
            if ((!matches) && (ki.getData("default") != null) && (ki.getParent() != null))
            {
              matches = ki.getSite().equals(ppBase, ki.getParent().getURL());
            }
          }
          catch (MalformedURLException e) {
            AppLogger.logException(e);
            continue;
          }
        } else {
          matches = ki.matches(si);
        }if (matches) {
          String ppArgs = pp.getArgs();
          if (DynamicItem.sameImportantArgs(ki, args, ppArgs)) {
            ArgumentVariable[] av = DynamicItem.getTransientArgs(ki, ppArgs);
            if ((j == 0) && (!argsWereUsed(av, ki.getSite().isCaseSensitive())))
              continue;
            addArgsUsed(av, ki.getSite().isCaseSensitive());
            key.setArg(ppArgs);
            return null;
          }
          needDuplicateDialog = true;
        }
      }j++;
    }
    // If no listed link even points at the same item, or the recorded step has no arguments, there
    // is nothing to choose between.
    if ((!needDuplicateDialog) || (args == null)) {
      return STR_LINK_DOES_NOT_APPEAR;
    }
    PossibleDuplicateResolver resolver = new PossibleDuplicateResolver()
    {
      public Vector getPossibleDuplicates(PotentialPath potential, boolean allowLengthMismatch)
      {
        return key.possibleDuplicate(potential, allowLengthMismatch);
      }
    };
    // Several links point at the item with different arguments, so the resolver picks one; its
    // transient arguments are recorded as used.
    String arg = resolver.resolveDuplicates(ki, this.context, args);
    if (arg != null) {
      addArgsUsed(ki, arg);
      key.setArg(arg);
      return null;
    }
    return STR_LINK_DOES_NOT_APPEAR;
  }

  public boolean argsWereUsed(ArgumentVariable[] av)
  {
    return argsWereUsed(av, true);
  }

  /**
   * Returns false only when an argument name was already used with a different value; names not
   * seen yet are accepted. With argsUsed {sid=42}, sid=42 passes and sid=7 fails.
   */
  private boolean argsWereUsed(ArgumentVariable[] av, boolean caseSensitive)
  {
    boolean okToUse = true;
    if (av != null) {
      for (int i = 0; i < av.length; i++) {
        String value = (String)this.argsUsed.get(caseSensitive ? av[i].getName() : av[i].getName().toLowerCase());
        if ((value != null) && (!value.equals(av[i].getValue()))) {
          okToUse = false;
          break;
        }
      }
    }
    else {
      return okToUse;
    }
    return okToUse;
  }

  public void addArgsUsed(StaticItem item, String args) {
    boolean caseSensitive = true;
    if (item != null) {
      caseSensitive = item.getSite().isCaseSensitive();
    }
    ArgumentVariable[] av = DynamicItem.getTransientArgs(item, args);
    addArgsUsed(av, caseSensitive);
  }

  /**
   * Later values overwrite earlier ones, so argsUsed always holds the most recent value seen for
   * each name.
   */
  public void addArgsUsed(ArgumentVariable[] av, boolean caseSensitive)
  {
    if (av != null)
      for (int i = 0; i < av.length; i++) {
        String name = av[i].getName();
        if (!caseSensitive) {
          name = name.toLowerCase();
        }
        this.argsUsed.put(name, av[i].getValue());
      }
    else
      return;
  }

  /**
   * Replays a task's chain of steps and returns false at the first failing step. Only the steps
   * below contextState are pushed; if contextState is not an ancestor, the context is reset and
   * the chain is replayed from the root. For example, with contextState A and item C under B under
   * A, B and then C are replayed. Data rows are cached for the run and unlocked in the finally.
   */
  public boolean processTask(Task task, boolean showErrorMessages)
    throws InterruptedException
  {
    BrowserItem item = task.item;
    BrowserItem bi;
    Stack list = new Stack();
    for (bi = item; (bi != null) && (bi != this.contextState); bi = bi.getParent()) {
      list.push(bi);
    }
    if ((bi == null) && (this.contextState != null)) {
      reset();
    }
    boolean validate = true;
    int ex = this.expand;
    this.expand = EXPAND_NONE;
    boolean successful = true;
    try {
      try {
        TopBatchContext top = null;
        if (getParentBatchContext() != null) {
          top = getParentBatchContext().getTopBatchContext();
          cacheDataRows(top.getMultiPosition(), false);
        }
        else {
          top = TopBatchContext.create(item, null);
          cacheDataRows(top.getMultiPosition());
        }
      } catch (IOException e) {
        logFailure(e);
        return false;
      }
      while (!list.empty()) {
        bi = (BrowserItem)list.pop();
        this.reloadedWindows.clear();
        if ((resolveUntestedItems) && (bi.getData("UNRESOLVED_FORMTEST") != null))
        {
          bi.resolveFormTest(true, this);
        }
        bi.clearData("EMPTYBROWSERCONTEXT");
        if (bi.shouldClearCookies()) {
          WebProject project = bi.getProject();
          if (project != null) {
            project.clearCookies();
          }
        }
        if (bi.getRunBeforeMethod() != null) {
          runTool(bi.getRunBeforeMethod(), bi, getParentBatchContext());
        }
        // Steps are validated against the page only when the context already holds a page.
        // Scripted steps, and hand-added steps other than form tests, are not checked.
        if ((validate) && (
          (!bi.isAddedManually()) || (bi.isFormTest())) && 
          (!bi.isScripted()) && 
          (this.contextState != null)) {
          String valid = validate(bi);
          if (valid != null) {
            if ((!resolveUntestedItems) || (bi.getData("UNTESTED") == null))
            {
              logInvalidPath(bi, valid, showErrorMessages);
              return false;
            }
            // An untested step that fails validation is removed when pop allows it; otherwise it
            // is kept as a hand-added step.
            if (bi.pop()) {
              continue;
            }
            bi.setAddedManually();
            bi.iconStateChanged();
          }

          bi.clearData("UNTESTED");
        }

        if (this.watcher != null) {
          this.watcher.showMessage(bi.toString());
        }
        if (bi == item) {
          this.expand = ex;
        }
        try
        {
          successful = process(bi);
        } finally {
          // contextState advances even if process throws, since the browser state now reflects
          // this step.
          this.contextState = bi;
        }
        PathItem key = bi.getKeyItem();
        if ((key != null) && (key.isBroken())) {
          successful = false;
        }
        Enumeration enumr = bi.getItems();
        while (enumr.hasMoreElements()) {
          PathItem pi = (PathItem)enumr.nextElement();
          if ((pi.getItem() != null) && (pi.getMIMEType() == MIMEType.MELRIRIX_BROKEN))
          {
            pi.markBroken();
          }
        }
        // Forms are offered only when expanding within the depth limit and form tests are not
        // suppressed.
        if ((this.expand != EXPAND_NONE) && ((this.maxDepth < 0) || (bi.getDepth() < this.maxDepth)) && 
          (bi.hasForms()) && (!this.skipAllForms)) {
          pushForms(bi);
        }
        if (this.action != null) {
          this.action.everyPageAction();
        }
        // The flag is cleared for every step at the top of the loop and set again here only if no
        // window is left open.
        if (this.context.size() == 0) {
          bi.putData("EMPTYBROWSERCONTEXT", WebItem.TRANSIENT_TRUE);
        }
        if (runImageVerifier()) {
          ImageVerifier verifier = bi.getImageVerifier(false);
          if (verifier != null) {
            runTool(verifier, bi, getParentBatchContext());
          }
        }

        // The run-after tool may queue script actions, which run right away.
        if (bi.getRunAfterMethod() != null) {
          runTool(bi.getRunAfterMethod(), bi, getParentBatchContext());
          try
          {
            processJavaScriptTodos(this.interpreter, this.finder);
          } catch (EcmaScriptException e) {
            this.interpreter.report(e);
          }
        }
        if (!successful) {
          return successful;
        }
      }
      return successful;
    } finally {
      this.expand = ex;
      unlockDataRows();
    }
  }

  protected boolean runImageVerifier() {
    return true;
  }

  /**
   * Returns TYPE_USED when the parent already has a keyed child for the link's item and arguments.
   * It returns TYPE_TESTED when such a step exists elsewhere in the path tree. A link with no
   * known item, or with no keyed match, gives TYPE_UNTESTED.
   */
  public int getType(BrowserItem parent, PotentialPath path) {
    StaticItem item = path.getItem();
    if (item == null) {
      return TYPE_UNTESTED;
    }
    String args = path.getArgs();
    BrowserItem match = PathData.find(parent, item, args, false);
    if ((match != null) && 
      (match.getKeyItem() != null)) {
      return TYPE_USED;
    }
    match = this.paths.find(item, args, true);
    if ((match != null) && ((match == null) || (match.getKeyItem() != null)))
    {
      return TYPE_TESTED;
    }
    return TYPE_UNTESTED;
  }

  /**
   * Keeps the parsed HTML on its window only when logHTML is on.
   */
  void log(HTMLData data) {
    if (this.logHTML) {
      if (this.currentWindow == null)
        AppLogger.firewall(NL_LOG_DATA_WITH);
      else
        putCurrentWindowData("BWHTML", data);
    }
  }

  boolean isLoaded(PathItem item) {
    for (Enumeration enumr = this.context.getContainers(); enumr.hasMoreElements(); ) {
      BrowserContainer c = (BrowserContainer)enumr.nextElement();
      if (c.getData("BWITEM") == item)
        return true;
    }
    return false;
  }

  /**
   * The interpreter reports the walker's current item reference. If setup fails, interpreter is
   * left null and JavaScript is off for this walker.
   */
  void createInterpreter(ErrorOutput output) {
    try {
      this.interpreter = new ReportingECMAInterpreter(this, this, this.project, output, PathUtil.showJavaScriptErrors)
      {
        public WebItemReference getCurrentItem()
        {
          return PathWalker.this.getReference();
        }
      };
      this.interpreter.setup(this.context);
      this.interpreter.setContext(this);
      this.interpreter.setURLOpener(this);
    } catch (EcmaScriptException e) {
      AppLogger.logException(e);
      this.interpreter = null;
    }
  }

  public WebItem getCurrentItem()
  {
    return this.currentItem;
  }

  /**
   * Starts from an empty browser. The interpreter is rebuilt for the new context with the same
   * error output, and contextState is cleared so the next task replays from the root.
   */
  protected void reset()
  {
    this.context = createBrowserContext();
    if (this.interpreter != null) {
      createInterpreter(this.interpreter.getOutput());
    }
    this.contextState = null;
  }

  public void setUseLock(boolean b) {
    this.useLock = b;
  }

  public void setCleanTemps(boolean b) {
    this.cleanTemps = b;
  }

  public void setRefreshGUIOnFinish(boolean b)
  {
    this.refreshGUIOnFinish = b;
  }

  /**
   * The tool's batch context takes precedence over the opener's.
   */
  private BatchContext getParentBatchContext()
  {
    if (this.toolBatchContext != null) {
      return this.toolBatchContext;
    }
    return this.openerBatchContext;
  }

  /**
   * Text written by a script becomes its own PathItem under current and is set as the window's
   * item before scanning, so links in it are attributed to the written content. Tools then run on
   * it as on a loaded page.
   */
  public void processJavaScriptWrite(DefaultLinkEngine finder, StaticItem base, String text, HTMLData data) throws InterruptedException
  {
    this.currentItem = this.current.scan(base, text);

    putCurrentWindowData("BWITEM", this.currentItem);
    super.processJavaScriptWrite(finder, base, text, data);

    if (useTool(this.currentItem)) {
      if (this.toolHook != null) {
        boolean succ = ToolUtil.isSuccess(this.toolHook, this.currentItem, this.toolBatchContext, this.toolContext);
        if (!succ) {
          this.successIndicatorSuccess = false;
        }
      }
      boolean succ = runActions(this.current, this.currentItem, getParentBatchContext());
      if (!succ)
        this.successIndicatorSuccess = false;
    }
  }

  /**
   * Loads a URL that a script or form opened in a given window. If the finder resolves it to a
   * known item, it is loaded with that item's referrer. Otherwise a site is created when possible,
   * and a PathItem is recorded. The URL is then fetched only if a site exists, or if it is a file
   * URL with local paths enabled and no post data. A mailto POST is sent as mail when mail is
   * supported. currentWindow is restored in the finally.
   */
  public void processURL(BrowserContainer window, URL url, byte[] post, String referrer)
    throws InterruptedException, IOException
  {
    BrowserContainer old = this.currentWindow;
    try {
      this.currentWindow = window;
      if (isVisible(url)) {
        this.currentWindow.useTarget("_self");
      }
      String url2 = url.toString();
      String postString = SiteUtil.getPostString(post);
      PathItem item = getItemReference(url, postString, referrer);
      if (item != null) {
        Hashtable props = new Hashtable();
        String _referrer = item.getReferrer();
        if (_referrer != null) {
          props.put("Referer", _referrer);
        }
        if (!this.context.isSimple()) {
          item.setWindow(window);
        }
        this.currentItem = item;
        StaticItem si = item.getItem();

        int idx = SiteUtil.findURLArguments(url2);
        if (idx > -1) {
          String args = url2.substring(idx);
          addArgsUsed(si, args);
        }

        URLConnectionHandle handle;
        if (post != null) {
          addArgsUsed(si, postString);
          handle = openPostConnection(url, post, props);
        } else {
          handle = openConnection(url, props);
        }
        scan(item, handle);
      } else {
        String args = null;
        PathItem pi = null;

        WebSite site = createNewSite(url2, false);
        if (site != null) {
          SiteLookupResult slr = new SiteLookupResult(site);
          String base = url2;
          int query = SiteUtil.findURLArguments(url2);
          if (query != -1) {
            base = url2.substring(0, query);
            args = url2.substring(query);
          }
          slr.createIfNecessary(site.getRoot(), site.getRoot(), base, false);
          pi = new PathItem(this.current, slr.getItem());
          pi.setArg(args);
        } else {
          pi = new PathItem(this.current, url2);
        }if (post != null) {
          pi.setPostData(postString);
        }
        if (!this.context.isSimple()) {
          pi.setWindow(this.currentWindow);
        }
        this.currentItem = pi;
        if (site != null)
        {
          StaticItem si = pi.getItem();
          addArgsUsed(si, args);
          URLConnectionHandle handle = null;
          if (post != null) {
            addArgsUsed(si, postString);
            handle = openPostConnection(url, post);
          } else {
            handle = openConnection(url);
          }
          scan(pi, handle);
        }
        else if (Util.equals(url.getProtocol(), NL_FILE))
        {
          if ((WebtoolConsole.enableLocalPaths) && (post == null))
            scan(pi, openConnection(url));
        }
        else if ((Util.equals(url.getProtocol(), NL_MAILTO2)) && 
          (Form.supportMailTo) && (post != null))
          try {
            MailUtil.postMail(url, post);
          }
          catch (MessagingException e)
          {
            AppLogger.logException(e);
          }
      } } finally { this.currentWindow = old; }
  }

  /**
   * Sites are created silently while replaying; when expanding, the user may be asked.
   */
  protected WebSite createNewSite(String url, boolean alwaysShowDialog) {
    if (this.expand == EXPAND_NONE)
    {
      return NewSiteUtil.createNewSiteSilently(url, this.project);
    }
    return NewSiteUtil.createNewSite(url, alwaysShowDialog, this.project, this);
  }

  /**
   * Returns a copied list, in container order, so callers can iterate while windows keep changing.
   */
  public static Iterator getPotentialPaths(BrowserContext context)
  {
    Vector potentials = new Vector();
    for (Enumeration enumr = context.getContainers(); enumr.hasMoreElements(); ) {
      BrowserContainer win = (BrowserContainer)enumr.nextElement();
      Vector v = (Vector)win.getData("BWLINKS");
      if (v != null) {
        potentials.addAll(v);
      }
    }
    return potentials.iterator();
  }

  public Hashtable getArgsUsed() {
    return this.argsUsed;
  }

  public BrowserItem getCurrentBrowserItem()
  {
    return this.current;
  }

  /**
   * Called when a window's document is replaced. It drops queued meta refreshes for that window
   * and frames queued anywhere inside it; the parent walk stops at a window that is its own
   * parent.
   */
  protected void clearRefresh(ECMAWindow eWin)
  {
    if (this.framesToLoad == null) {
      return;
    }
    for (Iterator it = this.framesToLoad.iterator(); it.hasNext(); ) {
      FrameInfo info = (FrameInfo)it.next();
      if ((info.type instanceof MetaRefreshLink) && (info.frame == eWin.getBrowser())) {
        it.remove();
        continue;
      }
      if ((info.type instanceof FrameLink)) {
        BrowserContainer window = info.frame;
        while (window != null) {
          if (window == eWin.getBrowser()) {
            it.remove();
            break;
          }
          if (window == window.getParent()) break;
          window = window.getParent();
        }
      }
    }
  }

  public boolean getAllowHTMLModification()
  {
    return this.allowHTMLModification;
  }

  /**
   * A batch context whose tool is a SpecificURLOpener installs the opener hook and ignores the
   * tool argument. Otherwise the tool becomes the tool hook, and replacing an existing batch
   * context is logged.
   */
  public void setToolHook(Tool tool, BatchContext bc) {
    if ((bc != null) && ((bc.getTool() instanceof SpecificURLOpener))) {
      this.openerHook = ((SpecificURLOpener)bc.getTool());
      this.openerBatchContext = bc;
    } else {
      this.toolHook = tool;
      if (this.toolBatchContext != null)
        AppLogger.firewall(NL_OVERRIDING_CURRENT_BATCH_CONTEXT);
      this.toolBatchContext = bc;
    }
  }

  public void record(Test test)
  {
    this.record = test;
  }

  /**
   * Starts a test message for a request, with the URL and start time; accept later adds response
   * and loading times.
   */
  void startRecording(URL url) {
    this.recordMessage = this.record.beginMessage(1, "Other");
    this.recordMessage.setAttribute(NL_FILE, url.toString());
    this.recordStart = System.currentTimeMillis();
    this.recordMessage.setAttribute("time", this.recordStart);
  }

  /**
   * Gives the opener hook the first chance to answer, and falls back to a real POST when it
   * returns no handle.
   */
  public URLConnectionHandle openPostConnection(URL url, byte[] post, Hashtable props)
    throws IOException, InterruptedException
  {
    if (this.record != null) {
      startRecording(url);
      this.recordMessage.setAttribute("Post", "");
    }
    URLConnectionHandle handle = tryOpenerHook(url, props, post);
    if (handle != null) {
      return handle;
    }
    return super.openPostConnection(url, post, props);
  }

  public URLConnectionHandle openConnection(URL url, Hashtable props) throws IOException, InterruptedException
  {
    if (this.record != null) {
      startRecording(url);
    }
    URLConnectionHandle handle = tryOpenerHook(url, props, null);
    if (handle != null) {
      return handle;
    }
    return super.openConnection(url, props);
  }

  /**
   * Returns null when there is no hook, when the hook declines the URL, or when it returns no
   * handle, which makes the caller open a real connection. The hook receives the cookies the jar
   * would send for the URL.
   */
  private URLConnectionHandle tryOpenerHook(URL url, Hashtable props, byte[] post)
    throws IOException, InterruptedException
  {
    if ((this.openerHook != null) && (this.openerHook.canOpen(this.currentItem, url))) {
      String cookies = this.jar.getApplicableCookies(url);
      URLConnectionHandle handle = null;
      if (post == null) {
        handle = this.openerHook.openConnection(this.currentItem, url, props, cookies, this.openerBatchContext, this.openerContext);
      }
      else
      {
        handle = this.openerHook.openPostConnection(this.currentItem, url, props, cookies, post, this.openerBatchContext, this.openerContext);
      }

      return handle;
    }
    return null;
  }

  /**
   * Forwards data only when the parent batch context is a DataRetrievedListener.
   */
  public void dataRetrieved(String columnName, String value)
  {
    if ((getParentBatchContext() instanceof DataRetrievedListener))
      ((DataRetrievedListener)getParentBatchContext()).dataRetrieved(columnName, value);
  }

  /**
   * Script variables live in the top batch context while running under a tool or opener, and
   * otherwise in the inherited store. The overloads with fromProject or inProject set to true
   * always use the inherited store.
   */
  public Object get(String key)
  {
    if (getParentBatchContext() != null) {
      return getParentBatchContext().getTopBatchContext().get(key);
    }
    return super.get(key);
  }

  public Object get(String key, boolean fromProject)
  {
    if (fromProject)
    {
      return super.get(key);
    }
    return get(key);
  }

  public Object put(String key, Object value)
  {
    if (getParentBatchContext() != null) {
      return getParentBatchContext().getTopBatchContext().put(key, value);
    }
    return super.put(key, value);
  }

  public Object put(String key, Object value, boolean inProject)
  {
    if (inProject)
    {
      return super.put(key, value);
    }
    return put(key, value);
  }

  public void clear()
  {
    if (getParentBatchContext() != null)
      getParentBatchContext().getTopBatchContext().clear();
    else
      super.clear();
  }

  void setMaxDepth(int newDepth)
  {
    this.maxDepth = newDepth;
  }

  public void setLogInvalidPaths(boolean log) {
    this.logInvalidPaths = log;
  }

  public void setLogFailures(boolean log) {
    this.logFailures = log;
  }

  public void setLogScripts(boolean log) {
    this.logScripts = log;
  }

  public void setLogHTML(boolean log) {
    this.logHTML = log;
  }

  /**
   * Nothing is restricted while only replaying; restrictions apply only when expanding to new
   * links.
   */
  public boolean isRestricted(URL url)
  {
    if (this.expand == EXPAND_NONE) {
      return false;
    }
    return super.isRestricted(url);
  }

  /**
   * The code is stored on the window now being loaded, as a transient value.
   */
  public void processResponseCode(int code)
  {
    putCurrentWindowData("BW_RESPONSE_CODE", new TransientAuxInteger(code));
  }

  protected boolean urlsMatch(String controlUrl, String urlToBeTested) {
    if (StringUtil.decodedEquals(controlUrl, urlToBeTested)) {
      return true;
    }

    String urlToBeTestedArgs = null;
    int index = SiteUtil.findURLArguments(urlToBeTested);
    if (index != -1) {
      urlToBeTestedArgs = urlToBeTested.substring(index);
      urlToBeTested = urlToBeTested.substring(0, index);
    }

    // drop leading "/.." segments after the host part
    index = urlToBeTested.indexOf('/', 8);
    if (index > -1) {
      String base = urlToBeTested.substring(0, index);
      String restOfUrl;
      for (restOfUrl = urlToBeTested.substring(index); 
        restOfUrl.startsWith("/.."); restOfUrl = restOfUrl.substring(3));
      urlToBeTested = base.concat(restOfUrl);
    }

    if (urlToBeTested.endsWith("/")) {
      urlToBeTested = urlToBeTested.substring(0, urlToBeTested.length() - 1);
    }
    if (urlToBeTestedArgs != null) {
      urlToBeTested = urlToBeTested + urlToBeTestedArgs;
    }
    return StringUtil.decodedEquals(controlUrl, urlToBeTested);
  }

  private String updateRefWithNewArgs(String referrer, BrowserItem item)
  {
    String retReferrer = referrer;
    String referrerArgs = "";
    String referrerBase = referrer;
    int idx = referrer.indexOf(63);
    if (idx >= 0) {
      referrerArgs = referrer.substring(idx);
      referrerBase = referrer.substring(0, idx);
    }
    BrowserItem parent = item.getParent();
    if ((parent != null) && (referrerArgs.length() != 0)) {
      PathItem[] items = parent.getPathItems();
      if (items != null) {
        for (int i = 0; i < items.length; i++) {
          PathItem pItem = items[i];
          String url = pItem.getURL();
          String pItemArgs = "";
          String pItemBase = url;
          idx = url.indexOf(63);
          if (idx >= 0) {
            pItemArgs = url.substring(idx);
            pItemBase = url.substring(0, idx);
          }

          if ((pItemBase.equals(referrerBase)) && 
            (ArgumentVariable.sameArgNames(referrerArgs, pItemArgs))) {
            retReferrer = pItem.getURL();
            break;
          }
        }
      }
    }
    return retReferrer;
  }

  protected boolean shouldUpdateTransientArgs() {
    return true;
  }

  /**
   * Reuses the watcher of a lock someone else already holds, so progress and messages still reach
   * it.
   */
  public void watchAppLock()
  {
    WebtoolApp app = WebtoolApp.getWebtoolApp();
    if (app != null) {
      Lock lock = app.getLock();
      if (lock != null)
        this.watcher = ((WebtoolLockWatcher)lock.getWatcher());
    }
  }

  /**
   * The constructor and reset both obtain contexts here, so every context the walker uses carries
   * this window limit.
   */
  protected BrowserContext createBrowserContext()
  {
    BrowserContext context = super.createBrowserContext();
    context.setMaxWindows(-1);
    return context;
  }

  /**
   * The walker has no environment, data sources or files of its own, so these ScriptingContext
   * lookups answer with null, false or zero.
   */
  public String getEnvironmentVariableValue(String name) {
    return null;
  }

  public String getValue(String dataSourceName, String columnName) throws DataSourceException
  {
    return null;
  }

  public void report(String message) {
  }

  /**
   * Events go to the shared event logger, with this walker as their source.
   */
  public final void report(IEvent event) {
    EventLoggerProvider.getEventLogger().log(event, this);
  }

  public final void reportEvent(String message, String type) {
    EventLoggerProvider.getEventLogger().log(message, type, this);
  }

  public String getValue(String variableName)
  {
    return null;
  }

  public boolean setValue(String variableName, String value)
  {
    return false;
  }

  public File getAbsolutePathFile(String fileName)
  {
    return null;
  }

  public int getDataSourceRowIndex()
  {
    return 0;
  }

  public Map<String, String> getGeneratedDataSourceValues()
  {
    return null;
  }
}
