package webtool.app;
import com.ellelia.api.internal.ComParasoftFacadeManager;
import com.ellelia.app.App;
import com.ellelia.app.AppExitListener;
import com.ellelia.app.AppLicenseValidator;
import com.ellelia.app.AppLoggerImpl;
import com.ellelia.app.AppStubLicensing;
import com.ellelia.app.AttributeProvider;
import com.ellelia.app.ComParasoftFacade;
import com.ellelia.app.EmbeddedException;
import com.ellelia.app.LicenseValidator;
import com.ellelia.app.NamedObjectHandler;
import com.ellelia.data.DataSourceNameChangeListener;
import com.ellelia.file.BaseFileResolverComponent;
import com.ellelia.file.FileUtil;
import com.ellelia.gui.ResultWindowManager;
import com.ellelia.help.NSOnlineHelp;
import com.ellelia.nativecode.NativeCodeException;
import com.ellelia.nativecode.NativeRegistry;
import com.ellelia.net.FTPConnection;
import com.ellelia.net.FTPEchoFactory;
import com.ellelia.net.URLUtil;
import com.ellelia.plugin.PlugInManager;
import com.ellelia.preferences.AppPreferenceProvider;
import com.ellelia.proxy.AppProxySettingsControllerImpl;
import com.ellelia.scripting.DefaultHook;
import com.ellelia.scripting.ScriptingLanguageManager;
import com.ellelia.stub.lic.UStubLic;
import com.ellelia.tcm.TCMUtil;
import com.ellelia.tool.Tool;
import com.ellelia.tool.ToolInputProvider;
import com.ellelia.tool.ToolManager;
import com.ellelia.tool.UniqueToolNameProvider;
import com.ellelia.tool.Usable;
import com.ellelia.util.AppFeatureProvider;
import com.ellelia.util.AppLogger;
import com.ellelia.util.AppVariableResolverComposite;
import com.ellelia.util.BaseLocation;
import com.ellelia.util.MessageStrategy;
import com.ellelia.util.ParaSystem;
import com.ellelia.util.StickyDirectoryManager;
import com.ellelia.util.ValidFeaturesDiscriminator;
import com.ellelia.util.VariableResolverUtil;
import com.ellelia.xml.SchemaLocationProviderUtil;
import java.awt.Image;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.Vector;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import org.xml.sax.EntityResolver;

import webtool.app.license.AppLicenseValidatorImpl;
import webtool.app.update.Version;
import webtool.data.ArgumentVariable;
import webtool.ecmascript.interpret.Alert;
import webtool.ecmascript.interpret.Confirm;
import webtool.ecmascript.interpret.ECMAUtil;
import webtool.ecmascript.interpret.Prompt;
import webtool.environment.StaticVariableResolver;
import webtool.errview.ErrorOutputFactory;
import webtool.gui.FirewallIndicator;
import webtool.gui.GroupwarePanel;
import webtool.gui.InputWizard;
import webtool.gui.LoggerPanel;
import webtool.gui.WebtoolConsole;
import webtool.help.HelpFile;
import webtool.html.HookXPathCreator;
import webtool.project.ProjectCloseListener;
import webtool.project.ProjectOpenListener;
import webtool.rulewizard.EngineManager;
import webtool.rulewizard.RuleFileCreator;
import webtool.rulewizard.RuleWizardPlugIn;
import webtool.rulewizard.XMLDictionaryCreator;
import webtool.scripting.DefaultHookManager;
import webtool.security.SSLUtil;
import webtool.site.RealmPasswordAuthenticator;
import webtool.site.SiteUtil;
import webtool.site.SwingScanningToolHandlersManager;
import webtool.site.WebSite;
import webtool.suppress.SuppressionManager;
import webtool.tfm.TempFileManager;
import webtool.tool.DefaultToolAction;
import webtool.util.LoadTestStatusIndicator;
import webtool.xml.IdentifierMapProvider;

import wizard.rule.WizardLicense;

