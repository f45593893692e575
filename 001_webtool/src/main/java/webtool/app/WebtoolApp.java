package webtool.app;

import com.ellelia.app.App;
import com.ellelia.app.AttributeProvider;
import com.ellelia.app.Invoker;
import com.ellelia.app.NamedObjectHandler;
import com.ellelia.data.DataSourceNameChangeListener;
import com.ellelia.net.FTPEchoFactory;
import com.ellelia.plugin.PlugInManager;
import com.ellelia.tool.ActionSet;
import com.ellelia.tool.ActionSetManager;
import com.ellelia.tool.StringKey;
import com.ellelia.tool.ToolManager;
import com.ellelia.util.StickyDirectoryManager;
import com.ellelia.util.ValidFeaturesDiscriminator;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import javax.swing.AbstractAction;

import org.xml.sax.EntityResolver;
import webtool.app.update.Version;
import webtool.errview.ErrorOutputFactory;
import webtool.gui.FirewallIndicator;
import webtool.help.HelpFile;
import webtool.project.WebProject;
import webtool.scripting.DefaultHookManager;
import webtool.suppress.SuppressionManager;
import webtool.tfm.TempFileManager;
import webtool.xml.IdentifierMapProvider;

/**
 * One object fills every role listed here, from entity resolution to data source rename notices,
 * so shared state changed through one interface method is visible through all the others.
 */
