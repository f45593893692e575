/*
 * Builds a site's tree of web items from one of three kinds of source: a local directory, an FTP
 * server, or an HTTP crawl. It also runs the configured tools over each item as that item is
 * created or visited again. load() and refresh() reset the loader's state and lead into _doLoad,
 * which takes the application lock, opens a GRS test group, begins tool batches, runs doLoadWork
 * for each site, then ends the batches and releases everything in a finally block. A refresh first
 * marks existing items (with "erase" or REFRESH), and the load clears the mark on each item it
 * finds again, so items still marked afterwards are counted as removed. The counters totalCreated,
 * totalRemoved and totalTested are also updated by scanner threads through done(), and
 * showResultMsg reports them; setDone wakes any thread blocked in waitUntilDone.
 */
package webtool.site;

import com.ellelia.api.Context;
import com.ellelia.app.App;
import com.ellelia.app.Lock;
import com.ellelia.grs.GRSUtil;
import com.ellelia.net.FTPConnection;
import com.ellelia.net.URLUtil;
import com.ellelia.preferences.AppPreferenceProvider;
import com.ellelia.reporting.GRTLoggerException;
import com.ellelia.reporting.Test;
import com.ellelia.reporting.TestGroup;
import com.ellelia.reporting.TestMessage;
import com.ellelia.swing.SwingUtil;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.BatchContextIterator;
import com.ellelia.tool.BatchUsable;
import com.ellelia.tool.Tool;
import com.ellelia.tool.ToolUtil;
import com.ellelia.tool.URLFileLoader;
import com.ellelia.tool.URLUsable;
import com.ellelia.util.AppLogger;
import com.ellelia.util.DoubleUtil;
import com.ellelia.util.StringUtil;
import com.ellelia.util.Util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JOptionPane;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.errview.ErrorContext;
import webtool.errview.ErrorContextSourceRange;
import webtool.errview.MiscError;
import webtool.errview.MissingHost;
import webtool.errview.MissingPage;
import webtool.file.FileData;
import webtool.form.Form;
import webtool.gui.WebtoolConsole;
import webtool.gui.WebtoolLockWatcher;
import webtool.linktool.LinkContext;
import webtool.linktool.LinkTool;
import webtool.robot.Robot;
import webtool.tool.ComboTool;
import webtool.tool.ErrorOutputBatchContext;
import webtool.tool.ResourceCreationListener;

/**
 * Implements RefreshListener so that item creation and erasure during a load reach this loader
 * first and are then passed on to the optional listener installed by setListener.
 */
public class WebSiteLoader implements RefreshListener {
   /**
    * Localized user-facing texts, looked up once when the class is initialized and reused for
    * dialogs, lock names and GRS group names.
    */
   private static final String STR_COPY_FILES_WHILE =
      WebtoolConstants.get("copy.files.while.loading");
   private static final String STR_REFRESHING =
      WebtoolConstants.get("refreshing");
   private static final String STR_LOADING =
      WebtoolConstants.get("loading");
   private static final String STR_LOADING_FAILED =
      WebtoolConstants.get("loading.failed");
   private static final String STR_REFRESH_FAILED =
      WebtoolConstants.get("refreshing.failed");
   private static final String STR_ERROR_LOADING_SITE =
      WebtoolConstants.get("error.loading.site.source");
   private static final String STR_DO_YOU_WANT =
      WebtoolConstants.get("do.you.want.to13");
   private static final String STR_ERROR =
      WebtoolConstants.get("error");
   private static final String STR_THREADS_0_LOADERS =
      WebtoolConstants.get("threads.0.loaders.1");

   /**
    * Keys under which this loader stores its own markers in WebItem data; FRESH and REFRESH below
    * are aliases for them.
    */
   private static final String NL_WEB_SITE_LOADER_FRESH = "WebSiteLoader.FRESH";
   private static final String NL_WEB_SITE_LOADER_REFRESH = "WebSiteLoader.REFRESH";
   /**
    * Flag passed to the FTP list command; loadFTPImplementation expects each returned name to end
    * in '/' for a directory or '@' for a link, and strips that marker.
    */
   private static final String NL_F = "-F";
   private static final String NL_PROJECT = "project";
   private static final String NL_REPORT_TYPE = "report_type";
   private static final String NL_ERROR_VIEW = "ErrorView";
   /**
    * File name for the log of generated dynamic names, written into the target root of the default
    * site at the end of doLoadWork.
    */
   private static final String NL_PUBLISH_LOG = "publish.log";
   private static final String NL_LINKS = "Links";
   /**
    * Infix placed between an item's name and a running counter when getDynamicName makes up a
    * name.
    */
   private static final String NL_DYNAMIC = "-dynamic-";
   /**
    * Prefix removed (its 7 characters) from the starting URL in getLoaderForUrlsList before that
    * URL is handed to URLFileLoader.
    */
   public static final String NL_HTTP = "http://";

   /**
    * Static switches shared by every loader in the process; loadHTTP overwrites flagFollowAllCGI
    * and pushDefaultForms from the source location at the start of each HTTP load.
    */
   public static boolean silent = false;
   public static boolean cacheEverything = false;
   public static boolean flagFollowAllCGI = false;
   public static boolean pushDefaultForms = false;
   public static boolean keepRedirectInfo = true;
   public static boolean keepRestrictedInfo = true;
   public static boolean displayPageInBrowser = false;

   // WebItem data constants
   static final String FRESH = NL_WEB_SITE_LOADER_FRESH;
   /**
    * REFRESH marks an item that a refresh must visit again; FRESH marks an item created or reached
    * during the current pass.
    */
   static final String REFRESH = NL_WEB_SITE_LOADER_REFRESH;

   /**
    * Progress counters shown on the lock watcher's progress bar by updateWatcher; loadHTTP resets
    * both, and prepareRefreshData and the refresh walk increase them.
    */
   private int doneSoFar;
   private int totalItems;

   private WebtoolApp app;
   private WebtoolConsole console;
   private ScanningEngineUser user;
   /**
    * When null, the loader works over every site returned by user.getSites() and not over a single
    * site.
    */
   protected WebSite defaultSite;
   protected TestGroup group;
   /**
    * Sites loaded after defaultSite in doLoadWork; okToLoad also accepts items from these sites.
    * The list is created lazily by addDefaultSite.
    */
   private Vector<WebSite> additionalDefaultSites;
   /**
    * Downstream receiver of create/erase events; null means the events stop here.
    */
   private RefreshListener listener = null;

   int maxDepth = 0;
   boolean skipAllForms = false;
   boolean showFormDialog = false;
   /**
    * Label of the application lock. _doLoad builds it from the load kind and batch name only when
    * setLockName has not set it, and keeps it for later loads.
    */
   private String lockname = null;
   /**
    * True for the whole of a refresh. The disk, FTP and HTTP loaders read it to decide between
    * reusing the existing tree and replacing it.
    */
   boolean refresh = false;
   private boolean done = false;
   /**
    * Null means no tools are configured; every loop over tools checks for null first.
    */
   Vector<WSLToolInfo> tools = null;
   private WebtoolLockWatcher watcher;
   /**
    * Set when the user agrees in doLoad's dialog. Together with a zip target, it makes loadHTTP
    * use a single scanner thread.
    */
   boolean copyOnLoad = false;
   /**
    * References to items that carry their own "source" data. collectRefreshInfo gathers them
    * during a refresh, and processSourceList loads them after the regular sites.
    */
   private Vector<WebItemReference> sourceList;
   /**
    * Guarded by synchronizing on the vector itself in both addFormToSkip and skipForm.
    */
   private final Vector<Form> formsToSkip = new Vector<Form>();
   /**
    * Non-null only while processSourceList loads an HTTP-sourced directory. createWebItem then
    * puts new items in that directory and skips its host/port check.
    */
   private WebDirectory scanParent = null;

   /**
    * The tool's links context found in beginBatches. When it is set, report() sends every error to
    * it and not to the console.
    */
   private LinkContext checkLinks = null;
   private TestGroup groupLinks = null;
   private Test testLinks = null;
   /**
    * Number of errors sent to the links test; _doLoad marks that test passed only when the count
    * is zero.
    */
   private int testLinksCt = 0;
   /**
    * Disallowed paths read from the robots file for vectorDisallowedSite; both are null when
    * nothing is disallowed or robots are ignored.
    */
   Vector<String> vectorDisallowed;
   WebSite vectorDisallowedSite;
   HttpCache cache;

   // statistics
   private volatile int totalCompleted = 0;
   private int totalCreated = 0;
   private int totalRemoved = 0;
   private int totalTested = 0;