/**
 * This is the main class that is responsible for starting the application.
 */
public class WebtoolApp extends App implements EntityResolver, FTPEchoFactory, HelpFile, ErrorOutputFactory, StickyDirectoryManager, IdentifierMapProvider, NamedObjectHandler, ValidFeaturesDiscriminator, AttributeProvider, DataSourceNameChangeListener {

  private static final String UNKNOWN_THREADS_RUNNING = WebtoolConstants.get("unknown.threads.are.running");
  private static final String GRS = WebtoolConstants.get("grs");
  private static final String GROUPWARE = WebtoolConstants.get("groupware");

  private String name;
  // Hooks
  private final DefaultHook postOpenProjectHook = new DefaultHook("OpenProject");
  private final DefaultHook preCloseProjectHook = new DefaultHook("CloseProject");
  private final DefaultHookManager hookManager = new DefaultHookManager();

  private FirewallIndicator problemIndicator = null;

  // GRS
  transient TabDescriptor grsTab;
  transient TabDescriptor groupwareTab;

  // Other
  private static boolean skipStartup = false;

  protected Map<String, ArgumentHandler> argumentHandlers;

  String iconName;
  // Tools
  ToolManager toolManager;

  // Misc
  boolean useMetal = false;
  boolean useMotif = false;

  Version version = new Version(0, 0);

  private String buildDate;

  private TempFileManager tempManager;
  private SuppressionManager suppManager;
  private WebtoolConsole console = null;

  List<Object> scriptEventQueue = null; // Scripts (String or File) to run once the console is shown.

  private static transient boolean isMelriRix = false;

  private static transient boolean isSOAtest = false;

  private static WebtoolApp theWebtoolApp; // Singleton

  boolean setDefaults = true;
  private WebtoolPreferences preferences;
  PlugInManager plugInManager;
  private boolean server = false;
  boolean serverLog = false;
  int serverPort = 8189;

  private Vector<Image> appIcons;

  transient Vector<String> soapPlugIns = new Vector<String>();

  private String tempdir;

  // Project Close Listeners
  private final Vector<ProjectCloseListener> projectCloseListeners = new Vector<ProjectCloseListener>();
  private final Vector<ProjectOpenListener> projectOpenListeners = new Vector<ProjectOpenListener>();

  String startupIconName;

  private boolean keepAlive = false; // Decides whether the application is to stay alive.

  // Error Handling streams
  private static final Stack<MessageStrategy> messageCollectors = new Stack<MessageStrategy>();
  private static final Stack<MessageStrategy> exceptionCollectors = new Stack<MessageStrategy>();

  private boolean useErrorStream = false;

  boolean startTomcat = false;

  private BaseLocation testFile;

  public static WebtoolApp getWebtoolApp() {
    return theWebtoolApp;
  }

  /*
   * Only resets the singleton and the product flags; the application itself is not altered.
   */
  static void clearWebtoolApp() {
    isMelriRix = false;
    isSOAtest = false;
    theWebtoolApp = null;
  }

  public void clear() {
    if (console != null) console.clearStatusBar();
  }

  public WebtoolApp(String[] args) {
    this(args, false);
  }


  public WebtoolApp(String[] args, boolean requestKeepAlive) {
    this(args, requestKeepAlive, false);
  }


  public WebtoolApp(String[] args, boolean requestKeepAlive, boolean embed) {
    this(args, requestKeepAlive, embed, new AppLicenseValidatorImpl());
  }


  public WebtoolApp(String[] args, boolean requestKeepAlive, boolean embed, LicenseValidator validator) {
    this(args, requestKeepAlive, embed, validator, true);
  }

