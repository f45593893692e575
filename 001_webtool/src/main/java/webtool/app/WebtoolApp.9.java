package webtool.app;
import com.ellelia.app.App;
import com.ellelia.app.AppCommand;
import com.ellelia.app.AppExitListener;
import com.ellelia.app.AppLicenseValidator;
import com.ellelia.app.AttributeProvider;
import com.ellelia.app.Invoker;
import com.ellelia.app.Lock;
import com.ellelia.app.Lockable;
import com.ellelia.app.NamedObjectHandler;
import com.ellelia.data.DataSourceNameChangeListener;
import com.ellelia.file.FileOpener;
import com.ellelia.gui.LockWatcher;
import com.ellelia.gui.ToolBarAction;
import com.ellelia.net.FTPEchoFactory;
import com.ellelia.plugin.PlugIn;
import com.ellelia.plugin.PlugInManager;
import com.ellelia.preferences.AppPreferenceProvider;
import com.ellelia.reporting.AttributeHandler;
import com.ellelia.reporting.StandardReportLogger;
import com.ellelia.reporting.grt.GrtConnectionTesterException;
import com.ellelia.reporting.grt.GrtLogger;
import com.ellelia.swing.BaseLocationChooser;
import com.ellelia.tool.ActionSet;
import com.ellelia.tool.ActionSetManager;
import com.ellelia.tool.Tool;
import com.ellelia.tool.ToolAction;
import com.ellelia.util.AppFeatureProvider;
import com.ellelia.util.AppLogger;
import com.ellelia.util.BaseLocation;
import com.ellelia.util.Branch;
import com.ellelia.util.ExtensionFileFilter;
import com.ellelia.util.MailingList;
import com.ellelia.util.Sorter;
import com.ellelia.util.StickyDirectoryManager;
import com.ellelia.util.Util;
import com.ellelia.util.ValidFeaturesDiscriminator;
import com.ellelia.util.VectorUtil;
import java.io.File;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import javax.swing.Action;

import org.xml.sax.EntityResolver;
import webtool.app.update.UpdateUtil;
import webtool.app.update.Version;
import webtool.errview.ErrorOutputFactory;
import webtool.gui.WebtoolConsole;
import webtool.gui.WebtoolLockWatcher;
import webtool.gui.WebtoolToolBar;
import webtool.help.HelpFile;
import webtool.mime.MIMEType;
import webtool.path.BrowserItem;
import webtool.path.PathManager;
import webtool.project.WebProject;
import webtool.xml.IdentifierMapProvider;