   // max loading depth
   int maxLoadingDepth = -1;
   // missing pages data
   private Vector<MissingPageData> missingPages;
   /**
    * Pages queued by addAdditionalPageToLoad and handed out by retrieveNextPageToLoad; created
    * lazily.
    */
   private Vector<WebItem> additionalPagesToLoad = null;
   // starting URL, used for display of raw errors
   private String startURL;

   /**
    * Once set by suspendGRSReporting, setupGRSGroup creates no group or test, so _doLoad has no
    * test to end.
    */
   private boolean suspendGRSReporting;

    // Creates new WebSiteLoader: it works with single site.
   public WebSiteLoader(
      WebtoolApp webtoolApp,
      ScanningEngineUser user,
      WebSite defaultSite)
   {
      // A depth of -1 means the site is loaded with no depth limit.
      this(webtoolApp, user, defaultSite, -1);
   }

   /**
    * The depth is stored both on the site and in maxLoadingDepth. Each loader gets its own list of
    * missing pages and its own HTTP cache.
    */
   public WebSiteLoader(WebtoolApp anApp, ScanningEngineUser aUser, WebSite aSite, int depth) {
      app = anApp;
      console = app.getWebtoolConsole();
      defaultSite = aSite;
      if (defaultSite != null) {
         defaultSite.setLoadingDepth(depth);
      }
      maxLoadingDepth = depth;
      missingPages = new Vector<MissingPageData>();
      cache = new HttpCache(true, false);
      user = aUser;
   }

   /**
    * Closes the item's open configuration view first, then lets the downstream listener erase it,
    * so the console never shows an item that has been erased.
    */
   public void erase(WebItem item) {
      // close the item's configuration in the console before erasing it
      if (console != null) {
         console.closeConfiguration(item);
      }
      if (listener != null) {
         listener.erase(item);
      }
   }

   public void create(WebItem item) {
      // Marks the new item FRESH. An item from any site other than the default one registers that
      // site as an automatically added default site, so okToLoad accepts later items from it and
      // doLoadWork can load it.
      item.putData(FRESH, WebItem.TRANSIENT_TRUE);

      // Sites other than the default one are added to the additionalDefaultSites list.
      if (item.getSite() != defaultSite) {
         addDefaultSite(item.getSite());
      }

      if (listener != null) {
         listener.create(item);
      }
   }

   public void setListener(RefreshListener listener) {
      this.listener = listener;
   }

   public ScanningEngineUser getUser() {
      return user;
   }

   /**
    * Mirrors the local directory f into parent, recursing into subdirectories. In a refresh, each
    * child without its own source is first marked "erase"; each name found on disk clears its
    * mark, and children still marked after the loop add to totalRemoved. Example: parent holds
    * a.html and b.html while the disk now holds a.html and c.html; c.html is created (totalCreated
    * +1), b.html stays marked (totalRemoved +1).
    */
   private void loadDiskImplementation(WebDirectory parent, FileData f) throws InterruptedException {
      if (refresh) {
         for (StaticItem item : parent.getChildren()) {
            if (item.getData("source") == null) {
               item.putData("erase", WebItem.TRANSIENT_TRUE);
            }
         }
      }

      String[] list = f.list();
      // A null listing returns before parent is locked; in a refresh, the erase marks set above
      // stay on every child.
      if (list == null) {
         return;
      }

      // parent stays locked for the whole loop, recursion included, and the finally block releases
      // it even when the loop is interrupted.
      parent.lock();
      try {
      for (int i = 0; i < list.length; i++) {
         // Thread.interrupted() also clears the flag, so the cancel is turned into an
         // InterruptedException that unwinds every recursion level.
         if (Thread.interrupted()) {
            throw new InterruptedException();
         }

         FileData newFile = new FileData(f, list[i]);
         StaticItem old = null;
         if (refresh) {
            old = parent.lookup(list[i]);
            if (old != null) {
               boolean failed = false;

               // An existing directory keeps its node: its mark is cleared and it is reloaded in
               // place. A directory with its own "source" is not reloaded here, since
               // processSourceList loads it.
               if (newFile.isDirectory()) {
                  if (old instanceof WebDirectory) {
                     old.clearData("erase");
                     if (old.getData("source") == null) {
                        loadDiskImplementation((WebDirectory) old, newFile);
                     }
                     continue;
                  }
                  else {
                     // old version is invalid
                     failed = true;
                  }
               }

               if (!failed) {
                  old.clearData("erase");
               }
               else {
                  old = null;
               }
            }
         }
         if (newFile.isDirectory()) {
            // A new directory that ends up with no children after loading is marked for erasure,
            // so empty directories do not stay in the tree.
            WebDirectory wd = WebDirectory.create(parent, list[i]);
            loadDiskImplementation(wd, newFile);
            if (wd.size() == 0) {
               wd.putData("erase", WebItem.TRANSIENT_TRUE);
            }
         }
         else {
            String name = list[i];
            StaticItem item = null;
            WebDirectory myParent = parent;

            if (item == null && old != null) {
               //
               // Existing file
               //
               item = old;
            }

            // Looks the name up before creating it, so a fresh load over an existing parent reuses
            // the item; only a real creation counts toward totalCreated.
            if (item == null) {
               item = myParent.lookup(name);
               if (item == null) {
                  item = myParent.createItem(name);
                  // statistics : created new WebItem
                  totalCreated++;
               }
            }
            // The "loading" marker lasts only while the tools run, and the finally block removes
            // it even when a tool is interrupted.
            item.putData("loading", WebItem.TRANSIENT_TRUE);
            try {
               applyTools(item);
            }
            finally {
               item.clearData("loading");
            }
         }
      }

      // Counts children still marked after the scan, meaning those with no matching name on disk.
      if (refresh) {
         for (StaticItem item : parent.getChildren()) {
            if (item.getData("erase") != null) {
               // statistics : WebItem to be removed
               totalRemoved++;
            }
         }
      }

      }
      finally {
         parent.unlock();
      }
   }

   /**
    * A fresh load replaces the site's tree with a new WebRoot. A refresh keeps the existing tree
    * so that its erase marks can be matched against the disk.
    */
   private void loadDisk(WebSite site) throws InterruptedException {
      if (!refresh) {
         site.dir = new WebRoot(site);
      }

      loadDiskImplementation(
         site.dir,
         new FileData(site.source.getLocalDirectory()));

      site.cleanTemps(this);
   }

   /**
    * FTP version of the disk mirror with the same erase-mark scheme. It changes into d, relative
    * to the current server directory, and changes back to the previous working directory at the
    * end; if d cannot be entered, it returns with nothing marked or loaded.
    */
   private void loadFTPImplementation(
      FTPConnection ftp,
      WebDirectory parent,
      String d)
      throws IOException, InterruptedException {
      String pwd = ftp.pwd();
      if (!ftp.chdir(d)) {
         return;
      }
      if (refresh) {
         //
         // Preliminary retrieval phase
         //
         for (StaticItem item : parent.getChildren()) {
            if (item.getData("source") == null) {
               item.putData("erase", WebItem.TRANSIENT_TRUE);
            }
         }
      }

      // Each returned entry carries a type marker at its end, which the loop below reads.
      Vector<String> files = ftp.list(NL_F);
      parent.lock();
      try {
      for (int i = 0; i < files.size(); i++) {
         if (Thread.interrupted()) {
            throw new InterruptedException();
         }

         String line = (String) files.elementAt(i);
         boolean isDir = false;

         // Example: "docs/" becomes "docs" and is a directory. "latest@" becomes "latest", and the
         // server is then asked whether that link points to a directory.
         if (line.charAt(line.length() - 1) == '/') {
            line = line.substring(0, line.length() - 1);
            isDir = true;
         }
         else if (line.charAt(line.length() - 1) == '@') {
            line = line.substring(0, line.length() - 1);
            isDir = ftp.isDirectory(line);
         }

         // Recursion passes only the entry name, because the recursive call enters it with chdir
         // from the current directory.
         if (isDir) {
            if (refresh) {
               StaticItem old = parent.lookup(line);
               if (old != null) {
                  //
                  // Old directory exists with this name
                  //
                  boolean failed = false;
                  if (old instanceof WebDirectory) {
                     if (old.getData("source") == null) {
                        loadFTPImplementation(ftp, (WebDirectory) old, line);
                     }
                  }
                  else {
                     //
                     // Old non-Directory exists with same name
                     //
                     failed = true;
                  }

                  if (!failed) {
                     //
                     // No reason for further inspection
                     //
                     old.clearData("erase");
                     continue;
                  }
               }
            }
            loadFTPImplementation(ftp, WebDirectory.create(parent, line), line);
         }
         else {
            // An existing file only has its erase mark cleared; unlike the disk loader, tools are
            // not applied to it again here.
            if (refresh) {
               StaticItem old = parent.lookup(line);
               if (old != null) {
                  old.clearData("erase");
                  continue;
               }
            }
            // Items new to the tree are counted as created and passed through every configured
            // tool.
            WebItem item = parent.createItem(line);
            // statistics : created new WebItem
            totalCreated++;
            item.putData("loading", WebItem.TRANSIENT_TRUE);
            try {
               applyTools(item);
            }
            finally {
               item.clearData("loading");
            }
         }
      }

      if (refresh) {
         for (StaticItem item : parent.getChildren()) {
            if (item.getData("erase") != null) {
               // statistics : WebItem to be removed
               totalRemoved++;
            }
         }
      }

      }
      finally {
         parent.unlock();
      }

      // Restores the working directory so that the caller's loop keeps resolving its entry names
      // against its own directory.
      ftp.chdir(pwd);
   }