  public WebtoolApp(String[] args, boolean requestKeepAlive, boolean embed, LicenseValidator validator, boolean doApplyPreferences) {
    super(true, embed);

    // Runs before any other service is registered. An early return further down still leaves these
    // global providers installed.
    AppLogger.setLogger(new AppLoggerImpl()); // This is needed in up coming statements.
    AppFeatureProvider.setProvider(new AppFeatureProviderImpl()); // This is needed in up coming statements.
    AppLicenseValidator.setValidator(validator);
    UStubLic.setStubLicensing(new AppStubLicensing(validator));
    ComParasoftFacadeManager.setFacade(ComParasoftFacade.getInstance());
    groupRelatedTools(true);
    argumentHandlers = new HashMap<String, ArgumentHandler>();

    appPackage = "webtool";

    if (requestKeepAlive) keepAlive = true;

    // The singleton is published before the rest of construction. It stays set even when the
    // constructor returns early after an argument or password failure, so getWebtoolApp() can
    // return a partly built instance.
    theWebtoolApp = this;


    // Adds production specific functionality
    addFeature(this);

    // Set the SchemaLocationProvider
    SchemaLocationProviderUtil.setProvider(new SchemaPreferencesLocationProvider());

    // Create the ToolManager
    toolManager = new ToolManager();
    addFeature(toolManager);
    addFeature(new UniqueToolNameProvider(this));
    UsableToInputFactoryInitializer.initializeFactories();
    Tool.setDefaultToolInputProvider(new ToolInputProvider(){

      public Usable getInput(Tool tool) {
        return InputWizard.getInput(tool);
      }});
    // The GUI mode is set here and set again in createConsole, so it holds whether or not a
    // console is built.
    setGUIMode(2);
    help = null;

    tempdir = ParaSystem.getProperty("temp");
    Vector<String> plugins = new Vector<String>();
    // preferences mechanism--requires loading of file
    preferences = new WebtoolPreferences(this);
    preferences.setDefaultOpenDirectory(getHome() + "examples");
    AppPreferenceProviderImpl prefsProvider = new AppPreferenceProviderImpl(preferences);
    AppPreferenceProvider.setProvider(prefsProvider);
    URLUtil.setURLEncodingPreferenceProvider(prefsProvider);
    URLUtil.setProxySettingsController(AppProxySettingsControllerImpl.getInstance());
    VariableResolverUtil.setDefaultResolver(StaticVariableResolver.getInstance());
    AppVariableResolverComposite.addVariableResolver(new BaseFileResolverComponent("test_suite_loc"));
    new SwingScanningToolHandlersManager().setup();
    /*
     * Need to give preferences the preferences.xml file
     * location (which may itself be an argument).
     */
    FileTypeInfo fileInfo = null;
    // If early arguments throw EmbeddedException, the constructor returns right after the dialog.
    // Preferences, plug-ins, suppression and temp managers then stay null.
    try
    {
      fileInfo = processEarlyArguments(args, plugins);
    } catch (EmbeddedException e) {
      // No special handling for embedded exception
      // Just printstacktrace, display alert saying
      // initialization error
      // and return to caller
      e.printStackTrace();
      javax.swing.JOptionPane.showMessageDialog(null, e.getMessage());
      return;
    }
    // Now add GRS and Groupware
    if(!isRuleWizard())
    {
      grsTab = new TabDescriptor(GRS, LoggerPanel.class, null);
      groupwareTab = new TabDescriptor(GROUPWARE, GroupwarePanel.class, null);
    }

    suppManager = new SuppressionManager(this);

    preferences.setPreferencesLocation(getPreferencesFile());
    // setDefaults is true only when initialize() returns false. It decides whether every
    // DefaultSetter tool gets setDefaults() called further down.
    setDefaults = (!preferences.initialize());
    if (doApplyPreferences)
      applyPreferences();
    // Put in recent reports
    addFeature(preferences.getRecentReports());
    addFeature(preferences.getMIMEManager());

    ScriptingLanguageManager slm = (ScriptingLanguageManager) getFeature(ScriptingLanguageManager.class);

    if (slm != null && preferences.getDefaultScriptingLanguage() != null) {
      slm.setDefaultLanguage(preferences.getDefaultScriptingLanguage()); // Set the default scripting language.
    }
    setupActions();
    // Help is built only for a non-embedded console. Otherwise it keeps the null assigned above.
    if (help == null && showConsole() && !isEmbedded)
      setupHelp();
    // Without a console, a ResultWindowManager with a null owner stands in for result display.
    if (showConsole())
      createConsole();
    else
      addFeature(new ResultWindowManager(null)); // Used when the console is not present.
    // Embedded use always keeps the application alive, so the thread check and exit() near the end
    // are skipped.
    if (isEmbedded) keepAlive = true;

    // Plug-ins named in the early arguments are loaded only after startUp(), in the order they
    // were given.
    plugInManager = createPlugInManager();

    plugInManager.startUp();

    for (String name : plugins) {
      plugInManager.tryLoading(name);
    }

    // These static flags are set only after plug-ins load. They stay set until clearWebtoolApp()
    // resets them.
    isMelriRix = checkForMelriRix();
    isSOAtest = checkForSOAtest();
    createEnforcersFromTCM();
    refreshNamedObjects();
    if (setDefaults) {
      java.util.Iterator<Tool> it = getTools();
      while (it.hasNext()) {
        Tool tool = it.next();

        if (tool instanceof DefaultSetter) {
          ((DefaultSetter) tool).setDefaults();
        }
      }
    }
    /* set "Follow HTTP Redirects" to false for MelriRix */
    if (!isRuleWizard()) {
      // getName() must be non-null here, or this comparison throws.
      if (this.getName().equals("MelriRix")) {
        HttpURLConnection.setFollowRedirects(false);
      }
      // Set SSL properties if necessary
      if (!isEmbedded) { // Do not change SSL properties if application is being embedded
        SSLUtil.setSSLProperties();
      }
    }
    /*
     * Check the password.
     */
    if (!AppLicenseValidator.retrieveAndCheckPassword()) {
      if (isEmbedded) {
        if (console != null) {

          final String NL_PASSWORD_FAIL = "Password check failed while running in embedded mode.";
          JOptionPane.showMessageDialog(null, NL_PASSWORD_FAIL);
        }
        return;
      } else {
        System.exit(1);
      }
    }
    plugInManager.doPostPassword();
    if (AppLicenseValidator.isRuleCreationEnabled()) {
      java.util.Calendar cal = new java.util.GregorianCalendar();
      // The code depends only on the current day of the year in the default time zone. Day 1 gives
      // (1 + 127) * 27 - 4 = 3452, and day 365 gives 13280.
      int code = (cal.get(java.util.Calendar.DAY_OF_YEAR) + 127) * 27 - 4;
      if (WizardLicense.enableRuleCreation(Integer.toString(code))) {
        RuleWizardPlugIn wizPlug = (RuleWizardPlugIn) plugInManager.findPlugIn(RuleWizardPlugIn.class);
        if (wizPlug != null) {
          addFeature(new RuleFileCreator(wizPlug));
          addFeature(new XMLDictionaryCreator(wizPlug));
          RuleWizardPlugIn.addDataFlowPlugIn();
        }
      }
    }
    // This is created only after the password check, so an early return leaves tempManager null.
    tempManager = new TempFileManager(tempdir);

    if (isMelriRix())
      getMailingList().add("support1@vendor.example");
    else if (getName().equals("SOAtest"))
      getMailingList().add("support2@vendor.example");
    else
      getMailingList().add("support@vendor.example");

    // This listener never blocks exit and runs cleanup() when the application exits.
    addExitListener(new AppExitListener() {

      public boolean isReadyToExit() {
        return true;
      }

      public void appExiting() {
        cleanup();
      }

    });

    WebSite.setCacheSize(preferences.getCacheSize());
    configureWkCmd();

    // Create an __init__ file in the temp directory, if one is set
    if (tempdir != null) {
      // deleteOnExit is registered before writing, so the file is scheduled for removal even if
      // the write fails. IO errors are ignored and the file may hold just one newline.
      File __init__ = new File(tempdir, "__init__");
      __init__.deleteOnExit();
      java.io.FileOutputStream fos = null;
      try {
        fos = new java.io.FileOutputStream(__init__);
        fos.write('\n');
        fos.close();
      } catch (java.io.IOException ioe) {
      } finally {
        if (fos != null) try {
          fos.close();
        } catch (java.io.IOException ioe1) {}
      }
    }



    // Uses DefaultEnforcerProvider
    EngineManager engineMan = (EngineManager) getFeature(EngineManager.class);
    // The EngineManager feature may be absent, in which case no enforcer provider is added.
    if (engineMan != null) {
      if (engineMan.needsDefaultEnforcerProvider()) {
        engineMan.addDefaultEnforcerProvider();
      }
    }
    // Project, cookie, realm, URL-logging and XPath hooks are only registered outside the rule
    // wizard. The argument, ECMAScript and dialog hooks below are always registered.
    if (!isRuleWizard()) {
      hookManager.addHook(postOpenProjectHook);
      hookManager.addHook(preCloseProjectHook);
      hookManager.addHook(webtool.site.CookieJar.cookieDeletedHook);
      hookManager.addHook(RealmPasswordAuthenticator.realmPasswordHook);

      hookManager.addHook(SiteUtil.urlLoggingHook);

      hookManager.addHook(HookXPathCreator.createXPathHook);
    }

    hookManager.addHook(ArgumentVariable.parseHook);

    hookManager.addHook(ECMAUtil.creationHook);

    hookManager.addHook(Alert.alertHook);
    hookManager.addHook(Confirm.confirmHook);
    hookManager.addHook(Prompt.promptHook);

    if (console != null && preferences != null) {
      WebtoolConsole.initToolBarConfiguration(preferences);
      console.getToolBar().iconsChanged();
    }

    // Load all the scripting engine extensions
    if (slm != null && !isEmbedded()) {
        // skipStartup is static and is passed through to decide how extensions load. Extensions
        // are never loaded when embedded.
        slm.loadExtensions(skipStartup);
    }
    if (!isRuleWizard()) {
      TCMUtil.refreshTCMAsynch(false);
    }

    if (AppLicenseValidator.isGRSEnabled()) {
      refreshLogger(false);
    }

    /*
     * Default Tomcat on or the system property "tomcat.auto.start" set to "true" means we auto start a Tomcat server.
     */
    if (preferences.getMiscPreferences().getDefaultTomcatOn() || Boolean.getBoolean("tomcat.auto.start")) {
      startTomcat(false);
      // The flag is set even if startTomcat only logged an exception.
      this.startTomcat = true;
    }

    // Late arguments are handled after hooks, plug-ins and Tomcat are set up. They reuse the
    // FileTypeInfo from the early pass, which is null if none was found.
    CommandLineProcessor clp = new CommandLineProcessor(this);
    clp.processLateArguments(args, fileInfo);

    if (loggingExceptions && console != null) {
      problemIndicator = new FirewallIndicator(this);
      console.addIndicator(problemIndicator);
    }

    /* Start Webtool Server */
    if (this.server) {
      keepAlive = true;
      if (console != null) {
        console.addIndicator(new ServerIndicator(this));
        console.refreshStatusBar();
      }
      WebtoolServer server = new WebtoolServer(this, serverPort);
      server.startDirect();
    }
    if (console != null && !isEmbedded) {
      startCommunicator();
      console.showIt();

      // Run the scripts queued before the console was shown.
      if (scriptEventQueue != null) {
        // Queued scripts run only after showIt(). A File whose execution returns a non-null result
        // is reported, while String results are not checked. The queue is then dropped so it runs
        // only once.
        for (Object o : scriptEventQueue) {
          if (o instanceof String) {
            execute((String)o);
          } else if (o instanceof File) {
            String result = executeFile((File)o);
            if (result != null) {
              Object[] msgArgs = { o.toString(), result };
              AppLogger.showMessage(WebtoolConstants.get("unable.to.execute.script.compound", msgArgs));
            }
          }
        }

        scriptEventQueue.clear();
        scriptEventQueue = null;
      }
    } // end of if (console != null && ! isEmbedded)


    if (!keepAlive) {
      // activeCount() is only an estimate. ct is reassigned to the number enumerate() actually
      // filled, so only those slots are read.
      int ct = Thread.activeCount();
      Thread threads[] = new Thread[ct];
      ct = Thread.enumerate(threads);
      Vector<Thread> runawayThreads = new Vector<Thread>();
      final String NL_SHUTDOWN = "SHUTDOWN";
      for (int i = 0; i < ct; i++) {
        // Daemon threads and threads whose name contains "SHUTDOWN" (any case) are ignored. With a
        // console, every remaining thread counts; without one, only AWT-EventQueue threads count.
        if (!threads[i].isDaemon() &&
                threads[i].getName().toUpperCase().indexOf(NL_SHUTDOWN) < 0) {
          if (threads[i].getName().indexOf("AWT-EventQueue") >= 0 || console != null)
            runawayThreads.add(threads[i]);
        }
      }
      // More than one counted thread is only logged. exit() is called either way.
      if (runawayThreads.size() > 1) {
        AppLogger.firewall(WebtoolApp.UNKNOWN_THREADS_RUNNING);
      }
      exit();
    }

    // The password task, registry entry and update check run only when the application stays
    // alive.
    startPasswordCheckTask();

    addBuildInfoToRegistry();
    checkForUpdates();

  }

