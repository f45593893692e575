/*
 * Main application object for working with web site projects, from a GUI console or from the
 * command line. The long constructor runs in a fixed order. It installs global providers and
 * parses early command-line options, including the required configuration file. It then loads
 * preferences and builds actions, the console or a bare result-window manager, and the plug-ins.
 * After that it checks the license, registers hooks and processes late arguments, and finally
 * either stays alive or exits. The instance is kept in the static theWebtoolApp, which static
 * helpers such as getBrowser, isELT and getMIMEType read. Other members open and close projects,
 * route messages and exceptions, save and mail reports, lock the UI during runs, and switch
 * plug-ins, tools and tabs by license.
 */
package webtool.app;

import com.ellelia.api.Hook;
import com.ellelia.api.UserMethodException;
import com.ellelia.api.internal.ComParasoftFacadeManager;
import com.ellelia.app.App;
import com.ellelia.app.AppCommand;
import com.ellelia.app.AppExitListener;
import com.ellelia.app.AppLicenseValidator;
import com.ellelia.app.AppLoggerImpl;
import com.ellelia.app.AppScriptUtil;
import com.ellelia.app.AppStubLicensing;
import com.ellelia.app.AttributeProvider;
import com.ellelia.app.ComParasoftFacade;
import com.ellelia.app.DefaultNamedObjectReference;
import com.ellelia.app.EmbeddedException;
import com.ellelia.app.Invoker;
import com.ellelia.app.LicenseValidator;
import com.ellelia.app.Lock;
import com.ellelia.app.Lockable;
import com.ellelia.app.NamedObjectHandler;
import com.ellelia.app.PopupMessage;
import com.ellelia.app.Preferences;
import com.ellelia.app.ScriptEvent;
import com.ellelia.cache.FileStoredCache;
import com.ellelia.data.DataSourceNameChangeListener;
import com.ellelia.file.BaseFile;
import com.ellelia.file.BaseFileResolverComponent;
import com.ellelia.file.FileOpener;
import com.ellelia.file.FileUtil;
import com.ellelia.file.WriteContext;
import com.ellelia.gui.BatchExecutor;
import com.ellelia.gui.Console;
import com.ellelia.gui.DialogUtil;
import com.ellelia.gui.IconNameProvider;
import com.ellelia.gui.LockWatcher;
import com.ellelia.gui.MailDialog;
import com.ellelia.gui.OutputWindow;
import com.ellelia.gui.PreferencesTabProvider;
import com.ellelia.gui.ResultWindow;
import com.ellelia.gui.ResultWindowManager;
import com.ellelia.gui.ResultWindowUser;
import com.ellelia.gui.TextResultWindow;
import com.ellelia.gui.ToolBarAction;
import com.ellelia.help.NSOnlineHelp;
import com.ellelia.help.OnlineHelp;
import com.ellelia.help.WebBrowser;
import com.ellelia.html.HTMLDataReader;
import com.ellelia.nativecode.NativeCodeException;
import com.ellelia.nativecode.NativePassword;
import com.ellelia.nativecode.NativeRegistry;
import com.ellelia.net.AbstractFTPConnection;
import com.ellelia.net.BaseURL;
import com.ellelia.net.FTPConnection;
import com.ellelia.net.FTPEcho;
import com.ellelia.net.FTPEchoFactory;
import com.ellelia.net.URLUtil;
import com.ellelia.password.Password;
import com.ellelia.plugin.PlugIn;
import com.ellelia.plugin.PlugInListener;
import com.ellelia.plugin.PlugInManager;
import com.ellelia.plugin.PlugInSet;
import com.ellelia.preferences.AppPreferenceProvider;
import com.ellelia.proxy.AppProxySettingsControllerImpl;
import com.ellelia.reporting.AttributeHandler;
import com.ellelia.reporting.StandardReportLogger;
import com.ellelia.reporting.grt.GrtConnectionTesterException;
import com.ellelia.reporting.grt.GrtLogger;
import com.ellelia.resource.ImageResource;
import com.ellelia.scripting.DefaultHook;
import com.ellelia.scripting.ScriptingControlFactory;
import com.ellelia.scripting.ScriptingLanguageManager;
import com.ellelia.scripting.ScriptingTextInput;
import com.ellelia.scripting.ScriptingTextInputControl;
import com.ellelia.scripting.javascript.JavaScriptInterpreter;
import com.ellelia.scripting.jython.JythonInterpreter;
import com.ellelia.stub.lic.UStubLic;
import com.ellelia.swing.BaseLocationChooser;
import com.ellelia.swing.SwingUtil;
import com.ellelia.swing.SwingWorker;
import com.ellelia.tcm.TCMLocation;
import com.ellelia.tcm.TCMUtil;
import com.ellelia.tool.ActionKey;
import com.ellelia.tool.ActionSet;
import com.ellelia.tool.ActionSetManager;
import com.ellelia.tool.OutputProvider;
import com.ellelia.tool.OutputProviderProvider;
import com.ellelia.tool.StringKey;
import com.ellelia.tool.Tool;
import com.ellelia.tool.ToolAction;
import com.ellelia.tool.ToolDescriptor;
import com.ellelia.tool.ToolInputProvider;
import com.ellelia.tool.ToolManager;
import com.ellelia.tool.ToolUsable;
import com.ellelia.tool.ToolUsableEvent;
import com.ellelia.tool.UniqueToolNameProvider;
import com.ellelia.tool.Usable;
import com.ellelia.util.AppFeatureProvider;
import com.ellelia.util.AppLogger;
import com.ellelia.util.AppVariableResolverComposite;
import com.ellelia.util.BaseLocation;
import com.ellelia.util.BaseLocationFactory;
import com.ellelia.util.BasicMessage;
import com.ellelia.util.Branch;
import com.ellelia.util.BranchUtil;
import com.ellelia.util.CancelException;
import com.ellelia.util.DataSerializationInputStream;
import com.ellelia.util.ExceptionMessage;
import com.ellelia.util.ExceptionUtil;
import com.ellelia.util.ExtensionFileFilter;
import com.ellelia.util.GenericExpander;
import com.ellelia.util.GroupMap;
import com.ellelia.util.JarClassLoader;
import com.ellelia.util.MailingList;
import com.ellelia.util.Message;
import com.ellelia.util.MessageStrategy;
import com.ellelia.util.ObjectSerializationInputStream;
import com.ellelia.util.ParaSystem;
import com.ellelia.util.PrefixProvider;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.Sorter;
import com.ellelia.util.StickyDirectoryManager;
import com.ellelia.util.StringUtil;
import com.ellelia.util.URLConnectionTwig;
import com.ellelia.util.UnreachableCodeException;
import com.ellelia.util.Util;
import com.ellelia.util.ValidFeaturesDiscriminator;
import com.ellelia.util.VariableResolverUtil;
import com.ellelia.util.VectorUtil;
import com.ellelia.xml.SchemaLocationProviderUtil;
import java.awt.AWTEventMulticaster;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.EmptyStackException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;
import javax.mail.Address;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileSystemView;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;
import webtool.app.license.AppLicenseValidatorImpl;
import webtool.app.update.SPDescriptorException;
import webtool.app.update.UpdateUtil;
import webtool.app.update.Version;
import webtool.browsercontroller.ie.ParasoftCertificateInstaller;
import webtool.data.ArgumentVariable;
import webtool.ecmascript.interpret.Alert;
import webtool.ecmascript.interpret.Confirm;
import webtool.ecmascript.interpret.ECMAUtil;
import webtool.ecmascript.interpret.Prompt;
import webtool.editor.Edit;
import webtool.editor.EditorScriptingControl;
import webtool.environment.StaticVariableResolver;
import webtool.errview.EmptyErrorStream;
import webtool.errview.ErrorContext;
import webtool.errview.ErrorOutput;
import webtool.errview.ErrorOutputFactory;
import webtool.errview.ErrorResultWindowUser;
import webtool.errview.ErrorStream;
import webtool.errview.ErrorView;
import webtool.errview.ErrorViewUser;
import webtool.errview.MiscError;
import webtool.errview.OpenReportProgress;
import webtool.errview.SuppressFile;
import webtool.gui.ExceptionResultWindow;
import webtool.gui.FirewallIndicator;
import webtool.gui.GroupwarePanel;
import webtool.gui.InputWizard;
import webtool.gui.LoggerPanel;
import webtool.gui.MemoryGraph;
import webtool.gui.PreferencesDialog;
import webtool.gui.SiteTree;
import webtool.gui.WSADPlugInInstaller;
import webtool.gui.WebtoolConsole;
import webtool.gui.WebtoolLockWatcher;
import webtool.gui.WebtoolToolBar;
import webtool.help.HelpFile;
import webtool.html.HookXPathCreator;
import webtool.loadtest.app.LoadTestAppPlugIn;
import webtool.mime.MIMEManager;
import webtool.mime.MIMEType;
import webtool.path.BrowserItem;
import webtool.path.PathManager;
import webtool.project.ProjectCloseListener;
import webtool.project.ProjectContext;
import webtool.project.ProjectOpenListener;
import webtool.project.WebProject;
import webtool.report.ReportEngine;
import webtool.report.Reportable;
import webtool.rulewizard.EngineManager;
import webtool.rulewizard.RuleFileCreator;
import webtool.rulewizard.RuleWizardPlugIn;
import webtool.rulewizard.XMLDictionaryCreator;
import webtool.scripting.DefaultHookManager;
import webtool.security.SSLUtil;
import webtool.site.AuxData;
import webtool.site.Command;
import webtool.site.Location;
import webtool.site.RealmPasswordAuthenticator;
import webtool.site.SiteContext;
import webtool.site.SiteUtil;
import webtool.site.SpecificLocation;
import webtool.site.SpecificTarget;
import webtool.site.StaticItem;
import webtool.site.SwingScanningToolHandlersManager;
import webtool.site.WebDirectoryCache;
import webtool.site.WebDirectoryCacheManager;
import webtool.site.WebSite;
import webtool.site.WebSiteLoader;
import webtool.site.WebSitePublisher;
import webtool.suppress.Suppression;
import webtool.suppress.SuppressionManager;
import webtool.sync.Synchronize;
import webtool.tfm.TempFile;
import webtool.tfm.TempFileManager;
import webtool.tool.BrowserTool;
import webtool.tool.DefaultToolAction;
import webtool.util.LoadTestStatusIndicator;
import webtool.util.WebtoolCommonUtil;
import webtool.xml.IdentifierMapProvider;
import wizard.rule.WizardLicense;