   /**
    * Connects, loads and disconnects. An IOException is logged and reported but not rethrown, so
    * the site is left partly loaded; the disconnect is tried whenever a connection object exists,
    * and the temps are cleaned in every case.
    */
   private void loadFTP(WebSite site, WebDirectory dir, Location location) throws InterruptedException {
      FTPConnection ftp = null;
      try {
         ftp = location.connectFTP(console);
         ftp.connect();
         loadFTPImplementation(ftp, dir, location.getFTPDirectory());
      }
      catch (IOException e) {
         AppLogger.logException(e);
         reportMessage(e.getMessage());
      }

      try {
         if (ftp != null) {
            ftp.disconnect();
         }
      }
      catch (IOException e2) {
         AppLogger.logException(e2);
      }

      site.cleanTemps(this);
   }

   /**
    * A fresh load starts from a new root; a refresh keeps the tree so the erase marks apply.
    */
   private void loadFTP(WebSite site) throws InterruptedException {
      if (!refresh) {
         //
         // Cannot use previous data
         //
         site.dir = new WebRoot(site);
      }

      loadFTP(site, site.dir, site.source);
   }

   /**
    * Must not run on the Swing event thread. Only a default site with no tree yet is actually
    * loaded; any other call skips loading and calls finishLoading(true), which skips sorting but
    * still notifies the user and sets done.
    */
   public void load() throws InterruptedException {
      SwingUtil.assertNotSwingThread();

      // reset status
      done = false;
      refresh = false;
      sourceList = null;

      if (defaultSite != null && defaultSite.dir == null) {
         //
         // default site which is defined but does not have data
         //
         doLoad();
      }
      else {
         //
         // Either loading all of the sites or
         // a default site that was already loaded
         //
         finishLoading(true);
      }
   }

   /**
    * Deletes restricted items so the load creates them again, and gathers items with their own
    * source into sourceList; doLoad then regresses the data and reloads.
    */
   public void refresh() throws InterruptedException {
      SwingUtil.assertNotSwingThread();

      // set refresh status
      done = false;
      refresh = true;
      sourceList = null;

      /*
         In a refresh, we do 3 phases.
         1) Find the StaticItems that have restrictions, as they will need to be reloaded,
            and delete them.  Items with their own source are collected into the sourceList.
         2) Regress/invalidate the data for the refresh.
         3) Do whatever loading happens.
      */

      Vector<WebItemReference> restricted = new Vector<WebItemReference>();
      if (defaultSite == null) {
         Iterator<WebSite> it = user.getSites();
         while (it.hasNext()) {
            WebSite site = it.next();
            collectRefreshInfo(site, restricted);
         }
      }
      else {
         collectRefreshInfo(defaultSite, restricted);
      }

      // A reference whose item no longer exists resolves to null and is skipped.
      for (WebItemReference ref : restricted) {
         // Collect and delete the ones marked as restricted
         StaticItem item = (StaticItem) ref.getWebItem();
         if (item != null) {
            item.selfDestruct();
         }
      }
      restricted = null;

      doLoad();
   }

   /**
    * Refreshes one directory. It skips the copy-files prompt and does not reset sourceList, so a
    * list left by an earlier refresh is still there.
    */
   public void refresh(WebDirectory dir) throws InterruptedException {
      SwingUtil.assertNotSwingThread();

      // set refresh status
      done = false;
      refresh = true;

      _doLoad(dir);
   }