  // Sets up the online help
  protected void setupHelp() {
    // The doc.root system property, when set, replaces the default of home plus "docs" and a
    // separator.
    String docRoot = System.getProperty("doc.root");
    if (docRoot == null) {
      docRoot = new StringBuilder(String.valueOf(getHome())).append("docs").append(File.separator).toString();
    }
    help = new NSOnlineHelp(getBrowser(), docRoot);
  }

  protected void startPasswordCheckTask() {
    AppLicenseValidator.startPasswordCheckTask();
  }

  private void createEnforcersFromTCM() {
  }

  // Start tomcat at start up
  void startTomcat(boolean useClientTester) {
    final String NL_TOMCATUTIL = "webtool.tomcat.TomcatUtil";
    final String NL_START_METHOD = "startTomcat";
    try {

      // TomcatUtil is loaded and called by reflection. A missing class or method is logged, not
      // thrown.
      Class<?> tomcatUtil = Class.forName("webtool.tomcat.TomcatUtil");
      if (tomcatUtil != null) {
        Object tomcatObject = tomcatUtil.newInstance();
        Method startTomcatMethod = tomcatUtil.getDeclaredMethod(NL_START_METHOD, new Class[] {boolean.class, long.class});
        // The second argument is -1 when a console is shown and 60 000 otherwise.
        Object[] values = {new Boolean(useClientTester), new Long(this.showConsole() ? -1 : 60 * 1000L)};
        startTomcatMethod.invoke(tomcatObject, values);
      }
    } catch (NoSuchMethodException e1) {
      AppLogger.logException(e1);
    } catch (ClassNotFoundException e2) {
      AppLogger.logException(e2);
    } catch (SecurityException e3) {
      AppLogger.logException(e3);
    } catch (InstantiationException e4) {
      AppLogger.logException(e4);
    } catch (IllegalAccessException e5) {
      AppLogger.logException(e5);
    } catch (InvocationTargetException e6) {
      AppLogger.logException(e6);
    }
  }