@SuppressWarnings("serial")
public class WebtoolApp extends App implements EntityResolver, FTPEchoFactory, HelpFile, ErrorOutputFactory,
    StickyDirectoryManager, IdentifierMapProvider, NamedObjectHandler, ValidFeaturesDiscriminator,
    AttributeProvider, DataSourceNameChangeListener {
  private static final String SITE_PROJECT_FILES = WebtoolConstants.get("site.project.files"); //$NON-NLS-1$
  private static final String REPORT_FILES = WebtoolConstants.get("report.files"); //$NON-NLS-1$
  private static final String LOAD_TEST_PROJECT_FILES = WebtoolConstants.get("load.test.project.files"); //$NON-NLS-1$
  private static final String ALL_TEXT_FILES = WebtoolConstants.get("all.text.files"); //$NON-NLS-1$
  private static final String ALL_HTML_FILES = WebtoolConstants.get("all.html.files"); //$NON-NLS-1$
  private static final String ALL_XML_FILES = WebtoolConstants.get("all.xml.files"); //$NON-NLS-1$
  private static final String ALL_IMAGE_FILES = WebtoolConstants.get("all.image.files"); //$NON-NLS-1$

  //error messages
  private static final String CANNOT_CONNECT_LOGGER2 = WebtoolConstants.get("cannot.connect.to.logger2"); //$NON-NLS-1$

  private String name;

  private static boolean rebuildToolBar = false;

  private boolean isWebBox = false;
  
  private static PrintWriter exceptionLogWriter = null;

  Version version = new Version(0, 0);
  private String buildDate;
  int build;

  private File WKCMD = null;

  private ActionSetManager fileActions = null;

  private final ActionSet toolBarItems = new ActionSet();

  private NewFileAction newFileAction;
  private StopAction stopAction;
  private CustomizeAction customizeAction;

  private Action ExitAction;
  private Action SavePreferencesAction;
  private PrintAction printAction;
  
  private MelriRixActionManager melririxActionManager;

  //reporting service
  StandardReportLogger reportLogger = null;

  private WebProject project;

  private WebtoolConsole console = null;
  private static transient boolean isMelriRix = false;
  private static transient boolean isSOAtest = false;
  private static WebtoolApp theWebtoolApp;

  private WebtoolPreferences preferences;

  PlugInManager plugInManager;

  /**
   * Set filefilters on supplied file chooser. 
   * @param filechooser the BaseLocationChooser instance in which the filters will be set
   */
  private void setFileFilters(BaseLocationChooser filechooser) {
    Vector<ExtensionFileFilter> filters = new Vector<ExtensionFileFilter>();
    Vector<String> wkExtensions = new Vector<String>();

    // SOAtest and the load-test product never offer the site/project extensions. The extensions
    // collected here feed the compound "all files" filter, not the individual filters.
    if (!getName().equals("SOAtest") && (!isELT())) {
      wkExtensions.add("wkj");
      wkExtensions.add("site");
    }

    wkExtensions.add("rpt");

    // Set up webtool file filters
    if (!getName().equals("SOAtest") && (!isELT())) {
      filters.add(new ExtensionFileFilter(new String[] { "wkj", "site" }, SITE_PROJECT_FILES));
    }
    filters.add(new ExtensionFileFilter("rpt", REPORT_FILES));
    
    // Set up app feature file filters
    Iterator<Object> it = getFeatures();
    while (it.hasNext()) {
      Object obj = it.next();
      if (obj instanceof FileOpener) {
        FileOpener o = (FileOpener) obj;
        Vector<ExtensionFileFilter> v = o.getFileFilters();
        if (v != null) {
          for (ExtensionFileFilter f : v) {
            Iterator<String> it2 = f.getExtensions();
            while (it2.hasNext()) {
              String s = it2.next();
              if (!wkExtensions.contains(s)) {
                wkExtensions.add(s);
              }
            }
            filters.add(f);
          }
        }
      }
    }
    
    // Sort file filters
    VectorUtil.sort(filters, new Sorter() {
      public int compare(Object a, Object b) {
        ExtensionFileFilter a1 = (ExtensionFileFilter)a;
        ExtensionFileFilter b1 = (ExtensionFileFilter)b;
        return a1.getDescription().compareToIgnoreCase(b1.getDescription());
      }
    });

    Vector<String> textTypes = new Vector<String>();
    Vector<String> htmlTypes = new Vector<String>();
    Vector<String> xmlTypes = new Vector<String>();
    Vector<String> imageTypes = new Vector<String>();
    if (!isELT()) {
      // Find textual file types
      for (Iterator<MIMEType> typesIt = getMIME().getTypes().iterator();  typesIt.hasNext(); ) {
        MIMEType type = typesIt.next();
        String[] ext = type.getExtensions();
        // MIME types without extensions cannot be matched by a filter, so they are skipped.
        if (ext.length == 0) {
          continue;
        }
        if (type.isText()) {
          for (int i = 0; i < ext.length; i++) {
            textTypes.add(ext[i]);
          }
        }
        if (type.isHTML()) {
          for (int i = 0; i < ext.length; i++) {
            htmlTypes.add(ext[i]);
          }
        }
        if (type.isXML()) {
          for (int i = 0; i < ext.length; i++) {
            xmlTypes.add(ext[i]);
          }
        }
        if (type.isGraphic()) {
          for (int i = 0; i < ext.length; i++) {
            imageTypes.add(ext[i]);
          }
        }
      }
    } else {
      wkExtensions.remove("tst");
      wkExtensions.add("lt");
      filters.clear();
      filters.add(new ExtensionFileFilter("lt", LOAD_TEST_PROJECT_FILES));
      filters.add(new ExtensionFileFilter("rpt", REPORT_FILES));
    }

    if (textTypes.size() > 0) {
      ExtensionFileFilter filter = new ExtensionFileFilter(textTypes, ALL_TEXT_FILES);
      filter.setExtensionListInDescription(false);
      filechooser.addChoosableFileFilter(filter);
    }
    if (htmlTypes.size() > 0) {
      ExtensionFileFilter filter = new ExtensionFileFilter(htmlTypes, ALL_HTML_FILES);
      filter.setExtensionListInDescription(false);
      filechooser.addChoosableFileFilter(filter);
    }
    if (xmlTypes.size() > 0) {
      ExtensionFileFilter filter = new ExtensionFileFilter(xmlTypes, ALL_XML_FILES);
      filter.setExtensionListInDescription(false);
      filechooser.addChoosableFileFilter(filter);
    }
    if (imageTypes.size() > 0) {
      ExtensionFileFilter filter = new ExtensionFileFilter(imageTypes, ALL_IMAGE_FILES);
      filter.setExtensionListInDescription(false);
      filechooser.addChoosableFileFilter(filter);
    }

    
    // The compound filter is added after the category filters and before the individual ones, and
    // is selected as the default below.
    Object[] msgArgs = {getName()};
    ExtensionFileFilter all = new ExtensionFileFilter(wkExtensions, WebtoolConstants.get("all.files.compound", msgArgs));
    all.setExtensionListInDescription(false);
    filechooser.addChoosableFileFilter(all);
 
    // Only adjacent filters with equal descriptions are dropped. This works because of the sort
    // above, but the sort ignores case and this check does not, so "Reports" and "reports" are
    // both kept.
    String last = null;
    for (ExtensionFileFilter filter : filters) {
      String name = filter.getDescription();
      if (last != null && last.equals(name)) {
        continue;
      }
      last = name;
      filechooser.addChoosableFileFilter(filter);
    }
    filechooser.setFileFilter(all);
  }

  /**
   * Toggle whether or not we log information to the reporting server.
   */
  public void setLoggerEnabled(boolean b) {
    // The preference is only changed when GRS is licensed. refreshLogger(false) then creates the
    // logger or tears it down to match.
    if (AppLicenseValidator.isGRSEnabled()) {
      preferences.setLoggerEnabled(b);
      refreshLogger(false);
    } else {
      AppLogger.firewall("Attempting to enable GRS without a password!");
    }
  }

  /**
   * Initialize grt logger.
   */
  public void refreshLogger(boolean forceReset) {
    // Only a GrtLogger is torn down here. It is removed as a feature before end() so nothing
    // reaches it while it shuts down.
    if (forceReset || !preferences.isLoggerEnabled()) {
      if (reportLogger instanceof GrtLogger) {
        removeFeature(reportLogger);
        reportLogger.end();
        reportLogger = null;
      }
    }
    // An existing logger is kept unless forceReset cleared it. A failed connection test leaves
    // reportLogger null, so the next call tries again.
    if (preferences.isLoggerEnabled() && AppLicenseValidator.isGRSEnabled() && reportLogger == null) {
      String name = getName();
      String machine = GrtLogger.getLocalHostName();
      // The version is sent as major.minor, e.g. major 9 and minor 2 give "9.2".
      GrtLogger logger = new GrtLogger(name, version.getMajor() + "." + version.getMinor(), machine);
      logger.setGrtServerLocation(preferences.getLoggerServer(), preferences.getLoggerPort());
      try {
        if (logger.testConnection(true)) {
          this.reportLogger = logger;
          // A non-empty build date takes precedence over the numeric build.
          if (buildDate != null && buildDate.length() > 0) {
            logger.setAttribute("Build", buildDate);
          } else {
            logger.setAttribute("Build", build);
          }
          if (isWebBox) {
            String attr = "";
            if (!isMelriRix()) {
              attr = "SOAPBox";
            } else {
              attr = "WebBox";
            }

            // Attributes already defined in the preferences are not overwritten with the defaults
            // set here.
            if (!preferences.containsGRSAttribute(attr)) {
              this.reportLogger.setAttribute(attr, "True");
            }
          }
          if (!preferences.containsGRSAttribute("gui")) {
            this.reportLogger.setAttribute("gui", showConsole() ? "True" : "False");
          }
          addFeature(reportLogger);
        } else if ((preferences.getLoggerServer() == null) || (preferences.getLoggerServer().trim().length() == 0)) {
          AppLogger.showMessage(CANNOT_CONNECT_LOGGER2, 1);
        } else {
          Object[] msgArgs = {preferences.getLoggerServer()};
          AppLogger.showMessage(WebtoolConstants.get("cannot.connect.to.logger3.compound", msgArgs), //$NON-NLS-1$
              1);
        }
      } catch (GrtConnectionTesterException e) {
        AppLogger.logException(e);
        Object[] msgArgs = {Util.getMessage(e)};
        AppLogger.showMessage(WebtoolConstants.get("cannot.connect.to.logger3.compound", msgArgs)); //$NON-NLS-1$
      }
    }
  }

  /**
   * This sets the default attribute for GRT, this attribute will apply to
   * anything that is run in Webtool.
   * 
   * @param name the attribute to set
   * @param value the attribute value
   */
  public void setGRSAttribute(String name, String value) {
    preferences.setGRSAttribute(name, value);
  }

  /**
   * Get attibutes for current opened project/test suite
   * @return Hashtable<String, String>
   */
  public Hashtable<String, String> getGRSAttributesForProject() {
    // Returns null when neither a project nor a test manager is available.
    Hashtable<String, String> pAttrs = null;
    if (project != null) {
      pAttrs = project.getGRSAttributes();
    } else {
      AppTestManager testManager = (AppTestManager) AppFeatureProvider.getAppFeature(AppTestManager.class);
      if (testManager != null) {
        pAttrs = testManager.getGRSAttributesForTestSuite();
      }
    }
    return pAttrs;
  }

  public String getProjectName() {
    if (project != null) {
      return project.toString();
    } else {
      AppTestManager testManager = (AppTestManager) AppFeatureProvider.getAppFeature(AppTestManager.class);
      if (testManager != null) {
        BaseLocation file = testManager.getFileForTestSuite();
        if (file != null) {
          return file.getName();
        } else {
          return testManager.getNameForTestSuite();
        }
      }
    }
    return "";
  }
  
  public BaseLocation getProjectFile() {
    if (project != null) {
      return project.getProjectFile();
    } else {
      AppTestManager testManager = (AppTestManager) AppFeatureProvider.getAppFeature(AppTestManager.class);
      if (testManager != null) {
        return testManager.getFileForTestSuite();
      }
    }
    return null;
  }
  
  private BaseLocation testFile;

  public BaseLocation getOpenTestFile() {
    return testFile;
  }

  public void setOpenTestFile(BaseLocation testFile) {
    this.testFile = testFile;
  }

  public boolean isProjectOpen() {
    if (project != null) {
      return true;
    } else {
      AppTestManager testManager = (AppTestManager) AppFeatureProvider.getAppFeature(AppTestManager.class);
      if (testManager != null) {
        return testManager.isTestSuiteOpen();
      }
    }
    return false;
  }

  public void setProjectAttributes(AttributeHandler handler) {
    if (project != null) {
      project.setAttributes(handler);
    } else {
      Hashtable<String, String> pAttrs = getGRSAttributesForProject();
      if (pAttrs != null) {
        for (Iterator<Map.Entry<String, String>> it = pAttrs.entrySet().iterator(); it.hasNext();) {
          Map.Entry<String, String> entry = it.next();
          String name = entry.getKey();
          String value = entry.getValue();
          // PROJECT and PID are passed through unchanged. Any other key is prefixed, e.g. "owner"
          // becomes "User-Attribute: owner".
          if (name.equals("PROJECT") || name.equals("PID")) {
            handler.setAttribute(name, value);
          } else {
            handler.setAttribute("User-Attribute: " + name, value);
          }
        }
      }
    }
  }

  public void setAttributes(AttributeHandler handler) {
    this.setAttributes(handler, true);
  }
  
  public void setAttributes(AttributeHandler handler, boolean useDefault) {
    if (isProjectOpen()) {
      Hashtable<String, String> pAttrs = getGRSAttributesForProject();
      // PROJECT is derived from the open project only when neither the project attributes nor the
      // preferences define it.
      if (pAttrs == null || (pAttrs.get("PROJECT") == null && !preferences.containsGRSAttribute("PROJECT"))) {
        handler.setAttribute("PROJECT", getProjectName());
        BaseLocation projectFile = getProjectFile();
        if (projectFile != null) {
          handler.setAttribute("PROJECT FILE", projectFile.toString());
        }      
      }
    }

    if (useDefault) {
      preferences.setAttributes(handler);
    }

    if (isProjectOpen()) {
      setProjectAttributes(handler);
    }
  }
    
  public static void setStatus(String msg) {
    WebtoolConsole console = (WebtoolConsole) App.getAppConsole();
    if (console != null) {
      console.setStatusBarText(msg);
    }
  }

  /**
   * Lock up the application with specified Lock.
   * @param theLock the Lock to lock on
   */
  public void lock(Lock theLock) {

    // A second lock while one is held is only logged, and the held lock stays in place.
    if (locked == null) {
      if (console != null) {
        WebtoolConsole.applyChanges();
        console.clearStatusBar();
      }
      // super.lock sets locked, which is read below to get the watcher, so it must run first.
      super.lock(theLock);
      
      if (project != null) {
        setProjectActions(false);
      }
      customizeAction.setEnabled(false);
      printAction.setEnabled(false);

      if (console != null) {
        console.lock();
      
        LockWatcher watcher = locked.getWatcher(); 
        if (watcher instanceof WebtoolLockWatcher) {
          ((WebtoolLockWatcher)watcher).setVisible(true);
        }
  
        WebtoolToolBar bar = console.getToolBar();
        if (rebuildToolBar) {
          bar.rebuild(true);
        }
  
        bar.lock();
  
        if (stopAction != null) {
          stopAction.setEnabled(true);
        }
      }
      //and disable plug-ins
      Enumeration<?> enumr = plugInManager.getPlugInSet().elements();
      while (enumr.hasMoreElements()) {
        PlugIn p = (PlugIn) enumr.nextElement();
        if (p instanceof Lockable) {
          ((Lockable) p).lock();
        }
      }
    } else {
      AppLogger.firewall("Double locking: " + locked + " and " + theLock);
    }
  }

  /**
   * Unlocks the webtool application.
   */
  public void unlock() {
    // Unlocking without a held lock is only logged.
    if (locked != null) {
      Enumeration<?> enumr = plugInManager.getPlugInSet().elements();
      while (enumr.hasMoreElements()) {
        PlugIn p = (PlugIn) enumr.nextElement();
        if (p instanceof Lockable) {
          ((Lockable) p).unlock();
        }
      }

      if (console != null) {
        if (stopAction != null) {
          stopAction.setEnabled(false);
        }

        WebtoolToolBar bar = console.getToolBar();
        if (rebuildToolBar) {
          bar.rebuild(true);
        }

        bar.unlock();
        LockWatcher watcher = locked.getWatcher(); 
        if (watcher instanceof WebtoolLockWatcher) {
          ((WebtoolLockWatcher)watcher).setVisible(false);
        }
        console.unlock();
      }

      printAction.setEnabled(true);
      customizeAction.setEnabled(true);
      if (project != null) {
        setProjectActions(true);
      }
     
      // super.unlock comes last because locked is still needed above to hide its watcher.
      super.unlock();
    } else {
      AppLogger.firewall("Bogus unlocking");
    }
  }

  public LockWatcher getLockWatcher(String name) {
    return new WebtoolLockWatcher(name);
  }

  /**
   * Adds an item to the console's tool bar.
   *
   * @param action the action
   */
  public void addToolBarItem(ToolBarAction action) {
    toolBarItems.add(action);
  }

  public void removeToolBarItem(ToolBarAction action) {
    toolBarItems.remove(action);
  }

  /**
   * Set the print writer where exception information should be set.
   */
  public static void setExceptionLogWriter(final PrintWriter pw) {
    // A non-null writer requires theWebtoolApp to be set already. Each call registers another exit
    // listener, so every writer passed in is flushed and closed on exit.
    exceptionLogWriter = pw;
    if (pw != null) {
      theWebtoolApp.addExitListener(new AppExitListener() {
        public boolean isReadyToExit() {
          return true;
        }

        public void appExiting() {
          pw.flush();
          pw.close();
        }
      });
    }
  }

  public NewFileAction getNewFileAction() {
    return newFileAction;
  }

  public StopAction getStopAction() {
    return stopAction;
  }

  public Action getExitAction() {
    return ExitAction;
  }
  
  public Action getSavePreferencesAction() {
    return SavePreferencesAction;
  }

  public void dataSourceNameChanged(String oldName, String newName) {
    // Both the project and the test manager are notified here, not one or the other.
    if (project != null) {
      project.dataSourceNameChanged(oldName, newName);
    }
    AppTestManager testManager = (AppTestManager) AppFeatureProvider.getAppFeature(AppTestManager.class);
    if (testManager != null) {
      testManager.dataSourceNameChanged(oldName, newName);
    }
  }

  public void refresh(WebtoolPreferences prefs) {
    preferences = prefs;
  }

  public static boolean isMelriRix() {
    return isMelriRix;
  }

  public static boolean isSOAtest() {
    // The SOAtest flag is ignored in the load-test product.
    if (isSOAtest && !isELT()) {
      return true;
    }
    return false;
  }

  public static boolean isELT() {
    // Stays false until theWebtoolApp has been assigned.
    if (theWebtoolApp != null && Util.equals("Parasoft Load Test", theWebtoolApp.getName())) {
      return true;
    }
    return false;
  }
  
  public boolean isRuleWizard() {
    return Util.equals("Parasoft RuleWizard", this.getName());
  }

  public MailingList getMailingList() {
    return preferences.getMailingList();
  }

  public void applyPreferences() {
    // fileActions is cleared before the preferences are applied.
    fileActions = null;
    AppPreferenceProvider.apply();
  }

  public Action lookupAction(String s) {
    // The inherited actions win. Otherwise a tool whose default command matches, ignoring case,
    // gets a new ToolAction on each call.
    Action action = super.lookupAction(s);
    if (action != null) {
      return action;
    }
    Iterator<Tool> it = getTools();
    while (it.hasNext()) {
      Tool tool = it.next();
      if (s.equalsIgnoreCase(tool.getDefaultCommand())) {
        return new ToolAction(tool);
      }
    }
    return null;
  }

  /**
   * given a methodname and arguments, attempts to invoke it on the starter reflectively
   */
  private void runStarterMethod(String method, Class<?>[] params, Object[] args) {

    // The starter is loaded by name and a fresh instance is created per call. Any failure,
    // including a missing class or method, is logged and reported with one generic message.
    try {
      final String NL_STARTER_CLASS = "webtool.starter.install.MainFrame"; //$NON-NLS-1$
      Class<?> c = Class.forName(NL_STARTER_CLASS);
      Method m = c.getDeclaredMethod(method, params);
      Object o = c.newInstance();
      m.invoke(o, args);
    } catch (Exception e) {
      AppLogger.logException(e);
      final String NL_MESSAGE = "Could not access starter."; //$NON-NLS-1$
      AppLogger.showMessage(NL_MESSAGE);
    }
  }

  public File getWKCMD() {
    return this.WKCMD;
  }

  public boolean getHasPath() {
    // True only when the open project has at least one path root.
    if (project != null) {
      PathManager path = project.getPaths();
      if (path != null) {
        Iterator<BrowserItem> it = path.getRoots();
        if (it.hasNext()) {
          return true;
        }
      }
    }
    return false;
  }

  public MelriRixActionManager getMelriRixActionManager() {
    return this.melririxActionManager;
  }
  
  private void checkForUpdates() {
    // The update check is skipped when it is disabled in the preferences, when there is no
    // console, or when embedded. It only runs for MelriRix and SOAtest.
    if (!getWebtoolPreferences().getUpdatesPreferences().isCheckOnStartup() ||
        !showConsole() ||
        isEmbedded) {
      return;
    }
    if (isMelriRix() || isSOAtest()) {
      UpdateUtil.notifyOnUpdates(console);
    }
  }

  public Branch provideParentBranch() {
    AppTestManager atm = (AppTestManager) AppFeatureProvider.getAppFeature(AppTestManager.class);
    if (atm != null) {
      return atm.provideBranch();
    }
    return null;
    
  }
  
  private Invoker invoker;

  /**
   * Synchronized so that concurrent callers share a single lazily created invoker.
   */
  public synchronized Invoker getInvoker() {
    if (invoker == null) {
      invoker = new CommandInvoker();
    }
    return invoker;
  }
  
  public void doCommand(AppCommand command) {
    getInvoker().doCommand(command);
  }
}