/**
 * Extends App and registers itself for several global lookups: entity resolution, FTP echo, error
 * outputs, sticky directory, identifier maps, named objects, feature checks and attributes. One
 * constructed instance therefore answers all of these lookups.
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
   * System property names that the -logger option reads for the logging server host and port.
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
  private static final String NL_RPT = ".rpt";
  private static final String NL_TXT = ".txt";
  private static final String NL_XML = ".xml";
  private static final String NL_CFG = ".cfg";
  public static final String NL_SOATEST = "SOAtest";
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
   * These values are the only ones isValidFeature filters on. appType starts at -1, which matches
   * neither, so every feature is accepted until setAppType is called.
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
  /**
   * Tab for the logging panel. It is created only outside the rule wizard, so it stays null there.
   * updateGRS shows or hides it according to the license.
   */
  transient TabDescriptor grsTab;
  /**
   * Tab for the groupware panel. updateGroupware only ever turns it off.
   */
  transient TabDescriptor groupwareTab;
  /**
   * File name given after -config, kept so getConfigFileName can report it.
   */
  private transient String configFileName;
  private static boolean rebuildToolBar = false;
  /**
   * Set by -startbox or -stopbox. It stops startCommunicator and setWSADInstallDir from starting
   * the communicator, and makes refreshLogger add a WebBox or SOAPBox attribute.
   */
  private boolean isWebBox = false;
  /**
   * Lookup keys.
   */
  public static StringKey fileKey = new StringKey(FILE);
  public static StringKey projectKey = new StringKey(NL_PROJECT);
  public static StringKey scriptKey = new StringKey(SCRIPT);
  /**
   * Set by -development and read through isDevelopment.
   */
  private static boolean development = false;
  /**
   * Set by -nostartup and passed to the scripting manager's loadExtensions during construction.
   */
  private static boolean skipStartup = false;
  /**
   * When non-null, _logException and _firewall write here before trying any collector or window.
   * Set through setExceptionLogWriter.
   */
  private static PrintWriter exceptionLogWriter = null;
  public static boolean stopOn403 = false;
  /**
   * Read by main to report how long construction took.
   */
  public static boolean showStartupTime = false;
  /**
   * Handlers for extra command-line flags, keyed by the lower-cased flag; see setArgumentHandler.
   */
  protected Map<String,ArgumentHandler> argumentHandlers;
  /**
   * Base name for the application icons; initAppIcons appends size suffixes to it.
   */
  String iconName;
  private String homePage;
  private String forumPage;
  /**
   * Holds the tool descriptors that turnOn, turnOff and addTool(ToolDescriptor) add and remove.
   */
  ToolManager toolManager;
  /**
   * Set by -genreport or setGenerateReport. It makes setupActions add the report action. Without a
   * console, it makes getOutput and createErrorOutput build real views instead of streams.
   */
  boolean generateReport = false;
  /**
   * Turned on through enableCaching by -dircache or -dircachesize, turned off by -nodircache, and
   * reported by cache().
   */
  boolean useCaching = false;
  boolean useMetal = false;
  boolean useMotif = false;
  /**
   * When true, post drops every message that is not a PopupMessage. Toggled through
   * hideMessages(boolean).
   */
  boolean hideMessages = false;
  /**
   * Plain-text copy of each posted message body. The -msglog options point it at stdout, stderr or
   * a file.
   */
  PrintStream messageLog = null;
  /**
   * HTML copy of each message body, opened by -msglog_html. exit writes the closing tags.
   */
  PrintStream messageLog_html = null;
  /**
   * Stream used by post and by batch error outputs when there is no console. Setting it to null
   * silences both.
   */
  PrintStream nonConsoleOutput = System.out;
  /**
   * Static, so shared by all instances; 0 means echoTime has not run yet.
   */
  private static long lastEchoTime = 0;
  /**
   * Stays 0.0 until setVersion parses a version string. The license object built in
   * processEarlyArguments uses whatever value it holds then.
   */
  Version version = new Version(0, 0);
  private String buildDate;
  /**
   * Parsed by setBuild. A non-numeric build string leaves it unchanged.
   */
  int build;
  /**
   * Helper executable found by configureWkCmd; null when neither file name exists in the
   * installation home.
   */
  private File WKCMD = null;
  /**
   * Cached result of getFileActions. Every change to actions, tools or preferences sets it to null
   * so the next call rebuilds it.
   */
  private ActionSetManager fileActions = null;
  /**
   * Actions offered for the console tool bar. setupActions fills it, and addToolBarItem and
   * removeToolBarItem change it later.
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
  private static final int CODE_SAVE_AS_TYPE_HTML = 1;
  private static final int CODE_SAVE_AS_TYPE_TEXT = 2;
  private static final int CODE_SAVE_AS_TYPE_XML = 3;
  private static final int CODE_SAVE_AS_TYPE_CSV = 4;

  /**
   * Returns the application-wide <code>WebtoolPreferences</code>.
   */
  public static WebtoolPreferences getWebtoolAppPreferences() {
    // Returns null before any instance has been constructed and after clearWebtoolApp.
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
  /**
   * Created on first use by the synchronized getInvoker.
   */
  private Invoker invoker;
  /**
   * Plug-in manager.
   */
  PlugInManager plugInManager;
  /**
   * <code>true</code> if MelriRix/SOAtest is running as a server.
   */
  private boolean server = false;
  /**
   * Set by -loadtestserver together with server; reported by isSoapTestServer.
   */
  private boolean soapTestServer = false;
  boolean serverLog = false;
  /**
   * Port passed to WebtoolServer when server is set. Nothing in this class changes the default.
   */
  int serverPort = 8189;

  /**
   * Filled once by initAppIcons, starting with the unsuffixed icon, so getAppIcon returns that
   * icon when it loaded.
   */
  private Vector<Image> appIcons;

  /**
   * Plug-in class names tied to isSOAPValid. updatePlugIns compares them with serverPlugIns, and
   * configure clears both lists before parsing.
   */
  transient Vector<String> soapPlugIns = new Vector<String>();

  /**
   * Temporary directory from the "temp" system property; it may be null. When null, no __init__
   * file is written and the cache file of enableCaching resolves against the working directory.
   */
  private String tempdir;

  // Project Close Listeners
  private final Vector<ProjectCloseListener> projectCloseListeners = new Vector<ProjectCloseListener>();
  /**
   * Both listener lists are notified from the last listener added to the first.
   */
  private final Vector<ProjectOpenListener> projectOpenListeners = new Vector<ProjectOpenListener>();

  String startupIconName;

  /**
   * If it is still false at the end of construction, the constructor calls exit. Console creation,
   * embedding, server mode and the server start options set it.
   */
  private boolean keepAlive = false; // Decides whether the application is to stay alive.

  // Error Handling streams
  private static final Stack<MessageStrategy> messageCollectors = new Stack<MessageStrategy>();
  /**
   * Stacks of collectors. Only the top one of each stack receives messages or exceptions, so every
   * push must be paired with a pop.
   */
  private static final Stack<MessageStrategy> exceptionCollectors = new Stack<MessageStrategy>();

  /**
   * Read by getOutput and createErrorOutput to choose an ErrorStream over an EmptyErrorStream when
   * there is no console.
   */
  private boolean useErrorStream = false;

  /**
   * Set only after the reflective start call in startTomcat returns without throwing.
   */
  boolean startTomcat = false;

  /**
   * File shown by getTitle when no project is open; set through setOpenTestFile.
   */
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

  /**
   * Clears only the console status bar; does nothing without a console.
   */
  public void clear() {
    if (console != null) console.clearStatusBar();
  }

  public WebtoolApp(String[] args) {
    // The shorter constructors chain down to the full one. The defaults are: keepAlive not
    // requested, not embedded, an AppLicenseValidatorImpl validator, and preferences applied.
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

  /**
   * Order matters throughout this constructor. Loggers, feature and license providers come first
   * because later steps call them. Early arguments must run before the preferences location is
   * fixed. Plug-ins must start before the product checks. Late arguments run only after the
   * console, hooks and logger exist. In embedded mode failures return early instead of ending the
   * JVM.
   */
  public WebtoolApp(String[] args, boolean requestKeepAlive, boolean embed, LicenseValidator validator, boolean doApplyPreferences) {
    super(true, embed);

    AppLogger.setLogger(new AppLoggerImpl()); // This is needed in up coming statements.
    AppFeatureProvider.setProvider(new AppFeatureProviderImpl()); // This is needed in up coming statements.
    // The same validator is published to AppLicenseValidator and wrapped for stub licensing, so
    // both paths check against one object.
    AppLicenseValidator.setValidator(validator);
    UStubLic.setStubLicensing(new AppStubLicensing(validator));
    ComParasoftFacadeManager.setFacade(ComParasoftFacade.getInstance());
    groupRelatedTools(true);
    argumentHandlers = new HashMap<String, ArgumentHandler>();

    appPackage = "webtool";

    // Can only raise keepAlive; a false request leaves the field as it is.
    if (requestKeepAlive) keepAlive = true;

    // Published before anything else runs, so static helpers called during construction find this
    // instance. These include checkForMelriRix, getBrowser and getWebtoolAppPreferences.
    theWebtoolApp = this;


    // Adds production specific functionality
    addFeature(this);

    // Set the SchemaLocationProvider
    SchemaLocationProviderUtil.setProvider(new SchemaPreferencesLocationProvider());

    // Create the ToolManager
    toolManager = new ToolManager();
    // Registering the tool manager and name provider as features lets getFeature and
    // AppFeatureProvider lookups elsewhere find them.
    addFeature(toolManager);
    addFeature(new UniqueToolNameProvider(this));
    UsableToInputFactoryInitializer.initializeFactories();
    // Tools that need input ask InputWizard for it. createConsole installs an equal provider
    // again.
    Tool.setDefaultToolInputProvider(new ToolInputProvider(){

      public Usable getInput(Tool tool) {
        return InputWizard.getInput(tool);
      }});
    // Set before the arguments are read, so options such as -cmd, -startbox and -loadtestserver
    // can replace it with setGUIMode(1).
    setGUIMode(2);
    // Cleared so that the later setupHelp call decides whether help is created.
    help = null;

    tempdir = ParaSystem.getProperty("temp");
    // Filled with plug-in class names while the configuration file is parsed. The names are loaded
    // once the plug-in manager has started.
    Vector<String> plugins = new Vector<String>();
    // preferences mechanism--requires loading of file
    preferences = new WebtoolPreferences(this);
    // Until the preferences say otherwise, file choosers open in the examples folder of the
    // installation home.
    preferences.setDefaultOpenDirectory(getHome() + "examples");
    // One provider object serves both as the general preference provider and as the URL-encoding
    // preference provider.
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
    try
    {
      // Must run before setPreferencesLocation, because -wkp or a preferences file named on the
      // command line sets preferencesFile.
      fileInfo = processEarlyArguments(args, plugins);
    } catch (EmbeddedException e) {
      // No special handling for embedded exception
      // Just printstacktrace, display alert saying
      // initialization error
      // and return to caller
      e.printStackTrace();
      // Only the embedded path throws; outside embedding, processEarlyArguments ends the JVM
      // itself. Returning here skips all later setup.
      javax.swing.JOptionPane.showMessageDialog(null, e.getMessage());
      return;
    }
    // Now add GRS and Groupware
    if(!isRuleWizard())
    {
      // The two tabs are created here but not shown; updateGRS and updateGroupware later decide
      // whether they appear.
      grsTab = new TabDescriptor(GRS, LoggerPanel.class, null);
      groupwareTab = new TabDescriptor(GROUPWARE, GroupwarePanel.class, null);
    }

    suppManager = new SuppressionManager(this);

    // When no location came from the arguments, getPreferencesFile works out the default per-user
    // file and caches it.
    preferences.setPreferencesLocation(getPreferencesFile());
    // When initialize returns false, setDefaults becomes true. Then both the tool loop below and
    // the plug-in listener from createPlugInManager call setDefaults on DefaultSetter instances.
    setDefaults = (!preferences.initialize());
    if (doApplyPreferences)
      applyPreferences();
    // Put in recent reports
    addFeature(preferences.getRecentReports());
    addFeature(preferences.getMIMEManager());

    // The scripting manager may be absent. configure registers a new one while the configuration
    // file is read.
    ScriptingLanguageManager slm = (ScriptingLanguageManager) getFeature(ScriptingLanguageManager.class);

    if (slm != null && preferences.getDefaultScriptingLanguage() != null) {
      slm.setDefaultLanguage(preferences.getDefaultScriptingLanguage()); // Set the default scripting language.
    }
    // setupActions reads the tools from the preferences and the generateReport flag set by
    // -genreport, so it must come after both.
    setupActions();
    // Online help is set up only when a console will be shown and the application is not embedded.
    if (help == null && showConsole() && !isEmbedded)
      setupHelp();
    // Without a console, a bare ResultWindowManager is registered, because getOutput,
    // createErrorOutput and report look it up as a feature.
    if (showConsole())
      createConsole();
    else
      addFeature(new ResultWindowManager(null)); // Used when the console is not present.
    if (isEmbedded) keepAlive = true;

    plugInManager = createPlugInManager();

    plugInManager.startUp();

    for (String name : plugins) {
      plugInManager.tryLoading(name);
    }

    // Both product checks look up plug-in features by class name, so they must come after plug-in
    // startup and loading.
    isMelriRix = checkForMelriRix();
    isSOAtest = checkForSOAtest();
    createEnforcersFromTCM();
    // Refreshes registered references and rebuilds the tools map before the defaults loop runs
    // over the tools.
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
      // This name comparison is case-sensitive, unlike the one in setupActions that creates the
      // MelriRix action manager.
      if (this.getName().equals("MelriRix")) {
        HttpURLConnection.setFollowRedirects(false);
      }
      // Set SSL properties if necessary
      if (!isEmbedded) { // Do not change SSL properties if application is being embedded
        // SSL properties are set only in a standalone run outside the rule wizard.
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
      // The value handed to enableRuleCreation is a decimal string computed from the current day
      // of the year, so it differs from day to day.
      int code = (cal.get(java.util.Calendar.DAY_OF_YEAR) + 127) * 27 - 4;
      if (WizardLicense.enableRuleCreation(Integer.toString(code))) {
        RuleWizardPlugIn wizPlug = (RuleWizardPlugIn) plugInManager.findPlugIn(RuleWizardPlugIn.class);
        // The rule and dictionary creators are registered only when the rule wizard plug-in is
        // loaded.
        if (wizPlug != null) {
          addFeature(new RuleFileCreator(wizPlug));
          addFeature(new XMLDictionaryCreator(wizPlug));
          RuleWizardPlugIn.addDataFlowPlugIn();
        }
      }
    }
    // The temp-file manager exists only from this point on; saveProjectIfDirty and cleanup rely on
    // it.
    tempManager = new TempFileManager(tempdir);

    // Adds one support recipient to the preferences' mailing list. The recipient is chosen by
    // isMelriRix or by the name test that isSOAPValid uses.
    if (isMelriRix())
      getMailingList().add("support1@vendor.example");
    else if (getName().equals("SOAtest"))
      getMailingList().add("support2@vendor.example");
    else
      getMailingList().add("support@vendor.example");

    // This exit listener never vetoes exit. On exit it runs cleanup, which saves preferences when
    // there is a console, removes temp files and closes the stored cache.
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
      // Writes an __init__ file holding a single newline into the temp directory and marks it for
      // deletion at JVM exit. Write and close failures are ignored.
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
    // The default enforcer provider is added only when an EngineManager feature exists and reports
    // that it needs one.
    if (engineMan != null) {
      if (engineMan.needsDefaultEnforcerProvider()) {
        engineMan.addDefaultEnforcerProvider();
      }
    }
    // Project, cookie, realm, URL-logging and XPath hooks are registered only outside the rule
    // wizard. The argument, script-object and dialog hooks after this block are registered in
    // every product.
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

    // The tool bar configuration is re-read from the preferences so its icons match the loaded
    // configuration.
    if (console != null && preferences != null) {
      WebtoolConsole.initToolBarConfiguration(preferences);
      console.getToolBar().iconsChanged();
    }

    // Load all the scripting engine extensions
    if (slm != null && !isEmbedded()) {
        slm.loadExtensions(skipStartup);
    }
    if (!isRuleWizard()) {
      TCMUtil.refreshTCMAsynch(false);
    }

    // The report logger is created here only when the license enables it; refreshLogger checks the
    // preference as well.
    if (AppLicenseValidator.isGRSEnabled()) {
      refreshLogger(false);
    }

    /*
     * Default Tomcat on or the system property "tomcat.auto.start" set to "true" means we auto start a Tomcat server.
     */
    if (preferences.getMiscPreferences().getDefaultTomcatOn() || Boolean.getBoolean("tomcat.auto.start")) {
      startTomcat(false);
    }

    // Late arguments run last, with the file information gathered in the early pass. By then the
    // console, hooks, plug-ins and logger exist.
    CommandLineProcessor clp = new CommandLineProcessor(this);
    clp.processLateArguments(args, fileInfo);

    if (loggingExceptions && console != null) {
      problemIndicator = new FirewallIndicator(this);
      console.addIndicator(problemIndicator);
    }

    /* Start Webtool Server */
    if (this.server) {
      // A server keeps the process alive and gets a status indicator when a console exists. It
      // then starts listening on serverPort.
      keepAlive = true;
      if (console != null) {
        console.addIndicator(new ServerIndicator(this));
        console.refreshStatusBar();
      }
      WebtoolServer server = new WebtoolServer(this, serverPort);
      server.startDirect();
    }
    // Scripts queued before the console existed run only after it is shown. Strings run as
    // commands; files run through executeFile, and a non-null result is shown in an error message
    // naming the file.
    if (console != null && !isEmbedded) {
      startCommunicator();
      console.showIt();

      // Run the scripts queued before the console was shown.
      if (scriptEventQueue != null) {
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

        // The queue is dropped after it has been drained, so later scripts are not queued here.
        scriptEventQueue.clear();
        scriptEventQueue = null;
      }
    } // end of if (console != null && ! isEmbedded)


    // Reached in batch runs, where the application exits now. createConsole sets keepAlive, so
    // console is null here. Only non-daemon threads whose name contains AWT-EventQueue but not
    // SHUTDOWN are collected, and more than one such thread is reported before exit.
    if (!keepAlive) {
      int ct = Thread.activeCount();
      Thread threads[] = new Thread[ct];
      // enumerate returns how many threads it actually stored, which can be fewer than the
      // activeCount estimate.
      ct = Thread.enumerate(threads);
      Vector<Thread> runawayThreads = new Vector<Thread>();
      final String NL_SHUTDOWN = "SHUTDOWN";
      for (int i = 0; i < ct; i++) {
        if (!threads[i].isDaemon() &&
                threads[i].getName().toUpperCase().indexOf(NL_SHUTDOWN) < 0) {
          if (threads[i].getName().indexOf("AWT-EventQueue") >= 0 || console != null)
            runawayThreads.add(threads[i]);
        }
      }
      if (runawayThreads.size() > 1) {
        AppLogger.firewall(WebtoolApp.UNKNOWN_THREADS_RUNNING);
      }
      exit();
    }

    // Started only after construction has got this far, so exit can cancel the task.
    startPasswordCheckTask();

    addBuildInfoToRegistry();
    checkForUpdates();

  }

  // Sets up the online help
  protected void setupHelp() {
    // The doc.root system property overrides the default docs folder under the installation home.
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

      // TomcatUtil is loaded and called by reflection. A missing class or method, or a failed
      // start, is logged, not thrown, and leaves the startTomcat flag unset.
      Class<?> tomcatUtil = Class.forName("webtool.tomcat.TomcatUtil");
      if (tomcatUtil != null) {
        Object tomcatObject = tomcatUtil.newInstance();
        Method startTomcatMethod = tomcatUtil.getDeclaredMethod(NL_START_METHOD, new Class[] {boolean.class, long.class});
        // The second argument is -1 with a console and 60 * 1000 = 60000 without one.
        Object[] values = {new Boolean(useClientTester), new Long(this.showConsole() ? -1 : 60 * 1000L)};
        // Exceptions thrown by the started method arrive wrapped in InvocationTargetException and
        // are only logged.
        startTomcatMethod.invoke(tomcatObject, values);
        this.startTomcat = true;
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

  /**
   * Sets up look and feel, icons and the console window. It forces keepAlive, which is why the
   * constructor never exits once a console exists.
   */
  private void createConsole() {

    setGUIMode(2);
    com.ellelia.resource.ImageResource.enabled = true;
    final String NL_TABS_OPAQUE = "TabbedPane.tabsOpaque";
    // These UIManager keys make tabbed panes created afterwards non-opaque, for every pane in the
    // application.
    javax.swing.UIManager.put(NL_TABS_OPAQUE, Boolean.FALSE);
    final String NL_CONTENT_OPAQUE = "TabbedPane.contentOpaque";
    javax.swing.UIManager.put(NL_CONTENT_OPAQUE, Boolean.FALSE);

    // -motif wins over -metal. With neither option, setupGUIDefaults applies this application's
    // own defaults.
    if (useMotif)
      setMotifLookAndFeel();
    else if (!useMetal)
      setupGUIDefaults();

    // Icons are loaded before the console is built, so the new window can use them.
    initAppIcons();

    keepAlive = true;

    console = new WebtoolConsole(this);
    Tool.setDefaultToolInputProvider(new ToolInputProvider(){

      public Usable getInput(Tool tool) {
        return InputWizard.getInput(tool);
      }
    });

    addFeature(console);

    if (help != null) help.setHelp(console.getRootPane(), console);

    // Makes this object the default FTP echo factory, so FTP connections get their log window from
    // getFTPEcho.
    FTPConnection.defaultEcho = this;
    console.getToolBar().iconsChanged();

    if (loggingExceptions) {
      problemIndicator = new FirewallIndicator(this);
      console.addIndicator(problemIndicator);
    }
  } // end of createConsole()

  /**
   * Runs only once; later calls return as soon as appIcons exists. For iconName "app" it tries
   * "app", "app-lg", "app-xl" and "app-xxl". It keeps only images from ImageIcon results and skips
   * any size whose lookup throws.
   */
  private void initAppIcons() {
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

    // Runs none of the main constructor's setup. Preferences, console, plug-ins and the temp
    // manager stay unset, so only the name, version, build date and the new scripting manager are
    // usable.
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

  /**
   * Load-test state lives in LoadTestStatusIndicator; these two methods only forward to it.
   */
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
      // For name "App" and version 9.2 the key is HKEY_LOCAL_MACHINE\SOFTWARE\App\9.2. Only a
      // non-empty build date is written, and registry errors are logged.
      String key = new StringBuilder("HKEY_LOCAL_MACHINE\\SOFTWARE\\").append(name).append("\\").append(Integer.toString(version.getMajor())).append(".").append(Integer.toString(version.getMinor())).toString();

      try {
        if (buildDate != null && buildDate.length() > 0)
          NativeRegistry.setRegistryValue(key, "build date", buildDate);
      } catch (NativeCodeException e) {
        AppLogger.logException(e);
      }

    } // if (win)
  }


  /**
   * Looks the tool up by exact key in the complete tools map and wraps it in a new
   * DefaultToolAction. Returns null for unknown names.
   */
  public com.ellelia.api.Action getAction(String name) {
    Tool tool = getTool(name);
    if (tool != null) {
      return new DefaultToolAction(tool);
    }
    return null;
  }


  /**
   * Exact map lookup. lookupTool instead compares loosely and ignores case, walking all tools.
   */
  public Tool getTool(String name) {
    return (Tool) preferences.getCompleteTools().get(name);
  }



  @Override
  public com.ellelia.api.ScriptingContext getContext() {

    // Guards calls made while preferences is unset, as in an instance built with the minimal
    // constructor.
    return preferences == null ? null : preferences.getContext();
  }

	/** Create the plugin manager for this application. */
	protected PlugInManager createPlugInManager() {
		// The listener reads setDefaults when each plug-in finishes starting. Plug-ins started
		// from the constructor therefore get defaults only if preferences.initialize returned
		// false.
		PlugInManager ret = new PlugInManager(this);
		ret.addListener(new PlugInListener() {
			public void afterStartUp(PlugIn p) {
				if (setDefaults && p instanceof DefaultSetter) {
					DefaultSetter setter = (DefaultSetter) p;
					setter.setDefaults();
				}
			}
			public void beforeShutDown(PlugIn p) {}
		});
		return ret;
	}
	
	// Extensions		
	
	@Override
	public void exit() {	
		// While the application is locked and a console exists, the user must confirm exiting.
		// Only an explicit No aborts, so closing the dialog counts as going ahead.
		if (isAppLocked() && console != null) {
			Object[] msgArgs={name};
			int ret = JOptionPane.showConfirmDialog(console, WebtoolConstants.get("is.currently.busy.do.compound", msgArgs), //$NON-NLS-1$
					STR_EXIT, JOptionPane.YES_NO_OPTION);
			if (ret == JOptionPane.NO_OPTION) {
				return;
			}
		}
		if (!isSOAtest()) {
			WebtoolConsole.applyChanges();
		}
		// When unlocked, a dirty project is offered for saving, and a cancel or failed save stops
		// the exit. When locked, this prompt is skipped.
		if (!isAppLocked()) {
			if (!saveProjectIfDirty()) {
				return;
			}
		}
		// The license task is cancelled only after every veto point has passed.
		AppLicenseValidator.cancelPasswordCheckTask();

		
		// Closes the HTML document opened by -msglog_html.
		if (messageLog_html != null) {
			messageLog_html.println("</body></html>");
		}
		// The report logger is removed as a feature, ended and cleared before the base class
		// exits.
		if (reportLogger != null) {
			removeFeature(reportLogger);
			reportLogger.end();
			reportLogger = null;
		}
		super.exit();
	}

	public void releaseLicenseServerLicense() {
		AppLicenseValidator.releaseLicenseServerLicense();
	}
	
		
	// Listener support

	public void addProjectOpenListener(ProjectOpenListener listener) {
		projectOpenListeners.add(listener);
	}

	public void addProjectCloseListener(ProjectCloseListener listener) {
		projectCloseListeners.add(listener);
	}

	
	public static boolean isDevelopment() {
		return development;
	}

	
	// Extensions
	@Override
	public GroupMap<Object> getIdentifierMap() {
		return preferences.getCompleteIdentifierMap();
	}

	public Iterator<Tool> getTools() {
		return getTools(false);
	}
	
	/**
	 * A sorted call returns an iterator over a sorted copy. An unsorted call iterates the live
	 * values of the tools map, so callers must not add or remove tools while iterating.
	 */
	public Iterator<Tool> getTools(boolean sort) {
		if (sort) {
			Vector<Tool> tools = new Vector<Tool>();
			for (Iterator<Tool> it = preferences.getCompleteTools().values().iterator(); it.hasNext(); ) {
				tools.add((Tool) it.next());
			}
			VectorUtil.sort(tools, VectorUtil.STRING_SORTER);
			return tools.iterator();
		}
		return preferences.getCompleteTools().values().iterator();
	}
	
	@Override
	public Iterator<Tool> getNamedObjects() {
		return getTools();
	}

	/**
	 * Weak references let registered objects be garbage collected. deregister and
	 * refreshNamedObjects prune entries whose referent is gone.
	 */
	private final Vector<WeakReference<DefaultNamedObjectReference>> references = new Vector<WeakReference<DefaultNamedObjectReference>>();

	public void register(DefaultNamedObjectReference ref) {
		references.add(new WeakReference(ref));
	}
	
	/**
	 * Drops each reference whose object was collected, or whose parent branches include the given
	 * branch, compared by identity.
	 */
	public void deregister(Branch branch) {
		Iterator it = references.iterator();
		// Drop references that lie under the given branch
		nextref: while (it.hasNext()) {
			WeakReference ref = (WeakReference) it.next();
			DefaultNamedObjectReference obj = (DefaultNamedObjectReference) ref.get();
			if (obj == null) {
				it.remove();
				continue nextref;
			}
			for (Iterator it2 = BranchUtil.getParentBranches(obj); it2.hasNext(); ) {
				Branch owner = (Branch) it2.next();
				if (owner == branch) {
					it.remove();
					continue nextref;
				}
			}
		}
	}
	
	/**
	 * Skipped entirely inside a transaction. Otherwise it clears the file-action cache, refreshes
	 * each live reference, prunes dead ones and rebuilds the preferences tools map.
	 */
	public void refreshNamedObjects() {
		transaction: {
			if (inTransaction()) {
				break transaction;
			}
			fileActions = null;
			// Refresh the live references
			nextref: for (Iterator it = references.iterator(); it.hasNext(); ) {
				WeakReference ref = (WeakReference) it.next();
				DefaultNamedObjectReference obj = (DefaultNamedObjectReference) ref.get();
				if (obj == null) {
					it.remove();
					continue nextref;
				}
				obj.refresh();
			}
			getWebtoolPreferences().updateToolsMap();
		}
	}
	
	public void showPreferencesDialog() {
		showPreferencesDialog(preferences);
	}
		
	/**
	 * Sorting reorders the shared tabDescriptors vector in place, case-insensitively by toString,
	 * so getTabs returns it sorted from then on.
	 */
	public void showPreferencesDialog(WebtoolPreferences prefs) {
		// Bootstrap the default panel if necessary
		if (PreferencesDialog.getDefaultSelection() == null) {
			PreferencesDialog.setDefaultSelection(STR_MISC);
		}
		PreferencesDialog dlg = new PreferencesDialog(console, prefs);
		VectorUtil.sort(tabDescriptors, new Sorter() {
			@Override
			public int compare(Object a, Object b) {
				return a.toString().compareToIgnoreCase(b.toString());
			}
		});
		dlg.intializeGUI(tabDescriptors.iterator());
		DialogUtil.centerDialog(getConsole(), dlg);
		dlg.display();
	}

	public void removeProjectOpenListener(ProjectOpenListener listener) {
		projectOpenListeners.remove(listener);
	}

	public void removeProjectCloseListener(ProjectCloseListener listener) {
		projectCloseListeners.remove(listener);
	}

	/******************************************************************************
	 * File menu setup and base initialization
	 ******************************************************************************/

	protected void setName(String n) {
		name = n;
	}
	
	protected void setServerName(String n) {
		serverName = n;
	}
	
	public String getServerName() {
		return serverName;
	}

	protected void setBuild(String b) {
		try {
			build = Integer.parseInt(b);
		} catch (NumberFormatException e) {
			AppLogger.logException(e);
		}
	}
	
	protected void setBuildDate(String b) {
		buildDate = b;
	}
	
	public String getBuildDate() {
		return buildDate;
	}
		
	/**
	 * Creates the built-in actions and registers them under the file, script and project keys. The
	 * "Command" value of each action is the script command name that runs it. Each addAction call
	 * also clears the file-action cache.
	 */
	protected void setupActions() {
		// Create default File actions
		newFileAction = new NewFileAction();
		// The action is created in every product, so getNewFileAction returns it after setup. It
		// goes on the tool bar only outside the rule wizard and isELT.
		newFileAction.putValue(Action.NAME, NEW_FILE);
		//Only include the new file action outside the rule wizard and ELT.
		if (!isRuleWizard() && !isELT()) {
			toolBarItems.add(newFileAction);
		}

		openAction = new OpenAction();
		openAction.putValue(Action.NAME, OPEN_FILE);
		openAction.putValue("Command", "open"); //$NON-NLS-1$ //$NON-NLS-2$
		addAction(fileKey, openAction);
		toolBarItems.add(openAction);

		if (!isRuleWizard()) {
			//Only include the stop action outside the rule wizard.
			stopAction = new StopAction();
			stopAction.putValue(Action.NAME, STOP);
			stopAction.setEnabled(false);
			toolBarItems.add(stopAction);
		}
		
		customizeAction = new CustomizeAction();
		customizeAction.putValue(Action.NAME, CUSTOMIZE_PREFERENCES);
		toolBarItems.add(customizeAction);
		
		// A home-page action is added only outside embedding, and only when help is an
		// NSOnlineHelp and the home page is non-empty.
		if (!isEmbedded) {
			// check if Home Page should be dislayed
	        OnlineHelp help = getHelp();
	        String homePage = getHomePage();
	        if (help instanceof NSOnlineHelp && homePage!=null && homePage.length()>0) {
	            helpAction = new WebHelpAction(homePage);
                Object [] msgArgs = {getName()};
                helpAction.putValue(Action.NAME, WebtoolConstants.get("home.page.compound",msgArgs)); //$NON-NLS-1$
                toolBarItems.add(helpAction);
	        }
		}
		
		// Create default File actions
		ExitAction = new AbstractAction( ) {
			public void actionPerformed(ActionEvent e) {
				if (isEmbedded) {
					if (console != null) {
						console.closing();
					}
				}
				else {
					exit();
				}
			}
		};
		ExitAction.putValue(Action.NAME, EXIT); 
		ExitAction.putValue("Command", "exit"); //$NON-NLS-1$ //$NON-NLS-2$
		addAction(fileKey, ExitAction);

		SavePreferencesAction = new AbstractAction( ) {
			public void actionPerformed(ActionEvent e) {
				preferences.save(true);
			}
		};
		SavePreferencesAction.putValue(Action.NAME, SAVE_PREFERENCES); 
		SavePreferencesAction.putValue("Command", "saveprefs"); //$NON-NLS-1$ //$NON-NLS-2$
		addAction(fileKey, SavePreferencesAction);


		// Passes the parsed argument list to setOption and aborts the script event when it returns
		// false. Every false path in setOption has already shown its own message.
		SetOptionAction = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				if (e instanceof ScriptEvent) {
					ScriptEvent event = (ScriptEvent) e;
					Vector<String> v = event.getArgList();
					if (!setOption(v)) {
						event.abort(null);
					}
				} else {
					// Any event that is not a ScriptEvent is reported as a firewall message and
					// otherwise ignored.
					AppLogger.firewall("Unexpected event: " + Util.debugString(e));
				}
			}
		};
		SetOptionAction.putValue("Command", "setoption"); //$NON-NLS-1$ //$NON-NLS-2$ 
		addAction(fileKey, SetOptionAction);

		// The MelriRix action manager exists only when the application name is MelriRix, in any
		// letter case.
		if (getName().equalsIgnoreCase("MelriRix")) {
			melririxActionManager = new MelriRixActionManager(this);
		}
		
		// echotime and echomemory are registered under the script key only, so they are available
		// as script commands.
		AbstractAction EchoTimeAction = new AbstractAction( ) {
			public void actionPerformed(ActionEvent e) {
				echoTime();
			}
		};
		EchoTimeAction.putValue("Command", "echotime"); //$NON-NLS-1$ //$NON-NLS-2$ 
		addAction(scriptKey, EchoTimeAction);

		AbstractAction EchoMemoryAction = new AbstractAction( ) {
			public void actionPerformed(ActionEvent e) {
				echoMemory();
			}
		};
		EchoMemoryAction.putValue("Command", "echomemory"); //$NON-NLS-1$ //$NON-NLS-2$ 
		addAction(scriptKey, EchoMemoryAction);
		// Requires exactly one argument, the file to wait for; otherwise the event is aborted with
		// a message.
		AbstractAction WaitForAction = new AbstractAction( ) {
			public void actionPerformed(ActionEvent e) {
				if (e instanceof ScriptEvent) {
					ScriptEvent event = (ScriptEvent) e;
					Vector<String> args = event.getArgList();
					if (args == null || args.size() != 1) {
						Object[] msgArgs={event.getArgs()};
						event.abort(WebtoolConstants.get("bad.args.to.waitfor.compound",msgArgs)); //$NON-NLS-1$
						return;
					}
					// Blocks the calling thread until the file appears; see waitFor.
					waitFor(args.elementAt(0).toString());
				}
			}
		};
		WaitForAction.putValue("Command", "waitfor"); //$NON-NLS-1$ //$NON-NLS-2$ 
		addAction(scriptKey, WaitForAction);

		// generateReport is already set at this point by -genreport, because early arguments run
		// before setupActions.
		if (generateReport) {
			Action reportEngine = new ReportEngine(this);
			reportEngine.putValue("Command", "generatereport");  
			reportEngine.putValue(Action.SHORT_DESCRIPTION, GENERATE_REPORT);  
			reportEngine.putValue(Action.SMALL_ICON, getButton("DefaultTool"));  
			// The report engine goes both on the tool bar and under the project key.
			toolBarItems.add(reportEngine);
			addAction(projectKey, reportEngine);
		}
		SaveReportAction = new AbstractAction( ) {
			public void actionPerformed(ActionEvent e) {
				if (e instanceof ScriptEvent) {
					saveReport((ScriptEvent) e);
				}
			}
		};
		SaveReportAction.putValue(Action.NAME, SAVE_REPORT); 
		SaveReportAction.putValue("Command", "savereport"); //$NON-NLS-1$ //$NON-NLS-2$ 
		addAction(projectKey, SaveReportAction);

		MailReportAction = new AbstractAction( ) {
			public void actionPerformed(ActionEvent e) {
				if (e instanceof ScriptEvent) {
					mailReport((ScriptEvent) e);
				}
			}
		};
		MailReportAction.putValue(Action.NAME, MAIL_REPORT); 
		MailReportAction.putValue("Command", "mailreport"); //$NON-NLS-1$ //$NON-NLS-2$ 
		addAction(projectKey, MailReportAction);

		printAction = new PrintAction(); 
		printAction.putValue(Action.NAME, PRINT); 
		toolBarItems.add(printAction);
	
		// Takes exactly one whole number of seconds: "5" sleeps 5 * 1000 = 5000 ms. A wrong
		// argument count or a non-number shows a syntax message instead, and a non-script event
		// throws.
		SleepAction = new AbstractAction( ) {
			public void actionPerformed(ActionEvent actionEvent) {
				if (actionEvent instanceof ScriptEvent) {
					ScriptEvent scriptEvent = (ScriptEvent) actionEvent;
					boolean flagError = false;
					int totalSecondsToSleep = 0;
					Vector<String> vectorArgs = scriptEvent.getArgList();
					if (vectorArgs.size() != 1) {
						flagError = true;
					} else {
						String stringArg = (String) vectorArgs.elementAt(0);
						try {
							totalSecondsToSleep = Integer.parseInt(stringArg);
						} catch (NumberFormatException exception) {
							flagError = true;
						}
					}
					if (flagError) {
						AppLogger.showMessage(SLEEP_ERROR_INVALID);
					} else {
						try {
							Thread.sleep(totalSecondsToSleep * 1000);
						} catch (InterruptedException exception) {
							AppLogger.logException(exception);
						}
					}
					return;
				}
				throw new UnreachableCodeException(EXPECTED_ACTION_EVENT);
				
			}
		};
		SleepAction.putValue(Action.NAME, SLEEP);
		SleepAction.putValue("Command", "sleep");  //$NON-NLS-1$ //$NON-NLS-2$

		addAction(scriptKey, SleepAction);
		VarAction = new AbstractAction( ) {
			public void actionPerformed(ActionEvent actionEvent) {
				if (actionEvent instanceof ScriptEvent) {
					ScriptEvent scriptEvent = (ScriptEvent) actionEvent;
					String args = scriptEvent.getArgs();
					// The raw argument text is handed to AppScriptUtil.setVariable together with
					// the current scripting context.
					AppScriptUtil.setVariable(args, getContext());
				}
			}
		};
		VarAction.putValue(Action.NAME, "var");
		VarAction.putValue("Command", "var"); //$NON-NLS-1$ //$NON-NLS-2$

		addAction(scriptKey, VarAction);

		ExecPythonAction = new AbstractAction( ) {
			public void actionPerformed(ActionEvent e) {
				if (e instanceof ScriptEvent) {
					ScriptEvent event = (ScriptEvent) e;
					String args = event.getArgs();
					// Needs a dot after at least one character. For "mod.run()" it evaluates
					// "import mod" followed by "mod.run()" in a fresh Jython interpreter. A
					// leading dot or no dot is reported as malformed.
					int idx = args.indexOf(".");
					if (idx > 0) {
						String module = args.substring(0, idx);
						try {
							new JythonInterpreter().eval("import " + module + "\n" + args);
						} catch (UserMethodException ume) {
							AppLogger.showMessage(Util.getMessage(ume));
							AppLogger.logException(ume);
						}
					} else {
						Object[] msgArgs={args};
						AppLogger.showMessage(
							WebtoolConstants.get("malformed.command.compound",msgArgs));
					}
				}
			}
		};
		ExecPythonAction.putValue(Action.NAME, EXEC_PYTHON);
		ExecPythonAction.putValue("Command", "execpython");  //$NON-NLS-1$ //$NON-NLS-2$
		addAction(scriptKey, ExecPythonAction);

		ExecPythonFileAction = new AbstractAction( ) {
			public void actionPerformed(ActionEvent e) {
				if (e instanceof ScriptEvent) {
					ScriptEvent event = (ScriptEvent) e;
					String args = event.getArgs();
					// The argument is a file path resolved against FileUtil.findBLDROOT. The whole
					// file is evaluated by a new interpreter, and read or script errors are shown
					// and logged.
					File file = new File(FileUtil.findBLDROOT(), args);
					try {
						String fileContents = WebtoolCommonUtil.getContents(file);
						new JythonInterpreter().eval(fileContents);
					} catch (IOException ioe) {
						AppLogger.showMessage(Util.getMessage(ioe));
						AppLogger.logException(ioe);
					} catch (UserMethodException ume) {
						AppLogger.showMessage(Util.getMessage(ume));
						AppLogger.logException(ume);
					}
				}
			}
		};
		ExecPythonFileAction.putValue(Action.NAME, EXEC_PYTHON_FILE);
		ExecPythonFileAction.putValue("Command", "execpythonfile");  //$NON-NLS-1$ //$NON-NLS-2$
		addAction(scriptKey, ExecPythonFileAction);

		// Load <name>.js from the build directory and evaluate the rest of the arguments after it
        ExecJavaScriptAction= new AbstractAction( ) {
			public void actionPerformed(ActionEvent e) {
				if (e instanceof ScriptEvent) {
					ScriptEvent event = (ScriptEvent) e;
					String args = event.getArgs();
					int idx = args.indexOf(".");
					// For "util.go()" it loads build/util.js under the install root and evaluates
					// its text followed by "go()". Unlike execpython, the part before the dot is
					// not kept in the evaluated call.
					if (idx > 0) {
						String name = args.substring(0, idx);
						args = args.substring(idx + 1);
						File file = new File(App.getInstallRoot() + File.separator + "build" + File.separator 
								+ name + ".js");    // $NON-NLS-1$
						try {
							String fileContents = WebtoolCommonUtil.getContents(file);
							new JavaScriptInterpreter().eval(fileContents + "\n" + args);	
						} catch (IOException ioe) {
							AppLogger.showMessage(Util.getMessage(ioe));
							AppLogger.logException(ioe);
						} catch (UserMethodException ume) {
							AppLogger.showMessage(Util.getMessage(ume));
							AppLogger.logException(ume);
						}
					} else {
						Object[] msgArgs={args};
						AppLogger.showMessage(WebtoolConstants.get("malformed.command.compound",msgArgs));
					}
				}
			}
		};
		ExecJavaScriptAction.putValue(Action.NAME, EXEC_JAVASCRIPT); 
		ExecJavaScriptAction.putValue("Command", "execjavascript"); 
		addAction(scriptKey, ExecJavaScriptAction);
		
		if (!isRuleWizard()) {
			// Drop the browser and editor tools
			List<Tool> toolsToRemove = new ArrayList<Tool>();
			Iterator<Tool> it = getTools();
			while (it.hasNext()) {
				Tool tool = it.next();
				if (tool instanceof BrowserTool || tool instanceof Edit) {
					toolsToRemove.add(tool);
				}
			}
			it = toolsToRemove.iterator();
			while (it.hasNext()) {
				removeTool(it.next());
			}
			// Script text inputs get an editor-based control tied to the application console.
			addFeature(new ScriptingControlFactory() {
				public ScriptingTextInputControl createScriptingControl(ScriptingTextInput input) {
					return new EditorScriptingControl(App.getAppConsole(), input);
				}
			});
		}
	}

  /**
   * Returns null without a console or with FTP debugging off. With the single-log preference, the
   * first echoer is cached and reused. Otherwise each call opens a new window titled with the
   * connection's host and does not cache it.
   */
  public FTPEcho getFTPEcho(AbstractFTPConnection c)
  {
    if( console == null || !AppPreferenceProvider.getScanningPreferenceProvider().getDebugFTP() )
      return null;
    if( ftpEcho != null )
      return ftpEcho;
    TextResultWindow ftpOutput;
    FTPEchoer fe;
    if( AppPreferenceProvider.getScanningPreferenceProvider().getOneFTPLog() )
    {
      ftpOutput = new TextResultWindow(FTP_LOG);
      ftpOutput.attachMailingList(getMailingList());
      fe = new FTPEchoer(ftpOutput);
      ftpEcho = fe;
    }
    else
    {
      Object[] msgArgs = {c.getHost()};
      ftpOutput = new TextResultWindow(WebtoolConstants.get("ftp.log2.compound", msgArgs));
      ftpOutput.attachMailingList(getMailingList());
      fe = new FTPEchoer(ftpOutput);
    }
    ftpOutput.allowDelete(false);
    // The window is registered with the echoer as its user, so it appears in the result window
    // manager.
    console.getResultWindowManager().addWindow(fe,ftpOutput);
    return fe;
  }

  @Override
  public Preferences getPreferences() { return preferences; }

  public final WebtoolPreferences getWebtoolPreferences() { return preferences; }

  @Override
  public Console getConsole() { return console; }

  public final WebtoolConsole getWebtoolConsole() { return console; }

  @Override
  public PlugInManager getPlugInManager() { return plugInManager; }

  @Override
  public String getName() { return name; }

  public String getExternalName() { return externalName; }

  /**
   * Set by -logexjs, which also turns on exception logging.
   */
  public static boolean logEcmaScriptExceptions = false;

 /**
   * Processes the built-in command line options, clearing the consumed
   * entries of the given array, and sets up the license password.
   * Returns the information about the files passed on the command line.
   */

  protected final FileTypeInfo processEarlyArguments(String[] args, Vector<String> plugins) throws EmbeddedException
  {
    // For keeping track of the files that the application is passed when launching the app
    FileTypeInfo fileInfo = new FileTypeInfo( this, args.length );
    // configured becomes true only through a -config option that loads; without one the method
    // ends the run, or in embedded mode continues with a message.
    boolean configured = false;
    boolean uninstallWSAD = false;
    boolean installWSAD = false;
    boolean runUpdater = false;

    String cmdPass = null;
    String cmdExpr = null;
    String cmdLicenseSvr = null;
    int licenseVus = -1;
    // Default license-server port, kept when -licenseserver gives no port or an invalid one.
    int cmdLicenseSvrPort = 2002;

    // Matching ignores case, except for the -msglog= and -msglog_html= prefixes. Consumed options,
    // and the values read after them, are set to null. Some options, such as -startbox, -update
    // and the installer flags, stay in the array.
    for(int i = 0; i < args.length; i++)
    {
      if(args[i].equalsIgnoreCase("-403"))
      {
        stopOn403 = true;
        args[i] = null;
      }
      else if(args[i].equalsIgnoreCase("-cache"))
      {
        URLConnectionTwig.setDefaultUseCachesTwig(true);
        args[i] = null;
      }
      else if(args[i].equalsIgnoreCase("-cmd"))
      {
        ImageResource.enabled = false;
        setGUIMode(1);
        args[i] = null;
      }
      else if(args[i].equalsIgnoreCase("-config"))
      {
        // Moves i onto the file name. If the configuration cannot be loaded, the finally block
        // reports it, then throws in embedded mode or exits with status 1.
        args[i++] = null;
        configFileName = args[i];
        try {
          configured = setupFromConfigFile(configFileName, plugins);
        } catch (IOException e) {
          e.printStackTrace();
        } catch (Throwable t) {
          t.printStackTrace();
        } finally {
          if(!configured) {
            Object[] msgArgs = {configFileName};
            final String message = WebtoolConstants.get("unable.to.open.configuration.compound", msgArgs);
            AppLogger.firewall(message);
            if (isEmbedded) {
              throw new EmbeddedException(message);
            }
            else {
              System.exit(1);
            }
          }
        }
        args[i] = null;
      }
      else if(args[i].equalsIgnoreCase("-nostartup"))
      {
        skipStartup = true;
        args[i] = null;
      }
      else if(args[i].equalsIgnoreCase("-startbox"))
      {
        // The box options only set flags and the GUI mode here; their entries are not cleared.
        isWebBox = true;
        ImageResource.enabled = false;
        setGUIMode(1);
      }
      else if(args[i].equalsIgnoreCase("-stopbox"))
      {
        isWebBox = true;
        ImageResource.enabled = false;
        setGUIMode(1);
      }
      else if(args[i].equalsIgnoreCase("-loadtestserver"))
      {
        // -loadtestserver sets both server and soapTestServer, so the constructor later starts
        // WebtoolServer.
        server = true;
        setGUIMode(1);
        soapTestServer = true;
      }
      else if(args[i].equalsIgnoreCase("-startServer") ||
              args[i].equalsIgnoreCase("-startStubServer") ||
              args[i].equalsIgnoreCase("-startVirtualizeServer"))
      {
        // These server options only keep the process alive and change the GUI mode; their entries
        // stay in the array.
        keepAlive = true;
        setGUIMode(1);
      }
      else if(args[i].equalsIgnoreCase("-serverlog"))
      {
        serverLog = true;
        args[i] = null;
      }
      else if(args[i].equalsIgnoreCase("-sockettimeouts"))
      {
        HTMLDataReader.useSocketTimeouts = true;
        args[i] = null;
      }
      else if (args[i].equalsIgnoreCase("-outputwindow"))
      {
        // From here on, standard output goes to a new output window.
        System.setOut(new PrintStream(new OutputWindow(STR_WEBTOOL)));
        args[i] = null;
      }
      else if(args[i].equalsIgnoreCase("-dircache"))
      {
        enableCaching();
        args[i] = null;
      }
      else if(args[i].equalsIgnoreCase("-dircachesize"))
      {
        // Caching is switched on first. The next entry is read as the in-memory limit only if
        // caching is now on. A non-number shows a message, and that entry is cleared either way.
        enableCaching();
        args[i] = null;
        i++;
        if(useCaching)
        {
          try {
            WebDirectoryCacheManager.totalInMemoryLimitDefault
              = Integer.parseInt(args[i]);
          }
          catch(java.lang.NumberFormatException n) {
            Object[] msgArgs = {args[i]};
            AppLogger.showMessage(WebtoolConstants.get("is.not.a.valid.compound", msgArgs));
          }
        }
        args[i] = null;
      }
      else if(args[i].equalsIgnoreCase("-echo"))
      {
        echoScriptCommands = true;
        args[i] = null;
      }
      else if(args[i].equalsIgnoreCase("-genreport"))
      {
        generateReport = true;
        args[i] = null;
      }
      else if(args[i].equalsIgnoreCase("-initjython"))
      {
        // Runs the two import lines in a fresh Jython interpreter. Failures are ignored and the
        // entry is not cleared.
        try {
          JythonInterpreter init = new JythonInterpreter();
          init.eval(
            "from com.ellelia.api import *\n" +
            "from java.lang import *\n");
        } catch(UserMethodException u) {
        }
      }
      else if(args[i].equalsIgnoreCase("-installcertificate"))
      {
        ParasoftCertificateInstaller.installCertificate();
      }
      else if(args[i].equalsIgnoreCase("-uninstallcertificate"))
      {
        ParasoftCertificateInstaller.uninstallCertificate();
      }
      else if(args[i].equalsIgnoreCase("-update"))
      {
        runUpdater = true;
      }
      else if(args[i].equalsIgnoreCase("-copyprefs"))
      {
        // Copies the preferences and, unless embedded, ends the run with status 0.
        WebtoolAppUtil.copyPrefs();
        if (!isEmbedded) {
          System.exit(0);
        }
      }
      else if(args[i].equalsIgnoreCase("-installwsad"))
      {
        installWSAD = true;
      }
      else if(args[i].equalsIgnoreCase("-uninstallwsad"))
      {
        uninstallWSAD = true;
      }
      else if(args[i].equalsIgnoreCase("-installstarter"))
      {
        // The starter options are skipped when embedded. Otherwise the named starter method is
        // called by reflection and the run ends with status 0.
        if (isEmbedded) {
          continue;
        }
        String NL_INSTALL="install";

        Class[] params = { boolean.class };
        Object[] values = { new Boolean(false) };

        runStarterMethod(NL_INSTALL,params,values);

        System.exit(0);
      }
      else if(args[i].equalsIgnoreCase("-installstartersilent"))
      {
        if (isEmbedded) {
          continue;
        }
        String NL_INSTALL="installSilent";
        runStarterMethod(NL_INSTALL,null,null);

        System.exit(0);
      }
      else if(args[i].equalsIgnoreCase("-uninstallstarter"))
      {
        if (isEmbedded) {
          continue;
        }
        String NL_UNINSTALL="uninstall";

        runStarterMethod(NL_UNINSTALL,null,null);

        System.exit(0);
      }
      else if(args[i].equalsIgnoreCase("-uninstallstartersilent"))
      {
        if (isEmbedded) {
          continue;
        }
        String NL_UNINSTALL="uninstallSilent";
        runStarterMethod(NL_UNINSTALL,null,null);

        System.exit(0);
      }
      else if(args[i].equalsIgnoreCase("-adminstarter"))
      {
        if (isEmbedded) {
          continue;
        }
        String NL_ADMIN="admin";
        runStarterMethod(NL_ADMIN,null,null);

        System.exit(0);
      }
      else if(args[i].equalsIgnoreCase("-debugwsp"))
      {
        // Each occurrence raises the debug level by one.
        WebSitePublisher.debug++;
        args[i] = null;
      }
      else if(args[i].equalsIgnoreCase("-integration"))
      {
        WebtoolConsole.ideIntegration = true;
        args[i] = null;
      }
      else if(args[i].equalsIgnoreCase("-localhost"))
      {
        // The host name after -localhost is optional; at the end of the array nothing is set.
        args[i] = null;
        i++;
        if(i<args.length)
        {
          FTPConnection.localhostname = args[i];
          args[i] = null;
        }
      }
      else if(args[i].equalsIgnoreCase("-logallpublish"))
      {
        WebSitePublisher.flagLogAllPublish = true;
        args[i] = null;
      }
      else if(args[i].equalsIgnoreCase("-logex"))
      {
        loggingExceptions = true;
        args[i] = null;
      }
      else if(args[i].equalsIgnoreCase("-logexjs"))
      {
        logEcmaScriptExceptions = true;
        loggingExceptions = true;
        args[i] = null;
      }
      else if(args[i].equalsIgnoreCase("-grs"))
      {
        // Takes the next entry as name=value, trimmed on both sides, so "team = qa" sets attribute
        // team to qa. A second '=', a leading '=' or no '=' is rejected with a message. With no
        // following entry the option is ignored.
        args[i] = null;
        if(i+1 < args.length)
        {
          i++;
          String opt = args[i];
          args[i] = null;
          int x = opt.indexOf('=');
          if(x > 0)
          {
            String name = opt.substring(0, x).trim();
            String value = opt.substring(x + 1).trim();
            if(value.indexOf('=') >= 0)
            {
              Object[] msgArgs = {opt};
              AppLogger.showMessage(WebtoolConstants.get("bad.argument.to.grs.compound", msgArgs));
            }
            else
            {
              setGRSAttribute(name, value);

              preferences.setUsedCommandLineGRSAttributes(true);
            }
          }
          else
          {
            Object[] msgArgs = {opt};
            AppLogger.showMessage(WebtoolConstants.get("bad.argument.to.grs.compound", msgArgs));
          }
        }
      }
      else if(args[i].equalsIgnoreCase("-logger"))
      {
        // Host and port come from the logger.host and logger.port system properties. A bad port is
        // logged and the old port kept. Logging is then enabled and marked as set on the command
        // line.
        String s = System.getProperty("logger.host");
        if (s != null)
        {
          preferences.setLoggerServer(s);
        }

        s = System.getProperty("logger.port");
        if (s != null)
        {
          try
          {
            preferences.setLoggerPort(Integer.parseInt(s));
          }
          catch(NumberFormatException e)
          {
            AppLogger.logException(e);
          }
        }

        preferences.setLoggerEnabled(true);
        preferences.setUsedCommandLineLoggerSetting(true);

        args[i] = null;
      }
      else if(args[i].equalsIgnoreCase("-traffic"))
      {
        // Turning on traffic logging also enables the logger.
        preferences.setLoggerEnabled(true);
        preferences.setTrafficEnabled(true);
        preferences.setUsedCommandLineTrafficSetting(true);
        args[i] = null;
      }
      else if(args[i].equalsIgnoreCase("-logmsg"))
      {
        loggingMessages = true;
        args[i] = null;
      }
      else if(args[i].equalsIgnoreCase("-memorymonitor"))
      {
        MemoryGraph.start();
        args[i] = null;
      }
      else if(args[i].equalsIgnoreCase("-metal"))
      {
        args[i] = null;
        useMetal = true;
      }
      else if(args[i].equalsIgnoreCase("-motif"))
      {
        args[i] = null;
        useMotif = true;
      }
      else if(args[i].equalsIgnoreCase("-monitor"))
      {
        monitor = true;
        args[i] = null;
      }
      else if(args[i].equalsIgnoreCase("-msglog"))
      {
        args[i] = null;
        // The plain -msglog form logs message bodies to standard output.
        messageLog = System.out;
      }
      else if(args[i].startsWith("-msglog="))
      {
        // Cuts the 8-character "-msglog=" prefix. stdout and stderr, in any case, select those
        // streams; any other text is a file opened with auto-flush. An open failure shows a
        // message and leaves messageLog unchanged.
        String target = args[i].substring(8);
        args[i] = null;
        if(target.equalsIgnoreCase("stdout"))
          messageLog = System.out;
        else if(target.equalsIgnoreCase("stderr"))
          messageLog = System.err;
        else
        {
          try {
            messageLog = new PrintStream(
              new java.io.FileOutputStream(target), true);
          }
          catch(IOException e) {
            Object[] msgArgs = {target, e};
            AppLogger.showMessage(WebtoolConstants.get("unable.to.open.message.compound", msgArgs));
          }
        }
      }
      else if(args[i].startsWith("-msglog_html="))
      {
        // Cuts the 13-character prefix and writes the HTML head and body start at once; exit
        // writes the closing tags.
        String target = args[i].substring(13);
        args[i] = null;
        try {
          messageLog_html = new PrintStream(
            new java.io.FileOutputStream(target), true);
          Object[] msgArgs = {name};
          messageLog_html.println
            ("<html><head><title>" +
             WebtoolConstants.get("messages.compound", msgArgs) +
             "</title></head>");
          messageLog_html.println("<body bgcolor = \"#FFFFFF\">");
        }
        catch(IOException e)
        {
          Object[] msgArgs = {target, e};
          AppLogger.showMessage(WebtoolConstants.get("unable.to.open.html.compound", msgArgs));
        }
      }
      else if(args[i].equalsIgnoreCase("-multi"))
      {
        SiteTree.allowMulti = true;
        args[i] = null;
      }
      else if(args[i].equalsIgnoreCase("-nodircache"))
      {
        // Turns caching off both here and in StaticItem; the entry is not cleared.
        useCaching = false;
        StaticItem.flagCache = false;
      }
      else if(args[i].equalsIgnoreCase("-noredirect"))
      {
        WebSiteLoader.keepRedirectInfo = false;
        args[i] = null;
      }
      else if(args[i].equalsIgnoreCase("-nothr"))
      {
        args[i] = null;
      }
      else if(args[i].equalsIgnoreCase("-password"))
      {
        // Consumes two following entries, the expiration first and then the password. They take
        // effect only when both are present and the configuration loaded.
        args[i++] = null;
        cmdExpr = args[i];
        args[i++] = null;
        cmdPass = args[i];
        args[i] = null;
      }
      else if(args[i].equalsIgnoreCase("-licenseserver"))
      {
        args[i++] = null;
        // Splits host:port at the first colon. "lic:3000" gives host lic and port 3000, while
        // "lic:x" shows a warning and keeps port 2002. A colon at position 0 makes the whole text
        // the host name.
        int portPos = args[i].indexOf(':');
        if (portPos > 0)
        {
          try
          {
            String portString = args[i].substring(portPos + 1, args[i].length());
            cmdLicenseSvrPort = Integer.parseInt(portString);
          }
          catch (NumberFormatException e)
          {
            Object[] msgArgs = {args[i], Integer.toString(cmdLicenseSvrPort)};
            String invalidPortWarning = WebtoolConstants.get("invalid.port.compound", msgArgs);
            AppLogger.showMessage(invalidPortWarning);
          }
          cmdLicenseSvr = args[i].substring(0, portPos);
        }
        else
        {
          cmdLicenseSvr = args[i];
        }
        args[i] = null;
      }
      else if(args[i].equalsIgnoreCase("-licenseVus"))
      {
        args[i++] = null;
        String vusArg = args[i];
        try
        {
          // A non-number prints a warning and leaves licenseVus at -1, so the load-test feature
          // override below is skipped.
          licenseVus = Integer.valueOf(vusArg);
        }
        catch (NumberFormatException e)
        {
          System.out.println(WebtoolConstants.get("invalid.license.vus.arg", "-licenseVus", vusArg));
        }
      }
      else if(args[i].equalsIgnoreCase("-rawstats"))
      {
        rawstats = true;
        args[i] = null;
      }
      else if(args[i].equalsIgnoreCase("-development"))
      {
        development = true;
        args[i] = null;
      }
      else if(args[i].equalsIgnoreCase(STDOUT_OPTION))
      {
        args[i++] = null;
        try {
          System.setOut(new PrintStream(new FileOutputStream(args[i])));
        } catch (Exception e) {
        }
        args[i] = null;
      }
      else if(args[i].equalsIgnoreCase("-stderr"))
      {
        args[i++] = null;
        try {
          System.setErr(new PrintStream(new FileOutputStream(args[i])));
        } catch (Exception e) {
        }
        args[i] = null;
      }
      else if(args[i].equalsIgnoreCase("-version"))
      {
        // Clears the option and the value after it without using the value.
        args[i++] = null;
        args[i] = null;
      }
      else if (args[i].equalsIgnoreCase("-sync_compare"))
      {
        Synchronize.diffCheck = true;
        args[i] = null;
      }
      else if (args[i].equalsIgnoreCase("-debugclock"))
      {
        NativePassword.debugIsClockSetBack = true;
        args[i] = null;
      }
      else if(args[i].equalsIgnoreCase("-wkp"))
      {
        // This is the argument used for specifying a non-standard
        // preferences file

        args[i] = null;
        // A URL location must exist, and a TCMLocation is refused. In either failure
        // preferencesFile is reset to null and the error shown: as a dialog when a console is
        // expected but not built yet, otherwise through AppLogger.
        i++;
        if(i<args.length)
        {
          // Check that the given preferences file can be used;
          // if it cannot, it is ignored and an error message is shown
          preferencesFile = BaseLocationFactory.getLocation(args[i]);
          args[i] = null;

          String errorMsg = null;
          if(preferencesFile instanceof BaseURL)
          {
            if(!preferencesFile.exists())
            {
              Object[] msgArgs = {preferencesFile.toString()};
              errorMsg = WebtoolConstants.get("cannot.load.preferences.compound", msgArgs);
              preferencesFile = null;
            }
          }
          else if((Object) preferencesFile instanceof TCMLocation)
          {
            errorMsg = STR_USING_WKP;
            preferencesFile = null;
          }

          if(errorMsg != null)
          {
            errorMsg += "\n" + STR_SPECIFIED_PREFERENCES_WILL_BE_IGNORED;
            if( console == null && showConsole() )
              JOptionPane.showMessageDialog(null, errorMsg, ERROR, JOptionPane.ERROR_MESSAGE);
            else
            {
              AppLogger.showMessage(errorMsg, JOptionPane.ERROR_MESSAGE);
            }
          }
        }
      }
      else if (args[i].charAt(0) != '-')
      {
        File file = new File(args[i]);
        if( file.exists() )
        {
          fileInfo.identifyFile( file, i );
          if( fileInfo.isPreference(i) )
          {
            preferencesFile = new BaseFile(file);
            args[i] = null;
          }
        }
      }
    }

    if(configured)
    {
      // -update runs the command-line updater and, standalone, ends the run with status 0.
      if(runUpdater)  // -update
      {
        UpdateUtil.runCliUpdater();

        if (!isEmbedded) {
          // quit
          System.exit(0);
        }
      }

      // The WSAD installer flags end the run after installing or uninstalling; embedded, they are
      // ignored.
      if(!isEmbedded)
      {
        if (installWSAD)
        {
          WSADPlugInInstaller.install();

          // quit
          System.exit(0);
        }
        else if (uninstallWSAD)
        {
          WSADPlugInInstaller.uninstall();

          // quit
          System.exit(0);
        }
      }

      // The license object is built from the application name, the product feature and the current
      // major and minor version, which is 0.0 unless configuration set a version.
      Password password = new Password(this.getAppName(), AppLicenseValidatorImpl.getProductFeature(), version.getMajor(), version.getMinor());
      password.setEdition("Professional Edition");

      // A command-line password wins over a license server. Either choice marks the license as
      // coming from the command line.
      if (cmdExpr != null && cmdPass != null)
      {
        password.setExpiration(cmdExpr);
        password.setPassword(cmdPass);

        AppLicenseValidator.setUseCommandLineLicense(true);
      }
      else if (cmdLicenseSvr != null)
      {
        password.setLicenseServerName(cmdLicenseSvr);
        password.setLicenseServerPort(cmdLicenseSvrPort);

        password.setUseLicenseServer(true);
        // With a positive user count, the edition and all features are replaced by LoadTest plus
        // the count itself as a feature name.
        if (licenseVus > 0) {
          password.setEdition(null);
          password.removeAllFeatures();
          password.enableFeature("LoadTest");
          password.enableFeature(String.valueOf(licenseVus));
        }

        AppLicenseValidator.setUseCommandLineLicense(true);
      }

      // The password object is stored in every configured run, with or without command-line
      // license data.
      preferences.setPassword(password);
 
    }
    else
    {
      // Without a loaded configuration the run ends with status 0 after a message, unless
      // embedded.
      AppLogger.showMessage(NO_CONFIGURATION_SPECIFIED);

      if(!isEmbedded)
      {
        System.exit(0);
      }
    } 

    return fileInfo;
  }

    /**
     * Under isMelriRix it reopens from the recent-sites list. It opens entry 0 when no project is
     * open, and entry 1 when one is, if there are two. It returns true whenever the list is
     * non-empty, even if opening was cancelled.
     */
    public boolean openLastProject() {
        if (isMelriRix()) {
            if (preferences.getRecentSitesSize() > 0) {
                try {
                    if (project != null) {
                        if (preferences.getRecentSitesSize() > 1)
                            openProject(preferences.getRecentSiteAt(1));
                    } else
                        openProject(preferences.getRecentSiteAt(0));
                } catch (CancelException ce) {
                    //ignore
                }
                return true;
            }
        } else {
            AppTestManager testManager = (AppTestManager)AppFeatureProvider.getAppFeature(AppTestManager.class);
            // Other products ask the AppTestManager feature; without one the method returns false.
            if (testManager != null) return testManager.openMostRecentTest();
        }
        return false;
    }
    
    public Image getAppIcon() {
        if (appIcons != null && appIcons.size() > 0)
            return appIcons.get(0);
        return null;
    }
    
    /**
     * Returns a copy, or an empty list before icons exist, so callers cannot change appIcons.
     */
    public List<? extends Image> getAppIcons() {
        return (appIcons != null) ? new Vector(appIcons) : new ArrayList();
    }

    /**
     * Pushes the specified message collector to the top of the collector stack.
     * The pushed message collector will receive all messages posted through the messsage
     * passing system until it is popped.
     */
    public static
    void pushMessageCollector(
        MessageStrategy strategy )
    {
        messageCollectors.push( strategy );
    }

    /**
     * Pops the message collector off from the top of the collector stack.
     * @return the collector at the top of the collector stack.
     */
    public static
    MessageStrategy popMessageCollector()
        throws EmptyStackException
    {
        return messageCollectors.pop();
    }

    /**
     * Pushes the specified exception collector to the top of the collector stack.
     * The pushed exception collector will handle all exceptions thrown through the exception handling
     * system until it is popped.
     */
    public static
    void pushExceptionCollector(
        MessageStrategy exCollector )
    {
        exceptionCollectors.push( exCollector );
    }

    /**
     * Pops the exception collector off from the top of the collector stack.
     * @return the collector at the top of the collector stack.
     */
    public static
    MessageStrategy popExceptionCollector()
        throws EmptyStackException
    {
        return exceptionCollectors.pop();
    }

    /**
     * Posts the message to the GUI for display. If there is an active message collector on the
     * top of the collector stack, it will receive the message. 
     * <P>This data is preserved in messageLog, and posted to the 
     * console if one is attached and queued if not.
     */
    public void post(Message m) {
        // The top message collector, if any, takes the message. With a console shown,
        // PopupMessages bypass collectors and are displayed.
        if (messageCollectors.empty() == false &&
            (!showConsole() || !(m instanceof PopupMessage))
        ) {
            MessageStrategy strategy = messageCollectors.peek();
            strategy.post( m );
            return;
        }

        if (hideMessages && !(m instanceof PopupMessage))
            return;
        // Debug aid from -logmsg: prints the body and dumps the current stack for each message.
        if (loggingMessages) {
            Object msgArgs[] = {m.lookup("body")};
            System.out.println(WebtoolConstants.get("incoming.message.compound", msgArgs));
            Thread.dumpStack();
        }

        String
            s = (String)m.lookup("body");

        // A non-null body goes to the text and HTML logs before display; the HTML log wraps it as
        // a list item with a line break.
        if (s != null) {
            if (messageLog != null)
                messageLog.println(s);
            if (messageLog_html != null) {
                messageLog_html.print("<li>");
                messageLog_html.print(s);
                messageLog_html.println("<br>");
            }
        }

        // Display goes to the console, or to a delayed queue when a console is expected but not
        // built yet. Without either, it goes to the non-console stream when one is set.
        if (console != null)
            console.post(m);
        else if (showConsole())
            WebtoolConsole.delayPost(m);
        else if (s != null) {
            PrintStream ps = getNonConsoleOutput();
            if (ps != null)
                ps.println(s);
        }
    }

    public String getConfigFileName() {
        return configFileName;
    }

    public int getMajorVersion() {
        return version.getMajor();
    }

    public int getMinorVersion() {
        return version.getMinor();
    }

    public int getSubminorVersion() {
        return version.getSubminor();
    }

    public String getVersion() {
        return getVersion( false/*withServicePack*/ );
    }
    
    /**
     * Gives the version, then in parentheses the build date if known or else the build number.
     * When asked and present, the service pack follows, separated by " - ".
     */
    public String getVersion(boolean withServicePack) {
        StringBuffer buf = new StringBuffer( version.toString() );

        String servicePackVersion = ServicePack.getVersion();

        buf.append( " (" );
        if (buildDate != null && buildDate.length() > 0) {
            Object msgArgs[] = {buildDate};
            buf.append(WebtoolConstants.get("build.date.compound", msgArgs));
        }  else {
            Object msgArgs[] = {Integer.toString(build)};
            buf.append(WebtoolConstants.get("build.compound", msgArgs));
        }
        
        if (withServicePack && servicePackVersion != null) {
            buf.append( " - " ); 
            Object spArgs[] = {servicePackVersion};
            buf.append( WebtoolConstants.get("service.pack.version.compound", spArgs) );
        }
        buf.append(")");
        
        return buf.toString();
    }
    
    /**
     * Joins major and minor with dots and adds the subminor when it is positive, else the service
     * pack when one exists. 9.2 with subminor 3 gives "9.2.3"; with subminor 0 and service pack
     * "1" it gives "9.2.1".
     */
    public String getCompatibilityVersion() {
        final String NL_SEP = ".";
        StringBuffer machineVersion = new StringBuffer();
        Version appVersion = getVersionObject();
        machineVersion.append( appVersion.getMajor() );
        machineVersion.append( NL_SEP + appVersion.getMinor() );
        if (appVersion.getSubminor() > 0) {
            machineVersion.append(NL_SEP);
            machineVersion.append( appVersion.getSubminor() );
        } else {
            String spVersion = ServicePack.getVersion();
            if (spVersion != null) {
	            machineVersion.append(NL_SEP);
	            machineVersion.append( spVersion );
            }
        }
        return machineVersion.toString();
    }

    public Version getVersionObject() {
        return version;
    }

    /**
     * Uses the build number as the third part and appends "b" when the version has extra text.
     * Version 9.2 with build 123 gives "9.2.123" or "9.2.123b".
     */
    public String getAgentVersion() {
        if (version.getExtra() != null && version.getExtra().length() > 0)
            return version.getMajor() + "." + version.getMinor() + "." + build + "b";

        return version.getMajor() + "." + version.getMinor() + "." + build;
    }

    public int getBuild() {
        return build;
    }

    public File getInstallDir() {
        return new File(getHome());
    }

    public BaseLocation getPreferencesFile() { return getPreferencesFile( false ); }

    /**
     * Reuses the cached location unless exporting. The file name is the user name, a dot, and the
     * preferences extension, or "exp" for export; a missing or "?" user gives "default.". For user
     * "user1" and extension "ext" the file is user1.ext in the installation home.
     */
    public BaseLocation getPreferencesFile(boolean export) {
        if (preferencesFile != null && !export)
            return preferencesFile;

        String
            user = System.getProperty("user.name"),
            prefFileString = "default.";

        if (user != null && !user.equals("?"))
            prefFileString = user + ".";

        prefFileString += (export ? "exp" : preferencesExtension);

        File file = new File(getHome() + prefFileString);
        BaseLocation location = null;
        // A file that exists but cannot be written, or cannot be created, is placed in the user's
        // home directory instead.
        if (file.exists()) {
            if (file.canWrite())
                location = new BaseFile(file);
            else
                location = new BaseFile(
                    new File(FileSystemView.getFileSystemView().getHomeDirectory(), prefFileString) );
        } else {
            try {
                // A probe file is created and deleted again only to test that the installation
                // home is writable.
                if (file.createNewFile()) {
                    file.delete();
                    location = new BaseFile(file);
                } else
                    location = new BaseFile(
                        new File(FileSystemView.getFileSystemView().getHomeDirectory(), prefFileString) );
            } catch (IOException ioe) {
                location = new BaseFile(
                    new File(FileSystemView.getFileSystemView().getHomeDirectory(), prefFileString) );
            }
        }

        // Export locations are not cached, so the regular location stays in use.
        if (!export)
            preferencesFile = location;

        return location;
    }

    public String getPreferencesExtension() {
        return preferencesExtension;
    }

    /**
     * Sends error output to stdout, runs the static startup, then builds the application. A batch
     * construction exits by itself; this check covers a constructor that returned with no console
     * and no keepAlive. Any Throwable is only printed.
     */
    public static void main(String[] args) {
        final long T0 = System.currentTimeMillis();
        //send all error output to standard output
        System.setErr(System.out);
        
        try {            
            startup();
          WebtoolApp  app = new WebtoolApp(args);
            long T1 = System.currentTimeMillis();
            if (showStartupTime) {
                final String NL_STARTUP_TIME = "Startup time: ";
                AppLogger.showMessage(NL_STARTUP_TIME + (T1 - T0));
            }
            if (app.console == null && app.keepAlive == false)
                System.exit( 0 );
        } catch(Throwable t) {
            t.printStackTrace();
        }
    } //main
    
    public static void startup(){
    	//disables caching in all URLConnections that don't use an explicit twig
    	URLConnectionTwig.setDefaultUseCachesTwig(false);
    	
        NativeLibraryUtil.loadCommonLibraries();
        String osName = System.getProperty("os.name");
        
        final String NL_MAC = "Mac"; //don't translate
        // On an OS whose name starts with "Mac", the menu bar moves to the screen top and the
        // application menu name is set.
        if (osName.startsWith(NL_MAC)) {
            final String NL_APPLE_LAF = "apple.laf.useScreenMenuBar"; //don't translate
            System.setProperty( NL_APPLE_LAF, "true" );

            final String NL_APPLE_NAME = "com.apple.mrj.application.apple.menu.about.name"; //don't translate
            System.setProperty( NL_APPLE_NAME, "Parasoft Load Test" );
        }
    }

    /**
     * Returns a temp file created for the given requester.
     * <p>The accessor is responsible for closing the file if it has been opened.
     */
    public TempFile getTempFilename(String forWhom)
        throws IOException
    {
        return tempManager.createTemp(forWhom);
    }

    public TempFile getTempFilename(String forWhom, String extension)
        throws IOException
    {
        // A null extension is reported and falls back to a plain temp file. A file created with an
        // extension is marked to be deleted in every case.
        if (extension == null) {
            AppLogger.firewall("!");
            return getTempFilename(forWhom);
        }
        TempFile tempFile =
            tempManager.createTemp(forWhom, extension, true);
        if (tempFile != null)
            tempFile.setAlwaysDelete(true);
        return tempFile;
    }

    public File getTempFilename()
        throws IOException
    {
      return tempManager.createTemp();
    }
    
    public WebProject getProject() {
        return project;
    }
    
    /**
     * Only swaps the field. No listeners, hooks or actions are triggered, unlike openProject.
     */
    public void setActiveProject( WebProject wp ) {
        project = wp;
    }

    /**
     * Enables or disables the project actions.
     */
    public final void setProjectActions(boolean value) {
        // Updates the three places that hold project actions: the MelriRix manager, the console,
        // and a ProjectActionManager plug-in, each when present.
        if (melririxActionManager != null)
            melririxActionManager.enableProjectActions(value);
        if (console != null)
            console.setProjectActions(value);
        ProjectActionManager p = (ProjectActionManager)plugInManager.findPlugIn(ProjectActionManager.class);
        if (p != null)
            p.setProjectActions(value);
    }

    /**
     * Closes the current project.
     * @param flagPrompt  true if the user should be asked whether or not a dirty
     *                    project should be saved
     * @return true if the project was successfully closed and false if it was not
     */
    public final boolean closeProject(boolean flagPrompt) {
        // The steps run in order: optional save prompt, a veto check by each close listener from
        // last to first, the pre-close hook, listener notification, shutdown of the project and
        // its sites, then clearing of state and caches. Returns true when no project is open.
        if (project != null) {
            if (flagPrompt && !saveProjectIfDirty())
                return false;

            for (int i = projectCloseListeners.size() - 1; i >=0; i--) {
                ProjectCloseListener listener = (ProjectCloseListener)projectCloseListeners.elementAt(i);
                // Any listener can stop the close here, before anything has been changed.
                if (!listener.isReadyToClose(project)) {
                    return false;
                }
            }

            if (preCloseProjectHook != null) {
                try {
                    // Hook errors are shown to the user but do not stop the close.
                    preCloseProjectHook.invoke(new Object[]{project}, getContext());
                } catch (UserMethodException ume) {
                    Object msgArgs[] = {preCloseProjectHook.getName()};
                    ume.showMessage( WebtoolConstants.get("hook.failed.compound", msgArgs), 0 );
                }
            }

            for (int i = projectCloseListeners.size() - 1; i >=0; i--) {
                ProjectCloseListener listener = (ProjectCloseListener)projectCloseListeners.elementAt(i);
                listener.closingProject(project);
            }

            // The project shuts down before its sites, and the field is cleared only afterwards.
            project.shutdown(this);
            Iterator<WebSite> it = project.getSites();
            while (it.hasNext()) {
                WebSite site = (WebSite)it.next();
                site.shutdown(this);
            }
            project = null;

            setProjectActions(false);
            if (console != null)
                console.closeProject();
            // Both caches are reset after the project is gone, and System.gc is then requested.
            if (StaticItem.storedCache != null) {
                StaticItem.storedCache.reset();
            }
            WebDirectoryCache.manager.reset();
            System.gc();
        }
        return true;
    }

    /**
     * With returnOnNo false, the other overload cannot return null; a null is still reported and
     * treated as success.
     */
    public final boolean saveProjectIfDirty() {
        Boolean b = saveProjectIfDirty(null, false);

        if (b == null) {
            AppLogger.firewall(BOOLEAN_SHOULD_NOT);
            return true;
        } else
            return b.booleanValue();
    }

    /**
     * Returns FALSE when temp files cannot be cleaned up, when the user cancels or closes the
     * dialog, or when saving fails. Returns null on No only when returnOnNo is set. Returns TRUE
     * otherwise, including with no project or no console, where no prompt appears.
     */
    public final Boolean saveProjectIfDirty(
        String extraMessage,
        boolean returnOnNo )
    {
        if (project != null) {
            if (!tempManager.cleanup())
                return FALSE;

            if (console != null) {
                String toAdd = (extraMessage == null) ? "" : (extraMessage + "\n");
                if (project.isDirty()) {
                    Object msgArgs[] = {toAdd, project.toString(), name};
                    int codeSave =
                        JOptionPane.showConfirmDialog
                        (
                            console,
                            WebtoolConstants.get("do.you.want.compound", msgArgs),
                            name,
                            JOptionPane.YES_NO_CANCEL_OPTION
                        );
                    if (codeSave == JOptionPane.CLOSED_OPTION ||
                        codeSave == JOptionPane.CANCEL_OPTION)
                        return FALSE;
                    if (codeSave == JOptionPane.YES_OPTION) {
                        if (!project.save( console, false/*saveAs*/ ))
                            return FALSE;
                    } else if (codeSave == JOptionPane.NO_OPTION && returnOnNo)
                        return null;
                }
            }
        }

        return TRUE;
    }

    /**
     * Opens a site in an existing project, which implicitly adds the site to the project.
     */
    public final void openSiteInProject(WebProject project, WebSite site, int depth)
        throws CancelException, InterruptedException
    {
        // Adds the site to the given project and then opens it there without waiting for loading
        // to finish.
        project.add(site);
        openSite(null, project, site, false/*wait*/, depth);
    }

    /**
     * Opens a web site. 
     * 
     * @return false if the site is not opened successfully, true otherwise.
     */
    public final boolean
    openSite(
        WebSiteLoader wsl,
        WebProject p,
        WebSite site,
        boolean waitUntilFinished,
        int depth)
    throws CancelException, InterruptedException
    {
        // Switching to another project first saves and closes the current one. A refused save
        // returns false, and a refused close throws CancelException.
        if (p != project) {
            if (!saveProjectIfDirty())
                return false;
            if (!closeProject(false))
                throw new CancelException();
        }
        project = p;
        
        // Project actions are enabled only while the application is unlocked.
        setProjectActions( !isAppLocked() );

        site.load(wsl, this, waitUntilFinished, depth);
        // Site contexts start after the site loads, and project open listeners are called last,
        // from the most recently added. No post-open hook runs on this path.
        Iterator<AuxData> it = site.getSiteData();
        while (it.hasNext()) {
            Object o = it.next();

            if (o instanceof SiteContext)
                ((SiteContext)o).startup(this, site);
        }

        project.startup(this);
        for (int i = projectOpenListeners.size() - 1; i >=0; i--) {
            ProjectOpenListener listener = projectOpenListeners.elementAt(i);
            listener.openingProject(project);
        }

        return true;
    }

    /**
     * Opens the specified project or site file.
      * @param f the file to open
     */
    public final Object openProject(File f) throws CancelException {
        return openProject(new BaseFile(f));
    }

    /**
     * Opens the specified project or site file.
     * @param f the file to open
     */
    public final Object openProject(BaseLocation f) throws CancelException {
        return openProject(f, true);
    }

    /**
     * Opens the specified project or site file.
     * @param f the file to open
     */
    public final Object openProject(BaseLocation f, boolean prompt)
        throws CancelException
    {
        // Only the MelriRix product opens these files. Project files load as projects; site files
        // are wrapped in a new project whose file is the site file. Returns the project or site,
        // or null when opening fails or the type is not recognised. A refused close throws
        // CancelException.
        if (f.exists()) {
            if (!isMelriRix()) {
                Object msgArgs[] = {f.toString()};
                AppLogger.showMessage(WebtoolConstants.get("unable.to.open.compound", msgArgs)
                                      + '\n' + FILE_REQUIRES_MELRIRIX,
                                      0);
                return null;
            }
            if (WebProject.isProjectFile(f)) {
                if (!closeProject(true/*flagPrompt*/))
                    throw new CancelException();
                WebProject p = WebProject.load(this, f);
                if (p != null) {
                    return (openProject(p, prompt)) ? p : null;
                }
            } else if (WebSite.isSiteFile(f)) {
                if (!closeProject(true/*flagPrompt*/))
                    throw new CancelException();
                WebProject p = new WebProject();
                WebSite site = WebSite.loadFile(this, p, f);
                if (site != null) {
                    p.setFile(f);
                    return (openProject(p, prompt)) ? site : null;
                }
            }
        } else {
            Object msgArgs[] = {f.toString()};
            AppLogger.showMessage( WebtoolConstants.get("unable.to.open.compound", msgArgs)
                + '\n' + FILE_DOES_NOT_EXIST, 0);
        }

        return null;
    }
    
    public final boolean openProject(WebProject p) throws CancelException {
        return openProject(p, true);
    }

    public final boolean openProject(WebProject p, boolean prompt)
        throws CancelException
    {
        // Unlike openSite, this path connects the console, starts every site and every project
        // context, notifies listeners from last to first, and runs the post-open hook.
        if (prompt && !saveProjectIfDirty())
            return false;
        if (!closeProject(false/*flagPrompt*/))
            throw new CancelException();
        project = p;
        
        //todo: this should be a plugin property, etc
        setProjectActions(!isAppLocked());
        
        if (console != null)
            console.connectProject(project);

        Iterator<WebSite> it = project.getSites();
        while (it.hasNext()) {
            WebSite site = (WebSite)it.next();
            site.startup(this);
        }

        // Project contexts are gathered first and started afterwards, so no startup runs while the
        // aux-data iterator is in use.
        Vector<ProjectContext> todo = null;
        Iterator<AuxData> dataIt = project.getProjectData();
        while (dataIt.hasNext()) {
            AuxData auxData = (AuxData)dataIt.next();
            if (auxData instanceof ProjectContext) {
                if (todo == null)
                    todo = new Vector<ProjectContext>();
                todo.add((ProjectContext)auxData);
            }
        }

        if (todo != null)
            for (ProjectContext pc : todo)
                pc.startup(this, project);

        project.startup(this);
        for (int i = projectOpenListeners.size() - 1; i >=0; i--) {
            ProjectOpenListener listener = (ProjectOpenListener)projectOpenListeners.elementAt(i);
            listener.openingProject(project);
        }

        if (postOpenProjectHook != null) {
            try {
                // A failing post-open hook is reported, but the project stays open and true is
                // returned.
                postOpenProjectHook.invoke(new Object[]{project}, getContext());
            } catch (UserMethodException ume) {
                Object msgArgs[] = {postOpenProjectHook.getName()};
                ume.showMessage( WebtoolConstants.get("hook.failed.compound", msgArgs), 0 );
            }
        }
        return true;
    }
    
    /**
     * Listeners are chained with AWTEventMulticaster; null means there are none.
     */
    private ActionListener postOpenReport = null;
    
    public void addPostOpenReportListener(ActionListener l) {
        postOpenReport = AWTEventMulticaster.add(postOpenReport, l);
    }
    
    public void removePostOpenReportListener(ActionListener l) {
        postOpenReport = AWTEventMulticaster.remove(postOpenReport, l);
    }
    
    public ActionListener getPostOpenReportListener() {
        return postOpenReport;
    }
    
    //adds a file to the recent report collection
    public void addRecentReport( File file ) {
        addRecentReport( new BaseFile( file ) );
    }

    public void addRecentReport( BaseLocation file ) {
        preferences.addRecentReport( file );
    }

    /**
     * Only existing files go to the recent list. With a console, the work runs on a SwingWorker
     * and the progress window closes when it finishes; without one it runs on the calling thread.
     */
    public final void openReport( BaseLocation file ) {
        if( file.exists() )
            addRecentReport( file );
        
        if (console != null) {
            final OpenReportProgress orp = new OpenReportProgress(file);
            SwingWorker worker = new SwingWorker() {
                @Override
                public Object construct() {
                    orp.setWorker(this);
                    _openReport(file, orp);
                    return null;
                }
            
                @Override
                public void finished() {
                    orp.close();
                }
            };
            worker.start();
        } else
            _openReport( file, null );
    }

    ErrorView _openReport(BaseLocation file, OpenReportProgress orp) {
        ErrorView newView = null;
        try {
            // A FileOpener registered for the file's type takes precedence. Otherwise the file is
            // read as a serialized ErrorView.
            FileOpener opener = FileTypeInfo.getOpener(this, file);
            if (opener != null)
                opener.openFile(file);
            else {
                InputStream is = null;
                SerializationInput in = null;
                try {
                    is = file.openInputStream();
                    in = new ObjectSerializationInputStream(new BufferedInputStream(is));
                    newView = ErrorView.readFrom(in, orp);
                    Object msgArgs[] = {file.getName()};
                    newView.setTitle(WebtoolConstants.get("loaded.report.compound", msgArgs));
                    newView.showClearMenuItem(false);
                } finally {
                    // Both streams are closed, each failure logged, whether or not reading
                    // succeeded.
                    if (is != null) try { is.close(); } catch (IOException ioe) { AppLogger.logException(ioe); }
                    if (in != null) try { in.close(); } catch (IOException ioe) { AppLogger.logException(ioe); }
                }

                if (console != null) {
                    final ErrorView view = newView;
                    // The window is added and shown on the event thread, since this method may run
                    // on a worker thread.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            ResultWindowManager rwm = console.getResultWindowManager();
                            rwm.addWindow(view, view);
                            console.showResults(view);
                        }
                    });
                }
                // Listeners receive the new view as the event source, also when there is no
                // console.
                if (postOpenReport != null){
                    postOpenReport.actionPerformed(new ActionEvent(newView, 0, null));
                }
            }
        } catch (IOException ioe) {
            Object msgArgs[] = {ioe.toString()};
            AppLogger.showMessage(WebtoolConstants.get("error.opening.report.compound", msgArgs));
            AppLogger.logException(ioe);
        } catch (ClassNotFoundException cnf) {
            Object msgArgs[] = {cnf.toString()};
            AppLogger.showMessage(WebtoolConstants.get("error.opening.report.compound", msgArgs));
        }
        return newView;
    }

    public void clearActionSet(ActionKey key) {
        ActionSet set = actions.getActionSet(key);
        if (set != null) {
            set.removeAllElements(); // no more actions for this key
            // Emptying a set clears the file-action cache; an unknown key changes nothing.
            fileActions = null; // needs to be regenerated
        }
    }
    
    @Override
    public void addAction(ActionKey key, Action action) {
		super.addAction(key, action);
		fileActions = null;
	}
	
    /**
     * Builds the cache on demand from the registered actions plus one ToolAction per tool, then
     * returns the action sets that match target.
     */
    public Vector<ActionSet> getFileActions(Object target) {
    	if (fileActions == null) {
    		fileActions = new ActionSetManager();
    		fileActions.addAllActions(actions);
    		Iterator<Tool> it = getTools();
    		while (it.hasNext()) {
    			fileActions.addAction(new ToolAction(it.next()));
    		}
    	}
    	return fileActions.getMatchingActionSets(target);
    }
    
    /**
     * Preferences are saved only when a console exists. Temp files are cleaned up, and the stored
     * cache is closed and cleared.
     */
    private void cleanup() {
        if (getConsole() != null) {
        	preferences.save(false);
        }
        tempManager.cleanup();

        if (StaticItem.storedCache != null) {
            StaticItem.storedCache.close();
            StaticItem.storedCache = null;
        }
    }

    public static JButton getChooserButton() {
        return new JButton(BROWSE);
    }

    /**
     * Needs theWebtoolApp to exist, since the icon comes from the running instance.
     */
    public static JButton getConfigButton() {
        JButton ret = new JButton(theWebtoolApp.getIcon("wrench"));
        ret.setMargin(new Insets(0, 0, 0, 0));
        return ret;
    }

    public SuppressionManager getSuppressionManager() {
        return suppManager;
    }

    @Override
    public Usable getSelectedUsable() {
        // Without a console, the MelriRix action manager, when present, supplies the selection.
        if (console == null) {
            if (melririxActionManager != null) {
                return melririxActionManager.getActiveUsable();
            }
            return null;
        }

        return console.getSelectedUsable();
    }

    /**
     * Without a console, the open project is the default usable; it may be null.
     */
    public Usable getDefaultUsable() {
        if (console == null) {
            return project;
        }

        return console.getDefaultUsable();
    }

    public void setNonConsoleOutput(PrintStream s) {
        nonConsoleOutput = s;
    }

    public PrintStream getNonConsoleOutput() {
        return nonConsoleOutput;
    }

    public OnlineHelp getHelp() {
        return help;
    }

    public static AbstractAction getMainHelpAction() {
        return mainHelpAction;
    }

    public static void setMainHelpAction(AbstractAction action) {
        mainHelpAction = action;
    }

    /**
     * Returns the bare name only; getTitle adds the project and window parts.
     */
    public String getFullTitle() {
        return name;
    }

    public void finished(final WebProject project) {
        if (console != null) {
            SwingUtil.invokeSoonest(new Runnable() {
                @Override
                public void run() {
                    console.connectProject(project, false);
                }
            });
        }
    }
    
    /**
     * The parser jar is expected directly under the install root.
     */
    protected File getXercesJarFile() {
    	String NL_XERCES_JAR = "xercesImpl.jar";
    	File file = new File(getInstallRoot(), "/"+NL_XERCES_JAR);
    	return file;
    }
    
    /**
     * Each call clears the plug-in and feature lists and registers a new ScriptingLanguageManager
     * before parsing.
     */
    private void configure(InputSource configSource, Vector<String> plugins)
            throws IOException, EmbeddedException {
        try {
            soapPlugIns.clear();
            serverPlugIns.clear();
            webtoolSoapOnlyFeatures.clear();

            ScriptingLanguageManager scriptingManager = new ScriptingLanguageManager();
            addFeature(scriptingManager);
            XMLReader reader = null;

            // Embedded, if the default SAX reader cannot be created, a Xerces parser is loaded
            // from the jar through a JarClassLoader. Any failure, or a missing install root,
            // becomes an EmbeddedException.
            if (isEmbedded) {
                try {
                    reader = XMLReaderFactory.createXMLReader();
                } catch (Exception re) {
                    String NL_MSG = "Unable to find xml parser.";
                    if (getInstallRoot() == null) {
                        throw new EmbeddedException("Unable to find xml parser.");
                    }

                    try {
                    	String NL_PARSER_CLASS = "org.apache.xerces.parsers.SAXParser";
                    	File file = getXercesJarFile();
                    	JarClassLoader xercesLoader = new JarClassLoader(file);
                    	Class<?> parserClass = xercesLoader.loadClass(NL_PARSER_CLASS);
                    	reader = (XMLReader)parserClass.newInstance();
                    } catch (ClassNotFoundException e1) {
                        throw new EmbeddedException("Unable to find xml parser.");
                    } catch (IllegalAccessException e2) {
                        throw new EmbeddedException("Unable to find xml parser.");
                    } catch (InstantiationException e3) {
                        throw new EmbeddedException("Unable to find xml parser.");
                    }
                }
            } else {
                reader = XMLReaderFactory.createXMLReader();
            }
            // do not resolve external entities in the configuration file
            try {
                // External general and parameter entities are switched off. A parser that does not
                // support these features keeps its defaults and parsing goes on.
                reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXException ignored) {
                // parser does not support these features
            }
            // The handler fills plugins, the scripting manager and a tool-bar configuration, which
            // is stored in the preferences after parsing.
            ConfigFileContentHandler handler = new ConfigFileContentHandler(
                    this, plugins, scriptingManager);
            reader.setContentHandler(handler);
            reader.parse(configSource);

            preferences.setToolBarConfiguration(handler
                    .getToolBarConfiguration());

            if (console != null) {
                console.getToolBar().iconsChanged();
            }
        } catch (SAXException e) {
            e.printStackTrace();
            AppLogger.logException(e.getException());
            AppLogger.logException(e);

            throw new IOException(e.getMessage());
        }
    }

    public String getHomePage() {
        return homePage;
    }

    protected void setAppIcon(String name) {
        iconName = name;
    }

    protected void setExtra(String e) {
        version.setExtra(e);
    }

    protected String getExtra() {
        return version.getExtra();
    }

    protected void setHomePage(String page) {
        homePage = page;
    }

    protected void setForumPage(String forum) {
        forumPage = forum;
    }

    public String getForumPage() {
        return forumPage;
    }

    /**
     * A bad version string is logged and printed. Standalone the run ends with status 0; embedded,
     * a dialog appears and the previous version stays.
     */
    protected void setVersion(String v) {
        try {
            version = new Version(v);
        } catch (SPDescriptorException e) {
            AppLogger.logException(e);
            Object[] msgArgs = { v };
            String message = WebtoolConstants.get("bad.version.compound",
                    msgArgs);
            System.err.println(message);
            if (isEmbedded) {
                JOptionPane.showMessageDialog(null, message);
            } else {
                System.exit(0);
            }
        }
    }

    /**
     * Looks for "wkcmd" and then "wkcmd.exe" in the installation home. When one is found, its path
     * is also published in Command.WKCMD.
     */
    void configureWkCmd() {
        File exe = new File(getHome() + "wkcmd");
        if (!exe.exists()) {
            exe = new File(getHome() + "wkcmd.exe");
            if (!exe.exists()) {
                return;
            }
        }

        WKCMD = exe;
        Command.WKCMD = exe.getPath();
    }

    Vector<PreferencesTabProvider> prefTabProviders = new Vector<PreferencesTabProvider>();

    public void addPrefTab(PreferencesTabProvider ptp) {
        prefTabProviders.addElement(ptp);
    }

    public void removePrefTab(PreferencesTabProvider ptp) {
        prefTabProviders.removeElement(ptp);
    }

    public Enumeration<PreferencesTabProvider> getPrefTabProviders() {
        return prefTabProviders.elements();
    }

    public boolean isSoapTestServer() {
        return soapTestServer;
    }

    /**
     * Returns 0 without a console.
     */
    public int getSelection() {
        if (console == null) {
            return 0;
        }

        return console.getSelection();
    }

    /**
     * Selections 1 to 3 keep their number; 0 and 4 to 6 map to 0, so selection 5 gives
     * SpecificLocation(source, 0). Any other value throws.
     */
    public SpecificLocation getSource(WebSite site) {
        if (site == null) {
            return null;
        }

        int sel = getSelection();

        switch (sel) {
        case 0:
        case 4:
        case 5:
        case 6:
            return new SpecificLocation(site.getSource(), 0);
        case 1:
        case 2:
        case 3:
            return new SpecificLocation(site.getSource(), sel);
        default:
            throw new UnreachableCodeException();
        }
    }

    /**
     * Mirror of getSource: selections 4 to 6 keep their number, and 0 to 3 map to 0.
     */
    public SpecificTarget getTarget(WebSite site) {
        if (site == null) {
            return null;
        }

        int sel = getSelection();

        switch (sel) {
        case 0:
        case 1:
        case 2:
        case 3:
            return new SpecificTarget(site.getTarget(), 0);
        case 4:
        case 5:
        case 6:
            return new SpecificTarget(site.getTarget(), sel);
        default:
            throw new UnreachableCodeException();
        }
    }

    /**
     * Selections 1 to 3 refer to the source and 4 to 6 to the target, each keeping its number; 0
     * gives the source with 0. A SpecificTarget can be returned here because it is a
     * SpecificLocation.
     */
    public SpecificLocation getLocation(WebSite site) {
        if (site == null) {
            return null;
        }

        int sel = getSelection();

        switch (sel) {
        case 0:
            return new SpecificLocation(site.getSource(), 0);
        case 1:
        case 2:
        case 3:
            return new SpecificLocation(site.getSource(), sel);
        case 4:
        case 5:
        case 6:
            return new SpecificTarget(site.getTarget(), sel);
        default:
            throw new UnreachableCodeException();
        }
    }

    public TempFileManager getTempFileManager() {
        return tempManager;
    }

    public TextResultWindow getExceptionLog() {
        return logexOutput;
    }

    TextResultWindow logexOutput = null;

    @Override
    protected void _logException(final Throwable e) {
        if (!loggingExceptions) {
            return;
        }

        if (exceptionLogWriter != null) {
            // print out exception to log file
            ExceptionUtil.printException(exceptionLogWriter, e);
        } else if (!exceptionCollectors.empty()) {
            MessageStrategy collector = (MessageStrategy) exceptionCollectors
                    .peek();
            collector.post(new ExceptionMessage(e));
        } else {
            if (problemIndicator != null) {
                problemIndicator.logException();
            }

            if (console == null) {
                // print out exception to standard error
                super._logException(e);

                // pop up a modal dialog so the user knows something's happened
                // don't do this if we're executing in a batch though
                if (showConsole()) {
                    // The dialog appears only when a console is expected but not yet built.
                    // Carriage returns and tabs become spaces first.
                    StringWriter writer = new StringWriter();
                    PrintWriter pw = new PrintWriter(writer);
                    e.printStackTrace(pw);
                    String str = writer.toString();
                    str = str.replace('\r', ' ');
                    str = str.replace('\t', ' ');
                    JOptionPane.showMessageDialog(null, str, ERROR, 2);
                }
            } else {
                // The exception window is created on first use and then kept. All updates to it
                // run on the event thread.
                SwingUtil.invokeSoonest(new Runnable() {
                    @Override
                    public void run() {
                        if (logexOutput == null) {
                            logexOutput = new ExceptionResultWindow(EXCEPTION_LOG);
                            logexOutput.attachMailingList(getMailingList());
                            logexOutput.allowDelete(false);
                            console
                                    .getResultWindowManager()
                                    .addWindow(logexOutput, logexOutput);
                        }

                        // append exception to exception window
                        StringWriter sw = new StringWriter();
                        PrintWriter pw = new PrintWriter(sw);
                        ExceptionUtil.printException(pw, e);
                        pw.close();

                        logexOutput.append(sw.toString());
                    }
                });
            }
        }
    }

    @Override
    protected void _firewall(String str) {
        if (!loggingExceptions) {
            return;
        }

        if (exceptionLogWriter != null) {
            exceptionLogWriter.write(WebtoolConstants.get("firewall.compound",
                    str)
                    + "\n");
            try {
                throw new Exception();
            } catch (Exception e) {
                ExceptionUtil.printException(exceptionLogWriter, e);
            }
        } else if (!exceptionCollectors.empty()) {
            MessageStrategy collector = (MessageStrategy) exceptionCollectors
                    .peek();
            collector.post(new BasicMessage(str));
        } else {
            if (problemIndicator != null) {
                problemIndicator.logFirewall();
            }

            if (console == null) {
                // print out exception to standard error
                super._firewall(str);
            } else {
                final StringWriter sw = new StringWriter();
                final PrintWriter pw = new PrintWriter(sw);
                try {
                    throw new Exception();
                } catch (Exception e) {
                    e.printStackTrace(pw);
                    pw.flush();
                    pw.close();

                    SwingUtil.invokeSoonest(new Runnable() {
                        @Override
                        public void run() {
                            if (logexOutput == null) {
                                logexOutput = new ExceptionResultWindow(
                                        EXCEPTION_LOG);
                                logexOutput.attachMailingList(getMailingList());
                                logexOutput.allowDelete(false);
                                console.getResultWindowManager().addWindow(
                                        logexOutput, logexOutput);
                            }

                            // append exception to exception window
                            logexOutput.append(WebtoolConstants.get(
                                    "firewall.compound", str)
                                    + "\n");
                            logexOutput.append(sw.toString());
                        }
                    });
                }
            }
        }
    }

    /**
     * The first call shows only the current time in milliseconds; later calls also show the gap. A
     * last time of 1000 and a current time of 4500 give 3500. The last time is static and shared.
     */
    public void echoTime() {
        Calendar now = Calendar.getInstance();
        long ret = now.getTime().getTime();

        if (lastEchoTime > 0) {
            Object[] msgArgs = { Long.toString(ret),
                    Long.toString(ret - lastEchoTime) };
            AppLogger.showMessage(WebtoolConstants.get(
                    "current.time.compound", msgArgs));
        } else {
            Object[] msgArgs = { Long.toString(ret) };
            AppLogger.showMessage(WebtoolConstants.get(
                    "current.time.compound2", msgArgs));
        }

        lastEchoTime = ret;
    }

    /**
     * Calls gc until used memory stops falling and reports the last lower reading. Readings of 50,
     * 40 and 42 report 40.
     */
    public void echoMemory() {
        Runtime runtime = Runtime.getRuntime();

        // collect garbage repeatedly until the used memory stops shrinking
        System.gc();
        long mem2 = 0, mem1 = runtime.totalMemory() - runtime.freeMemory();

        do {
            if (mem2 != 0) {
                mem1 = mem2;
            }

            System.gc();
            mem2 = runtime.totalMemory() - runtime.freeMemory();
        } while (mem2 < mem1);

        Object[] msgArgs = { Long.toString(mem1),
                Long.toString(runtime.totalMemory()) };
        AppLogger.showMessage(WebtoolConstants.get(
                "current.memory.usage.compound", msgArgs));
    }

    /**
     * Recognises true, on, yea, aye, yes and false, off, nay, no, in any case. Anything else shows
     * a message and returns defaultValue. s must not be null.
     */
    static boolean valueOf(String s, boolean defaultValue) {
        if (s.equalsIgnoreCase("true")
                || s.equalsIgnoreCase("on")
                || s.equalsIgnoreCase("yea")
                || s.equalsIgnoreCase("aye")
                || s.equalsIgnoreCase("yes")) {
            return true;
        } else if (s.equalsIgnoreCase("false")
                || s.equalsIgnoreCase("off")
                || s.equalsIgnoreCase("nay")
                || s.equalsIgnoreCase("no")) {
            return false;
        } else {
            Object[] msgArgs = { s };
            AppLogger.showMessage(WebtoolConstants.get(
                    "unknown.argument.to.setoption.compound", msgArgs));

            return defaultValue;
        }
    }

    /**
     * Returns false for an empty list, an unknown option, or ObeyRobotRestrictions with no
     * project; dump prints help lines. A bad MaximumBatch number shows a message but still returns
     * true. Known options with the wrong number of values count as unknown.
     */
    boolean setOption(Vector<String> v) {
        if (v == null || v.size() == 0) {
            Object[] msgArgs = { String.valueOf(v) };
            AppLogger.showMessage(WebtoolConstants.get(
                    "illegal.argument.to.setoption.compound", msgArgs));

            return false;
        }

        String opt = (String) v.elementAt(0);
        if (opt.equalsIgnoreCase(DUMP) || opt.equalsIgnoreCase("-dump")) {
            PrintStream out = System.out;
            out.println(MAXIMUM_BATCH_NUMBER);
            out.println(OBEY_ROBOT_REQUIRES);
            return true;
        } else if (opt
                .equalsIgnoreCase("MaximumBatch")
                && v.size() == 2) {
            String arg = (String) v.elementAt(1);
            try {
                BatchExecutor.maximumBatch = Integer.parseInt(arg);
            } catch (NumberFormatException e) {
                Object[] msgArgs = { arg };
                AppLogger.showMessage(WebtoolConstants.get(
                        "illegal.argument.to.setoption.compound", msgArgs));
            }

            return true;
        } else if (opt
                .equalsIgnoreCase("ObeyRobotRestrictions")
                && v.size() == 2) {
            if (project == null) {
                AppLogger.showMessage(SET_OPTION_OBEY_REQUIRES);
                return false;
            }

            String arg = (String) v.elementAt(1);
            for (Iterator<WebSite> it = project.getSites(); it.hasNext();) {
                WebSite site = it.next();
                Location source = site.getSource();
                // An unknown word returns the default !ignore, so ignore stays as it was. "yes"
                // sets ignore to false, meaning robot rules are obeyed.
                source.setIgnoreRobots(!valueOf(arg, !source.getIgnoreRobots()));
            }

            return true;
        } else {
            Object[] msgArgs = { opt };
           AppLogger.showMessage(WebtoolConstants.get(
                    "unknown.option.to.setoption.compound", msgArgs));
            return false;
        }
    }

    public Icon getStartupIcon() {
        return getIcon(startupIconName);
    }

    /**
     * Uses the first BrowserTool among the tools. Without one, or without an instance, a new
     * BrowserTool supplies the browser.
     */
    public static WebBrowser getBrowser() {
        BrowserTool browserTool = null;

        if (theWebtoolApp != null) {
            Iterator<Tool> tools = theWebtoolApp.getTools();

            while (browserTool == null && tools.hasNext()) {
                Tool tool = tools.next();
                if (tool instanceof BrowserTool) {
                    browserTool = (BrowserTool) tool;
                }
            }
        }

        if (browserTool == null) {
            browserTool = new BrowserTool();
        }

        return browserTool.getBrowser();
    }

    /**
     * If the file already exists, the method returns at once and leaves it in place. Otherwise it
     * polls once a second, with no time limit and ignoring interrupts, and deletes the file once
     * it appears.
     */
    public void waitFor(String s) {
        File f = new File(s);

        if (f.exists()) {
            Object[] msgArgs = { f.toString() };
            System.out.println(WebtoolConstants.get(
                    "waiting.skipped.compound", msgArgs));

            return;
        }

        Object[] msgArgs = { f.toString() };
        System.out.println(WebtoolConstants.get("waiting.compound",
                msgArgs));

        while (!f.exists()) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                // Ignore
            }
        }

        f.delete();
    }

    /**
     * Get whether caching is turned on, or not
     * 
     * @return true if caching is on
     */
    public boolean cache() {
        return useCaching;
    }


    /**
     * Enable caching
     */
    private void enableCaching() {
        if (useCaching) {
            // Already enabled
            return;
        }

        useCaching = true;

        try {
            // The cache file sits in the temp directory; with a null tempdir it resolves against
            // the working directory.
            File fileCache = new File(tempdir, "_cache_");
            StaticItem.storedCache = new FileStoredCache(fileCache);
            StaticItem.flagCache = true;
        } catch (Exception e) {
            Object[] msgArgs = { e.toString() };
            AppLogger.showMessage(WebtoolConstants.get(
                    "unable.to.turn.on.compound", msgArgs));
        }
    }

    public ErrorOutput getOutput(ErrorViewUser user, boolean show) {
        return getOutput(user, show, true);
    }

	/**
	 * Returns the <code>ErrorOutput</code> for the provided 
	 * <code>ErrorViewUser</code>.
	 *
	 * @param user the <code>ErrorViewUser</code> to get the ouput for.
	 * @param show true if the output shold be shown
	 * @param register true if the output is expected to be registered already
	 * @return the <code>ErrorOutput</code> for the given 
	 * 	<code>ErrorViewUser</code>, or an empty or stream output if no
	 * 	output is to be displayed.
	 */
	public ErrorOutput getOutput(ErrorViewUser user, boolean show, boolean register) {
		// With a console, a view expected to be registered but missing is reported and null
		// returned. Otherwise a missing view is created, given the user's ID unless load testing,
		// and shown if asked. Without a console, see the branch below.
		ResultWindow view;

		if (console != null) { 
			view = console.getResultWindow(user, register);
			
			if (view == null) {
				
				if (register) {
					AppLogger.firewall("Unexpected null view!");	
				} else {
					view = user.createResultWindow(console);
					
					if (view instanceof ErrorView
							&& !LoadTestStatusIndicator.isLoadTesting()
							) {
					
						((ErrorView)view).setID(user.getResultWindowID());						
					}
				}
			}
			if (show) {
				console.showResults(view);
			}
		} else {
			ResultWindowManager rwm = (ResultWindowManager) 
					getFeature(ResultWindowManager.class);

			boolean hasOutputs = false;
			if (user instanceof OutputProviderProvider) {
				Iterator<OutputProvider> it 
						= ((OutputProviderProvider) user).getOutputProviders();
				while (it.hasNext()) {
					OutputProvider provider = it.next();
					if (provider.getOutputs().hasNext()) {
						hasOutputs = true;
						break;
					}
				}
			} else if (user instanceof OutputProvider) { 
				if (((OutputProvider) user).getOutputs().hasNext()) {
					hasOutputs = true;
				}
			}
			
			// A batch run with no report, no server mode and no outputs gets no window, only an
			// ErrorStream on the non-console stream or an EmptyErrorStream.
			if (!generateReport && !isServer()
					&& !hasOutputs
					) {
				if (useErrorStream) {
					PrintStream ps = getNonConsoleOutput();
					if (ps == null) {
						return new EmptyErrorStream();
					} else {
						return new ErrorStream(ps);
					}
				} else {
					return new EmptyErrorStream();
				}
			}
			view = rwm.getWindow(user, true);
		}
		// The manager's window is cast to ErrorOutput, so every window it returns must implement
		// that interface.
		return (ErrorOutput) view;
	}
	
	/**
	 * True only with no console, no report, no server mode, and a user that is not an
	 * OutputProvider.
	 */
	public boolean useErrorStream(ResultWindowUser user) {
		boolean ret = false;
		
		if (console == null && !generateReport && !isServer()
				&& !(user instanceof OutputProvider)) {
			
			ret = true;
		}
		return ret;
	}

	/**
	 * Creates a new <code>ErrorOutput</code> for this user each call.
	 */
	@Override
	public ErrorOutput createErrorOutput(ErrorViewUser user) {
		// Makes a new output on every call. Without a console, a ResultWindow output is also
		// registered with the manager when no window is listed for the user yet.
		ErrorOutput output;
		
		if (console != null) { 
			output = user.createErrorView(console);

		} else {
			if (generateReport || isServer()) {
				output = user.createErrorView(null);
			} else {
				if (user instanceof OutputProvider) {
					if (((OutputProvider) user).getOutputs().hasNext()) {
						output = user.createErrorView(null);
						if (output != null && output instanceof ErrorView 
								&& useErrorStream) {
							((ErrorView) output).emulateErrorStream(
									getNonConsoleOutput());
						}
					} else  if (useErrorStream) {
						PrintStream ps = getNonConsoleOutput();
						if (ps == null) {
							output = new EmptyErrorStream();
						} else {
							output = new ErrorStream(ps);
						}
					} else {
						output = new EmptyErrorStream();
					}
				} else if (useErrorStream) {
					PrintStream ps = getNonConsoleOutput();
					if (ps == null) {
						output = new EmptyErrorStream();
					} else {
						output = new ErrorStream(ps);
					}
				} else {
					output = new EmptyErrorStream();
				}
			}
			
			if (output instanceof ResultWindow) {
				ResultWindowManager rwm =
					(ResultWindowManager) getFeature(ResultWindowManager.class);
				
				ResultWindow win = rwm.getWindow(user, false);
				if (win == null) {
					rwm.addWindow(user.getResultWindowID(), (ResultWindow) output);
				}
			}
		}

		// Adds the parent's prefix once: prefix "Site: " and title "Errors" give "Site: Errors". A
		// title already starting with the prefix is left alone.
		if (output instanceof ResultWindow && user instanceof Branch) {
			Branch parent = ((Branch) user).getParentBranch();
			if (parent instanceof PrefixProvider) {
				ResultWindow win = (ResultWindow) output;
				String prefix = ((PrefixProvider) parent).getPrefix();
				String title = win.getTitle();
				if (!title.startsWith(prefix)) {
					win.setTitle(prefix + title);
				}
			}
		}

		return output;
		
	}

	/**
	 * Factory for an ErrorView.
	 */
	@Override
	public webtool.errview.ErrorView createErrorView(String name) {
		return new webtool.errview.ErrorView (name);
	}

	/**Gets the App name and possibly the project title.
	 */
	public String getTitle() {
		// Builds "Name - Project" or "Name - TestFile". It then adds the load-test project title
		// under isELT, or else the current result window in brackets, e.g. "App - Proj -
		// [Errors]".
		StringBuffer sb = new StringBuffer(getName());
		if (project != null) {
			sb.append(" - ");
			sb.append(project.toString());
		} else if (testFile != null) {
			sb.append(" - " + testFile.getIdentifier());
		}
		if (isELT()) {
			LoadTestAppPlugIn ltAppPlugIn = LoadTestAppPlugIn.getPlugIn();
			if (ltAppPlugIn != null) {
				sb.append(" - " + ltAppPlugIn.getProjectTitle(true));
			}
		} else if (console != null) {
			ResultWindow result = console.getResultWindow();
			if (result != null) {
				sb.append(" - [");
				sb.append(result.getTitle());
				sb.append("]");
			}
		}
		return sb.toString();
	}

	/** Gets the icon for a provided name.
	 * @param provider the IconNameProvider which provides the icon name */
	public Icon getIcon(IconNameProvider provider) {
		return getIcon(provider.getIconName());
	}
	@Override
	public Icon getIcon(String name, boolean useDefault) {
		// Icons load only when a console is shown or the application is embedded; otherwise null
		// is returned.
		return (this.showConsole() || isEmbedded) ? super.getIcon(name, useDefault) : null;
	}
	/** Gets the appropriate large or small icon for an ActionButton. */
	public Icon getButton(String name) {
		// The suffix from the preferences picks the plain or "-lg" variant of the icon.
		return getIcon(name + preferences.getButtonSuffix());
	}

	/* * * * * * * * * * * * * * * * * * * *
	 *  Tool and Action Management
	 */

	/**
	 * Checks the provided <code>Tool</code> for and  
	 * <code>ErrorOutput</code> and if the Tool has one or if it is 
	 * <code>Reportable</code> that output is returned.
	 *
	 * @param tool the tool to get the output for.
	 * @return the tool's output or null if not found.
	 */
	public static ErrorOutput getToolOutput(Tool tool) {
		// A tool's own window wins when it is an ErrorOutput; otherwise a Reportable tool supplies
		// its report view.
		ResultWindow win = tool.getResultWindow();
		if (win instanceof ErrorOutput) {
			return (ErrorOutput) win;
		} else if (tool instanceof Reportable) {
			return ((Reportable) tool).getReportView();
		} else {
			return null;
		}
	}


	/**
	 * Returns the tool that matches the given tool name.
	 * 
	 * @param name the name of the tool to look for.
	 *
	 * @return the <code>Tool</code> with the given name or null if none
	 *    exists.
	 */
	public Tool lookupTool(String name) {
		// Both names go through StringUtil.smush and are compared ignoring case. The first match
		// in map order wins.
		name = StringUtil.smush(name);
		Iterator<Tool> it = getTools();
		while (it.hasNext()) {
			Tool tool = (Tool) it.next();
			if (StringUtil.smush(tool.toString()).equalsIgnoreCase(name)) {
				return tool;
			}
		}
		return null;
	}

	/**
	 * Returns the tool that is an instance of the given class.  If there is
	 * no matching tool null is returned.
	 * 
	 * @param aClass the class type of the tool to look for.
	 *
	 * @return the <code>Tool</code> of the given class or null if none
	 *    exists.
	 */
	public Tool lookupTool(Class<?> aClass) {
		Iterator<Tool> it = getTools();
		while (it.hasNext()) {
			Tool tool = (Tool) it.next();
			if (aClass.isInstance(tool)) {
				return tool;
			}
		}
		return null;
	}

	/** Status message for file saved. */
	public static void showSavedMessage(File file) {
		Object[] msgArgs = { FileUtil.attemptCanonicalPath(file) };
		setStatus(WebtoolConstants.get(
				"saved.compound", msgArgs));
	}

	/** Status message for a saved location. */
	public static void showSavedMessage(BaseLocation location) {
		Object[] msgArgs = {location.toString()};
		setStatus(WebtoolConstants.get(
				"saved.compound", msgArgs));
	}

	/**
	 *  Saves or mails reports and scripts them.
	 */
	public void saveReport(ScriptEvent e) {
		saveReport(e, false /* sendMail */);
	}

	/**
	 *  Saves or mails reports and scripts them.
	 */
	public void mailReport(ScriptEvent e) {
		if (getSMTPHost() == null ) {
			e.abort(YOU_DO_NOT_EMAIL);
		} else {
			saveReport(e, true /* sendMail */);
		}
	}

	/**
	 * @param sendMail send the report via mail if true
	 */
	void saveReport(ScriptEvent e, boolean sendMail) {
		Tool tool = null;
		ResultWindow win = null;
		Vector<String> args = e.getArgList();
		String destination = null;

		// sort methods: 1 default, 2 by error, 4 by severity
		int sortMethod = 1;
		// save types: 0 binary, 1 HTML, 2 text, 3 XML, 4 CSV
		int codeSaveAsType;
		// Mail defaults to text and a plain save to binary.
		if (sendMail) {
			codeSaveAsType = 2;
		} else {
			codeSaveAsType = 0;
		}
		Address from = null;
		String subject = MELRIRIX_REPORTS;
		String body = null;
		File attach = null;
		boolean useAttachment = false;

		Vector<SuppressFile> suppressions = null;

		for (int i = 0; i < args.size(); i++) {
			String cmd = (String) args.elementAt(i);
			if (cmd.charAt(0) == '-') {
				if (sendMail) {
					if (cmd.equalsIgnoreCase("-attach")) {
						useAttachment = true;
						continue;
					} else if (StringUtil.startsWithIgnoreCase(
							cmd, "-from=")) {
						try {
							from = new InternetAddress(cmd.substring(6));
							continue;
						} catch (AddressException ex) {
							Object[] msgArgs = { ex.getMessage() };
							e.abort(WebtoolConstants.get(
										"bad.address.compound", msgArgs));
							continue;
						}
					}
				}
				if ( (tool != null) || (win != null) ) {
					if (cmd.equalsIgnoreCase("-binary")) {
						codeSaveAsType = 0;
					} else if (cmd.equalsIgnoreCase("-html")) {
						codeSaveAsType = 1;					
					} else if (cmd.equalsIgnoreCase("-text")) {
						codeSaveAsType = 2;					
					} else if (cmd.equalsIgnoreCase("-xml")) {
						codeSaveAsType = 3;					
					} else if (cmd.equalsIgnoreCase("-csv")) {
						codeSaveAsType = 4;					
					} else if (cmd.equalsIgnoreCase("-error")) {
						sortMethod = 2;
					} else if (cmd.equalsIgnoreCase("-severity")) {
						sortMethod = 4;
					} else if (StringUtil.startsWithIgnoreCase(
							cmd, "-suppress=")) {
						if (suppressions == null) {
							suppressions = new Vector<SuppressFile>();
						}
						// Takes a comma list of severity abbreviations, each turned into a
						// suppression by the EngineManager. Unknown ones are reported and skipped.
						StringTokenizer st = new StringTokenizer(
								cmd.substring(10), ",");
						while (st.hasMoreTokens()) {
							String token = st.nextToken();
							String type = null;
							
							EngineManager engineMan 
								= (EngineManager) getFeature(
										EngineManager.class);
							
							if (engineMan != null) {
								type = engineMan.getSeverityFromAbbr(token);
							}
							
							if (type != null && engineMan != null) {
								suppressions.add(
										engineMan.createWizardSuppression(type));
							} else {
								Object[] msgArgs = { token };
								AppLogger.showMessage(WebtoolConstants.get(
										"bad.arguments.to.savereport2.compound", 
										msgArgs));
							}
						}
					}					
				} else {
					ResultWindowManager manager 
						= (ResultWindowManager) AppFeatureProvider.getAppFeature(
								ResultWindowManager.class);
					// A result window title is tried before a tool name.
					win = manager.lookupResultWindow(cmd.substring(1));
					
					if (win == null) {
						tool = lookupTool(cmd.substring(1));
					}
					
					if (win == null && tool == null) {
						Object[] msgArgs = { cmd.substring(1) };
						e.abort(WebtoolConstants.get(
								"bad.arguments.to.savereport.compound", msgArgs));
						return;
					}
				}
			} else if (destination == null) {
				destination = cmd;
			} else {
				// Mail accepts several recipients, joined with ", "; a save allows only one
				// destination.
				if (sendMail) {
					destination += (", " + cmd);
				} else {
					e.abort(BAD_ARGUMENTS_SAVE_REPORT_TOO);
					return;
				}
			}
		}

		// Both a target and a destination are required; each command has its own message when one
		// is missing.
		if ( ((tool == null) && (win == null)) || (destination == null)) {
			if (sendMail) {
				e.abort(BAD_ARGUMENTS_MAIL_REPORT_RESULT);
			} else {
				e.abort(BAD_ARGUMENTS_SAVEREPORT_TOOL);
			}
			return;
		}

		File file = null;
		try {
			// write the output to file
			if (sendMail) {

				// Binary output cannot go in a mail body, so it always becomes an attachment. A
				// binary write therefore always has a file.
				if (codeSaveAsType == 0) {
					useAttachment = true;
				}

				if (useAttachment) {
					if (codeSaveAsType == 0) {
						// TODO: allow users to choose
						file = File.createTempFile("wkr", ".rpt");
					} else if (codeSaveAsType == 1) {
						file = File.createTempFile("wkr", NL_DOT_HTML);
					} else {
						// text, XML or CSV
						file = File.createTempFile("wkr", ".txt");
					}
					// Temp files are deleted after sending and are also marked for deletion at JVM
					// exit.
					file.deleteOnExit();
				} else {
					file = null;
				}
			} else {
				// A plain save writes to the file that GenericExpander creates from the
				// destination text.
				file = new GenericExpander().createFile(destination);
			}

			Object output = null;
			if (win != null) {
				output = win;
			} else {
				output = getToolOutput(tool);
			}

			if (output instanceof ErrorView) {
				ErrorView view = (ErrorView)output;
				if (suppressions != null) {
					for (Suppression suppression : suppressions) {
						view.hide(suppression);
					}
				}

				// Suppressions are hidden and the view is sorted before it is written.
				view.sort(sortMethod);
				// write in the desired format
				if (codeSaveAsType == 0) {
					view.writeBinary(file);
				} else if (codeSaveAsType == 1) {
					if (file == null) {
						StringWriter out = new StringWriter();
						view.writeHTML(out);
						out.close();
						body = out.toString();
					} else {
						// The HTML file context records the target file, and under isMelriRix it
						// also marks a development report.
						WriteContext writeContext = new WriteContext();
						writeContext.setTransformedReportFile(file);
						if (isMelriRix()) {
							writeContext.setMelriRixDevelopmentReport(
									true);
						}
						FileWriter fw = new FileWriter(file);
						try {
							view.writeHTML(fw, writeContext);
						} finally {
							fw.close();
						}
					}
				} else if (codeSaveAsType == 3) {
					if (file == null) {
						StringWriter out = new StringWriter();
						view.writeXML(out);
						out.close();
						body = out.toString();
					} else {
						FileWriter fw = new FileWriter(file);
						try {
							view.writeXML(fw);
						} finally {
							fw.close();
						}
					}
				} else if (codeSaveAsType == 4) {
					if (file == null) {
						StringWriter out = new StringWriter();
						view.writeCSV(out);
						out.close();
						body = out.toString();
					} else {
						// CSV is written through a UTF-8 writer; the HTML, XML and text file
						// writers use FileWriter's default encoding.
						Writer fw  = FileUtil.createUTF8FileWriter(file);
						try {
							view.writeCSV(fw);
						} finally {
							fw.close();
						}
					}
				} else if (codeSaveAsType == 2) {
					if (file == null) {
						StringWriter out = new StringWriter();
						view.write(out);
						out.close();
						body = out.toString();
					} else {
						FileWriter fw = new FileWriter(file);
						try {
							view.write(fw);
						} finally {
							fw.close();
						}
					}
				}
			} else if (output instanceof TextResultWindow) {
					// Text windows ignore the requested format and always write their text.
					if (file == null) {
						StringWriter out = new StringWriter();
						((TextResultWindow)output).write(out);
						out.close();
						body = out.toString();
					} else {
						FileWriter fw = new FileWriter(file);
						try {
							((TextResultWindow)output).write(fw);
						} finally {
							fw.close();
						}
					}
			} else if (output instanceof ErrorStream) {
				// An ErrorStream output cannot be saved, so the event aborts with a hint about
				// -genreport.
				e.abort(PASS_GENREPORT_COMMAND_LINE);
			} else if (output == null) {
				e.abort(NO_DATA_REPORT);
			} else {
				Object[] msgArgs = { output.getClass().toString() };
				e.abort(WebtoolConstants.get(
						"unexpected.output.compound", msgArgs));
				
			}
		} catch (Exception ex) {
			AppLogger.logException(ex);
			Object[] msgArgs = { ex.toString() };
			e.abort(WebtoolConstants.get(
					"exception.saving.report.compound", msgArgs));
		}

		// send the email
		if (sendMail) {
			if (!e.aborted()) {
				if (useAttachment) {
					body = MELRIRIX_REPORT_ATTACHED;
					attach = file;
				}
				// Recipients are split by StringUtil.strtok with comma and space as delimiters.
				String[] to = StringUtil.strtok(destination, ", ");
				MailDialog.sendMessage(getSMTPHost(), from, to, subject,
						body, attach);
			}
			if (file != null) {
				file.delete();
			}
		}
	}

	/**
	 * Send an email through a MailDialog.
	 */
	public void sendEmail(String message, MailingList list) {
		if (getSMTPHost() == null) {
			AppLogger.showMessage(YOU_DO_NOT_EMAIL, 1);
		} else {
			new MailDialog(message, list, getSMTPHost());
		}
	}

	/** Returns the default SMTP host. */
	private String getSMTPHost() {
		return preferences.getSMTPHost();
	}

	/**
	 * Only the ResultWindow.BinaryDirectory key is known; it maps to the default open directory.
	 */
	public Object getAppData(String key) {
		if ("ResultWindow.BinaryDirectory".equals(key)) {
			return preferences.getDefaultOpenDirectory();
		} else {
			return null;
		}
	}

	@Override
	public boolean putAppData(String key, Object value) {
		// Accepted only for that key with a String value; any other call returns false.
		if ("ResultWindow.BinaryDirectory".equals(key)
				&& value instanceof String) {

			preferences.setDefaultOpenDirectory((String)value);
			return true;
		} else {
			return false;
		}
	}

	/* * * * * * * * * * * * * * * * * * *
	 *  Preference Accessors
	 */
	public boolean getLargeIcons() {
		return preferences.getButtonSuffix().equals("-lg");
	}

	/**
	 * The suffix is also copied into the static Tool.suffix.
	 */
	public void setLargeIcons(boolean b) {
		preferences.setButtonSuffix(b ? "-lg" : "");
		Tool.suffix = preferences.getButtonSuffix();
	}

	/** Direct access to MIMEManager. */
	public MIMEManager getMIME() {
		return preferences.getMIMEManager();
	}
	
	/**
	 * Returns the MIME type of a given file.
	 * 
	 * @param file file to get the MIME type
	 * @return MIME Type
	 * @see webtool.mime.MIMEType
	 */
	public static MIMEType getMIMEType(File file) {
		// Needs theWebtoolApp to exist.
		return theWebtoolApp.getMIME().getType(file);
	}
	
	/** Returns the ToolBar actions. */
	public ActionSet getToolBarItems() {
		return toolBarItems;
	}

	public void addTool(Tool tool) {
		fileActions = null;
		preferences.addTool(tool);
	}

	public void removeTool(Tool tool) {
		fileActions = null;
		preferences.removeTool(tool);
	}
	
	/**
	 * Returns the old setting so callers can restore it afterwards.
	 */
	public boolean hideMessages(boolean state) {
		boolean ret = hideMessages;
		hideMessages = state;
		return ret;
	}

	/**
	 * Executes the given command.
	 *
	 * @param cmd the command to execute.
	 */
	@Override
	public boolean execute(String cmd) {
			return super.execute(cmd);
	}

	public ErrorOutput getOutput(ErrorViewUser user) {
		return getOutput(user, true);
	}

	// implements EntityResolver
	/**
	 * Returns an <code>InputSource</code> for the system id mapped to the
	 * given public id.  If no mapping is found, null is returned
	 * so the parser will use it's default.
	 */
	@Override
	public InputSource resolveEntity(String publicId, String systemId) 
		throws SAXException, IOException {

		// Maps a public id through the identifier map to a system id. Returning null lets the
		// parser resolve the entity in its own way.
		InputSource ret = null;

		if (preferences != null) {
			
			if (publicId != null) {
				GroupMap<Object> idMap =
					preferences.getCompleteIdentifierMap();
				
				Object mySystemId = idMap.get(publicId);
				
				if (mySystemId != null) {
					ret = new InputSource(mySystemId.toString());
				}
			}
		}

		return ret;
	}

	/**
	 * Determines if the app is running as a server.
	 */
	public boolean isServer() {
		return server;
	}

	@Override
	public String getStickyDirectory() {
		return preferences.getDefaultOpenDirectory();
	}

	@Override
	public void setStickyDirectory(String s) {
		preferences.setDefaultOpenDirectory(s);
	}

	public Iterator<Hook> getHooks() {
		return hookManager.getHooks();
	}

	public Hook getHook(String hookName) {
		return hookManager.getHook(hookName);
	}
  
  /**
   * Finds the first result window titled view. Error views get a MiscError, text windows get the
   * line, and other windows only show the message. If no title matches, an error view is created
   * through ErrorResultWindowUser and the error reported to it.
   */
  public void report(String view, String msg, Object source, int line, String help) {
    ResultWindowManager manager = (ResultWindowManager) getFeature(ResultWindowManager.class);
    if (manager == null) {
      AppLogger.showMessage(msg);
      AppLogger.firewall(NO_RESULT_WINDOW_MANAGER);
      return;
    }
    
    Iterator<ResultWindow> it = manager.iterator();
    while (it.hasNext()) {
      ResultWindow window = it.next();
      if (StringUtil.equals(view, window.getTitle())) {
        if (window instanceof ErrorView) {
          ErrorContext error = MiscError.create(source, line, null, msg, help);
          ((ErrorView) window).report(error);
        }
        else if (window instanceof TextResultWindow) {
          ((TextResultWindow) window).append(msg + "\n");
        }
        else {
          AppLogger.showMessage(msg);
        }
        return;
      }
    }
    
    ResultWindow window = manager.getWindow(new ErrorResultWindowUser(view), true);
    ErrorContext error = MiscError.create(source, line, null, msg, help);
    ((ErrorView) window).report(error);
  }
  
  
  private String getMaxVirtualUsersDisplay() {
    // A maximum of -1 is shown as the unlimited text.
    int max = AppLicenseValidator.getMaxVirtualUsers();
    String ret = Integer.toString(max);
    if (max == -1) {
      ret = UNLIMITED;
    }
    return ret;
  }

  public String getMaxVirtualUsersInfo() {
    Object[] msgArgs = new Object[] { getMaxVirtualUsersDisplay() };
    return WebtoolConstants.get("virtual.users.compound", msgArgs);
  }
  
  public int getAppType() {
    return appType;
  }

  public void setAppType(int appType) {
    this.appType = appType;
  }



  /**
   * Relative names are tried under the install directory first. For .xml, a missing file falls
   * back to the name as given. Other endings return false, which makes the caller end the run.
   */
  private boolean setupFromConfigFile(String configFileName, Vector<String> plugins) throws IOException, EmbeddedException {
    boolean configured = false;
    webtoolSoapOnlyFeatures.clear();
    tabDescriptors.clear();

    // attempt to open file -- first as provided, then relative to our install dir
    File configFile = new File(configFileName);
    if(!configFile.isAbsolute()) {
      configFile = new File(this.getInstallDir(), configFileName);
    }

    if(configFileName.endsWith(".xml")) {
      if(!configFile.exists()) {
        // try opening it a second way
        File c2 = new File(configFileName);
        if(c2.exists()) {
          configFile = c2;
        }
      }

      InputSource configSource = FileUtil.createInputSource(configFile);
      this.configure(configSource, plugins);
      configured = true;
    }
    else if(configFileName.endsWith(".cfg")) {
      SerializationInput in = null;
      try {
        in = new DataSerializationInputStream(new FileInputStream(configFile));
        // The .cfg content is read through readEncryptedString and parsed with the file URL as
        // system id, so relative references resolve against the file.
        String src = in.readEncryptedString("");
        InputSource configSource = new InputSource(new StringReader(src));
        configSource.setSystemId(FileUtil.toURLString(configFile));
        this.configure(configSource, plugins);
        configured = true;
      } // try
      finally {
        if(in != null) {
          in.close();
        }
      } // finally
    }

    return configured;
  } // setupFromConfigFile

  /**
   * Checks the given feature against the SOAP-only features for the current app type.
   *
   * @param obj not null descriptor to check.
   * @return true if valid.
   */
  public boolean isValidFeature(Object obj) {
    boolean ret = true;

    switch (appType) {
      case 0:
      case 1:
        if(obj instanceof ToolDescriptor) {
          ret = !webtoolSoapOnlyFeatures.contains(obj);
        }
        else if(obj instanceof TabDescriptor) {
          ret = !webtoolSoapOnlyFeatures.contains(obj);

        }
        else if (obj instanceof Tool) {
          Iterator<Object> it = webtoolSoapOnlyFeatures.iterator();
          Object o;
          Class<?> toolClass;
          while (it.hasNext()) {
            o = it.next();
            if (o instanceof ToolDescriptor) {
              toolClass = ((ToolDescriptor) o).getDescribedClass();
              if (toolClass.equals(obj.getClass())) {
                ret = false;
                break;
              }
            } else if (o instanceof String) {
              if (obj.getClass().getName().equals((String) o)) {
                ret = false;
              }
            }
          }
        }
        else {
          // Objects of any other type are reported but still accepted.
          AppLogger.firewall(UNEXPECTED_TYPE_FEATURE + " " + obj);
        }
        break;
    }

    return ret;
  } //isValidFeature

  public boolean isSOAPValid() {
    return getName().equals("SOAtest");
  }
    
  /**
   * Re-applies the license- and product-dependent parts in order: the logging tab, groupware,
   * plug-ins, then SOAP-only features.
   */
  public void updateApp() {
    updateGRS();
    updateGroupware();
    updatePlugIns();
    updateSOAP();
  }
  
  private void attemptLoadPlugIns(Vector<String> plugIns) {
    if(plugInManager != null) {
      PlugInSet set = plugInManager.getPlugInSet();
      for(String name : plugIns) {
        // Plug-ins already in the set are not loaded again.
        if(!set.containsPlugIn(name)) {
          plugInManager.tryLoading(name);
        }
      }
    }
  }
  
  /**
   * Walks from the end, so removing entries does not shift those still to be visited.
   */
  private void attemptShutDownPlugIns(Vector<String> plugIns) {
    if(plugInManager != null) {
      PlugInSet set = plugInManager.getPlugInSet();
      for(int i = set.size() - 1; i >= 0; i--) {
        PlugIn p = set.getPlugInAt(i);
        if(plugIns.contains(p.getClass().getName())) {
          p.shutDown(true);
          set.removePlugIn(p);
        }
      }
    }
  }
  
  /**
   * Looks the plug-in up as a feature by class name, so it must run after plug-ins load.
   */
  private boolean checkForMelriRix() {
    if(theWebtoolApp != null && 
        theWebtoolApp.getFeature("webtool.melririx.MelriRixPlugIn") != null) {
      return true;
    }
    return false;
  }
  
  private boolean checkForSOAtest() {
    if(theWebtoolApp != null && 
       theWebtoolApp.getFeature("webtool.soap.SOAPPlugIn") != null) {
      return true;
    }
    return false;
  }

  /**
   * Keeps order and duplicates: for in [a, b, c] and compareTo [b] it gives [a, c].
   */
  private Vector<String> findUniqueItems(Vector<String> in, Vector<String> compareTo) {
    Object o;
    Vector<String> ret = new Vector<String>();
    for (int i = 0; i < in.size(); i++) {
      o = in.elementAt(i);
      if (!compareTo.contains(o)) {
        ret.add((String)o);
      }
    }

    return ret;
  }

  /**
   * For the same input it gives [b].
   */
  private Vector<String> findMatchingItems(Vector<String> in, Vector<String> compareTo) {
    Object o;
    Vector<String> ret = new Vector<String>();
    for (int i = 0; i < in.size(); i++) {
      o = in.elementAt(i);
      if (compareTo.contains(o)) {
        ret.add((String)o);
      }
    }

    return ret;
  }

  /**
   * Splits plug-ins into three groups. With soap [A, B] and server [B, C], A loads only under
   * isSOAPValid, C only with the server license, and B needs both. Groups that are not allowed are
   * shut down.
   */
  private void updatePlugIns() {
    Vector<String> exclusivelySoap = findUniqueItems(soapPlugIns, serverPlugIns);
    Vector<String> exclusivelyServer = findUniqueItems(serverPlugIns, soapPlugIns);
    Vector<String> soapAndServer = findMatchingItems(soapPlugIns, serverPlugIns);

    if (isSOAPValid()) {
      attemptLoadPlugIns(exclusivelySoap);
    } else {
      attemptShutDownPlugIns(exclusivelySoap);
    }

    if (AppLicenseValidator.isServerEnabled()) {
      attemptLoadPlugIns(exclusivelyServer);
    } else {
      attemptShutDownPlugIns(exclusivelyServer);
    }
    

    if (isSOAPValid() && AppLicenseValidator.isServerEnabled()) {
      attemptLoadPlugIns(soapAndServer);
    } else {
      attemptShutDownPlugIns(soapAndServer);
    }
  }

  private void updateSOAP() {
    boolean on = isSOAPValid();
    Iterator<Object> it = webtoolSoapOnlyFeatures.iterator();
    while (it.hasNext()) {
      Object obj = it.next();
      if (on) {
        turnOn(obj);
      } else {
        turnOff(obj);
      }
    }
  }

  /**
   * Without the license the tab is hidden, and an active GrtLogger is removed and ended.
   */
  private void updateGRS() {
    if (AppLicenseValidator.isGRSEnabled()) {
      turnOn(grsTab);
    } else {
      turnOff(grsTab);

      if (reportLogger instanceof GrtLogger) {
        removeFeature(reportLogger);
        reportLogger.end();
        reportLogger = null;
      }
    }
  }

  private void updateGroupware() {
   turnOff(groupwareTab);
  }


  /**
   * Adds a tool descriptor or tab unless one with the same described class is already present.
   * Adding a tool also clears the file-action cache.
   */
  private void turnOn(Object obj) {
    if (obj instanceof ToolDescriptor) {
      Iterator iterator = toolManager.getToolDescriptorSet().iterator();
      ToolDescriptor td;
      while (iterator.hasNext()) {
        td = (ToolDescriptor) iterator.next();
        if (td.getDescribedClass().equals(((ToolDescriptor) obj).getDescribedClass())) {
          return; // already in collection
        }
      }
      toolManager.addTool((ToolDescriptor) obj);
      fileActions = null; // drop cached file actions
    }
    else if (obj instanceof TabDescriptor) {
      Iterator iterator = tabDescriptors.iterator();
      TabDescriptor td;
      while (iterator.hasNext()) {
        td = (TabDescriptor) iterator.next();
        if (td.getDescribedClass().equals(((TabDescriptor) obj).getDescribedClass())) {
          return; // already in collection
        }
      }
      tabDescriptors.add((TabDescriptor) obj);
    }
  }
  
  /**
   * Removing a tool descriptor also drops the ToolActions of its instances from every action set,
   * removes matching tools from the preferences and clears the file-action cache.
   */
  private void turnOff(Object obj) {
    if (obj instanceof ToolDescriptor) {
      toolManager.removeTool((ToolDescriptor) obj);
      Class<?> toolClass = ((ToolDescriptor) obj).getDescribedClass();
      Iterator<ActionSet> it = actions.getActionSets();
      while (it.hasNext()) {
        ActionSet as = it.next();
        Iterator<Action> it2 = as.iterator();
        while (it2.hasNext()) {
          Object o = it2.next();
          if (o instanceof ToolAction) {
            ToolAction ta = (ToolAction) o;
            if (toolClass.isInstance(ta.getTool())) {
              it2.remove();
            }
          }
        }
      }
      preferences.removeMatchingTools(toolClass);
      fileActions = null; // drop cached file actions
    }
    else if (obj instanceof TabDescriptor) {
      TabDescriptor td;
      // Scans from the end for a tab with the same described class.
      for (int i = (tabDescriptors.size() - 1); i >= 0; i--) {
        td = (TabDescriptor) tabDescriptors.elementAt(i);
        if (td.getDescribedClass().equals(((TabDescriptor) obj).getDescribedClass())) {
          tabDescriptors.remove(obj);
          break;
        }
      }
    }
  }


  public void addTool(ToolDescriptor d) {
    toolManager.addTool(d);
  }

  
  public void addTab(TabDescriptor d) {
    tabDescriptors.add(d);
  }

  
  public Vector<TabDescriptor> getTabs() {
    return tabDescriptors;
  }
  


  public FirewallIndicator getProblemIndicator() {
    return this.problemIndicator;
  }
  
  public void setKeepAlive(boolean flag) {
    keepAlive = flag;
  }
  
  public void setGenerateReport(boolean b) {
    this.generateReport = b;
  }

  public void setCopyright(String s) {
    this.copyright = s;
  }

  public String getCopyright() {
    if(this.copyright == null) {
         this.copyright = "";
    }
    return this.copyright;
  }

  public String getInfo() {
    StringBuffer sb = new StringBuffer();

    Object[] msgArgs = new Object[] { getFullTitle(), getVersion() };
    sb.append(WebtoolConstants.get("title.version", msgArgs) + "\n");
    sb.append(getMaxVirtualUsersInfo() + "\n");
    sb.append(getCopyright() + "\n\n");
    
    Object[] msgArgsB = new Object[] { System.getProperty("java.version"), System.getProperty("java.vendor")};
    sb.append(WebtoolConstants.get("jvm.compound", msgArgsB) + "\n");
    return sb.toString();
  }

  /**
   * Stored under the lower-cased flag, so "-Foo" and "-foo" share one entry.
   */
  public void setArgumentHandler(String flag, ArgumentHandler handler) {
    this.argumentHandlers.put(flag.toLowerCase(), handler);
  }

  public void removeArgumentHandler(String flag) {
    this.argumentHandlers.remove(flag.toLowerCase());
  }

  public String getWSADInstallDir() {
    return preferences.getWSADInstallDir();
  }

  /**
   * Stores the directory, then starts the communicator under the same conditions as
   * startCommunicator.
   */
  public void setWSADInstallDir(String s) {
    preferences.setWSADInstallDir(s);
    if(showConsole() && !isWebBox && (!Communicator.isRunning()) &&
       WSADPlugInInstaller.isInstalled(preferences.getWSADInstallDir())) {
      Communicator.start();
    }
  }

  /**
   * Starts the communicator only when a console is shown, outside box mode, when it is not running
   * yet, and when WSADPlugInInstaller reports an installation in the stored directory.
   */
  public void startCommunicator() {
    if(showConsole() && !isWebBox && (!Communicator.isRunning()) &&
       WSADPlugInInstaller.isInstalled(preferences.getWSADInstallDir())) {
      Communicator.start();
    }
  }

  public void open(ActionEvent event) {
    try {
      Vector<BaseLocation> baseLocations = new Vector<BaseLocation>();
      if (event instanceof ScriptEvent) {
        ScriptEvent e = (ScriptEvent) event;
        Vector<String> args = e.getArgList();
        // Exactly one argument is required; anything else aborts the script event.
        if (args == null || args.size() != 1) {
          Object[] msgArgs = new Object[] { e.getArgs() };
          e.abort(WebtoolConstants.get("bad.args.to.open.compound", msgArgs));
          return;
        }
        baseLocations.add(new BaseFile(args.elementAt(0).toString()));
      } else if (event instanceof ToolUsableEvent) {
        Usable item = ((ToolUsableEvent) event).getItem();
        if (item instanceof ToolUsable) {
          // The file name comes from the usable's 'F' key; other usables cannot be opened.
          String filename = ((ToolUsable) item).getKeyValue('F');
          baseLocations.add(new BaseFile(filename));
        } else {
          AppLogger.showMessage(UNABLE_EXECUTE_COMMAND);
        }
      } else {

        // The rule wizard uses its plug-in's chooser. isELT uses a location chooser without
        // enabling multiple selection, and the other products allow several selections.
        if (isRuleWizard()) {
          JFileChooser fileChooser = RuleWizardPlugIn.getFileChooser();
          fileChooser.setDialogTitle(OPEN_FILE2);
          baseLocations = getBaseFilesForOpen(fileChooser);
        }
        else if (isELT()) {
          BaseLocationChooser baseLocationChooser = new BaseLocationChooser(OPEN_FILE2, 0, BaseLocationFactory.getLocation(preferences.getDefaultOpenDirectory()));
          setFileFilters(baseLocationChooser);
          baseLocations = baseLocationChooser.getSelectedLocations();
        }
        else {
          BaseLocationChooser baseLocationChooser = new BaseLocationChooser(OPEN_FILE2, isMelriRix() ? 20 : 21, BaseLocationFactory.getLocation(preferences.getDefaultOpenDirectory()));
          baseLocationChooser.setMultiSelectionEnabled(true);
          setFileFilters(baseLocationChooser);
          baseLocations = baseLocationChooser.getSelectedLocations();
        }
        // Only chooser results update the default open directory; script and tool events leave it
        // alone.
        setDefaultOpenDirectory(baseLocations);
      }

      // A single location is opened on its own, several as a list. A cancelled open is silent.
      if (baseLocations != null) {
        if (baseLocations.size() == 1) {
         FileTypeInfo.open(this, (BaseLocation)baseLocations.get(0));
        } else if (baseLocations.size() > 1) {
          FileTypeInfo.open(this, baseLocations);

        }
      }
    }
    catch (CancelException ce) {
      // do nothing
    }
  }

  /**
   * Returns an empty list unless the dialog was approved; null selections are skipped.
   */
  private Vector<BaseLocation> getBaseFilesForOpen(JFileChooser fileChooser) {
    Vector<BaseLocation> baseFiles = new Vector<BaseLocation>();

    if (fileChooser.showOpenDialog(console) == JFileChooser.APPROVE_OPTION) {
      if (fileChooser.isMultiSelectionEnabled()) {
        File[] selectedFiles = fileChooser.getSelectedFiles();
        for (int i = 0; i < selectedFiles.length; i++) {
          if (selectedFiles[i] != null) {
            baseFiles.add(new BaseFile(selectedFiles[i]));
          }
        }
      }

      else if (fileChooser.getSelectedFile() != null) {
        baseFiles.add(new BaseFile(fileChooser.getSelectedFile()));
      }
    }

    return baseFiles;
  }


 /**
  * Uses the parent folder of the first BaseFile that has a file; other locations are skipped.
  */
 private void setDefaultOpenDirectory(Vector<BaseLocation> baseLocations) {
    if (baseLocations == null || baseLocations.size() <= 0) {
      return;
    }

    BaseLocation aBaseLocation;
    for (Iterator iterator = baseLocations.iterator(); iterator.hasNext();) {
      aBaseLocation = (BaseLocation) iterator.next();

      if (aBaseLocation instanceof BaseFile && ((BaseFile) aBaseLocation).getFile() != null) {
        this.preferences.setDefaultOpenDirectory(((BaseFile) aBaseLocation).getFile().getParent());
        return;
      }
    }
  }

  /**
   * Set filefilters on supplied file chooser. 
   * @param filechooser the BaseLocationChooser instance in which the filters will be set
   */
  private void setFileFilters(BaseLocationChooser filechooser) {
    Vector<ExtensionFileFilter> filters = new Vector<ExtensionFileFilter>();
    Vector<String> wkExtensions = new Vector<String>();

    // Unless the name test used by isSOAPValid passes or isELT holds, the project and site
    // extensions wkj and site are included.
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
              // Extensions from FileOpener filters are added to the combined list without
              // duplicates.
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
      // Under isELT the MIME groups are skipped, "tst" is removed, "lt" is added, and the filter
      // list is replaced by load-test project and report filters.
      wkExtensions.remove("tst");
      wkExtensions.add("lt");
      filters.clear();
      filters.add(new ExtensionFileFilter("lt", LOAD_TEST_PROJECT_FILES));
      filters.add(new ExtensionFileFilter("rpt", REPORT_FILES));
    }

    // Each MIME group filter is added only when it has at least one extension.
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

    
    Object[] msgArgs = {getName()};
    // The combined filter covers every collected extension, with the application name in its
    // description.
    ExtensionFileFilter all = new ExtensionFileFilter(wkExtensions, WebtoolConstants.get("all.files.compound", msgArgs));
    all.setExtensionListInDescription(false);
    filechooser.addChoosableFileFilter(all);
 
    String last = null;
    for (ExtensionFileFilter filter : filters) {
      String name = filter.getDescription();
      if (last != null && last.equals(name)) {
        continue;
      }
      last = name;
      filechooser.addChoosableFileFilter(filter);
    }
    // The combined filter is the one selected when the chooser opens.
    filechooser.setFileFilter(all);
  }

  /**
   * Toggle whether or not we log information to the reporting server.
   */
  public void setLoggerEnabled(boolean b) {
    // Acts only when the license enables logging; otherwise the attempt is reported as a firewall
    // message.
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
    // An existing GrtLogger is dropped on forceReset or when logging is off. A new one is created
    // only when logging is enabled and licensed and none is active, and kept only if its
    // connection test passes.
    if (forceReset || !preferences.isLoggerEnabled()) {
      if (reportLogger instanceof GrtLogger) {
        removeFeature(reportLogger);
        reportLogger.end();
        reportLogger = null;
      }
    }
    if (preferences.isLoggerEnabled() && AppLicenseValidator.isGRSEnabled() && reportLogger == null) {
      String name = getName();
      String machine = GrtLogger.getLocalHostName();
      GrtLogger logger = new GrtLogger(name, version.getMajor() + "." + version.getMinor(), machine);
      logger.setGrtServerLocation(preferences.getLoggerServer(), preferences.getLoggerPort());
      try {
        if (logger.testConnection(true)) {
          this.reportLogger = logger;
          // The Build attribute is always set. The box and gui attributes are set only when the
          // preferences do not already define them.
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

  /**
   * Falls back from the project name to the test suite's file name, then to its name, then to the
   * empty string.
   */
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
          // PROJECT and PID keep their names; all others get the "User-Attribute: " prefix, so
          // team becomes "User-Attribute: team".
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
  
  /**
   * Order: a PROJECT attribute when neither the project nor the preferences define one, then
   * preference defaults if requested, then the project's own attributes.
   */
  public void setAttributes(AttributeHandler handler, boolean useDefault) {
    if (isProjectOpen()) {
      Hashtable<String, String> pAttrs = getGRSAttributesForProject();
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

    // Only one lock can be active; a second one is reported and ignored. super.lock must run
    // before locked.getWatcher, because the watcher comes from the new lock.
    if (locked == null) {
      if (console != null) {
        WebtoolConsole.applyChanges();
        console.clearStatusBar();
      }
      super.lock(theLock);
      
      if (project != null) {
        setProjectActions(false);
      }
      // Customize and print stay disabled until unlock.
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
    // Undoes lock in reverse order. super.unlock runs last because the watcher is read from
    // locked.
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

  /**
   * Both the open project and the test manager, when present, are told about the rename.
   */
  public void dataSourceNameChanged(String oldName, String newName) {
    if (project != null) {
      project.dataSourceNameChanged(oldName, newName);
    }
    AppTestManager testManager = (AppTestManager) AppFeatureProvider.getAppFeature(AppTestManager.class);
    if (testManager != null) {
      testManager.dataSourceNameChanged(oldName, newName);
    }
  }

  /**
   * Only replaces the reference; nothing is re-applied.
   */
  public void refresh(WebtoolPreferences prefs) {
    preferences = prefs;
  }

  public static boolean isMelriRix() {
    return isMelriRix;
  }

  public static boolean isSOAtest() {
    // Always false while isELT holds.
    if (isSOAtest && !isELT()) {
      return true;
    }
    return false;
  }

  public static boolean isELT() {
    // Decided by the running instance's name; false before any instance exists.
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
    fileActions = null;
    AppPreferenceProvider.apply();
  }

  /**
   * Base actions are tried first, then a tool whose default command matches ignoring case. The
   * tool is wrapped in a new ToolAction on each call.
   */
  public Action lookupAction(String s) {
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

  /**
   * True only when the open project has a path manager with at least one root.
   */
  public boolean getHasPath() {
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

  /**
   * Synchronized so concurrent callers share one lazily created CommandInvoker.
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