  private void createConsole() {

    // The opaque-tab keys are put before the look and feel is chosen. Motif wins over Metal, and
    // setupGUIDefaults runs only when neither is requested.
    setGUIMode(2);
    com.ellelia.resource.ImageResource.enabled = true;
    final String NL_TABS_OPAQUE = "TabbedPane.tabsOpaque";
    javax.swing.UIManager.put(NL_TABS_OPAQUE, Boolean.FALSE);
    final String NL_CONTENT_OPAQUE = "TabbedPane.contentOpaque";
    javax.swing.UIManager.put(NL_CONTENT_OPAQUE, Boolean.FALSE);

    if (useMotif)
      setMotifLookAndFeel();
    else if (!useMetal)
      setupGUIDefaults();

    initAppIcons();

    // A console always keeps the application alive.
    keepAlive = true;

    console = new WebtoolConsole(this);
    Tool.setDefaultToolInputProvider(new ToolInputProvider(){

      public Usable getInput(Tool tool) {
        return InputWizard.getInput(tool);
      }
    });

    addFeature(console);

    if (help != null) help.setHelp(console.getRootPane(), console);

    // FTP connections without their own echo report through this application.
    FTPConnection.defaultEcho = this;
    console.getToolBar().iconsChanged();

    if (loggingExceptions) {
      problemIndicator = new FirewallIndicator(this);
      console.addIndicator(problemIndicator);
    }
  } // end of createConsole()