   /**
    * Asks whether to copy pages to the local target, but only with a console, a default site, an
    * HTTP-only remote source and a local target; any other setup leaves copyOnLoad unchanged.
    */
   private void doLoad() throws InterruptedException {
      skipAllForms = false;
      // Prompt for Copy files while loading.
      if (console != null && defaultSite != null) {
         Location source = defaultSite.getSource();
         if (!source.isLocal() && !source.hasFTPConnection() && source.hasHTTPConnection()) {
            TargetLocation t = defaultSite.getTarget();
            if (t.isLocal()) {
               if (JOptionPane.showConfirmDialog(
                  console,
                  WebtoolConstants.get("copy.files.to.compound", t.getLocalDirectory()),
                  STR_COPY_FILES_WHILE,
                  JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                  copyOnLoad = true;
               }
            }
         }
      }
      _doLoad(null);
   }

   /**
    * Runs one load or refresh inside the application lock, a GRS test and the tool batches. The
    * batch and name default to the whole project, are narrowed by dir, and a default site
    * overrides both. Example: refresh(dir) on a loader that has a default site still uses that
    * site as the batch.
    */
   private void _doLoad(WebDirectory dir) throws InterruptedException {
      BatchUsable batch = user.getSitesContainer();
      String name = NL_PROJECT;
      if (dir != null) {
         if (dir instanceof WebRoot) {
            WebSite site = dir.getSite();
            batch = site;
            name = site.toString();
         }
         else {
            batch = dir;
            name = dir.displayString();
         }
      }
      if (defaultSite != null) {
         batch = defaultSite;
         name = defaultSite.toString();
      }

      // The lock is taken only when the application is not already locked, and the locked flag
      // makes the finally block release only a lock taken here.
      boolean locked = false;
      if (lockname == null) {
         lockname = (refresh
            ? STR_REFRESHING + " "
            : STR_LOADING + " ")
            + name;
      }
      if (!App.isAppLocked()) {
         watcher = (WebtoolLockWatcher) app.getLockWatcher(lockname);
         Lock lock = new Lock(lockname, watcher);
         app.lock(lock);
         locked = true;
      }

      // create GRS group before beginBatches()
      boolean newGroup = false;
      // Comparing the group before and after setupGRSGroup shows whether this call opened the
      // group; only then does the finally block end it and clear it.
      TestGroup oldGroup = group;
      Test test = setupGRSGroup(batch);
      if (oldGroup != group) {
         newGroup = true;
      }
      boolean success = true;
      try {
         beginBatches(batch, test);
         // Regresses existing items before any loading, so each revisited item can clear its
         // REFRESH mark and items never reached can be counted as removed.
         if (refresh) {
            if (defaultSite != null) {
               //
               // Refresh only the sites in the compound
               //
               prepareRefreshData(defaultSite.dir);
            }
            else if (dir == null) {
               //
               // Refresh all available sites
               //
               Iterator<WebSite> sitesIter = user.getSites();
               while (sitesIter.hasNext()) {
                  WebSite site = sitesIter.next();
                  prepareRefreshData(site.dir);
               }
            }
            else {
               //
               // Refresh a directory in the default browser
               //
               prepareRefreshData(dir);
            }
         }
         // Ending the batches in a finally block closes every tool batch even when loading throws;
         // its result decides whether the test is reported as passed.
         try {
            doLoadWork(dir);
         }
         finally {
            success = endBatches();
         }
         showResultMsg();
      }
      catch (InterruptedException e) {
         user.cleanTemps(this);
         finishLoading(false);
         throw e;
      }
      catch (Exception e) {
         AppLogger.logException(e);
         loadingFailed(e.getMessage());
         return;
      }
      catch (Error e) {
         AppLogger.logException(e);
         loadingFailed(e.getMessage());
         return;
      }
      finally {
         if (locked) {
            app.unlock();
            watcher = null;
         }
         // A passed test gets the tested-item count and a closing message before it ends; a failed
         // one is just ended.
         if (test != null) {
            if (success) {
               test.setAttribute("testcase_count", totalTested);
               TestMessage msg = test.beginMessage(0, "Other");
               msg.setAttribute("testcase_name", test.getName());
            }
            test.end(success);
         }
         // The links test is closed here and reset, so the next load can begin a new one.
         if (testLinks != null) {
            testLinks.setAttribute("testcase_count", totalTested);
            testLinks.end((testLinksCt == 0));
            testLinks = null;
            testLinksCt = 0;
         }
         if (newGroup) {
            try {
               group.end();
            }
            catch (GRTLoggerException e) {
               AppLogger.logException(e);
            }
            group = null;
         }
      }
   }

   /**
    * Picks a singular or plural message by the two counts. Example: created 1 and removed 3 gives
    * "total.changes.page.compound" with "3"; created 0 and removed 1 gives
    * "total.changes.pages.compound" with "0"; created 1 and removed 1 gives the fixed
    * "total.changes.page" message.
    */
   private void showResultMsg() {
      // report totals when there are no tools or when something changed
      if (tools == null || totalCreated + totalRemoved > 0)
      {
         String msg;
         if (totalCreated == 1) {
            if (totalRemoved == 1) {
               msg = WebtoolConstants.get("total.changes.page");
            }
            else {
               msg = WebtoolConstants.get("total.changes.page.compound", Integer.toString(totalRemoved));
            }
         }
         else {
            if (totalRemoved == 1) {
               msg = WebtoolConstants.get("total.changes.pages.compound", Integer.toString(totalCreated));
            }
            else {
               msg = WebtoolConstants.get("total.changes.pages.compound2",
                  new String[] { Integer.toString(totalCreated),
                     Integer.toString(totalRemoved) });
            }
         }
         AppLogger.showMessage(msg);
      }
   }

   /**
    * A null dir loads whole sites. Otherwise only dir is reloaded from its source, and then the
    * console node of its site root is refreshed.
    */
   protected void doLoadWork(WebDirectory dir) throws InterruptedException {
      if (dir == null) {
         doLoadWork();
         return;
      }

      Location source = dir.getSource();
      WebSite site = dir.getSite();

      if (source.isLocal()) {
         // A directory with its own source maps straight onto that source's local directory; any
         // other directory is found by its path relative to the site's local directory.
         if (dir.getData("source") != null) {
            //
            // Setup that should have gotten done in the
            // creation of this directory
            //
            loadDiskImplementation(
               dir,
               new FileData(source.getLocalDirectory()));
         }
         else {
            loadDiskImplementation(
               dir,
               new FileData(
                  source.getLocalDirectory(),
                  dir.getRelativePath(File.separatorChar)));
         }
         user.cleanTemps(this);
      }
      else if (source.hasFTPConnection()) {
         FTPConnection ftp = null;
         try {
            ftp = source.connectFTP(console);
            ftp.connect();
            // The FTP path is the source directory joined by "/" to the directory's path relative
            // to the source. IOExceptions are reported and loading goes on, as in loadFTP.
            loadFTPImplementation(
               ftp,
               dir,
               source.getFTPDirectory() + "/" + dir.getRelativePath(source));
         }
         catch (IOException e) {
            AppLogger.logException(e);
            reportMessage(e.getMessage());
         }

         try {
            if (ftp != null) {
               ftp.disconnect();
            }
         }
         catch (IOException e2) {
            AppLogger.logException(e2);
         }

         user.cleanTemps(this);
      }
      else if (source.hasHTTPConnection()) {
         // nothing is loaded here for HTTP sources
      }
      console.refreshNodeSlow(site.getRoot());
   }

   /**
    * Chooses the loader by source kind, trying local, then FTP, then HTTP. It returns false only
    * when none applies, after reporting the error, and callers then stop loading the remaining
    * sites.
    */
   protected boolean doLoadWork(WebSite site) throws InterruptedException {
      if (site.source.isLocal()) {
         loadDisk(site);
         return true;
      }
      if (site.source.hasFTPConnection()) {
         loadFTP(site);
         return true;
      }
      if (site.source.hasHTTPConnection()) {
         // set max loading depth
         maxLoadingDepth = site.getLoadingDepth();
         loadHTTP(site, site.source, null);
         return true;
      }
      reportMessage(STR_ERROR_LOADING_SITE);
      return false;
   }

   /**
    * Loads either every site of the user or the default site followed by the additional ones, then
    * writes the dynamic-name log, loads sourceList items and finishes. An early return when a site
    * has no usable source skips finishing, but the finally block still runs.
    */
   protected void doLoadWork() throws InterruptedException {
      try {
         if (defaultSite == null) {
            Iterator<WebSite> it = user.getSites();
            while (it.hasNext()) {
               WebSite site = it.next();
               // Listing every site (without the auto-added marker) makes okToLoad accept items
               // from all of them during the project-wide load.
               addDefaultSite(site, false);
            }

            // Load all the sites in the project
            it = user.getSites();
            while (it.hasNext()) {
               WebSite site = it.next();
               if (!doLoadWork(site)) {
                  return;
               }
            }
         }
         else {
            // Copy the additional sites, then load the default site followed by them
            Vector<WebSite> sitesToLoad = new Vector<WebSite>();
            if (additionalDefaultSites != null) {
               sitesToLoad.addAll(additionalDefaultSites);
            }

            // Load the [configured] default site.
            if (!doLoadWork(defaultSite)) {
               return;
            }

            if (sitesToLoad != null) {
               for (WebSite site : sitesToLoad) {
                  if (!doLoadWork(site)) {
                     return;
                  }
               }
            }
         }

         // The log is written only when getDynamicName produced at least one name and the default
         // target is not a zip archive; a write error is shown to the user but does not stop
         // loading.
         if (sbDynamicItems != null && defaultSite != null && !defaultSite.getTarget().isZip()) {
            File fDynamicItems = new File(defaultSite.getTargetPath(defaultSite.getRoot()), NL_PUBLISH_LOG);
            FileWriter fwDynamicItems = null;
            try {
               fwDynamicItems = new FileWriter(fDynamicItems);
               fwDynamicItems.write(sbDynamicItems.toString());
            }
            catch (IOException e) {
               AppLogger.showMessage(WebtoolConstants.get("exception.writing.the.compound", Util.getMessage(e)));
            }
            finally {
               if (fwDynamicItems != null) {
                  try {
                     fwDynamicItems.close();
                  }
                  catch (IOException e) {
                     AppLogger.logException(e);
                  }
               }
            }
         }

         // Directories with their own source are loaded last, after the regular trees exist, and
         // then the trees are sorted and done is set.
         processSourceList();
         finishLoading(false);
      }
      finally {
         // Restrictions are stabilized and temps cleaned even when loading throws or returns
         // early.
         user.getScanningOptions().stablizeRestrictions();
         user.cleanTemps(this);
      }
   }

   public void addTool(Tool tool) {
      addTool(tool, null, null);
   }

   /**
    * The tool list is created on first use; the batch and context are kept with the tool in a
    * WSLToolInfo for beginBatch and apply.
    */
   public void addTool(Tool tool, BatchContext batchContext, Context context) {
      if (tools == null) {
         tools = new Vector<WSLToolInfo>();
      }
      tools.addElement(
         new WSLToolInfo(tool, batchContext, context));
   }

   /**
    * True when no tools are configured or any tool asks to be wrapped. setupGRSGroup then begins
    * one test for the whole batch; otherwise each tool receives the group.
    */
   private boolean wrapTest() {
      if (tools == null) {
         return true;
      }

      Iterator iterator = tools.iterator();
      while (iterator.hasNext()) {
         WSLToolInfo info = (WSLToolInfo) iterator.next();
         if (info.wrapTest()) {
            return true;
         }
      }

      return false;
   }

   /**
    * Called only when wrapTest() is false, which means tools is non-null. It also keeps the group
    * so beginBatches can open the "Links" test in it.
    */
   private void setGroup(TestGroup group) {
      groupLinks = group;
      for (WSLToolInfo info : tools) {
         info.setGroup(group);
      }
   }

   /**
    * Begins a batch for each tool and searches each tool's nested batch contexts for a
    * LinkContext. A later tool that has one replaces checkLinks, and each find opens a "Links"
    * test when a group was given to the tools.
    */
   private void beginBatches(BatchUsable batch, Test test) throws InterruptedException {
      if (tools == null) {
         return;
      }
      for (WSLToolInfo info : tools) {
         BatchContext bc = info.beginBatch(batch, test);
         // look for a links context among the batch contexts
         BatchContextIterator iterator = new BatchContextIterator(bc);
         while (iterator.hasNext()) {
            BatchContext b = (BatchContext) iterator.next();
            if (b instanceof LinkContext) {
               checkLinks = (LinkContext) b;
               if (groupLinks != null) {
                  testLinks = groupLinks.beginTest(NL_LINKS);
               }
               break;
            }
         }
      }
   }

   /**
    * Every tool's batch is ended even after one reports failure; the result is false if any of
    * them failed.
    */
   private boolean endBatches() throws InterruptedException {
      if (tools == null) {
         return true;
      }
      boolean success = true;
      for (WSLToolInfo info : tools) {
         if (!info.endBatch(watcher)) {
            success = false;
         }
      }
      return success;
   }

   /**
    * Hook for subclasses; the base loader never asks to stop.
    */
   protected boolean checkForStop() {
      return false;
   }

   public void setMaxDepth(int d) {
      maxDepth = d;
   }

   public void setSkipAllForms() {
      skipAllForms = true;
   }

   /**
    * Sorts every site, or only the default site, unless the caller says the trees are already
    * sorted; it then tells the user the load is finished and wakes waiters.
    */
   protected void finishLoading(boolean alreadySorted) {
      if (!alreadySorted) {
         if (defaultSite == null) {
            WebItemSorter sorter = new WebItemSorter();
            Iterator<WebSite> it = user.getSites();
            while (it.hasNext()) {
               WebSite site = it.next();
               site.sort(sorter);
            }
         }
         else {
            defaultSite.sort(new WebItemSorter());
         }
      }

      user.finished();
      setDone();
   }

   public void incrementTotal() {
      totalItems++;
   }

   public void incrementDone() {
      doneSoFar++;
   }

   void updateWatcher() {
      // The watcher may be reset from another thread, so keep
      // a local final copy for the runnable to use.
      final WebtoolLockWatcher _watcher = watcher;
      if (_watcher != null) {
         // The update is posted to the Swing thread; the counters are read when the runnable runs,
         // not when it is posted.
         SwingUtil.invokeSoonest(new Runnable() {
            public void run() {
               _watcher.setProgressBar(doneSoFar, totalItems);
            }
         });
      }
   }

   public void setLockName(String name) {
      lockname = name;
   }

   /**
    * For each item with its own "source", resolves the location that matches the site's target and
    * reloads the directory from it by disk, FTP or HTTP. Items with no matching location are
    * skipped, and non-directory items are ignored.
    */
   private void processSourceList() throws InterruptedException {
      if (sourceList == null) {
         return;
      }

      for (WebItemReference ref : sourceList) {
         WebItem webItem = ref.getWebItem();
         if (webItem instanceof StaticItem) {
            StaticItem item = (StaticItem) webItem;
            WebSite site = item.getSite();
            LocationHash hash = (LocationHash) item.getData("source");
            Location location = hash.getLocation(site.getTarget());
            if (location == null) {
               continue;
            }

            if (item instanceof WebDirectory) {
               WebDirectory dir = (WebDirectory) item;
               if (location.isLocal()) {
                  FileData fd = location.getLocalDirectory(dir);
                  loadDiskImplementation(dir, fd);

                  user.cleanTemps(this);
               }
               else if (location.hasFTPConnection()) {
                  loadFTP(site, dir, location);
               }
               else if (location.hasHTTPConnection()) {
                  try {
                     // While scanParent is set, createWebItem attaches new pages under this
                     // directory; the finally block clears it so later loads go back to host-based
                     // placement.
                     scanParent = dir;
                     loadHTTP(site, location, dir);
                  }
                  finally {
                     scanParent = null;
                  }
               }
               else {
                  AppLogger.showMessage(WebtoolConstants.get("needs.alternate.source.compound", item.getRelativePath()));
               }
            }
         }
         else {
            Logger.getLogger().warn("Expected StaticItem but got: "
               + Util.debugString(ref));
         }
      }
   }

   public boolean getDone() {
      return done;
   }

   /**
    * Monitor used both to block in waitUntilDone and to wake waiters in setDone.
    */
   private final Object waitBlockingObject = new Object();

   private void setDone() {
      done = true;

      // notifyAll is called while holding the same monitor the waiters use, so a waiter that
      // checked done just before the change is woken.
      synchronized (waitBlockingObject) {
         waitBlockingObject.notifyAll();
      }
   }

   protected void waitUntilDone() throws InterruptedException {
      synchronized (waitBlockingObject) {
         // Re-checks done after every wake-up, so a spurious wake-up does not return early.
         while (!done) {
            waitBlockingObject.wait();
         }
      }
   }

   /**
    * Reports the failure and then asks whether to abort. With no console, or on "yes", loading is
    * aborted and waiters are released, returning false; otherwise the trees are sorted and
    * finished as usual, returning true.
    */
   private boolean loadingFailed(String message) {
      if (message == null) {
         message = refresh ? STR_REFRESH_FAILED : STR_LOADING_FAILED;
      }
      else {
         message =
            refresh
               ? WebtoolConstants.get("refresh.failed.compound", message)
               : WebtoolConstants.get("loading.failed.compound", message);
      }
      reportMessage(message);

      // Answering yes, or having no console to ask, aborts loading and releases waiters. Any
      // other answer finishes normally.
      if (console == null || JOptionPane.showConfirmDialog(
         console,
         message + "\n" + STR_DO_YOU_WANT,
         STR_ERROR,
         JOptionPane.YES_NO_OPTION,
         JOptionPane.ERROR_MESSAGE)
         == JOptionPane.YES_OPTION) {
         // DON'T load anything
         user.abortLoading();
         setDone();
         return false;
      }

      // Go through the motions as if nothing went wrong, anyway
      user.cleanTemps(this);
      finishLoading(false);
      return true;
   }

   /**
    * A single pass over all site items collects restricted items for deletion and items with their
    * own source for processSourceList; an item can land in both lists.
    */
   private void collectRefreshInfo(WebSite site, Vector<WebItemReference> vec) {
      Enumeration<StaticItem> enumr = site.allElements();

      while (enumr.hasMoreElements()) {
         StaticItem item = (StaticItem) enumr.nextElement();

         if (item.isRestricted()) {
            vec.addElement(WebItemHandle.create(item));
         }

         if (item.getData("source") != null) {
            if (sourceList == null) {
               sourceList = new Vector<WebItemReference>();
            }
            sourceList.addElement(WebItemHandle.create(item));
         }
      }
   }

   public void addFormToSkip(Form form) {
      synchronized (formsToSkip) {
         formsToSkip.add(form);
      }
   }

   /**
    * A form is skipped when it matches any recorded form according to Form.matches; the lookup
    * holds the same lock as addFormToSkip.
    */
   public boolean skipForm(Form form) {
      synchronized (formsToSkip) {
         Iterator iterator = formsToSkip.iterator();
         while (iterator.hasNext()) {
            Form skip = (Form) iterator.next();
            if (form.matches(skip)) {
               return true;
            }
         }
      }

      return false;
   }

   /**
    * Crawls a site, or one directory of it, starting from its starting URL. It may use a pool of
    * threads through LoaderManager; in a refresh it then visits every existing item again. Missing
    * pages, shutdown and cleanup run both on success and on failure.
    */
   private void loadHTTP(WebSite site, Location source, WebDirectory dir) throws InterruptedException {
      // set flag
      HttpURLConnection.setFollowRedirects(false);

      flagFollowAllCGI = source.getInvokeMultipleCGI();
      pushDefaultForms = source.getInvokeDefaultForm();
      showFormDialog = source.getShowFormDialog();

      // The site's starting URL wins; an empty or malformed one falls back to the source's URL,
      // and the malformed case is logged.
      URL url = null;
      try {
         String startingURL = site.getStartingURL();
         if ((startingURL != null) && !startingURL.equals(""))
            url = new URL(startingURL);
      }
      catch (MalformedURLException e) {
         AppLogger.logException(e);
      }
      if (url == null) {
         url = source.getURL();
      }
      startURL = url.toString();

      if (dir == null) {
         if (!refresh) {
            //
            // Cannot use previous data
            //
            site.dir = new WebRoot(site);
         }

         dir = site.dir;
      }

      //
      // Start perusing
      //

      String agentName = AppPreferenceProvider.getScanningPreferenceProvider().getAgentName();

      // read the disallowed paths from the robots file
      if (!source.getIgnoreRobots() && agentName != null) {
         vectorDisallowed = Robot.parseRobotsFile(
            site,
            agentName,
            source.getURL());
         if (vectorDisallowed != null) {
            if (vectorDisallowed.size() == 0) {
               vectorDisallowed = null;
               vectorDisallowedSite = null;
            }
            else {
               vectorDisallowedSite = site;
            }
         }
      }
      else {
         vectorDisallowed = null;
         vectorDisallowedSite = null;
      }

      LoaderManager manager = null;
      ScannerThread s;

      ToDoList todo = new ToDoList();

      TargetLocation target = site.getTarget();

      // Several threads are used only when every condition holds: a non-zero depth, at least two
      // threads configured in total, loader threads available if tools are present, no application
      // cache, no browser display, and no copy into a zip. Example: with maxLoadingDepth 0, a
      // single ScannerThread does the work.
      if (maxLoadingDepth != 0 &&
         (LoaderManager.NumLoaderThreads + LoaderManager.NumScannerThreads >= 2) &&
         (tools == null || (LoaderManager.NumLoaderThreads != 0)) &&
         !app.cache() &&
         !(displayPageInBrowser) &&
         !(copyOnLoad && target.isZip())) {
         manager = new LoaderManager(this, todo);
         s = manager.createScanner();
         manager.setup(site, url);
      }
      else {
         s = new ScannerThread(this, todo, app.hasUI());
      }

      totalItems = 0;
      doneSoFar = 0;
      totalCompleted = 0;
      // Starts true and is set false only after the try block completes, so shutdown learns
      // whether the crawl ended normally.
      boolean interrupted = true;
      long time = System.currentTimeMillis();
      try {
         String urlText = url.toString();
         // The starting item is looked up as a directory's default page or as its script for the
         // URL's arguments, so the refresh test below checks the page that will actually be
         // scanned.
         WebItem query = user.lookupItem(urlText);
         if (query instanceof WebDirectory) {
            query = ((WebDirectory) query).getDefaultPage();
         }

         String args = URLUtil.getArgs(urlText);
         if (args != null && query != null) {
            query = ((StaticItem) query).lookupScript(args);
         }

         // In a refresh, a tested starting item that is not marked REFRESH is not queued again;
         // only its depth is brought into line with the site. Example: site depth 3 and item depth
         // 1 sets depth 3; site depth -1 and item depth 2 sets -1. Any other case queues the URL
         // and counts it.
         if ((refresh && query != null) && query.getData(REFRESH) == null && !query.isUntested()) {
            if (refresh) {
               // get loading depth from site, compare to current query item depth.
               int siteDepth = site.getLoadingDepth();
               if ((siteDepth >= 0 && query.getDepth() < siteDepth) || (siteDepth == -1 && query.getDepth() >= 0)) {
                  // -> reset depth to site depth.
                  query.setDepth(siteDepth, null);
               }
            }
         }
         else {
            todo.push(url);
            totalItems++;
         }

         if (manager != null) {
            manager.start();
         }
         s.loadHTTP(site, url, todo, manager, app);

         // The refresh walk skips items that have their own source (pruning such directories) and,
         // for each other non-directory item, updates progress and then rescans or removes it.
         if (refresh) {
            Enumeration<StaticItem> enumr = dir.allElements();
            while (enumr.hasMoreElements()) {
               StaticItem item = (StaticItem) enumr.nextElement();
               if (item.getData("source") != null) {
                  if (item instanceof WebDirectory) {
                     ((WebEnumerator) enumr).skipDirectory(
                        (WebDirectory) item);
                  }
               }
               else if (!(item instanceof WebDirectory)) {
                  doneSoFar++;
                  updateWatcher();
                  scanOrRemoveItem(s, site, item);
                  if (Thread.interrupted()) {
                     throw new InterruptedException();
                  }
               }
            }
         }

         // Waits until each scanner thread has reported through done(), polling every 100 ms; with
         // depth 0 the wait is skipped.
         if (manager != null) {
            while (maxLoadingDepth != 0 &&
               totalCompleted != manager.nScannerThreads) {
               Thread.sleep(100);
            }
         }
      }
      catch (Throwable e) {
         // add missing pages before any processes are closed
         reportMissingPages();
         startURL = null;

         time = System.currentTimeMillis() - time;
         if (manager != null) {
            manager.shutdown(interrupted, time);
         }
         else if (LoaderManager.showSummary) {
            AppLogger.showMessage(WebtoolConstants.get("duration.s.compound", DoubleUtil.toString(time / 1000.0, 2)));
            AppLogger.showMessage(STR_THREADS_0_LOADERS);
         }
         site.cleanTemps(this);

         //
         // Do anything else that is configured to go on
         // before all of the resources get cleaned up
         user.doAdditionalAfterHttpLoadActions();

         throw e;
      }

      interrupted = false;

      // add missing pages before any processes are closed
      reportMissingPages();
      startURL = null;

      time = System.currentTimeMillis() - time;
      if (manager != null) {
         manager.shutdown(interrupted, time);
      }
      else if (LoaderManager.showSummary) {
         AppLogger.showMessage(WebtoolConstants.get("duration.s.compound", DoubleUtil.toString(time / 1000.0, 2)));
         AppLogger.showMessage(STR_THREADS_0_LOADERS);
      }
      site.cleanTemps(this);

      //
      // Do anything else that is configured to go on
      // before all of the resources get cleaned up
      user.doAdditionalAfterHttpLoadActions();
   }

   public void report(ErrorContext error) {
      if (checkLinks != null) { // only if 'Check Links' tool is selected
         testLinksCt++;
         HttpLoader.report(checkLinks, testLinks, error);
      }
      else if (error instanceof MissingPage) {
         String brokenUrl = ((MissingPage) error).getMissingURL();
         // display raw error if it relates to the starting page only
         if (startURL != null && StringUtil.startsWith(brokenUrl, startURL.toString())) {
            String message = null;
            if (error instanceof MissingHost) {
               message = WebtoolConstants.get("unable.to.resolve.host", startURL);
            }
            else {
               message = WebtoolConstants.get("unable.to.resolve.page", error.getMessage());
            }
            reportMessage(message);
         }
      }
   }

   /**
    * Besides showing the message, it records it as a miscellaneous error when the user also
    * collects error output.
    */
   private void reportMessage(String message) {
      AppLogger.showMessage(message);

      if (user instanceof ErrorOutputBatchContext) {
         MiscError newError = MiscError.create(null, 0, message, null, null);
         ((ErrorOutputBatchContext) user).report(newError);
      }
   }

   /**
    * Guards sbDynamicItems and numberDynamic, which getDynamicName may change from several scanner
    * threads.
    */
   final Object blockingObject = new Object();
   StringBuffer sbDynamicItems = null;
   int numberDynamic = 1;

   /**
    * Builds a unique name from the item's getItem() text, the infix and a counter shared by the
    * loader, and logs the name against the item's display string. Example: item "q" under parent
    * "docs" with counter 1 gives "q-dynamic-1" and the line "./docs/q-dynamic-1 --> …" (with the
    * platform separator).
    */
   public String getDynamicName(WebItem item) {
      synchronized (blockingObject) {
         if (sbDynamicItems == null) {
            sbDynamicItems = new StringBuffer();
         }
         String name = item.getItem() + NL_DYNAMIC + numberDynamic++;
         String parentName = "";
         WebItem parent = item.getParent();
         if (parent != null) {
            parentName = parent.getName();
         }
         sbDynamicItems.append(
            "." + File.separator + parentName + File.separator + name);
         sbDynamicItems.append(" --> ");
         sbDynamicItems.append(item.displayString());
         sbDynamicItems.append("\n");
         return name;
      }
   }

   public int getTested() {
      return totalTested;
   }

   public int getDoneSoFar() {
      return doneSoFar;
   }

   /**
    * Each call counts one finished scanner for loadHTTP's wait loop and adds that scanner's
    * statistics; it is synchronized so concurrent scanners do not lose updates.
    */
   public synchronized void done(int tested, int created, int removed) {
      totalCompleted++;
      totalTested += tested;
      totalCreated += created;
      totalRemoved += removed;
   }

   public HttpCache getCache() {
      return cache;
   }

   public void addDefaultSite(WebSite site) {
      addDefaultSite(site, true);
   }

   /**
    * Duplicates are ignored. The "Automatically added" marker is placed only when asked for and
    * only if the site does not already have one.
    */
   public void addDefaultSite(WebSite site, boolean markAutoAdded) {
      if (additionalDefaultSites == null) {
         additionalDefaultSites = new Vector<WebSite>();
      }

      if (!additionalDefaultSites.contains(site)) {
         if (markAutoAdded && site.getSiteData("Automatically added") == null) {
            site.putSiteData("Automatically added", new TransientBoolean(true));
         }
         additionalDefaultSites.add(site);
      }
   }

   /**
    * Accepts items from the default site, from any site when no default or additional sites exist,
    * or from a listed additional site; anything else is rejected.
    */
   public boolean okToLoad(WebItem item) {
      WebSite site = item.getSite();
      if (defaultSite == site) {
         return true;
      }
      if (defaultSite == null &&
         (additionalDefaultSites == null || additionalDefaultSites.size() == 0)) {
         return true;
      }

      if (additionalDefaultSites != null) {
         for (WebSite s : additionalDefaultSites) {
            if (site == s) {
               return true;
            }
         }
      }

      return false;
   }

   public void useGroup(TestGroup group) {
      this.group = group;
   }

   /**
    * Runs every tool on the item. A LimitedSiteLoader counts each tool's errors toward its limit.
    * Failures other than interruption are logged so the remaining tools still run, and the user is
    * notified even when no tools are configured.
    */
   public void applyTools(WebItem item) throws InterruptedException {
      if (item == null) {
         // should never happen -- for safety
         return;
      }

      //
      // Configured tools apply to each element
      //
      if (tools != null) {
         for (WSLToolInfo info : tools) {
            try {
               if (this instanceof LimitedSiteLoader) {
                  int ct = info.ctApply(item);
                  if (ct > 0) {
                     ((LimitedSiteLoader) this).incrementErrors(ct);
                  }
               }
               else {
                  info.apply(item);
               }
            }
            catch (InterruptedException e) {
               throw e;
            }
            catch (Exception e) {
               AppLogger.logException(e);
            }
         }
      }

      notifyResourceCreationListener(item);
   }

   // whether a missing page is already recorded for the item
   private boolean containsMissingItem(WebItem item) {
      for (MissingPageData page : missingPages) {
         WebItem wi = page.item;
         if (wi.equals(item)) {
            return true;
         }
      }
      return false;
   }

   /**
    * Only the first failure recorded for an item is kept; code -1 marks an I/O failure as opposed
    * to an HTTP response code.
    */
   public synchronized void addMissingPage(WebItem item, IOException e) {
      if (!containsMissingItem(item)) {
         missingPages.add(new MissingPageData(item, Util.getMessage(e), -1));
      }
   }
   // add missing page by response code
   public synchronized void addMissingPage(WebItem item, int code) {
      if (!containsMissingItem(item)) {
         missingPages.add(new MissingPageData(item, item.displayString(true), code));
      }
   }

   /**
    * Reports missing pages only when a tool is a LinkTool or a ComboTool that contains one. Each
    * recorded origin link produces an error on the linking page at the link's line; a page with no
    * recorded origin is reported against itself.
    */
   private void reportMissingPages() {
      boolean hasCheckLinks = false;
      if (tools != null) {
         for (WSLToolInfo info : tools) {
            Tool tool = info.getTool();
            if (tool instanceof LinkTool) {
               hasCheckLinks = true;
            }
            else if (tool instanceof ComboTool && ((ComboTool) tool).containsTool(LinkTool.class)) {
               hasCheckLinks = true;
            }
         }
      }
      // report detected missing pages only if 'Check Links' is used
      if (hasCheckLinks) {
         for (MissingPageData data : missingPages) {
            WebItem item = data.item;
            // look for items linking to the broken page
            AuxDataVector v = (AuxDataVector) item.getData("origin");
            if (v != null) {
               Iterator<AuxData> it2 = v.iterator();
               while (it2.hasNext()) {
                  AuxLink originUrl = (AuxLink) it2.next();
                  StaticItem originPage = SiteLookupResult.lookupItem(user.getSitesContainer(), null, null, originUrl.getValue());
                  report(new MissingPage(originPage, new ErrorContextSourceRange(originUrl.getLine(), 0, 0, 0), 0L, data.brokenUrl, data.code));
               }
            }
            else {
               report(new MissingPage(item, new ErrorContextSourceRange(), 0L, data.brokenUrl, data.code));
            }
         }
      }
   }

   // mark the item to be erased
   private void markForDeletion(WebItem item) {
      // Removes the REFRESH mark so the item is not visited again, and counts it as removed unless
      // it is a redirect.
      if (item.getData(REFRESH) != null) {
         item.clearData(REFRESH);
      }
      if (!item.isRedirect()) {
         // statistics : WebItem to be removed
         totalRemoved++;
      }
      item.putData("erase", WebItem.TRANSIENT_TRUE);
   }

   /**
    * Example: maxLoadingDepth 5 and depth 2 give the site a depth of 3; an unlimited -1 is passed
    * on unchanged.
    */
   public void setSiteDepth(WebSite site, int depth) {
      if (site != null) {
         if (maxLoadingDepth == -1) {
            site.setLoadingDepth(maxLoadingDepth);
         }
         else {
            site.setLoadingDepth(maxLoadingDepth - depth);
         }
      }
   }

   /**
    * Regresses the data of one tree before a refresh. Subtrees with their own source are pruned,
    * directories are passed over, FRESH is cleared, and each page and its script arguments are
    * marked REFRESH with their origin and depth reset. Each page adds one to totalItems.
    */
   private void prepareRefreshData(WebDirectory dir) throws InterruptedException {
      Enumeration<StaticItem> enumr = dir.allElements();
      while (enumr.hasMoreElements()) {
         StaticItem item = (StaticItem) enumr.nextElement();
         if (item.getData("source") != null) {
            if (item instanceof WebDirectory) {
               ((WebEnumerator) enumr).skipDirectory(
                  (WebDirectory) item);
            }
            continue;
         }

         if (item instanceof WebDirectory) {
            continue;
         }

         if (Thread.interrupted()) {
            throw new InterruptedException();
         }

         // Clear any data this WebSiteLoader, and ones derived
         // from it, puts into WebItems
         item.clearData(FRESH);
         // Items marked "do not open" keep their REFRESH state, origin and depth, so the refresh
         // does not visit them again.
         if (item.getData("do not open") == null) {
            configureAuxDataAndDepthForRefresh(item);
         }

         AuxDataVector av = item.getScriptArgs();
         if (av != null && av.size() > 0) {
            Iterator<AuxData> it = av.iterator();
            while (it.hasNext()) {
               ScriptItem si = (ScriptItem) it.next();
               // Script arguments go back to untested so the scanner requests them again.
               si.setMIMEType(DynamicItem.UNTESTED);
               configureAuxDataAndDepthForRefresh(si);
            }
         }

         totalItems++;
      }
   }

   private void configureAuxDataAndDepthForRefresh(WebItem item) {
      // mark the item for refresh and reset its origin and depth info
      item.putData(REFRESH, WebItem.TRANSIENT_TRUE);
      if (item.getData("origin") != null) {
         item.clearData("origin");
      }
      item.clearDepthInfo();
   }

   /**
    * Opens a GRS group when none exists. The analysis type is "static_analysis" only when there is
    * at least one tool and every tool reports that type. Example: one static tool and one
    * functional tool give "functional_analysis", as does an empty tool list. It then begins a
    * single test or gives the group to the tools.
    */
   private Test setupGRSGroup(BatchUsable batch) {
      Test test = null;
      if (!suspendGRSReporting) {
         if (group == null) {
            String type = "functional_analysis";
            String groupname = (refresh ? STR_REFRESHING : STR_LOADING);
            groupname += ": " + batch.toString();

            group = GRSUtil.beginGroup(groupname);

            if (group != null) {
               group.setAttribute(NL_REPORT_TYPE, NL_ERROR_VIEW);

               if (tools != null) {
                  // Use static_analysis only if every tool reports that type,
                  // otherwise functional_analysis
                  Iterator<WSLToolInfo> it = tools.iterator();
                  if (it.hasNext()) {
                     type = "static_analysis";
                  }
                  while (it.hasNext()) {
                     WSLToolInfo info = (WSLToolInfo) it.next();
                     info.setAttributes(group);
                     if (!type.equals(info.getAnalysisType())) {
                        type = "functional_analysis";
                     }
                  }
               }

               group.setAttribute("analysis_type", type);
            }
         }

         if (group != null) {
            if (wrapTest()) {
               test = group.beginTest(ToolUtil.getTestName(batch)); //NOPMD:nls-string ToolUtil.getTestName(batch)
            }
            else {
               setGroup(group);
            }
         }
      }
      return test;
   }

   public void suspendGRSReporting() {
      suspendGRSReporting = true;
   }

   // handles creating untested or restricted WebItems
   public WebItem createWebItem(WebSite site, URL url) throws InterruptedException {
      WebItem ret = null;

      if (site == null) { // Very bad, should be an assert
         return null;
      }

      if (scanParent == null) {
         if (!url.getHost().equals(site.source.getURL().getHost()) ||
            url.getPort() != site.source.getURL().getPort()) {
            return null;
         }
      }
      String file = url.getFile();
      String arg = null;
      // When findURLArguments reports an index, the tail of the path from there becomes the script
      // argument and the rest is the page path.
      int idx = SiteUtil.findURLArguments(url.toString(), file);
      if (idx != -1) {
         arg = file.substring(idx);
         file = file.substring(0, idx);
      }

      // Only the text after the last separator names the item; the directory is resolved
      // separately from the full path, and findDirectory is asked to create it.
      int i = SiteLookupResult.indexOfLastSeparator(file);
      if (i > -1) {
         file = file.substring(i + 1);
      }

      WebDirectory dir = null;
      if (scanParent == null) {
         String temp = url.getFile();
         if (temp == null || temp.length() == 0) {
            temp = "/";
         }

         dir = site.findDirectory(temp, true);
      }
      else {
         dir = scanParent;
      }
      if (dir == null) {
         // Absolutely impossible, should be an assertion
         return null;
      }

      StaticItem item = dir.lookup(file);
      if (item == null) {
         boolean setDefault = false;

         // An empty name means the URL points at a directory; a default page found there is used
         // as the name and marked as the directory's default page.
         if (file.length() == 0) {
            // See if a default page exists so that it can be added
            DefaultPageFinder finder = new DefaultPageFinder();

            String s = finder.findDefaultPage(dir);
            if (s != null) {
               file = s;
               setDefault = true;

               dir.putDisposableData("defaultpage", s);
            }
         }

         item = SiteLookupResult.createUntested(dir, file, (arg != null));

         if (setDefault) {
            // mark the item as the directory's default page
            item.putData("default", WebItem.PERSISTENT_TRUE);
         }
      }

      // Lookup script arguments as internal data if applicable
      if (arg != null) {
         // An argument part maps to a ScriptItem under the page, reused when already present.
         ScriptItem si = item.lookupScript(arg);
         if (si == null) {
            si = new ScriptItem(item, arg);
         }
         ret = (WebItem) si;
      }
      else {
         ret = (WebItem) item;
      }

      if (ret != null && ret.getData(REFRESH) == null) {
         // Mark items that are not being refreshed as fresh
         ret.putData(FRESH, WebItem.TRANSIENT_TRUE);
      }

      return ret;
   }

   public WebSite getDefaultSite() {
      return defaultSite;
   }

   // add a web item to be loaded later
   public void addAdditionalPageToLoad(WebItem item) {
      if (additionalPagesToLoad == null) {
         additionalPagesToLoad = new Vector<WebItem>();
      }
      if (!additionalPagesToLoad.contains(item)) {
         additionalPagesToLoad.addElement(item);
      }
   }

   // exclude pages by negative depth
   public WebItem retrieveNextPageToLoad() {
      if (additionalPagesToLoad == null) {
         return null;
      }
      Iterator<WebItem> it = additionalPagesToLoad.iterator();
      while (it.hasNext()) {
         WebItem curItem = it.next();
         if (curItem.getDepth() != -1) {
            it.remove();
            return curItem;
         }
      }
      return null;
   }

   /**
    * Rescans an item and its script arguments that are marked REFRESH. If any script argument
    * survives while the page itself was marked for erasure, the page is kept and the removal count
    * is corrected.
    */
   private void scanOrRemoveItem(ScannerThread scanner, WebSite site, StaticItem item) throws InterruptedException {
      if (item.getData(REFRESH) != null) {
         processWebItem(scanner, site, item);
      }

      // Need to iterate script arguments (ScriptItems) as well

      AuxDataVector script = item.getScriptArgs();
      if (script != null) {
         boolean found_ok = false;

         // Iterates over a copy because processing a script can change the item's script argument
         // list.
         Vector<AuxData> copy = script.getCopy(); // Don't want to do concurrent modifications

         Iterator<AuxData> it = copy.iterator();
         while (it.hasNext()) {
            ScriptItem si = (ScriptItem) it.next();
            if (si.getData(REFRESH) != null) {
               processWebItem(scanner, site, si);
            }

            if (si.getData("erase") == null) {
               found_ok = true;
            }
         }

         if (found_ok && item.getData("erase") != null) {
            //
            // Correct the existence of an item if some of its children
            // are ok
            //
            item.clearData("erase");

            // statistics : WebItem no longer to be removed
            totalRemoved--;
         }
      }
   }

   /**
    * With a depth limit in force, an item with negative depth that was not added manually is
    * marked for deletion without a request; otherwise it is rescanned, and counted as removed if
    * the scan marks it for erasure.
    */
   private void processWebItem(ScannerThread scanner, WebSite site, WebItem item) throws InterruptedException {
      int itemDepth = item.getDepth();
      // items with negative depth are removed when a max loading depth is set
      if (maxLoadingDepth != -1 && itemDepth < 0 && item.getData("manually added") == null) {
         markForDeletion(item);
         return;
      }

      scanner.refreshItem(site, item, app);
      if (item.getData("erase") != null) {
         // statistics : WebItem to be removed
         totalRemoved++;
      }
   }

   /**
    * Runs the tools on a page after its content has been fetched. The page is marked "loading"
    * only if it was not already, the extra data is attached only when WebItem.storeExtraData is
    * set, and both are removed in the finally block; tool failures other than interruption are
    * logged.
    */
   protected void performAdditionalTests(WebItem page, byte[] extraData) throws InterruptedException {
      if (tools != null) {
         boolean markedPageAsLoading = false;
         if (page.getData("loading") == null) {
            // mark the page as loading while the tools run
            page.putData("loading", WebItem.TRANSIENT_TRUE);
            markedPageAsLoading = true;
         }

         if (WebItem.storeExtraData) {
            page.putExtraData(extraData);
         }
         try {
            for (WSLToolInfo info : tools) {
               try {
                  apply(info, page);
               }
               catch (InterruptedException e) {
                  throw e;
               }
               catch (Exception e) {
                  AppLogger.logException(e);
               }
            }
         }
         finally {
            if (markedPageAsLoading) {
               page.clearData("loading");
            }
            // always drop the extra data afterwards
            page.clearExtraData();
         }
      }
      notifyResourceCreationListener(page);
   }

   /**
    * Passes the page on only when the user also listens for resource creation.
    */
   protected void notifyResourceCreationListener(WebItem affectedPage) throws InterruptedException {
      if (user instanceof ResourceCreationListener) {
         ((ResourceCreationListener) user).processResource(affectedPage, null);
      }
   }

   /**
    * Hook that subclasses can override to change how one tool is applied to one page.
    */
   protected void apply(WSLToolInfo info, WebItem item) throws InterruptedException {
      info.apply(item);
   }

   /*
      This method creates and returns WebSiteLoader for loading multiple sites.
      Iterates over urls list (String), creates a WebSite for each url (adds items to project)
      Site.source Location is initialized from base site provided.
      Credentials are added if available.
   */
   public static WebSiteLoader getLoaderForUrlsList(WebSite site, ScanningEngineUser user, int loadingDepth, int maxPages, int maxErrors) {
      WebtoolApp app = WebtoolApp.getWebtoolApp();
      WebSiteLoader loader = null;
      String startURL = site.getStartingURL();
      if (startURL != null) {
         if (startURL.startsWith(NL_HTTP)) {
            startURL = startURL.substring(7);
         }
      }
      // load urls and credentials, if available
      Vector<URLUsable> startURLs = URLFileLoader.getUrlUsables(startURL);
      // With no URL list, a single blank site loader is returned; that site is not added to the
      // user.
      if (startURLs == null) {
         WebSite aSite = new WebSite(user.getSitesContainer(), new CookieJar());
         if (maxPages <= 0 && maxErrors <= 0) {
            loader = new WebSiteLoader(app, user, aSite, loadingDepth);
         }
         else {
            loader = new LimitedSiteLoader(app, user, aSite, loadingDepth, maxPages, maxErrors);
         }
        return loader;
      }
      
      // base site is used to get location information
      Location standardSource = site.getSource();
      for (URLUsable usable : startURLs) {
         String aUrl = usable.getURL();
         WebSite aSite = new WebSite(user.getSitesContainer(), new CookieJar());
         Location src = aSite.getSource();
         // clone standards, including DJ options
         Location location = src;
         location.copy(standardSource);
         // reset location-specific information
         try {
            location.setURL(aUrl);
            // A URL that cannot be set is reported and skipped, so that site is neither created in
            // the user nor given credentials.
            location.reduceToDomain();
         }
         catch (MalformedURLException mue) {
            AppLogger.showMessage(WebtoolConstants.get("malformed.url2.compound", aUrl)); //NOPMD:nls-string aUrl
            continue;
         }
         aSite.setStartingURLRef(new NamedReference(aUrl));
         // create site within user
         if (loader == null) {
            if (maxPages <= 0 && maxErrors <= 0) {
               loader = new WebSiteLoader(app, user, aSite, loadingDepth);
            }
            else {
               loader = new LimitedSiteLoader(app, user, aSite, loadingDepth, maxPages, maxErrors);
            }
         }
         else {
            // Additional sites need their root and depth set here, because only the loader's
            // constructor does that for the default site.
            aSite.createRoot();
            aSite.setLoadingDepth(loadingDepth);
            loader.addDefaultSite(aSite, false);
         }
         user.add(aSite);
         // Add RealmPasswords when available
         String username = usable.getUsername();
         String password = usable.getPassword();
         if (username != null && password != null) {
            // Looks up a password entry matching the URL and credentials, then sets the user name
            // and password on it before adding it to the user.
            RealmPassword pass =
               PasswordProviderUtil.getMatchingPassword(null, usable.getTheURL(), username, password, false, false, user.getPasswords(), true);
            pass.setUser(username);
            pass.setPassword(password);
            user.addPassword(pass);
         }
      }
      loader.setLockName(WebtoolConstants.get("loading.sites.from", startURL)); //NOPMD:nls-string startURL
      return loader;
   }
}