public class WebtoolApp extends App
  implements
  EntityResolver,
  FTPEchoFactory,
  HelpFile,
  ErrorOutputFactory,
  StickyDirectoryManager,
  IdentifierMapProvider,
  NamedObjectHandler,
  ValidFeaturesDiscriminator,
  AttributeProvider,
  DataSourceNameChangeListener {
  //constants
  private static final String STR_EXIT = WebtoolConstants.get("exit2");
  /**
   * These messages are fetched from WebtoolConstants once, when the class is initialized, and stay
   * fixed for the rest of the run.
   */
  private static final String STR_GRS_FAILED_DIDN = WebtoolConstants.get("grs.failed.didn.t");
  private static final String STR_GRS_SUCCEEDED_DATA =
    WebtoolConstants.get("grs.succeeded.data.sent");
  private static final String STR_GRS_FAILED_NO = WebtoolConstants.get("grs.failed.no.connection");
  private static final String STR_GRS_FAILED_CONNECTION =
    WebtoolConstants.get("grs.failed.connection.broken");
  private static final String STR_GRS_FAILED_INTERNAL =
    WebtoolConstants.get("grs.failed.internal.logger");
  private static final String STR_GRS_FAILED_SERVER =
    WebtoolConstants.get("grs.failed.server.stopped");
  private static final String STR_GRS_FAILED_RESULT =
    WebtoolConstants.get("grs.failed.result.rejected");
  private static final String STR_USING_WKP = WebtoolConstants.get("using.wkp");
  private static final String STR_SPECIFIED_PREFERENCES_WILL_BE_IGNORED =
    WebtoolConstants.get("specified.preferences.will.be.ignored");
  /**
   * NL_ constants hold fixed text rather than WebtoolConstants lookups, so their values do not
   * depend on the message table.
   */
  private static final String NL_LOGGER_HOST = "logger.host";
  private static final String NL_LOGGER_PORT = "logger.port";
  private static final String NL_UNEXPECTED_NULL_VIEW = "Unexpected null view!";
  private static final String NL_ATTEMPTING_ENABLE_GRS = "Attempting to enable GRS without a password!";
  private static final String NL_BUILD2 = "Build";
  private static final String NL_TRUE2 = "True";
  private static final String NL_FALSE2 = "False";
  private static final String STR_MISC = WebtoolConstants.get("misc");
  private static final String NL_JAVA_VERSION = "java.version";
  /**
   * The spaces are part of the text, so joining the pieces needs none added: "Double locking: " +
   * "a" + " and " + "b" gives "Double locking: a and b".
   */
  private static final String NL_DOUBLE_LOCKING = "Double locking: ";
  private static final String NL_AND = " and ";
  private static final String NL_BOGUS_UNLOCKING = "Bogus unlocking";
  private static final String NL_MELRIRIX_SERVER = "MelriRix Server";
  private static final String NL_RULEWIZARD = "Parasoft RuleWizard";
  private static final String NL_PARASOFT_LOAD_TEST = "Parasoft Load Test";
  private static final String SET_OPTION_OBEY_REQUIRES =
    WebtoolConstants.get("setoption.obey.requires");
  private static final String NL_GENREPORT = "-genreport";
  private static final String FILE = WebtoolConstants.get("file");
  private static final String SCRIPT = WebtoolConstants.get("script");
  private static final String UNKNOWN_THREADS_RUNNING =
    WebtoolConstants.get("unknown.threads.are.running");
  private static final String NEW_FILE = WebtoolConstants.get("new.file");
  private static final String OPEN_FILE = WebtoolConstants.get("open.file");
  private static final String CUSTOMIZE_PREFERENCES =
    WebtoolConstants.get("customize.preferences2");
  private static final String STOP = WebtoolConstants.get("stop");
  private static final String EXIT = WebtoolConstants.get("exit");
  private static final String PRINT = WebtoolConstants.get("print");
  private static final String SAVE_PREFERENCES = WebtoolConstants.get("save.preferences");
  private static final String GENERATE_REPORT = WebtoolConstants.get("generate.report");
  private static final String SAVE_REPORT = WebtoolConstants.get("save.report");
  private static final String MAIL_REPORT = WebtoolConstants.get("mail.report");
  private static final String SLEEP_ERROR_INVALID =
    WebtoolConstants.get("sleep.error.invalid.syntax");
  protected static final String EXPECTED_ACTION_EVENT =
    WebtoolConstants.get("expected.actionevent.instanceof.scriptevent");
  private static final String SLEEP = WebtoolConstants.get("sleep");
  private static final String EXEC_PYTHON = WebtoolConstants.get("exec.jython");
  private static final String EXEC_PYTHON_FILE = WebtoolConstants.get("exec.jython.file");
  private static final String EXEC_JAVASCRIPT = WebtoolConstants.get("exec.javascript");
  private static final String FTP_LOG = WebtoolConstants.get("ftp.log");
  private static final String STR_WEBTOOL = WebtoolConstants.get("webtool");
  private static final String STDOUT_OPTION = WebtoolConstants.get("stdout");
  private static final String NO_CONFIGURATION_SPECIFIED =
    WebtoolConstants.get("no.configuration.specified");
  public static final String NL_MELRIRIX = "MelriRix";
  private static final String BOOLEAN_SHOULD_NOT = WebtoolConstants.get("boolean.should.not.be");
  private static final String FILE_REQUIRES_MELRIRIX =
    WebtoolConstants.get("this.file.requires.melririx");
  private static final String FILE_DOES_NOT_EXIST = WebtoolConstants.get("file.does.not.exist");
  private static final String BROWSE = WebtoolConstants.get("browse3");
  private static final String ERROR = WebtoolConstants.get("error");
  private static final String EXCEPTION_LOG = WebtoolConstants.get("exception.log");
  private static final String DUMP = WebtoolConstants.get("dump");
  private static final String MAXIMUM_BATCH_NUMBER =
    WebtoolConstants.get("maximumbatch.number.affects.checklinks");
  private static final String OBEY_ROBOT_REQUIRES =
    WebtoolConstants.get("obeyrobotrestrictions.boolean.requires.open");
  private static final String YOU_DO_NOT_EMAIL = WebtoolConstants.get("you.do.not.have.email");
  private static final String MELRIRIX_REPORTS = WebtoolConstants.get("melririx.reports");
  private static final String BAD_ARGUMENTS_SAVE_REPORT_TOO =
    WebtoolConstants.get("bad.arguments.to.savereport4");
  private static final String BAD_ARGUMENTS_MAIL_REPORT_RESULT =
    WebtoolConstants.get("bad.arguments.to.mailreport2");
  private static final String BAD_ARGUMENTS_SAVEREPORT_TOOL =
    WebtoolConstants.get("bad.arguments.to.savereport5");
  private static final String NL_DOT_HTML = WebtoolConstants.get("html");
  private static final String PASS_GENREPORT_COMMAND_LINE =
    WebtoolConstants.get("pass.genroot.command.line");
  private static final String NO_DATA_REPORT = WebtoolConstants.get("no.data.in.report");
  private static final String MELRIRIX_REPORT_ATTACHED =
    WebtoolConstants.get("melririx.report.attached");
  private static final String NO_RESULT_WINDOW_MANAGER =
    WebtoolConstants.get("no.resultwindowmanager");
  private static final String UNLIMITED = WebtoolConstants.get("unlimited");
  private static final String UNEXPECTED_TYPE_FEATURE =
    WebtoolConstants.get("unexpected.type.in.isvalidfeature");
  private static final String UNABLE_EXECUTE_COMMAND =
    WebtoolConstants.get("unable.to.execute.command");
  private static final String OPEN_FILE2 = WebtoolConstants.get("open.file2");
  private static final String SITE_PROJECT_FILES = WebtoolConstants.get("site.project.files");
  private static final String REPORT_FILES = WebtoolConstants.get("report.files");
  private static final String LOAD_TEST_PROJECT_FILES =
    WebtoolConstants.get("load.test.project.files");
  private static final String ALL_TEXT_FILES = WebtoolConstants.get("all.text.files");
  private static final String ALL_HTML_FILES = WebtoolConstants.get("all.html.files");
  private static final String ALL_XML_FILES = WebtoolConstants.get("all.xml.files");
  private static final String ALL_IMAGE_FILES = WebtoolConstants.get("all.image.files");
  private static final String CANNOT_CONNECT_LOGGER2 =
    WebtoolConstants.get("cannot.connect.to.logger2");
  private static final String NL_OPEN_PROJECT = "OpenProject";
  private static final String NL_PROJECT = "Project";
  private static final String NL_LG = "-lg";
  private static final String NL_XL = "-xl";
  private static final String NL_XXL = "-xxl";
  static final String NL_WEBTOOL = "webtool";
  private static final String NL_EXAMPLES = "examples";
  private static final String GRS = WebtoolConstants.get("grs");
  private static final String GROUPWARE = WebtoolConstants.get("groupware");
  public static final String NL_TEMP = "temp";
  private static final String NL_DOC_ROOT = "doc.root";
  private static final String NL_DOCS = "docs";
  private static final String NL_TOMCAT_AUTO_START = "tomcat.auto.start";
  private static final String NL_SUPPORT_PARASOFT_COM = "support@vendor.example";
  private static final String NL_WK_SUPPORT_PARASOFT_COM = "webkingsupport@vendor.example";
  private static final String NL_ST_SUPPORT_PARASOFT_COM = "soatestsupport@vendor.example";
  private static final String NL___INIT__ = "__init__";
  /**
   * The Java literal holds single backslashes and ends with one, so appending a key name K gives
   * the full path HKEY_LOCAL_MACHINE\SOFTWARE\K with no separator added.
   */
  private static final String NL_HKEY_LOCAL_MACHINE = "HKEY_LOCAL_MACHINE\\SOFTWARE\\";
  private static final String NL_BUILD_DATE = "build date";
  private static final String NL_BODY_HTML = "</body></html>";
  private static final String NL_OPEN = "open";
  private static final String NL_EXIT = "exit";
  private static final String NL_GRS_OPTION = "-grs";
  private static final String NL_SAVE_PREFS = "saveprefs";
  private static final String NL_SET_OPTION = "setoption";
  private static final String NL_ECHO_TIME = "echotime";
  private static final String NL_ECHO_MEMORY = "echomemory";
  private static final String NL_WAIT_FOR = "waitfor";
  private static final String NL_GENERATE_REPORT = "generatereport";
  private static final String NL_DEFAULT_TOOL = "DefaultTool";
  private static final String NL_SAVE_REPORT = "savereport";
  private static final String NL_MAIL_REPORT = "mailreport";
  private static final String NL_SLEEP = "sleep";
  private static final String NL_EXEC_PYTHON = "execpython";
  private static final String NL_EXEC_PYTHON_FILE = "execpythonfile";
  private static final String NL_EXEC_JAVASCRIPT = "execjavascript";
  private static final String NL_IMPORT = "import";
  private static final String NL_JS_EXT = ".js";
  private static final String NL_403 = "-403";
  private static final String NL_CACHE = "-cache";
  private static final String NL_CLOSE_PROJECT = "CloseProject";
  private static final String NL__CMD = "-cmd";
  private static final String NL_CONFIG = "-config";
  private static final String NL_NO_STARTUP = "-nostartup";
  private static final String NL_START_BOX = "-startbox";
  /**
   * Unlike most option flags here, -stopbox and -loadtestserver are package-visible, so other
   * classes in webtool.app may rely on their exact text.
   */
  static final String NL_STOP_BOX = "-stopbox";
  static final String NL_LOADTESTSERVER = "-loadtestserver";
  private static final String NL_SERVER_LOG = "-serverlog";
  private static final String NL_SOCKET_TIME_OUTS = "-sockettimeouts";
  private static final String NL_OUTPUT_WINDOW = "-outputwindow";
  private static final String NL_DIR_CACHE = "-dircache";
  private static final String NL_DIR_CACHE_SIZE = "-dircachesize";
  private static final String NL_ECHO = "-echo";
  private static final String NL_COPY_PREFS = "-copyprefs";
  private static final String NL_INIT_JYTHON = "-initjython";
  private static final String NL_INSTALL_CERT = "-installcertificate";
  private static final String NL_UNINSTALL_CERT = "-uninstallcertificate";
  private static final String NL_UPDATE = "-update";
  /**
   * Each import line ends in a newline, so script text appended to this prelude starts on a line
   * of its own.
   */
  private static final String NL_FROM_COM_PARASOFT = "from com.ellelia.api import *\nfrom java.lang import *\n";
  private static final String NL_INSTALL_WSAD = "-installwsad";
  private static final String NL_UNINSTALL_WSAD = "-uninstallwsad";
  private static final String NL_INSTALL_STARTER = "-installstarter";
  private static final String NL_INSTALL_STARTER_SILENT = "-installstartersilent";
  private static final String NL_UNINSTALL_STARTER = "-uninstallstarter";
  private static final String NL_UNINSTALL_STARTER_SILENT = "-uninstallstartersilent";
  private static final String NL_ADMIN_STARTER = "-adminstarter";
  private static final String NL_INTEGRATION = "-integration";
  private static final String NL_LOCAL_HOST = "-localhost";
  private static final String NL_LOG_EX = "-logex";
  private static final String NL_LOG_EX_JS = "-logexjs";
  private static final String NL_LOGGER = "-logger";
  private static final String NL_LOGGER_TRAFFIC = "-traffic";
  private static final String NL_LOG_MSG = "-logmsg";
  private static final String NL_MEMORY_MONITOR = "-memorymonitor";
  private static final String NL_METAL = "-metal";
  private static final String NL_MOTIF = "-motif";
  private static final String NL_MONITOR = "-monitor";
  private static final String NL_MSG_LOG = "-msglog";
  /**
   * Options ending in "=" carry their value in the same argument. Both "-msglog=" and
   * "-msglog_html=" begin with "-msglog", so a prefix test for the plain flag would match them
   * too; the longer forms have to be checked before "-msglog".
   */
  private static final String NL_MSG_LOG_EQ = "-msglog=";
  private static final String NL_DEBUG_WSP = "-debugwsp";
  private static final String NL_LOG_ALL_PUBLISH = "-logallpublish";
  private static final String NL_STDOUT = "stdout";
  private static final String NL_STDERR = "stderr";
  private static final String NL_HTML_HEAD_TITLE = "<html><head><title>";
  private static final String NL_CLOSE_HEAD_TITLE = "</head></title>";
  private static final String NL_MSG_LOG_HTML = "-msglog_html=";
  private static final String NL_BODY_BG_COLOR = "<body bgcolor = \"#FFFFFF\">";
  private static final String NL_MULTI = "-multi";
  private static final String NL_NO_DIR_CACHE = "-nodircache";
  private static final String NL_NO_REDIRECT = "-noredirect";
  private static final String NL_NOTHR = "-nothr";
  private static final String NL_PASSWORD = "-password";
  public static final String NL_LICENSESERVER_ARG = "-licenseserver";
  public static final String NL_LICENSE_VUS_ARG = "-licenseVus";
  private static final String NL_RAW_STATS = "-rawstats";
  private static final String NL_DEVELOPMENT = "-development";
  private static final String NL_STDERR_OPTION = "-stderr";
  private static final String NL_VERSION = "-version";
  private static final String NL_SYNC_COMPARE = "-sync_compare";
  private static final String NL_WKP = "-wkp";
  private static final String NL_DEBUG_CLOCK = "-debugclock";
  private static final String NL_DUMP = "-dump";
  private static final String NL_GUIATTR = "gui";
  static final String NL_WEBBOXATTR = "WebBox";
  static final String NL_SOAPBOXATTR = "SOAPBox";
  private static final String NL_BODY = "body";
  private static final String NL_LI = "<li>";
  private static final String NL_BR = "<br>";
  private static final String NL_B = "b";
  private static final String NL_USER_NAME = "user.name";
  private static final String NL_DEFAULT = "default.";
  private static final String NL_EXP = "exp";
  private static final String NL_OS_NAME = "os.name";
  private static final String NL_WRENCH = "wrench";
  static final String NL_BUILD = "build";
  static final String NL_TRUE = "true";
  static final String NL_NO = "no";
  private static final String NL_AWT_EVENT_QUEUE = "AWT-EventQueue";
  private static final String NL_WKCMD = "wkcmd";
  private static final String NL_WKCMD_EXE = "wkcmd.exe";
  private static final String NL_ON = "on";
  private static final String NL_YEA = "yea";
  private static final String NL_AYE = "aye";
  private static final String NL_YES = "yes";
  private static final String NL_FALSE = "false";
  private static final String NL_OFF = "off";
  private static final String NL_NAY = "nay";
  private static final String NL_MAXIMUM_BATCH = "MaximumBatch";
  private static final String NL_OBEY_ROBOT_RESTRICT = "ObeyRobotRestrictions";
  private static final String NL__CACHE_ = "_cache_";
  private static final String NL_ATTACH = "-attach";
  /**
   * As with the "-msglog=" forms, "-from=" and "-suppress=" end in "=", so their value follows in
   * the same argument.
   */
  private static final String NL_FROM = "-from=";
  private static final String NL_BINARY = "-binary";
  private static final String NL_HTML = "-html";
  private static final String NL_TEXT = "-text";
  private static final String NL_XML2 = "-xml";
  private static final String NL_CSV = "-csv";
  private static final String NL_ERROR = "-error";
  private static final String NL_SEVERITY = "-severity";
  private static final String NL_SUPPRESS_EQ = "-suppress=";
  private static final String NL_WKR = "wkr";
  /**
   * These extensions include the leading dot, while NL_WKR, NL_RPT2, NL_LT, NL_TST, NL_PVA and
   * NL_PVN do not. Joining a base name needs the dotted form: "site" + NL_RPT gives "site.rpt",
   * whereas "site" + NL_RPT2 gives "siterpt".
   */
  private static final String NL_RPT = ".rpt";
  private static final String NL_TXT = ".txt";
  private static final String NL_XML = ".xml";
  private static final String NL_CFG = ".cfg";
  public static final String NL_SOATEST = "SOAtest";
  /**
   * Plug-in classes are named here as strings, so the compiler does not check them; a rename or
   * package move of either class has to be repeated by hand.
   */
  private static final String NL_WEBTOOL_MELRIRIX_PLUGIN = "webtool.melririx.MelriRixPlugIn";
  private static final String NL_WEBTOOL_SOATEST_PLUGIN = "webtool.soap.SOAPPlugIn";
  private static final String NL_JAVA_VENDOR = "java.vendor";
  private static final String NL_TEST_SUITE_LOC = "test_suite_loc";
  private static final String NL_RPT2 = "rpt";
  private static final String NL_LT = "lt";
  public static final String NL_TST = "tst";
  public static final String NL_PVA = "pva";
  public static final String NL_PVN = "pvn";
  public static final String NL_UNEXPECTED_EVENT = "Unexpected event: ";
  /**
   * Public, static and not final: any class may reassign it, and every later reader in the process
   * sees the new value.
   */
  public static int DialogTimeout = 60;
  /**
   * Application short form name.
   */
  private String name;
  /**
   * Application extneral name.
   */
  String externalName;
  /**
   * Name of the server.
   */
  private String serverName = NL_MELRIRIX_SERVER;
  /**
   * Copyright of the product.
   */
  private String copyright = "";
  /**
   * Name of the extension of the preferences file.
   */
  String preferencesExtension;
  /**
   * Hook to be run after opening the project.
   */
  private final com.ellelia.scripting.DefaultHook postOpenProjectHook = new com.ellelia.scripting.DefaultHook(NL_OPEN_PROJECT);
  /**
   * Hook to be run before closing the project.
   */
  private final com.ellelia.scripting.DefaultHook preCloseProjectHook = new com.ellelia.scripting.DefaultHook(NL_CLOSE_PROJECT);
  /**
   * Manager of toolManager hooks.
   */
  private final DefaultHookManager hookManager = new DefaultHookManager();
  /**
   * Firewall problem indicator.
   */
  private FirewallIndicator problemIndicator = null;
  /**
   * Application type identifiers.
   */
  public static final int WEBTOOL = 0;
  /**
   * appType starts at -1, which matches neither identifier, so it means "not yet set" until one of
   * these values is assigned.
   */
  public static final int WEBTOOL_SERVER = 1;
  /**
   * Application type identifier.
   */
  private transient int appType = -1;
  /**
   * <code>List</code> of features that are only available in SOAtest.
   */
  transient List<Object> webtoolSoapOnlyFeatures = new java.util.ArrayList<Object>();
  /**
   * plug-ins list.
   */
  transient Vector<String> serverPlugIns = new Vector<String>();
  transient TabDescriptor grsTab;
  transient TabDescriptor groupwareTab;
  private transient String configFileName;
  private static boolean rebuildToolBar = false;
  private boolean isWebBox = false;
  /**
   * Lookup keys.
   */
  public static StringKey fileKey = new StringKey(FILE);
  public static StringKey projectKey = new StringKey(NL_PROJECT);
  public static StringKey scriptKey = new StringKey(SCRIPT);
  private static boolean development = false;
  private static boolean skipStartup = false;
  private static PrintWriter exceptionLogWriter = null;
  public static boolean stopOn403 = false;
  public static boolean showStartupTime = false;
  protected Map<String,ArgumentHandler> argumentHandlers;
  String iconName;
  private String homePage;
  private String forumPage;
  ToolManager toolManager;
  boolean generateReport = false;
  boolean useCaching = false;
  boolean useMetal = false;
  boolean useMotif = false;
  boolean hideMessages = false;
  PrintStream messageLog = null;
  PrintStream messageLog_html = null;
  /**
   * Takes the System.out reference when the object is built; a later System.setOut does not change
   * where this field writes.
   */
  PrintStream nonConsoleOutput = System.out;
  private static long lastEchoTime = 0;
  /**
   * Non-null from construction, so reads made before the real version is known get Version(0, 0)
   * instead of null.
   */
  Version version = new Version(0, 0);
  private String buildDate;
  int build;
  private File WKCMD = null;
  private ActionSetManager fileActions = null;
  /**
   * Final, so the same set lasts as long as the application; its items change in place rather than
   * by replacing the set.
   */
  private final ActionSet toolBarItems = new ActionSet();
  /**
   * Action for creating new <code>WebProject</code>.
   */
  private NewFileAction newFileAction;
  /**
   * Action that opens the help page.
   */
  private WebHelpAction helpAction;
 /**
     * Action that opens the help page.
     */
 public static AbstractAction mainHelpAction = new AbstractAction() {
    // Being static, this action exists before any WebtoolApp is created, and one instance is
    // shared by every place that installs it; it only calls the static showHelp.
    @Override
    public void actionPerformed(ActionEvent e) {
      WebtoolApp.showHelp("index.html"); // Show the default help page
    }
  };
  /**
   * Action for opening files.
   */
  private OpenAction openAction;
  /**
   * Stop action.
   */
  private StopAction stopAction;
  /**
   * Customize preferences dialog action.
   */
  private CustomizeAction customizeAction;
  /**
   * Exits application.
   */
  private javax.swing.Action ExitAction;
  private javax.swing.Action MailReportAction;
  private javax.swing.Action SaveReportAction;
  private javax.swing.Action SavePreferencesAction;
  /**
   * Print action.
   */
  private PrintAction printAction;
  /**
   * Sleep the current thread.
   */
  private javax.swing.Action SleepAction;
  private javax.swing.Action VarAction;
  private javax.swing.Action SetOptionAction;
  private javax.swing.Action ExecPythonAction;
  private javax.swing.Action ExecPythonFileAction;
  private javax.swing.Action ExecJavaScriptAction;
  /**
   * MelriRix action manager.
   */
  private MelriRixActionManager melririxActionManager;
  boolean monitor = false;
  boolean rawstats = false;
  /**
   * FTP echoer.
   */
  FTPEchoer ftpEcho = null;
  /**
   * Report logger.
   */
  com.ellelia.reporting.StandardReportLogger reportLogger = null;
  /**
   * Project associated with the current session.
   */
  private WebProject project;
  /**
   * <code>TempFileManage</code> used by the application.
   */
  private TempFileManager tempManager;
  /**
   * Suppression manager to be used by this session.
   */
  private SuppressionManager suppManager;
  /**
   * <code>true</code> if messages are being logged.
   */
  private boolean loggingMessages = false;
  /**
   * MelriRix console.
   */
  private webtool.gui.WebtoolConsole console = null;
  /**
   * List of additional tab panes to be displayed in the main frame, beyond
   * the default ones
   */
  Vector<TabDescriptor> tabDescriptors = new Vector<TabDescriptor>();
  /**
   * Queue of script events.
   */
  List<Object> scriptEventQueue = null;
  /**
   * <code>true</code> if Webtool is actually running MelriRix
   */
  private static transient boolean isMelriRix = false;
  /**
   * <code>true</code> if Webtool is actually running SOAtest
   */
  private static transient boolean isSOAtest = false;
  /**
   * The instance of this running application.
   */
  private static WebtoolApp theWebtoolApp;
  /**
   * <code>int</code> indexes corresponding to the selected save types.
   */
  private static final int CODE_SAVE_AS_TYPE_BINARY = 0;
  /**
   * The save-as codes are consecutive indexes from 0 to 4, in the same order as the -binary,
   * -html, -text, -xml and -csv options; inserting or reordering a code shifts every index after
   * it.
   */
  private static final int CODE_SAVE_AS_TYPE_HTML = 1;
  private static final int CODE_SAVE_AS_TYPE_TEXT = 2;
  private static final int CODE_SAVE_AS_TYPE_XML = 3;
  private static final int CODE_SAVE_AS_TYPE_CSV = 4;

  /**
   * Returns the application-wide <code>WebtoolPreferences</code>.
   */
  public static WebtoolPreferences getWebtoolAppPreferences() {
    // Null until an instance has been stored in theWebtoolApp, so callers that may run before the
    // application is set up must handle a null result.
    return theWebtoolApp == null ? null : theWebtoolApp.getWebtoolPreferences();
  }

  /**
   * Default value for <code>setDefaults</code>
   */
  boolean setDefaults = true;

  /**
   * Preferences.
   */
  private com.ellelia.util.BaseLocation preferencesFile = null;
  /**
   * User preferences.
   */
  private WebtoolPreferences preferences;
  private Invoker invoker;
  /**
   * Plug-in manager.
   */
  PlugInManager plugInManager;
  /**
   * <code>true</code> if MelriRix/SOAtest is running as a server.
   */
  private boolean server = false;
  private boolean soapTestServer = false;
}