  private void initAppIcons() {
    // Icons are loaded once. Each of the four size suffixes is tried, and any that is not an
    // ImageIcon, has no image or throws is skipped.
    if (appIcons != null)
      return;
    appIcons = new Vector<Image>();
    final String[] postfixes = {"", "-lg", "-xl", "-xxl"};
    for (String postfix : postfixes) {
      try {
        Icon icon = getIcon(iconName + postfix);
        if (icon instanceof ImageIcon) {
          Image iconImage = ((ImageIcon)icon).getImage();
          if (iconImage != null)
            appIcons.add(iconImage);
        }
      } catch (RuntimeException re) {}
    }
  }

  // Minimal constructor: copies the name and sets the version and build date
  public WebtoolApp(WebtoolApp app, String version, String build) {

    // This instance does not become the singleton and never creates preferences, so getContext()
    // returns null for it.
    super(false);

    setName(app.getName());
    setVersion(version);
    setBuildDate(build);

    ScriptingLanguageManager scriptingManager = new ScriptingLanguageManager();
    /*
     * Register the ScriptingLanguageManager with WebtoolApp.
     */
    addFeature(scriptingManager);
  } // end of WebtoolApp(WebtoolApp)




  // Error Handling stuff:

  public void setUseErrorStream(boolean use) {
    useErrorStream = use;
  }

  public static boolean isLoadTesting() {
    return LoadTestStatusIndicator.isLoadTesting();
  }

  public static void setLoadTesting(boolean aBool) {
    LoadTestStatusIndicator.setLoadTesting(aBool);
  }

  /**
   * Registers the application build date with the Windows Registry, under a key
   * named after the product and its version number.
   */
  private void addBuildInfoToRegistry() {
    // set the build date value in win registry
    if (FileUtil.usingWindows() && !isRuleWizard()) {
      // For example, name "X" and version 5.2 give "HKEY_LOCAL_MACHINE\SOFTWARE\X\5.2".
      String key = new StringBuilder("HKEY_LOCAL_MACHINE\\SOFTWARE\\").append(name).append("\\").append(Integer.toString(version.getMajor())).append(".").append(Integer.toString(version.getMinor())).toString();

      try {
        // Nothing is written for a null or empty build date. Registry failures are logged, not
        // thrown.
        if (buildDate != null && buildDate.length() > 0)
          NativeRegistry.setRegistryValue(key, "build date", buildDate);
      } catch (NativeCodeException e) {
        AppLogger.logException(e);
      }

    } // if (win)
  }


  public com.ellelia.api.Action getAction(String name) {
    Tool tool = getTool(name);
    // This returns null when no tool has that name.
    if (tool != null) {
      return new DefaultToolAction(tool);
    }
    return null;
  }


  public Tool getTool(String name) {
    return (Tool) preferences.getCompleteTools().get(name);
  }



  @Override
  public com.ellelia.api.ScriptingContext getContext() {

    return preferences == null ? null : preferences.getContext();
  }

};
