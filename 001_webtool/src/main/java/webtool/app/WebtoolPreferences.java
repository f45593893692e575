/*
 * Holds the application's preferences: many scalar settings and display flags plus many
 * sub-preference objects, most of them saved and restored through one versioned stream format.
 * writeExternal first copies live values from static fields of GUI and site classes back into
 * these fields, then writes everything at VERSION. readExternal enters its switch at the stored
 * version and falls through every older case down to 85, so each case reads only what that version
 * added, while version checks inside convert or skip data that newer streams keep inside
 * sub-objects. An instance may chain to parent preferences named by parentLocation, which
 * initialize loads through loadChain, and tool, GRS attribute and identifier lookups merge across
 * that chain; apply pushes the loaded values out into the static fields again.
 */
package webtool.app;

import com.ellelia.app.App;
import com.ellelia.app.AppLicenseValidator;
import com.ellelia.app.BooleanSetting;
import com.ellelia.app.IntegerSetting;
import com.ellelia.app.LongSetting;
import com.ellelia.app.ObsoleteVersion;
import com.ellelia.app.PreferenceSetting;
import com.ellelia.app.Preferences;
import com.ellelia.app.SettingProvider;
import com.ellelia.app.SimpleSettingProvider;
import com.ellelia.app.StringSetting;
import com.ellelia.file.BaseFile;
import com.ellelia.file.FileUtil;
import com.ellelia.gui.BatchExecutor;
import com.ellelia.gui.GUIPreferences;
import com.ellelia.gui.Hideable;
import com.ellelia.gui.ReportPreferences;
import com.ellelia.gui.ToolSetMultiSort;
import com.ellelia.help.WebBrowser;
import com.ellelia.html.HTMLDataReader;
import com.ellelia.net.BaseURL;
import com.ellelia.net.TelnetConnection;
import com.ellelia.password.Password;
import com.ellelia.preferences.DictionaryPreferenceProvider;
import com.ellelia.preferences.JDBCDriversPreferenceProvider;
import com.ellelia.preferences.MIMEPreferenceProvider;
import com.ellelia.preferences.RepositoryPreferenceProvider;
import com.ellelia.preferences.UDDIPreferenceProvider;
import com.ellelia.preferences.WebLocalePreferenceProvider;
import com.ellelia.preferences.XmlConversionPreferenceProvider;
import com.ellelia.proxy.AppProxySpecificsProvider;
import com.ellelia.proxy.ProxyUtil;
import com.ellelia.proxy.SystemProxySettings;
import com.ellelia.reporting.AttributeHandler;
import com.ellelia.scripting.ScriptingLanguageManager;
import com.ellelia.scripting.ScriptingUtil;
import com.ellelia.scripting.UserLanguage;
import com.ellelia.scripting.javascript.JavaScriptLanguage;
import com.ellelia.scripting.jython.JythonLanguage;
import com.ellelia.scripting.jython.JythonUtil;
import com.ellelia.simulator.SimulatorPreferences;
import com.ellelia.spellcheck.AppUserWordDictionaryProvider;
import com.ellelia.spellcheck.WordDictionary;
import com.ellelia.tcm.TCMUtil;
import com.ellelia.tool.Tool;
import com.ellelia.tool.ToolManager;
import com.ellelia.util.AppFeatureProvider;
import com.ellelia.util.AppLogger;
import com.ellelia.util.BaseLocation;
import com.ellelia.util.BaseLocationFactory;
import com.ellelia.util.BaseLocationProvider;
import com.ellelia.util.Branch;
import com.ellelia.util.DefaultCustomObject;
import com.ellelia.util.DefaultCustomObjectOwner;
import com.ellelia.util.DependencyVisitor;
import com.ellelia.util.EmptyEnumeration;
import com.ellelia.util.GroupMap;
import com.ellelia.util.MailingList;
import com.ellelia.util.ParasoftExternalizableUtil;
import com.ellelia.util.RelocatableBranch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.SerializationUtil;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.Util;
import com.ellelia.xml.convert.DataModelLoader;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.JOptionPane;

import webtool.app.soaregistry.RegistryPreferences;
import webtool.app.update.UpdatePreferences;
import webtool.ecmascript.interpret.ECMAConfiguration;
import webtool.errview.ErrorContext;
import webtool.gui.GUILayoutPreferences;
import webtool.gui.InputWizard;
import webtool.gui.LocationEntry;
import webtool.gui.ToolBarConfiguration;
import webtool.gui.WebtoolConsole;
import webtool.imagetest.ViewImagesDeprecatedToolHandler;
import webtool.locale.AppWebLocaleManagerProvider;
import webtool.locale.WebLocaleManager;
import webtool.mime.MIMEManager;
import webtool.path.PathTree;
import webtool.path.PathWalker;
import webtool.path.log.AnalyzeServerLogTool;
import webtool.project.WebProject;
import webtool.scripting.DefaultContext;
import webtool.security.KerberosUtil;
import webtool.site.AuxData;
import webtool.site.AuxDataHelper;
import webtool.site.Location;
import webtool.site.WebSitePublisher;
import webtool.site.gui.LocationPanel;
import webtool.suppress.SuppressionList;
import webtool.tool.BrowserToolDeprecatedToolHandler;
import webtool.tool.DefaultCustomAttachment;
import webtool.tool.DefaultCustomEncoding;
import webtool.tool.DefaultCustomSoapVersion;
import webtool.tool.DefaultCustomTimeout;
import webtool.tool.DefaultCustomTransport;
import webtool.tool.OrphanFinder;
import webtool.xml.WellFormednessDeprecatedToolHandler;
import webtool.xml.XMLLinks;

/**
 * Contains the application's preferences info.
 */
public class WebtoolPreferences
    extends Preferences
    implements BaseLocationProvider, SOAPConstantsInterface, DefaultCustomObjectOwner {

    /* Constant for String messages that are used for application */
    private static final String STR_UNABLE_LOAD_PARENT =
            WebtoolConstants.get("unable.to.load.parent");
    /**
     * Shown on a second line of the error dialog in initialize, after the message that the parent
     * preferences could not be loaded.
     */
    private static final String STR_GROUP_SETTINGS_IN =
            WebtoolConstants.get("group.settings.in.preferences");
    /**
     * Used instead of the dialog when initialize cannot load the parent chain and either a console
     * already exists or none is expected; it goes to AppLogger.showMessage.
     */
    private static final String STR_UNABLE_LOAD_PARENT2 =
            WebtoolConstants.get("unable.to.load.parent2");

    /* Setting configuration method names */
    private static final String NL_GET_ALLOWABLE_CHARS_SETTING = "getAllowableCharsSetting";
    /**
     * Accessor names handed, together with this object, to a SimpleSettingProvider through
     * getProvider when each setting field below is built; each string matches the name of an
     * accessor declared in this class, such as getBoxHostSetting.
     */
    private static final String NL_GET_BOX_ENABLED_SETTING     = "getBoxEnabledSetting";
    private static final String NL_GET_BOX_HOST_SETTING        = "getBoxHostSetting";
    private static final String NL_GET_BOX_PORT_SETTING        = "getBoxPortSetting";
    private static final String NL_GET_BOX_USER_SETTING        = "getBoxUserSetting";
    private static final String NL_GET_BOX_PASSWORD_SETTING    = "getBoxPasswordSetting";
    private static final String NL_GET_TRAFFIC_ENABLED_SETTING = "getTrafficEnabledSetting";
    private static final String NL_GET_ASK_ITERATE_SETTING = "getAskIterateSetting";
    private static final String NL_GET_LOGGER_SERVER_SETTING = "getLoggerServerSetting";
    private static final String NL_GET_LOGGER_PORT_SETTING = "getLoggerPortSetting";
    private static final String NL_GET_LOGGER_ENABLED_SETTING = "getLoggerEnabledSetting";
    private static final String NL_GET_SMTPHOST_SETTING = "getSMTPHostSetting";
    private static final String NL_GET_SCRIPT_EXTENSIONS_SETTING = "getScriptExtensionsSetting";
    private static final String NL_GET_DEFAULT_TIMEOUT_SETTING = "getDefaultTimeoutSetting";
    private static final String NL_GET_AGENT_NAME_SETTING = "getAgentNameSetting";

    /**
     * Prefix of the firewall message that save logs when an ancestor preferences object is dirty
     * but marked read-only; the ancestor's location follows it.
     */
    private static final String NL_DIRTY_READ_ONLY = "Dirty read-only preferences: ";

    /**
     * Title of the error dialog that initialize shows when the parent chain fails to load.
     */
    private static final String ERROR = WebtoolConstants.get("error");

    /**
     * Label of site icon entry 2 in getSiteIconInfo; the labels further down fill the other
     * entries.
     */
    private static final String TEMPORARY_GHOST_FILES =
            WebtoolConstants.get("temporary.ghost.files");

    /**
     * Public static switch that only silences the firewall log written when writeExternal or
     * getGUIPreferences has to create GUIPreferences on the fly; the object is still created
     * either way.
     */
    public static boolean suppressGuiPrefsFirewall = false;


    /**
     * Default toolbar button suffix; setDefaults and readExternal replace it with an empty string
     * when the app reports isSOAPValid, and apply copies the result into Tool.suffix.
     */
    private static final String NL_LG = "-lg";
    /**
     * Extensions joined with single spaces into the default value of scriptExtensions, which
     * therefore holds fourteen tokens.
     */
    private static final String NL_ASP = "asp";
    private static final String NL_CFM = "cfm";
    private static final String NL_CGI = "cgi";
    private static final String NL_DLL = "dll";
    private static final String NL_EXE = "exe";
    private static final String NL_JSP = "jsp";
    private static final String NL_PHTM = "phtm";
    private static final String NL_PHTML = "phtml";
    private static final String NL_PHP = "php";
    private static final String NL_PHP2 = "php2";
    private static final String NL_PHP3 = "php3";
    private static final String NL_PHPS = "phps";
    private static final String NL_SHTM = "shtm";
    private static final String NL_SHTML = "shtml";

    /**
     * Compared with the app name in setDefaults to choose between the two default error view
     * values.
     */
    private static final String NL_MELRIRIX = "MelriRix";
    /**
     * Text that os.name must start with for readExternal to keep the system proxy setting of a
     * pre-93 stream.
     */
    private static final String WINDOWS = WebtoolConstants.get("windows");

    /**
     * Display labels for the fourteen site icon entries that getSiteIconInfo builds, in the order
     * of that array.
     */
    private static final String ANCHORS = WebtoolConstants.get("anchors");
    private static final String PAGE_DICTIONARIES = WebtoolConstants.get("page.dictionaries");
    private static final String OUTSTANDING_EDITS = WebtoolConstants.get("outstanding.edits");
    private static final String TARGET_DEPENDENCIES = WebtoolConstants.get("target.dependencies");
    private static final String SCRIPT_ARGUMENTS = WebtoolConstants.get("script.arguments");
    private static final String ALTERNATE_SOURCE = WebtoolConstants.get("alternate.source");
    private static final String ALTERNATE_TARGET = WebtoolConstants.get("alternate.target");
    private static final String DEFAULT_PAGE = WebtoolConstants.get("default.page");
    private static final String PUBLISH_COMMANDS = WebtoolConstants.get("publish.commands");
    private static final String TOOL_BLOCKS = WebtoolConstants.get("tool.blocks");
    private static final String LOCALES = WebtoolConstants.get("locales");
    private static final String FORMS = WebtoolConstants.get("forms");
    private static final String INACCESSIBLE = WebtoolConstants.get("inaccessible");

    /**
     * Entry names and icon keys for the site icon entries; several are also the icon names passed
     * to App.getAppIcon.
     */
    private static final String NL_SKIP_INFO = "SkipInfo";
    private static final String NL_RENAME_INFO = "RenameInfo";
    /**
     * URL prefix of file system identifiers; its five characters are what verifySystemId strips
     * with substring(5) before checking that the file exists.
     */
    private static final String NL_FILE = "file:";
    private static final String NL_LIB = "lib";
    private static final String NL_DICTIONARY_DTD = "Dictionary.dtd";
    /**
     * System property read only while upgrading pre-93 streams.
     */
    private static final String NL_OS_NAME = "os.name";
    /**
     * Keys of the pre-120 scripting property list that readExternal maps onto the Python path and
     * home settings; every other key in that list is dropped.
     */
    private static final String NL_PYTHON_PATH = "python.path";
    private static final String NL_PYTHON_HOME = "python.home";
    private static final String NL_ANCHOR = "anchor";
    private static final String NL_DICTIONARY = "dictionary";
    private static final String NL_GHOST = "ghost";
    private static final String NL_EDIT = "edit";
    private static final String NL_NO = "no";
    private static final String NL_SOURCE = "source";
    private static final String NL_TARGET = "target";
    private static final String NL_DEFAULT = "default";
    private static final String NL_PRE_PUBLISH = "prepublish";
    private static final String NL_TOOL_BLOCK = "toolblock";
    private static final String NL_LOCALE = "locale";
    private static final String NL_FORM = "form";
    private static final String NL_RESTRICTED = "restricted";

    /**
     * Encoding chosen when a pre-141 stream had default encoding turned on.
     */
    private static final String NL_UTF8 = "UTF-8";

    //
    // suppression list constants
    //
    public static final String SKIPINFO = "SkipInfo";
    /**
     * Suppression list keys; they hold the same text as NL_SKIP_INFO and NL_RENAME_INFO, which
     * getSiteIconInfo uses as the names of entries 4 and 7.
     */
    public static final String RENAME = "RenameInfo";

    /* Indexes of the main window items */
    public static final int TOOL_BAR = 0;
    /**
     * Indexes into itemVisible; the six values 0 to 5 exactly fill that six-slot array, so adding
     * an index also needs a larger array.
     */
    public static final int STATUS_BAR = 1;
    public static final int FILE_VIEWER = 2;
    public static final int TOMCAT_VIEWER = 3;
    public static final int LOADTEST_TAB = 4;
    public static final int MESSAGE_LOG = 5;

    /**
     * Upper bound that trimRecentFiles enforces on the recent sites list.
     */
    public static final int MAX_RECENT_FILES = 6;

    /* Report export formats */
    public static final int EXPORT_XML = 0;
    /**
     * Values for exportPreference; DEFAULT_EXPORT_PREFERENCE below is 0, which equals EXPORT_XML.
     */
    public static final int EXPORT_CSV = 1;
    private static final int DEFAULT_EXPORT_PREFERENCE = 0;

    public static final int SIMULATE_NEVER = 0;
    public static final int SIMULATE_SINGLE = 1;
    public static final int SIMULATE_MULTIPLE = 2;

    /**
     * Public identifier key that the constructor maps to the dictionary DTD under the install root
     * and that verifyPublicId rejects when the isRuleWizard check holds.
     */
    private static final String NL_CODEWIZARD_DICT_PUBLIC_ID = "-//ParaSoft//CodeWizard Dictionary//EN";

    /**
     * Stream version written by writeExternal and the newest one readExternal accepts; a format
     * change raises it and adds a matching case at the top of the readExternal switch.
     */
    private static final int VERSION = 172;

    /**
     * Set through the package-private setters when the command line supplied logger, traffic or
     * GRS attribute values; readExternal still consumes the stored values so the stream stays
     * aligned, but drops them so the command line wins.
     */
    private boolean usedCommandLineLoggerSetting = false;
    private boolean usedCommandLineTrafficSetting = false;
    private boolean usedCommandLineGRSAttributes = false;

    /** The repository preferences. */
    private RepositoryPreferences repositoryPreferences = new RepositoryPreferences();

    /** XML conversion preferences. */
    private XmlConversionPreferences xmlConversionPreferences = new XmlConversionPreferences();

    /** GRS general project. */
    private String grsGeneralProject = "";

    /** The JDBC drivers preferences. */
    private JDBCDriversPreferences jdbcDriversPreferences = new JDBCDriversPreferences();

    /** GRS attributes */
    private Map<Object, String> grsAttributes = null;

    /**
     * Recent location entries, replaced from the console's LocationEntry on an internal save and
     * written as a named list from version 167 on.
     */
    private String []locations = new String[0];
    /**
     * Auxiliary data keyed by name; null stands for empty, and putAppData creates the table on
     * first use.
     */
    private Hashtable<String, AuxData> auxilliaryData = null;

    /** Identifiers mapped to parsers/URLs */
    private Map<Object, Object> identifierMap = null;

    /*
     * Webtool preferences
     */
    private WsdlPreferences wsdlPreferences = new WsdlPreferences(this);
    /**
     * Replaced by the instance read from the stream for version 165 and later; older streams keep
     * this one and feed it allowable characters, extra dictionaries and the user dictionary piece
     * by piece.
     */
    private DictionaryPreferences dictionaryPreferences = new DictionaryPreferences(this);
    /**
     * This object and scanningPreferences are not part of the stream that writeExternal writes, so
     * each instance starts with fresh ones.
     */
    private final SchemaHistoryPreferences schemaHistoryPreferences =
                new SchemaHistoryPreferences(this);
    private final ScanningPreferences scanningPreferences = new ScanningPreferences(this);

    /* Simulator preferences */
    private SimulatorPreferences simPreferences = new SimulatorPreferences(this);

    /* Tomcat preferences */
    private TomcatPreferences tomcatPreferences = new TomcatPreferences(this);

    /* Registry preferences */
    private RegistryPreferences registryPreferences = new RegistryPreferences();

    /* Browser testing preferences */
    private BrowserTestingPreferences browserTestingPreferences = new BrowserTestingPreferences(this);

    /* Report preferences */
    private ReportPreferences reportPreferences = new ReportPreferences();

    /* User gui layout preferences */
    private GUILayoutPreferences guiLayoutPreferences = new GUILayoutPreferences(this);

    /* Advanced Proxy Server Support  */
    private ProxyPreferences proxyPrefs = new ProxyPreferences(this);

    /* Manage user updates  */
    private UpdatePreferences updatePrefences = new UpdatePreferences(this);

    /** GUI preferences. */
    private GUIPreferences guiPreferences = null;

    /* SOAP-RPC preferences. */
    private SOAPRPCToolOptions soapOptions = new SOAPRPCToolOptions(this);

    /** TCM preferences **/
    private TCMPreferences tcmPreferences = new TCMPreferences();



    /** Scripting preferences. */
    private ScriptingPreferences scriptingPreferences;

    /** System properties editor settings */
    private SystemProperties systemProperties;

    /* Miscellaneous preferences */
    private MiscPreferences miscPreferences;

    /** Security preferences. */
    private SecurityPreferences securityPreferences;

    /* Schema preferences. */
    private SchemaPreferences schemaPreferences;

    /** Location of the parent preferences. */
    private BaseLocation parentLocation = null;

    /**
     * Mirror of ErrorContext.showFullURL: apply copies this value out, and writeExternal copies it
     * back in unless the isSOAtest check holds.
     */
    private boolean showFullURL = false;
    /**
     * Box connection settings used by connectToBox; the port defaults to 8080, and a null host
     * makes connectToBox return false at once.
     */
    private BooleanSetting boxEnabled = createBooleanSetting(NL_GET_BOX_ENABLED_SETTING,false);
    private StringSetting boxHost = createStringSetting(NL_GET_BOX_HOST_SETTING,null);
    private IntegerSetting boxPort = createIntegerSetting(NL_GET_BOX_PORT_SETTING,8080);
    private StringSetting boxUser = createStringSetting(NL_GET_BOX_USER_SETTING,null);
    private StringSetting boxPassword = createStringSetting(NL_GET_BOX_PASSWORD_SETTING,null);

    /**
     * Console maximized state, captured by writeExternal from the live console and reported by
     * isConsoleMaximized.
     */
    private boolean maximizedConsole = false;
    /**
     * Traffic flag, default true; a command-line value flagged through
     * setUsedCommandLineTrafficSetting keeps readExternal from replacing it.
     */
    private BooleanSetting trafficEnabled = createBooleanSetting(NL_GET_TRAFFIC_ENABLED_SETTING,true);
    private boolean storeReportsInProject = false;

    // The ordinates of dividers for certain split panes.
    private int messageLogDivider = 0;



    /**
     * How frequently to ask whether to continue iterating.
     */
    private IntegerSetting askIterate = createIntegerSetting(NL_GET_ASK_ITERATE_SETTING,0);

    /**
     * The directory used to open the last file from an input wizard.
     */
    private String lastInputWizardDirectory = null;

    /**
     * The directory used to open the last file from a location panel.
     */
    private String lastLocationPanelDirectory = null;

    /**
     * Logger connection settings with port default 32323; when a stream is read the three are
     * replaced together or not at all.
     */
    private StringSetting loggerServer = createStringSetting(NL_GET_LOGGER_SERVER_SETTING,null);
    private IntegerSetting loggerPort = createIntegerSetting(NL_GET_LOGGER_PORT_SETTING,32323);
    private BooleanSetting loggerEnabled = createBooleanSetting(NL_GET_LOGGER_ENABLED_SETTING,false);

    /** Maintains list of last N modified reports */
    private final RecentReports recentReports = new RecentReports();

    /**
     * Toolbar layout; getToolSetMultiSort hands out this same object.
     */
    private ToolBarConfiguration toolbar = new ToolBarConfiguration();
    private boolean showRegressions = true;
    private boolean showFatRegressions = true;

    /**
     * Plain directory strings saved with FileUtil.writeUTF; currentAnalyzeServerLogToolDir mirrors
     * AnalyzeServerLogTool.currentDir through apply and writeExternal.
     */
    private String WSADInstallDir = null;
    private String currentAnalyzeServerLogToolDir = null;
    private boolean showWeights = false;
    /**
     * Created in the constructor with link defaults and replaced by the stored instance in
     * readExternal.
     */
    private XMLLinks links;
    private boolean displayURL = false;
    private boolean showComments = true;
    /**
     * Report export format, EXPORT_XML or EXPORT_CSV; setExportPreference does not check the
     * value.
     */
    private int exportPreference = DEFAULT_EXPORT_PREFERENCE;
    /**
     * Created by the constructor and replaced by the context read from the stream; writeExternal
     * writes it unconditionally.
     */
    private AppContext context;
    /**
     * Fully qualified class name of the default scripting language, captured by writeExternal; it
     * is written only when non-null, behind a boolean flag.
     */
    private String defaultScriptingLanguage;
    private boolean defaultFollowLinks = true;

    private boolean isRegistered = false;

    /**
     * Most recent first and capped at MAX_RECENT_FILES by addRecentSite; null until readExternal
     * or addRecentSite creates it, and saved as a count of 0 while null.
     */
    private Vector<BaseLocation> recentSites;

    /**
     * Crawl defaults mirrored to and from the static fields of Location by apply and
     * writeExternal.
     */
    private boolean defaultCaseSensitive = true;
    private boolean defaultIgnoreRobots = true;
    private boolean defaultInvokeMultipleCGI = true;
    private boolean defaultInvokeDefaultForm = false;
    private boolean defaultPassCookies = true;
    private boolean defaultShowFormDialog = true;

    /**
     * Replaced by MIMEManager.readFrom on every read; setDefaults resets it to its own defaults.
     */
    private MIMEManager mime = new MIMEManager();
    private String buttonSuffix = NL_LG;
    /**
     * SMTP host; setSMTPHost stores null rather than an empty or blank string.
     */
    private StringSetting SMTPHost = createStringSetting(NL_GET_SMTPHOST_SETTING,null);
    private String defaultOpenDirectory = null;
    private boolean showRestricted = true;
    /**
     * Space-separated list of script file extensions; getScriptExtensions splits it and caches the
     * tokens.
     */
    private StringSetting scriptExtensions = createStringSetting(NL_GET_SCRIPT_EXTENSIONS_SETTING,
                    NL_ASP+" "+NL_CFM+" "+NL_CGI+" "+NL_DLL+" "+NL_EXE
                    +" "+NL_JSP+" "+NL_PHTM+" "+NL_PHTML+" "+NL_PHP
                    +" "+NL_PHP2+" "+NL_PHP3+" "+NL_PHPS+" "+NL_SHTM
                    +" "+NL_SHTML);
    /**
     * Token cache for scriptExtensions; every path in this class that changes scriptExtensions
     * sets it back to null so the next getScriptExtensions rebuilds it.
     */
    private transient String[] _scriptExtensions = null;
    private boolean showForms = true;
    private boolean showLocale = true;
    /** Web locale manager preferences */
    WebLocaleManager localeManager = new WebLocaleManager(this);

    /**
     * Replaced by MailingList.readFrom on every read.
     */
    private MailingList mailingList = new MailingList();
    private boolean promptBeforeDeletingSource = true;
    private boolean showToolBlock = true;

    /**
     * License password; null means none, and readExternal only replaces it when no command-line
     * license is in use or no password is set yet.
     */
    private Password password = null;
    private boolean showRename = true;
    private boolean showPublishCommands = true;
    private boolean showDefault = true;
    private boolean showSource = true;
    private boolean showScriptArgs = true;
    /**
     * Null means unset, in which case getFileViewerRoot falls back to
     * FileUtil.getCurrentBaseParent.
     */
    private String fileViewerRoot = null;
    private boolean showTargets = true;
    private boolean preferRelativeLinks = true;

    /** Site tree node type suppression list */
    private SuppressionList suppressionList = new SuppressionList();

    /**
     * Set by setDefaults from the app name and restored as a plain int from every stream.
     */
    private int defaultErrorView;

    /**
     * Main split pane geometry; a value of 0 or less makes the matching getter compute a size from
     * the screen and store it.
     */
    private int splitPaneWidth = 0;
    private int splitPaneHeight = 0;
    private int splitPaneDivider = 0;
    /**
     * Console position, -1 when unknown, and written with -1 as the stream default.
     */
    private int consoleX = -1;
    private int consoleY = -1;
    /**
     * Visibility flags behind the site icon entries of getSiteIconInfo; setSiteIconInfo updates
     * them and refreshes the site tree when any of them changes.
     */
    private boolean showTextEdits = true;
    private boolean showAnchorIcons = true;
    private boolean showDictionaryIcons = true;
    private boolean showGhostIcons = true;
    /**
     * User agent string; getConfiguration rebuilds its cached configuration whenever this value no
     * longer matches configName.
     */
    private StringSetting agentName = createStringSetting(NL_GET_AGENT_NAME_SETTING,null);
    private boolean addIconsToMenu = false;
    /**
     * One visibility flag per main window item, indexed by TOOL_BAR through MESSAGE_LOG;
     * setVisibility writes a slot from a Hideable's index.
     */
    private final boolean[] itemVisible = new boolean[6];
    /**
     * Cache size stored as is; setCacheSize only assigns when the value differs.
     */
    private int cacheSize;

    /**
     * Tools of this level only, keyed by name in a sorted map; ancestors keep their own maps,
     * which getCompleteTools merges.
     */
    private Map<Object, Tool> tools;

    {
        // Default visibility before any stream is read: tool bar, status bar and message log on,
        // while FILE_VIEWER, TOMCAT_VIEWER and LOADTEST_TAB stay false.
        itemVisible[TOOL_BAR] = itemVisible[STATUS_BAR] = itemVisible[MESSAGE_LOG] = true;
        cacheSize = 0;
    }

    /* Preferences class fields */
    private transient WebtoolApp app;
    /**
     * True for preferences owned outside the application; such an instance skips registering
     * global providers and names itself with the external app name.
     */
    private transient boolean external = false;
    /**
     * Set by loadChain on each loaded ancestor; writeExternal then skips copying live application
     * state into it.
     */
    private transient boolean isParent = false;
    /**
     * Set by loadChain for ancestors not stored in a BaseFile; save refuses to write a dirty
     * read-only ancestor, and removeTool leaves its tools in place.
     */
    private transient boolean readonly = false;
    /**
     * Where these preferences were loaded from; setPreferencesLocation also derives
     * preferencesName from it.
     */
    private transient BaseLocation preferencesLocation = null;
    private transient String preferencesName = null;
    /**
     * Next preferences up the chain; setParent keeps parentLocation in step, while loadChain
     * assigns this field directly on loaded ancestors.
     */
    private transient WebtoolPreferences parent = null;
    /**
     * Starts true; within this class only setSchemasDirty changes it.
     */
    private transient boolean schemasDirty = true;

    /** The compiled configuration object for identifying the client. */
    transient ECMAConfiguration config = null;

    /** The configuration name. */
    transient String configName = null;

    /** The default request properties. */
    transient Hashtable<String, String> defaultProps = null;

    /**
     * Creates a <CODE>WebtoolPreferences</CODE> for internal use.
     */
    public WebtoolPreferences( WebtoolApp anApp) {

        // Internal preferences: the two-argument constructor with false registers global providers
        // and deprecated tool handlers.
        this( anApp, false);
    }

    /**
     * Creates a <CODE>WebtoolPreferences</CODE>.
     */
    public WebtoolPreferences( WebtoolApp anApp, boolean external) {

        // By the time the statements after this call run, every field initializer of this class
        // has executed, so the setting fields built through getProvider already exist.
        super( anApp, false);
        app = anApp;
        this.external = external;
        // The links object gets this preferences object as owner and then its default link set.
        links = new XMLLinks( this);
        links.setLinkDefaults();
        identifierMap = new TreeMap<Object, Object>();
        schemaPreferences = new SchemaPreferences();
        securityPreferences = new SecurityPreferences();
        miscPreferences = new MiscPreferences();
        systemProperties = new SystemProperties();
        scriptingPreferences = new ScriptingPreferences();
        tools = new TreeMap<Object, Tool>();
        grsAttributes = new TreeMap<Object, String>();
        // Seeds the identifier map with the dictionary DTD as a file: URL under the install root;
        // readExternal may add entries later, and the pre-167 reader filters this key through
        // verifyPublicId.
        identifierMap.put( NL_CODEWIZARD_DICT_PUBLIC_ID,
                           NL_FILE+App.getInstallRoot()+NL_LIB+File.separator+NL_DICTIONARY_DTD);
        context = new AppContext();

        // The locale manager gets its default locale before any stream is read; readExternal later
        // replaces the whole manager.
        localeManager.setupDefaultLocale(null);


        // set default proxy and dictionary providers for internal classes which use them
        if (!external) {
            // Only an internal instance touches process-wide state: the deprecated tool handlers
            // are added and the static proxy, user dictionary and locale providers are pointed at
            // this object's members, so creating an external instance leaves the running app's
            // providers alone.
            Tool.addDeprecatedToolHandler(new WellFormednessDeprecatedToolHandler());
            Tool.addDeprecatedToolHandler(new ViewImagesDeprecatedToolHandler());
            Tool.addDeprecatedToolHandler(new AppletTesterDeprecatedToolHandler());
            Tool.addDeprecatedToolHandler(new BrowserToolDeprecatedToolHandler());
            AppProxySpecificsProvider.setProvider(proxyPrefs);
            AppUserWordDictionaryProvider.setUserDictionary( dictionaryPreferences.getUserWordDictionary());
            AppWebLocaleManagerProvider.setWebLocaleManager(localeManager);
        }

    } //end constructor

    public AppContext getContext() {

        return context;
    }

    /**
     * Sets the default WebtoolPreferences values.  This method should be
     * called only when creating a set of preferences to be written to
     * the default preferences file or when no existing preferences file
     * can be found.
     */
    public void setDefaults() {
        // Rebuilds the tool map from the ToolManager feature's toolbar tools, each parented to
        // this object and keyed by its name, so a later tool with the same name replaces an
        // earlier one.
        tools.clear();
        ToolManager manager =
                        (ToolManager)AppFeatureProvider.getAppFeature(ToolManager.class);
        Iterator<Tool> it = manager.createToolBarTools();
        while ( it.hasNext()) {
            Tool tool = it.next();
            tool.setParentBranch(this);
            tools.put( tool.getName(), tool);
        }

        // This local app shadows the field and is the global WebtoolApp instance; when it reports
        // isSOAPValid, file backup is turned on and the button suffix cleared.
        WebtoolApp app = WebtoolApp.getWebtoolApp();
        if ( app.isSOAPValid()) {
            miscPreferences.setDefaultFileBackup( true);
            buttonSuffix = "";
        }

        // The agent name is forced to the fixed string from getDefaultAgentName.
        agentName.forceValue( getDefaultAgentName());

        mime.setDefaults();

        // Force set the default error view according to the app
        if ( WebtoolApp.getWebtoolApp().getName().equals(NL_MELRIRIX))
            defaultErrorView = 3;
        else
            defaultErrorView = 6;
    }

    /**
     * Used only by the pre-167 identifier map reader: returns false for the dictionary public
     * identifier when the isRuleWizard check holds, so that entry is not restored; any other
     * value, including null, passes.
     */
    private boolean verifyPublicId( Object systemId) {

        // skip the CodeWizard dictionary identifier in RuleWizard
        if (    (systemId != null) &&
                systemId.toString().equals( NL_CODEWIZARD_DICT_PUBLIC_ID)
                && app.isRuleWizard()) {
            return false;
        }
        return true;
    } //end verifyPublicId

    /**
     * Accepts any identifier except a string that starts with file: and names a missing file; for
     * example file:/opt/x.dtd passes only if /opt/x.dtd exists, while non-string objects and other
     * strings pass without a check.
     */
    private boolean verifySystemId( Object systemId) {

        if ( systemId instanceof String) {
            // check if add file entry refers to valid files
            String str = (String) systemId;
            if ( str.startsWith(NL_FILE)) {

                File f = new File( str.substring(5));
                return f.exists();
            }
        }
        return true;
    } //end verifySystemId

    /**
     * Gets the name of this resource.
     *
     * @return the resource name
     */
    public String getName() {

        // Both branches format the same compound message; only its argument differs, the external
        // app name or the app name.
        if ( external) {
            Object msgArgs[] = { WebtoolApp.getWebtoolApp().getExternalName() };
            return WebtoolConstants.get("preferences.compound",msgArgs);
        } else {
            Object msgArgs[] = { WebtoolApp.getWebtoolApp().getName() };
            return WebtoolConstants.get("preferences.compound",msgArgs);
        }
    } //end getName

    /**
     * This method returns whether a given attribute is enabled on the main window;
     * for instance, the status bar, the message log, or the tool bar.
     * <p>
     * <b>Returns:</b><br>
     * <code>true</code> if the indexed attribute is enabled; <code>false</code> if it is disabled.
     *
     * @param index The constant to be checked: STATUS_BAR, MESSAGE_LOG, or TOOL_BAR.
     * @return <code>true</code> if the indexed attribute is enabled; <code>false</code> otherwise.
     */
    public boolean isItemVisible(int index) {

        // The index must be 0 to 5; any other value throws ArrayIndexOutOfBoundsException.
        return itemVisible[index];
    } //end isItemVisible

    public Map<Object, Object> getImmediateIdentifierMap() {

        // Returns the live map of this level only, not a copy; getCompleteIdentifierMap merges the
        // ancestors.
        return identifierMap;
    } //end getImmediateIdentifierMap

    /**
     * Returns the complete identifier map, including settings files in the object
     * parent tree.
     */
    public GroupMap<Object> getCompleteIdentifierMap() {

        // The merged map starts with this level's entries under its own name, then adds each
        // ancestor's map nearest first by walking getParent until null.
        GroupMap<Object> map = new GroupMap<Object>
                (    getPreferencesName(),
                        getImmediateIdentifierMap(),
                        showGroupware());
        for (   WebtoolPreferences p = parent; p != null;
                p = (WebtoolPreferences) p.getParent()) {

            map.add( p.getPreferencesName(), p.getImmediateIdentifierMap());
        } //end for
        return map;
    } //end getCompleteIdentifierMap

    public boolean isSchemasDirty() {

        return schemasDirty;
    } //end isSchemasDirty

    public void setSchemasDirty( boolean b) {

        schemasDirty = b;
    } //end setSchemasDirty

    public String[] getRecentLocations() {

        // Returns the live array, not a copy.
        return locations;
    }

    /**
     * Reads a stream written by writeExternal at any version from 85 to VERSION. The switch enters
     * at the stored version and falls through every older case until case 85 breaks, so each case
     * reads exactly the fields its version added, in write order; guards such as version < 144
     * inside a case read or convert data that newer streams keep inside sub-objects. After the
     * switch a tail is read for every version, with more guards for fields that older streams
     * placed there.
     */
    @Override
    protected void readExternal( SerializationInput in) throws IOException, ClassNotFoundException {

        // The base class data comes first because writeExternal writes it before the version
        // number.
        super.readExternal(in);

        /* Read preferences properties */
        int version = in.readIntVersion();
        switch ( version) {

        // From version 172 GUI preferences sit at the front behind a flag; case 155 reads them at
        // their older place for versions 155 to 171.
        case 172: {

            // GUI prefereces
            Boolean hasGuiPreferences = in.readBoolean("hasGuiPreferences");
            // writeExternal sets the flag to false when the isSOAtest check holds; guiPreferences
            // then keeps whatever it already held.
            if (hasGuiPreferences.booleanValue()) {
                guiPreferences = GUIPreferences.readFrom(in, this);
            }
        }

        // Streams from version 171 on hold repository preferences here, read through the generic
        // externalizable helper, which replaces the initial object.
        case 171: {

            // Repository preferences.
            repositoryPreferences = (RepositoryPreferences) ParasoftExternalizableUtil.readFrom(in);
        }

        case 170: {

            // XML conversion preferences.
            xmlConversionPreferences = (XmlConversionPreferences) ParasoftExternalizableUtil.readFrom(in);
        }

        // Version 169 added the GRS general project, read with an empty string as default.
        case 169: {

            // GRS general project.
            grsGeneralProject = in.readString("grsGeneralProject","");
        }

        // Version 168 added the JDBC drivers preferences, replacing the initial object.
        case 168: {

            // New JDBC drivers preferences.
            jdbcDriversPreferences = JDBCDriversPreferences.readFrom( in);
        }

        // From 167 on, GRS attributes, recent locations, auxiliary data and the identifier map are
        // written as named lists here; older streams carry them further down, where the version <
        // 167 blocks read them.
        case 167: {

            // read GRS attributes preferences first
            int ct = in.startList( "grsAttribute");
            for ( ; ct > 0; --ct) {

                in.prepareForListItem();
                String name = in.readUTF( "name");
                String value = in.readUTF( "value");
                // Each pair is still consumed so the stream stays aligned, but attributes given on
                // the command line win over stored ones.
                if ( !usedCommandLineGRSAttributes) {
                    setGRSAttribute( name, value);
                }
            } //end for
            in.endList();

            // Replaces the recent locations array as a whole.
            this.locations = SerializationUtil.readUTF
                                    ( in,"location");
            Hashtable<String, AuxData> readData = new Hashtable<String, AuxData>();
            AuxDataHelper.readAuxData( in, readData, this);
            // Entries go through putAppData so relocatable values get this object as parent
            // branch; existing keys are overwritten, not cleared first.
            for (   Map.Entry<String, AuxData> entry : readData.entrySet()) {
                this.putAppData( entry.getKey(), entry.getValue());
            } //end for
            // Adds stored identifiers into the existing map on top of the constructor's dictionary
            // entry; unlike the pre-167 path, no verifyPublicId or verifySystemId filter runs
            // here.
            SerializationUtil.readObjectObjectMap
                    ( in, "identifier","publicId","systemId", identifierMap);
        }

        case 166: {
            // Each sub-preference read from here on replaces the object built by its field
            // initializer, so references handed out before reading point at the replaced objects.
            this.wsdlPreferences = WsdlPreferences.readFrom( in, this);
        }

        case 165: {

            /*
             * read dictionaries preferences
             */
            dictionaryPreferences = DictionaryPreferences.readFrom(in, this);
            // The internal instance republishes the freshly read user dictionary globally, as the
            // constructor did for the initial one.
            if ( !this.external) {
                AppUserWordDictionaryProvider.setUserDictionary
                    ( dictionaryPreferences.getUserWordDictionary());
            }
        }

        // Version 164 added simulator preferences, read with this object as owner.
        case 164: {

            /*
             * read simulator preferences
             */
            this.simPreferences = SimulatorPreferences.readFrom( in, this);
        }

        case 163: {

            /*
             * read Tomcat preferences
             */
            this.tomcatPreferences = TomcatPreferences.readFrom( in);
        }

        // Version 162 added registry preferences; 163 before it adds the Tomcat preferences read
        // just above.
        case 162: {

            /*
             * read Registry preferences
             */
            this.registryPreferences = RegistryPreferences.readFrom( in, this);
        }

        case 161: {

            /*
             * read browser testing preferences
             */
            this.browserTestingPreferences = BrowserTestingPreferences.readFrom( in, this);
        }

        // Versions 160 and 159 share one layout and both read report preferences here.
        case 160:
        case 159: {

            /*
             * read report preferences
             */
            this.reportPreferences = ReportPreferences.readFrom( in);
        }

        // Version 158 added GUI layout preferences, read with this object as owner.
        case 158: {

            /*
             *  read GUI layout preferences
             */
            this.guiLayoutPreferences = GUILayoutPreferences.readFrom( in, this);
        }

        case 157: {

            /*
             * read proxy preferences
             */
            this.proxyPrefs = ProxyPreferences.readFrom( in, this);
            // As with the dictionary, only the internal instance republishes its proxy preferences
            // as the global provider.
            if ( !this.external) {

                AppProxySpecificsProvider.setProvider( this.proxyPrefs);
            }
        }

        // Version 156 added update preferences; initialize later calls initialize on whichever
        // instance is stored here.
        case 156: {

            /*
             * read updates preferences
             */
            this.updatePrefences = UpdatePreferences.readFrom( in, this);
        }
        case 155: {

            // Versions 155 to 171 carry GUI preferences here; version 172 already read them behind
            // the flag at the top, so the guard skips this read.
            if (version < 172) {
                // GUI prefereces
                guiPreferences = GUIPreferences.readFrom(in,this);
            }
        }

        // From 154 on the SOAP version, attachment format and timeout live inside soapOptions;
        // cases 152, 151, 138 and 122 convert the separate settings that older streams held.
        case 154: {

            /*
             * read new SOAP-RPC Tool preferences
             */
            this.soapOptions = SOAPRPCToolOptions.readFrom( in, this);
        }

        // Version 153 moved the TCM settings into TCMPreferences; cases 140 and 134 read the loose
        // fields of older streams.
        case 153: {

            /*
             * read TCM preferences
             */
            tcmPreferences = TCMPreferences.readFrom( in, this);
        }

        case 152: {
            // Pre-154 streams hold a boolean SOAP 1.1 setting, converted through
            // DefaultCustomSoapVersion.getSoapVersion into soapOptions.
            if ( version<154) {
                /*
                 * BooleanSetting useSOAP11
                 */

                BooleanSetting useSOAP11 = (BooleanSetting) PreferenceSetting.readFrom(null, in);

                boolean soap11 = useSOAP11.getValue();
                soapOptions.setSoapVersion(DefaultCustomSoapVersion.getSoapVersion(soap11));
            }
        }

        case 151:
            // Pre-154 attachment setting: true maps to attachment format 0 and false to 1; this
            // case has no braces and falls into case 150.
            if ( version<154) {
                /*
                 * BooleanSetting useMime
                 */

                BooleanSetting useMIMEAttachmentFormat = (BooleanSetting) PreferenceSetting.readFrom(null, in);

                boolean useMIME = useMIMEAttachmentFormat.getValue();
                if ( useMIME) {
                    soapOptions.setAttachmentFormat(0);
                } else {
                    soapOptions.setAttachmentFormat(1);
                }
            }
        // Scripting preferences are read in place into the existing object rather than replacing
        // it; pre-149 streams use the per-setting reads of case 121 and below instead.
        case 150:
        case 149: {

            /*
             * read new scripting preferences
             */
            this.scriptingPreferences.readFrom( in);
        }

        // Versions 148, 147 and 146 share one layout and read system properties here.
        case 148:
        case 147:
        case 146: {

            /*
             * Read system properties
             */
            this.systemProperties = SystemProperties.readFrom( in);
        }

        // Versions 145 and 144 share one layout; 144 is where the many loose misc fields of older
        // streams became MiscPreferences.
        case 145:
        case 144: {

            /*
             * Miscellaneous preferences.
             */
            this.miscPreferences = MiscPreferences.readFrom( in, this);
        }

        // Version 143 added security preferences; older streams keep their certificate flags in
        // the tail.
        case 143:{

            /*
             * Security preferences.
             */
            this.securityPreferences = SecurityPreferences.readFrom( in, this);
        }

        // Version 142 added schema preferences; older streams keep schema location pairs in the
        // tail.
        case 142:{

            /*
             * Schema preferences.
             */
            this.schemaPreferences = SchemaPreferences.readFrom( in);
        }

        case 141: {

            // Pre-144 streams keep URL encoding fields here; from 144 on they are part of
            // MiscPreferences read in case 144.
            if ( version<144) {
                /*
                 * boolean sendURLAsUTF8s
                 */
                this.miscPreferences.setSendURLAsUTF8(  in.readBoolean( "sendURLAsUTF8"));
                /*
                 * String characterEncoding
                 */
                this.miscPreferences.setCharacterEncoding ( in.readString( "characterEncoding"));
            }
        }

        case 140: {

            // Pre-153 TCM credentials, with the password stored encrypted; from 153 on they come
            // inside TCMPreferences.
            if ( version<153) {
                /*
                 * String tcmUser
                 */
                String tcmUser = in.readString( "tcmUser");
                tcmPreferences.setTCMUser( tcmUser);
                /*
                 * String tcmPassword
                 */
                String tcmPassword = in.readEncryptedString( "tcmPassword");
                tcmPreferences.setTCMPassword( tcmPassword);
            }
            // Runs for every stored version of 140 or above, since all newer cases fall into this
            // one; refreshTcm does nothing without an app or when the isRuleWizard check holds.
            refreshTcm();
        }

        case 139: {

            // Pre-144 default encoding flag, copied into miscPreferences.
            if ( version<144) {
                /*
                 * BooleanSetting defaultEncoding
                 */
                boolean defaultEncoding = in.readBoolean( "defaultEncoding");
                this.miscPreferences.setDefaultEncoding( defaultEncoding);
                // Upgrade rule for pre-141 streams, which have no encoding field: default encoding
                // true gives character encoding UTF-8, while false leaves the encoding as it is.
                if (version<141) {
                    /* on an upgrade, if default encoding was previously enabled, then
                        switch characterEncoding to UTF-8 (the previous default) */
                    if (defaultEncoding)
                        this.miscPreferences.setCharacterEncoding(NL_UTF8);
                }

            }
        }

        case 138: {

            // Pre-154 transport setting read as a whole IntegerSetting and passed into
            // soapOptions.
            if ( version<154) {
                /*
                 * IntegerSetting defaultTransport
                 */
                IntegerSetting defaultTransport = (IntegerSetting) PreferenceSetting.readFrom(null, in);
                soapOptions.setTimeout(defaultTransport.getValue());
            }
            // The pre-144 keep-alive flag is read and dropped to keep the stream aligned.
            if ( version<144) {
                /*
                 * boolean defaultKeepAlive
                 */
                in.readBoolean( "defaultKeepAlive");
            }
        }

        case 137: {

            // Pre-144 file backup flag, moved into miscPreferences.
            if ( version<144) {
                /*
                 * BooleanSetting defaultFileBackup
                 */
                this.miscPreferences.setDefaultFileBackup( in.readBoolean( "defaultFileBackup"));
            }
        }

        case 136: {

            // Pre-144 flag read into miscPreferences through setDefaultTomcatOn.
            if ( version<144) {
                /*
                 * BooleanSetting defaultTomcatOn
                 */
                this.miscPreferences.setDefaultTomcatOn( in.readBoolean( "defaultTomcatOn"));
            }
        }

        case 135:
        case 134: {

            // Pre-153 TCM connection fields; versions 135 and 134 share this layout.
            if ( version<153) {
                /*
                 * boolean tcmEnabled
                 */
                boolean tcmEnabled = in.readBoolean( "tcmEnabled");
                tcmPreferences.setTCMEnabled(tcmEnabled);
                /*
                 * String tcmServer
                 */
                String tcmServer = in.readString( "tcmServer");
                tcmPreferences.setTCMServer(tcmServer);
                /*
                 * int tcmPort
                 */
                int tcmPort = in.readInt( "tcmPort");
                tcmPreferences.setTCMPort(tcmPort);
            }
        }

        case 133:
        case 132:
        // Versions 133 to 131 share one layout; pre-144 streams hold the loading depth here.
        case 131: {

            if ( version<144) {
                /*
                 * int loadingDepth
                 */
                this.miscPreferences.setLoadingDepth( in.readInt( "loadingDepth"));
            }
        }

        case 130: {

            // Pre-157 streams hold the proxy override as a standalone setting, read through the
            // current setting of proxyPrefs and stored back into it.
            if (version < 157) {
                /*
                 * StringSetting proxyOverride
                 */
                this.proxyPrefs.setProxyOverride(proxyPrefs.getProxyOverride().readValue(in));
            }
        }

        // Version 129 stores script extensions as a whole setting; older streams hold an array
        // that the tail converts.
        case 129: {

            /*
             * read new script extensions
             */
            scriptExtensions = scriptExtensions.readValue(in);
            // Drops the token cache so the next getScriptExtensions splits the new value.
            _scriptExtensions = null;
        }
        /* NO BREAK */
        case 128: {

            /*
             * read objects
             */
            if ( in.readBoolean("parentLocation")) {
                // Optional parent location behind a boolean, matching the flag writeExternal
                // writes; the parent itself is only loaded later by initialize.
                this.parentLocation = BaseLocation.readFrom( in);
            }
        }
        /* NO BREAK */
        case 127: {

            /*
             * read new askIterate setting
             */
            this.askIterate = askIterate.readValue(in);
        }
        /* NO BREAK */
        case 126: {

            // Pre-157 streams store seven proxy settings here; each is read through the matching
            // setting of proxyPrefs and handed back to it.
            if (version < 157) {
                /*
                 * BooleanSetting useProxy
                 */
                this.proxyPrefs.setUseProxy(proxyPrefs.getUseProxy().readValue(in));
                /*
                 * BooleanSetting useProxyAutoConfig
                 */
                this.proxyPrefs.setUseProxyAutoConfig(proxyPrefs.getUseProxyAutoConfig().readValue(in));
                /*
                 * StringSetting proxyAutoConfigURL
                 */
                this.proxyPrefs.setProxyAutoConfigURL(proxyPrefs.getProxyAutoConfigURL().readValue(in));
                /*
                 * BooleanSetting useSameProxySettings
                 */
                this.proxyPrefs.setUseSameProxySettings(proxyPrefs.getUseSameProxySettings().readValue(in));
                /*
                 * BooleanSetting useProxyAuthentication
                 */
                this.proxyPrefs.setUseProxyAuthentication(proxyPrefs.getUseProxyAuthentication().readValue(in));
                /*
                 * StringSetting proxyUserId
                 */
                this.proxyPrefs.setProxyUserId(proxyPrefs.getProxyUserId().readValue(in));
                /*
                 * StringSetting proxyPasswd
                 */
                this.proxyPrefs.setProxyPasswd(proxyPrefs.getProxyPasswd().readValue(in));
            }
        }
        /* NO BREAK */
        case 125: {

            // Pre-157 system proxy flag; pre-125 streams read it in the tail instead.
            if (version < 157) {
                /*
                 * BooleanSetting systemProxy
                 */
                this.proxyPrefs.setSystemProxy(
                        proxyPrefs.getSystemProxy().readValue(in));
            }
        }
        /* NO BREAK */
        case 124: {

            /*
             * BooleanSetting boxEnabled
             */
            this.boxEnabled = boxEnabled.readValue(in);
            /*
             * StringSetting box host
             */
            this.boxHost = boxHost.readValue(in);

            /*
             * IntegerSetting box port
             */
            this.boxPort = boxPort.readValue(in);

            /*
             * StringSetting box user
             */
            this.boxUser = boxUser.readValue(in);

            /*
             * StringSetting box password
             */
            this.boxPassword = boxPassword.readValue(in);

            // Versions 124 to 164 store the allowable characters setting here, read through a
            // provider bound to getAllowableCharsSetting and copied into dictionaryPreferences.
            if ( version < 165) {

                StringSetting allowableChars = (StringSetting) StringSetting.readFrom
                        (   this.getProvider( NL_GET_ALLOWABLE_CHARS_SETTING),
                            in);
                dictionaryPreferences.setAllowableChars( allowableChars.getValue());
            }
        }
        /* NO BREAK */
        case 123: {

            // Pre-145 streams carry six dictionary settings that are read only to skip past them.
            if ( version<145) {
                /*
                 * top dictionary info
                 */
                PreferenceSetting.readFrom(null, in);
                PreferenceSetting.readFrom(null, in);

                /*
                 * user dictionary info
                 */
                PreferenceSetting.readFrom(null, in);
                PreferenceSetting.readFrom(null, in);
                /*
                 * project dictionary info
                 */
                PreferenceSetting.readFrom(null, in);
                PreferenceSetting.readFrom(null, in);
            }
            /*
             * BooleanSetting loggerEnabled
             */
            BooleanSetting tempLoggerEnabled = this.loggerEnabled.readValue(in);

            /*
             * StringSetting loggerServer
             */
            StringSetting tempLoggerServer = this.loggerServer.readValue(in);

            /*
             * IntegerSetting loggerPort
             */
            IntegerSetting tempLoggerPort = this.loggerPort.readValue(in);

            // The three logger values were read into temporaries first so the stream advances
            // either way; a command-line logger setting keeps the current fields.
            if ( !usedCommandLineLoggerSetting) {
                this.loggerEnabled = tempLoggerEnabled;
                this.loggerServer = tempLoggerServer;
                this.loggerPort = tempLoggerPort;
            }

            /*
             * BooleanSetting trafficEnabled
             */
            BooleanSetting tempTrafficEnabled = this.trafficEnabled.readValue(in);

            // Same rule for the traffic flag: consumed from the stream, applied only without a
            // command-line value.
            if ( !usedCommandLineTrafficSetting) {
                this.trafficEnabled = tempTrafficEnabled;
            }
        }
        /* NO BREAK */
        case 122: {

            // Pre-154 timeout setting, converted and handed to soapOptions.
            if ( version<154) {
                /*
                 * LongSetting defaultTimeout
                 */

                LongSetting defaultTimeout = (LongSetting) PreferenceSetting.readFrom(null, in);

                // version 4.0 compatibility block: convert from seconds to milliseconds
                if ( version < 150) {

                    // Pre-150 values are seconds: a stored 30 becomes 30000 milliseconds.
                    defaultTimeout.forceValue( defaultTimeout.getImmediateValue() * 1000L);
                }

                // version 3.x compatibility block
                if ( version < 123) {

                    defaultTimeout.forceValue( defaultTimeout.getImmediateValue());
                }
                soapOptions.setTimeout( defaultTimeout.getValue());
            }
        }
        /* NO BREAK */
        case 121:
            // Pre-149 streams hold six scripting settings here, each read by ScriptingPreferences
            // from the stream in turn; this case has no braces and falls into case 120.
            if ( version<149) {
                /*
                 * Read scripting language template strings
                 */
                scriptingPreferences.setPythonHomeSetting( in);
                scriptingPreferences.setPythonPathSetting( in);
                scriptingPreferences.setJythonTemplateSetting( in);
                scriptingPreferences.setJavaScriptTemplateSetting( in);
                scriptingPreferences.setJavacPathSetting( in);
                scriptingPreferences.setJavaHomeSetting( in);
            } //end if
        /* NO BREAK */
        case 120: {

            // Pre-121 Python home and path are plain strings, and a null string is forced in as an
            // empty one.
            if ( version<121) {

                // mods to allow ability to store locale 'empty' strings, and
                // appear unset
                String v = in.readString("pythonHome");
                scriptingPreferences.getPythonHomeSetting().forceValue( (v==null)? "" : v);
                v = in.readString("pythonPath");
                scriptingPreferences.getPythonPathSetting().forceValue( (v==null)? "" : v);

            } //end if
        }
        /* NO BREAK */
        case 119:
        case 118: {

            // Pre-128 streams hold the parent location as a string, turned into a BaseLocation by
            // BaseLocationFactory; 128 onward use the flagged form of case 128.
            if ( version<128) {
                /*
                 * read object
                 */
                this.parentLocation =
                    BaseLocationFactory.getLocation( in.readString( "parentLocation"));
            } //end if
        }
        /* NO BREAK */
        case 117:
            /*
             * StringSetting SMTPHost
             */
            this.SMTPHost = this.SMTPHost.readValue(in);
        /* NO BREAK */
        case 116: {

            /*
             * StringSetting agentName
             */
            this.agentName = this.agentName.readValue(in);
        }
        /* NO BREAK */
        case 115: {

            /*
             * read var state
             */
            this.showFullURL = in.readBoolean( "showFullURL");
        }
        /* NO BREAK */
        case 114: {

            // Pre-124 allowable characters are forced directly; versions 124 to 164 read the whole
            // setting in case 124.
            if ( version<124) {
                /*
                 * forced value AllowlableChars
                 */
                this.dictionaryPreferences.forceAllowableChars( in.readUTF( "allowableChars"));
            }
        }
        /* NO BREAK */
        case 113: {

            // Pre-124 box fields are raw values, with host, user and password encrypted, forced
            // into the existing settings; 124 onward read whole settings in case 124.
            if ( version<124) {
                /*
                 * forced value BoxEnabled
                 */
                this.boxEnabled.forceValue( in.readBoolean( "boxEnabled"));
                /*
                 * forced value BoxHost
                 */
                this.boxHost.forceValue( in.readEncryptedString( "boxHost"));
                /*
                 * forced value BoxPort
                 */
                this.boxPort.forceValue( in.readInt( "boxPort"));
                /*
                 * forced value BoxUser
                 */
                this.boxUser.forceValue( in.readEncryptedString( "boxUser"));
                /*
                 * forced value BoxPassword
                 */
                this.boxPassword.forceValue( in.readEncryptedString( "boxPassword"));
            } //end if version 124
        }
        /* NO BREAK */
        case 112: {

            // Version 112 added the maximized console flag, read for every newer stream.
            this.maximizedConsole = in.readBoolean( "maximizedConsole");
        }
        /* NO BREAK */
        case 111: {

            // Pre-123 streams hold the traffic flag as a raw boolean forced into the setting.
            if ( version<123) {
                /*
                 * forced value TrafficEnabled
                 */
                this.trafficEnabled.forceValue( in.readBoolean( "trafficEnabled"));
            } //end if version < 123
        }
        /* NO BREAK */
        case 110: {

            // Versions 110 and 109 added the report storage flag and the message log divider, both
            // plain values.
            this.storeReportsInProject = in.readBoolean( "storeReportsInProject");
        }
        /* NO BREAK */
        case 109: {

            this.messageLogDivider = in.readInt( "messageLogDivider");
        }
        /* NO BREAK */
        case 108: {

            // Pre-127 ask-iterate count is a raw int; from 127 the whole setting is read in case
            // 127.
            if ( version<127) {
                /*
                 * IntegerSetting askIterate
                 */
                this.askIterate.forceValue( in.readInt( "askIterate"));
            } //end if version 108
        }

        // Reached from case 108 by fall-through like every other case; the directory may be null
        // as FileUtil.readUTF returns it.
        case 107: {

            /*
             * Input wizard directory.
             */
            this.lastInputWizardDirectory = FileUtil.readUTF( in, "lastInputWizardDirectory");
        }
        /* NO BREAK */
        case 106: {

            /*
             * Directory used for opening the most recent file using the Open
             * Site button.
             */
            this.lastLocationPanelDirectory =
                    FileUtil.readUTF( in, "lastLocationPanelDirectory");
        }

        case 105:
        case 104: {

            // Pre-167 GRS attributes are an int count followed by name and value pairs; attributes
            // from the command line still win.
            if ( version<167) {

                // GRS attributes
                int ct = in.readInt( "grsAttributesSize");
                for ( ; ct > 0; --ct) {

                    String name = in.readUTF( "name");
                    String value = in.readUTF( "value");
                    if ( !usedCommandLineGRSAttributes) {
                        this.setGRSAttribute( name, value);
                    }
                } //end for
            }
        }
        /* NO BREAK */
        case 103: {

            // Message log visibility, written and read with the same default argument of true.
            this.itemVisible[MESSAGE_LOG] = in.readBoolean("messageLogVisible",true);
        }
        /* NO BREAK */
        case 102:
        case 101: {

            // Pre-123 logger fields are raw values forced into the settings.
            if ( version<123) {
                this.loggerServer.forceValue( FileUtil.readUTF( in, "loggerServer"));
                this.loggerPort.forceValue( in.readInt( "loggerPort"));
                this.loggerEnabled.forceValue( in.readBoolean( "loggerEnabled"));
            } //end if
        }
        /* NO BREAK */
        case 100: {

            // Pre-135 recent reports use the older layout that oldReadFrom understands.
            if ( version<135) {
                this.recentReports.oldReadFrom( in);
            } else {
                this.recentReports.readFrom( in);
            } //end else
        }
        /* NO BREAK */
        case 99: {

            // Pre-167 recent locations: an int size, then that many strings; a size of 0 gives an
            // empty array.
            if ( version<167) {
                this.locations = new String[ in.readInt( "locationsSize")];
                for ( int i = 0; i < this.locations.length; i++) {
                    this.locations[i] = in.readUTF( "location");
                } //end for
            } //end if
        }
        /* NO BREAK */
        case 98: {

            // Version 98 added the load test tab flag, stored in itemVisible.
            itemVisible[LOADTEST_TAB] = in.readBoolean( "loadtestTabVisible");
        }
        /* NO BREAK */
        case 97: {

            // Version 97 added the toolbar configuration, which replaces the initial one.
            toolbar = ToolBarConfiguration.readFrom( in);
        }
        /* NO BREAK */
        case 96: {

            // Regression flags, written and read with the same default argument of true.
            showRegressions = in.readBoolean( "showRegressions", true);
            this.showFatRegressions = in.readBoolean( "showFatRegressions", true);
        }
        /* NO BREAK */
        case 95: {

            /* WSAD installation directory */
            WSADInstallDir = FileUtil.readUTF(in, "WSADInstallDir");
        }
        /* NO BREAK */
        case 94: {

            // Version 94 added the viewer flag at index TOMCAT_VIEWER.
            itemVisible[TOMCAT_VIEWER] = in.readBoolean( "tomcatViewerVisible");
        }
        /* NO BREAK */
        case 93:
        case 92: {

            // Pre-165 extra dictionary names, added to dictionaryPreferences one by one.
            if ( version<165) {
                int ct = in.readInt( "dictionariesSize");
                for ( ; ct > 0; --ct) {
                    dictionaryPreferences.addExtraDictionary( in.readUTF( "dictionary"));
                } //end for
            } //end if
        }
        /* NO BREAK */
        case 91: {

            // Pre-121 templates, each preceded by a flag that says whether the template text
            // follows.
            if ( version<121) {

                // migrate old template settings
                // store them into new settings
                if ( in.readBoolean( "writeJythonTemplate")) {

                    this.scriptingPreferences.getJythonTemplateSetting().forceValue(
                            in.readUTF( "jythonTemplate"));
                } //end if

                if ( in.readBoolean( "writeJavaScriptTemplate")) {

                    this.scriptingPreferences.getJavaScriptTemplateSetting().forceValue(
                            in.readUTF( "javaScriptTemplate"));
                } //end if
            } //end if
        }
        /* NO BREAK */
        case 90: {

            currentAnalyzeServerLogToolDir = FileUtil.readUTF(in, "currentAnalyzeServerLogToolDir");
        }
        /* NO BREAK */
        case 89: {

            // Pre-121 Java paths, forced into the scripting settings.
            if ( version<121) {

                this.scriptingPreferences.getJavacPathSetting().forceValue(
                        in.readUTF( "javacPath"));
                this.scriptingPreferences.getJavaHomeSetting().forceValue(
                        in.readUTF( "javaHome"));
            } //end if version < 121
        }
        /* NO BREAK */
        case 88:

            // A pre-122 boolean that is read and dropped; this case has no braces.
            if ( version<122) {
                in.readBoolean( "siteWorkoutLog");
            } //end if
        /* NO BREAK */
        case 87: {

            showWeights = in.readBoolean( "showWeights");
        }
        /* NO BREAK */
        case 86: {

            // Link settings replace the defaults set up in the constructor; pre-144 streams follow
            // them with the process-includes value.
            this.links = XMLLinks.readFrom( this, in);
            if ( version<144) {
                miscPreferences.setProcessIncludes( in.readInt( "processIncludes"));
            } //end if
        }
        /* NO BREAK */
        case 85:
            // The only break in the switch: every supported version ends here after falling
            // through.
            break;

        default: {
            // Versions 1 to 84 raise ObsoleteVersion; anything else outside 85 to VERSION, such as
            // 0 or 173, raises UnsupportedVersion.
            if ( 1 <= version && version <= 84)  {

                throw new ObsoleteVersion( version);
            }

            throw new UnsupportedVersion( version);
        } //end default case
        } //end switch version

        // The tail runs for every version; pre-167 auxiliary data is a count of key and AuxData
        // pairs, and a null AuxData is skipped.
        if ( version<167) {
            int ct = in.readInt( "auxDataCount");
            for ( ; ct > 0; --ct) {
                String key = in.readUTF( "key");
                AuxData aux = AuxDataHelper.readFrom( in, false, this);
                if ( aux != null) {
                    this.putAppData( key, aux);
                } //end if
            } //end for
        } //end if

        // Pre-102 streams carry a byte-versioned block of strings that is read and dropped; only
        // its sub-version 1 is accepted, and any other throws UnsupportedVersion.
        if ( version<102) {
            int v = in.readByteVersion();
            switch ( v) {
            case 1:
                for ( int size = in.readInt( "size"); size > 0; size--) {
                    in.readString( "");
                } //end for
                break;
            default:
                throw new UnsupportedVersion( v);
            } //end switch
        } //end if

        this.displayURL = in.readBoolean( "displayURL");
        this.showComments= in.readBoolean( "showComments", true);
        this.exportPreference = in.readInt( "exportPreference",
                                            EXPORT_XML);
        // The context read here replaces the constructor's and gets this object as owner.
        this.context = (AppContext) DefaultContext.readFrom( in, this);

        // Pre-142 schema location pairs go into schemaPreferences; from 142 they come inside
        // SchemaPreferences in case 142.
        if ( version<142) {
            int size = in.readInt( "size");
            for ( int i = 0; i < size; i++) {

                Object namespace = in.readObject( "namespace");
                Object location = in.readObject( "location");
                schemaPreferences.putSchemaLocationPairs( namespace, location);
            }  // end for
        } //end if

        if ( version<105) {
            in.readBoolean( "");
        } //end if

        // Optional field behind the boolean that writeExternal writes before the language name.
        if ( in.readBoolean( "writeDefaultScriptingLanguage")) {
            this.defaultScriptingLanguage =
                    FileUtil.readUTF( in, "defaultScriptingLanguage");
        } //end if

        // Pre-120 property list: only python.path and python.home are kept, with null values
        // becoming empty strings.
        if ( version<120) {
            int size = in.readInt( "size");
            for (   int i = 0; i < size; i++) {

                String key = FileUtil.readUTF( in, "key");
                String value = FileUtil.readUTF( in, "value");
                if ( key.equals(NL_PYTHON_PATH)) {

                    scriptingPreferences.getPythonPathSetting().forceValue(
                            (value==null)? "" : value);
                } //end if
                if ( key.equals(NL_PYTHON_HOME)) {
                    scriptingPreferences.getPythonHomeSetting().forceValue(
                            (value==null)? "" : value);
                } //end if
            } //end for
        } //end if

        // Pre-126 proxy auto-config fields; 126 onward read them as settings in case 126.
        if ( version<126) {
            this.proxyPrefs.getUseProxyAutoConfig().forceValue( in.readBoolean( "useProxyAutoConfig"));
            this.proxyPrefs.getProxyAutoConfigURL().forceValue( FileUtil.readUTF( in, "proxyAutoConfigURL"));
        } //end if

        if ( version<125) {
            this.proxyPrefs.getSystemProxy().forceValue( in.readBoolean( "systemProxy"));
        } //end if

        // Pre-93 streams on a system whose os.name does not start with the WINDOWS text get the
        // system proxy setting forced off.
        if ( version<93) {

            if ( !System.getProperty( NL_OS_NAME, "").startsWith( WINDOWS)) {
                this.proxyPrefs.getSystemProxy().forceValue( false);
            } //end if
        } //end if

        if ( version<126) {

            this.proxyPrefs.getUseProxyAuthentication().forceValue
                    ( in.readBoolean( "useProxyAuthentication"));
            this.proxyPrefs.getUseSameProxySettings().forceValue
                    ( in.readBoolean( "useSameProxySettings"));
        } //end if

        // Pre-157 HTTPS and FTP proxy host and port, kept as strings.
        if (version<157) {
            this.proxyPrefs.setHttpsProxyHost( in.readUTF( "httpsProxyHost"));
            this.proxyPrefs.setHttpsProxyPort( in.readUTF( "httpsProxyPort"));
            this.proxyPrefs.setFtpProxyHost( in.readUTF( "ftpProxyHost"));
            this.proxyPrefs.setFtpProxyPort( in.readUTF( "ftpProxyPort"));
        } //end if

        // Pre-143 certificate flags move into securityPreferences, which is then given this object
        // as parent branch.
        if (version<143) {
            boolean trustAllCerts = in.readBoolean("trustAllCerts");
            boolean useJavaCacerts = in.readBoolean("useJavaCacerts");
            securityPreferences.setTrustAllCerts(trustAllCerts);
            securityPreferences.setUseJavaCacerts(useJavaCacerts);
            securityPreferences.setParentBranch(this);
        }

        // Read for every version with true as the shared default; apply copies it into Location.
        this.defaultFollowLinks = in.readBoolean( "defaultFollowLinks", true);

        if ( version<147) {
            in.readBoolean( "storePageOrigins");
        } //end if

        if ( version<144) {
            miscPreferences.setSimulateJavaScriptEvents( in.readInt( "simulateJavaScriptEvents"));
        } //end if

        // Pre-167 identifier map: each pair must pass verifyPublicId and verifySystemId, so for
        // example a file: entry naming a deleted file is dropped instead of stored.
        if ( version<167) {

            int size = in.readInt( "identifierMapSize");
            for ( int i = 0; i < size; i++) {

                Object publicId = in.readObject( "publicId");
                Object systemId = in.readObject( "systemId");
                if (    verifyPublicId( publicId) && verifySystemId( systemId)) {
                    identifierMap.put( publicId,systemId);
                } //end if
            } //end for
        } //end if

        if ( version<144) {
            miscPreferences.setLoadJavaScript( in.readBoolean( "loadJavaScript"));
            miscPreferences.setFlagNoScriptItemsLimit( in.readBoolean( "flagNoScriptItemsLimit"));
            miscPreferences.setTotalScriptItemsLimit( in.readInt( "scriptItemsLimit"));
        } //end if

        this.isRegistered = in.readBoolean( "isRegistered");

        // Recent sites are rebuilt from scratch; pre-135 streams stored java.io.File objects,
        // wrapped here in BaseFile.
        this.recentSites = new Vector<BaseLocation>();
        int recentCount = in.readInt( "recentSitesSize");
        for ( ; recentCount > 0; recentCount--) {
            if ( version<135) {
                this.recentSites.
                    addElement( new BaseFile( (File)
                            in.readObject( "recentSite")));
            } else {
                this.recentSites.addElement( BaseLocation.readFrom( in));
            } //end else
        } //end for

        if ( version<126) {
            this.proxyPrefs.getUseProxy().forceValue( in.readBoolean( "useProxy"));
        } //end if

        // Pre-157 HTTP proxy host and port; from 157 on they come inside ProxyPreferences.
        if ( version<157) {
            this.proxyPrefs.setHttpProxyHost( in.readUTF( "httpProxyHost"));
            this.proxyPrefs.setHttpProxyPort( in.readUTF( "httpProxyPort"));
        } //end if

        if ( version<126) {
            this.proxyPrefs.getProxyUserId().forceValue( in.readUTF( "proxyUserId"));
            this.proxyPrefs.getProxyPasswd().forceValue( in.readUTF( "proxyPasswd"));
        } //end if

        if ( version<102) {
            for (   int i = 0, sz = in.readInt( "sz");  i < sz;  i++) {
                in.readUTF( "");
            } //end for
        } //end if

        // Location defaults, written and read with the same default arguments; apply later pushes
        // them into Location.
        this.defaultCaseSensitive = in.readBoolean( "defaultCaseSensitive", true);
        this.defaultIgnoreRobots = in.readBoolean( "defaultIgnoreRobots", true);
        this.defaultInvokeMultipleCGI = in.readBoolean( "defaultInvokeMultipleCGI", true);
        this.defaultInvokeDefaultForm = in.readBoolean( "defaultInvokeDefaultForm");
        this.defaultPassCookies = in.readBoolean( "defaultPassCookies", true);
        this.defaultShowFormDialog = in.readBoolean( "defaultShowFormDialog", true);

        if ( version<144) {
            miscPreferences.setDefaultMaxDepth( in.readInt( "defaultMaxDepth"));
        } //end if
        // The MIME manager read here replaces the one from the constructor or setDefaults.
        this.mime = MIMEManager.readFrom( in);

        buttonSuffix = in.readUTF( "buttonSuffix", "");
        // Pre-160 streams get the empty suffix when the app is SOAP-valid, matching setDefaults.
        if ( version<160 && WebtoolApp.getWebtoolApp().isSOAPValid()) {
            buttonSuffix = "";
        }

        if ( version<117) {
            this.SMTPHost.forceValue( FileUtil.readUTF( in, "SMTPHost"));
        } //end if

        this.defaultOpenDirectory = FileUtil.readUTF( in, "defaultOpenDirectory");

        this.showRestricted = in.readBoolean( "showRestricted", true);
        // Pre-129 extensions are a string array joined with single spaces, so asp and jsp become
        // "asp jsp"; the token cache is reset afterwards.
        if ( version<129) {
            String[] ext = readStringArray( in);
            StringBuffer b = new StringBuffer();
            if (ext != null) {
                for (int i=0; i<ext.length; i++) {
                    if ( i>0)
                        b.append( " ");
                    b.append( ext[i]);
                }
            } //end for
            scriptExtensions.forceValue(b.toString());
            _scriptExtensions = null;
        } //end if

        this.showForms = in.readBoolean( "showForms", true);
        if ( version<122) {
            this.soapOptions.setTimeout( in.readLong( "soapOptions"));
        } //end if

        this.showLocale = in.readBoolean( "showLocale", true);
        // The locale manager read here replaces the constructor's and is republished globally only
        // by the internal instance.
        localeManager = WebLocaleManager.readFrom(this,in);
        if ( !this.external) {

            AppWebLocaleManagerProvider.setWebLocaleManager(this.localeManager);
        }
        // Pre-133 browser settings are consumed through WebBrowser.readFrom without keeping a
        // result.
        if ( version<133) {
            WebBrowser.readFrom( in );
        } //end if

        if ( version<148) {
            in.readBoolean("");
        } //end if
        if ( version<144) {
            miscPreferences.setRepair( in.readBoolean( "repair"));
        } //end if
        // Mailing list read for every version, replacing the current one.
        this.mailingList = MailingList.readFrom( in);

        this.promptBeforeDeletingSource = in.readBoolean( "promptBeforeDeletingSource", true);

        if ( version<144) {
            miscPreferences.setOneFTPLog( in.readBoolean( "oneFTPLog"));
            in.readBoolean( "");
            miscPreferences.setDebugFTP( in.readBoolean( "debugFTP"));
        } //end if

        this.showToolBlock = in.readBoolean( "showToolBlock", true);

        if ( version<144) {
            in.readBoolean( "");
        } //end if

        /*
            if a command line password is available and one is already set up
            while reading in prefs, both shouldn't be used
            i.e. if a custom password is set, and a console prefs file is loaded
            that has a password set, the command line one should be used
        */
        boolean resetPassword = !AppLicenseValidator.isUsingCommandLineLicense() || this.password == null;
        // resetPassword is false only when a command-line license is in use and a password is
        // already set; then a stored password is still read to keep the stream aligned but is not
        // applied.
        if ( version<119) {

            Password pwd = Password.readFrom( in, App.getApp());
            if ( resetPassword)
                setPassword( pwd);
        } else {
            // From version 119 a flag says whether a password follows; with no stored password and
            // no command-line license the current password is cleared.
            if ( in.readBoolean( "password")) {

                Password pwd = Password.readFrom( in, App.getApp());
                if (resetPassword)
                    setPassword( pwd);

            } else if ( !AppLicenseValidator.isUsingCommandLineLicense()) {

                // no password
                setPassword( null);
            } //end else
        } //end else
        // app name may have changed, so update it to the current value
        if (this.password != null && this.password.getAppName() == null) {
            // A password without an app name takes the current one; a password with neither
            // edition nor features then gets a fixed default edition.
            this.password.setAppName(App.getAppName());
        }
        // a password without edition or features gets the professional edition
        if ( password != null && password.getEdition() == null && !password.hasFeatures())
            password.setEdition("Professional Edition");

        this.showRename = in.readBoolean( "showRename", true);
        if ( version<105) {
            in.readBoolean( "defaultuseCachesTwig");
        } //end if
        this.showPublishCommands = in.readBoolean( "showPublishCommands", true);
        this.showDefault = in.readBoolean( "showDefault", true);

        // Pre-165 user dictionary is read with the current allowable characters, stored in
        // dictionaryPreferences and published globally by the internal instance.
        if ( version<165) {

            WordDictionary userDictionary = WordDictionary.readFrom
                (   in, dictionaryPreferences.getAllowableCharsSetting().
                        getImmediateValue());
            dictionaryPreferences.setUserWordDictionary( userDictionary);
            if ( !this.external) {
                AppUserWordDictionaryProvider.setUserDictionary( userDictionary);
            }
        } //end if

        this.showSource = in.readBoolean( "showSource", true);
        // Pre-123 objects and flags in this stretch are read only to skip past them.
        if (version<123) {
            in.readObject("");
            in.readObject("");
        }
        this.showScriptArgs = in.readBoolean( "showScriptArgs", true);
        this.fileViewerRoot = (String)in.readObject( "fileViewerRoot");
        this.showTargets = in.readBoolean( "showTargets", true);
        this.preferRelativeLinks = in.readBoolean( "preferRelativeLinks", true);
        // Suppression list replaced as a whole on every read.
        this.suppressionList = SuppressionList.readFrom(in);
        this.defaultErrorView = in.readInt( "defaultErrorView");
        this.splitPaneWidth = in.readInt( "splitPaneWidth");
        this.splitPaneHeight = in.readInt( "splitPaneHeight");
        this.splitPaneDivider = in.readInt( "splitPaneDivider");
        this.consoleX = in.readInt( "consoleX",-1);
        this.consoleY = in.readInt( "consoleY",-1);
        this.showTextEdits = in.readBoolean( "showTextEdits", true);
        this.showAnchorIcons = in.readBoolean( "showAnchorIcons", true);
        if (version<145) {
            in.readBoolean( "");
        }
        this.showDictionaryIcons = in.readBoolean( "showDictionaryIcons", true);
        this.showGhostIcons = in.readBoolean( "showGhostIcons", true);

        if ( version<123) {
            in.readObject("");
            in.readBoolean("");
            in.readObject("");
            in.readObject("");
        }

        // Pre-116 agent name stored as a plain object and forced into the setting.
        if ( version<116) {
            String value = (String) in.readObject( "agentName");
            this.agentName.forceValue( value);
        } //end if

        // Visibility slots are restored one by one from their own stream entries.
        this.addIconsToMenu = in.readBoolean( "addIconsToMenu");
        this.itemVisible[FILE_VIEWER] = in.readBoolean( "fileViewerVisible");
        this.itemVisible[STATUS_BAR] = in.readBoolean( "statusBarVisible",true);
        this.itemVisible[TOOL_BAR] = in.readBoolean( "toolbarVisible",true);
        this.cacheSize = in.readInt( "cacheSize");

        if ( version<105) {
            in.readObject( "siteMenuEntries");
        } //end if
        // The tool map is cleared and refilled from the stream; a tool that Tool.readFrom returns
        // as null is skipped, and a later tool with the same name replaces an earlier one.
        this.tools.clear();
        int ct = in.readInt( "toolsSize");
        for ( ; ct > 0; --ct) {
            Tool tool = Tool.readFrom( in, this);
            if ( tool != null) {
                this.tools.put( tool.getName(), tool);
            } //end if
        } //end for loop

        // With the system proxy setting on and the isRuleWizard check false, the proxy values just
        // read are overwritten with the current system settings, so the stored hosts, ports and
        // override do not apply in that mode.
        if ( this.proxyPrefs.getSystemProxy().getValue() && !this.app.isRuleWizard()) {
            // access system proxy settings
            SystemProxySettings sps = SystemProxySettings.getInstance();

            this.proxyPrefs.setUseProxy( sps.getUseProxy());
            this.proxyPrefs.setUseSameProxySettings( sps.getUseSameSettings());
            this.proxyPrefs.setProxyConfiguration
                    (   sps.getHttpHost(),
                        sps.getHttpPort(),
                        sps.getHttpsHost(),
                        sps.getHttpsPort(),
                        sps.getFtpHost(),
                        sps.getFtpPort());
            this.proxyPrefs.setProxyOverride( sps.getOverride());
        } //end if using system proxy settings
    } //end readExternal

    /**
     * Writes the Hideable's visibility into its slot; the index must be 0 to 5.
     */
    public void setVisibility( Hideable h) {

        this.itemVisible[h.getIndex()] = h.isVisible();
    } //end setVisibility

    /**
     * Called to find and visit external dependency classes.
     */
    public static void visitExternalDependencies( DependencyVisitor visitor) {
        // Visits the base class dependencies, this class and the setting, file and URL classes
        // used by the stream format.
        Preferences.visitExternalDependencies( visitor);

        visitor.accept( WebtoolPreferences.class);

        StringSetting.visitExternalDependencies( visitor);
        IntegerSetting.visitExternalDependencies( visitor);
        LongSetting.visitExternalDependencies( visitor);
        BooleanSetting.visitExternalDependencies( visitor);
        BaseFile.visitExternalDependencies( visitor);
        BaseURL.visitExternalDependencies( visitor);
    } //end visitExternalDependencies

    /**
     * Writes version VERSION in exactly the order that the version 172 path of readExternal reads;
     * a new field needs a read at the same position in a new top case of that switch.
     */
    @Override
    public void writeExternal( SerializationOutput out) throws IOException {

        /* Copy the current application state back into these preferences before writing. */

        if (!external && !isParent && app != null) {

            // Do not copy the following state if it is SOAtest
            if (!WebtoolApp.isSOAtest()) {

                // Copies live static values back, the reverse of apply; only an internal,
                // non-ancestor instance with an app does this, so ancestors loaded by loadChain
                // and external instances save exactly what they hold.
                this.showFullURL = ErrorContext.showFullURL;
                this.lastInputWizardDirectory =
                    InputWizard.lastDirectory;
                this.lastLocationPanelDirectory =
                    LocationPanel.lastDirectory;
                this.showRegressions = PathTree.showRegressions;
                this.showFatRegressions = PathTree.showFatRegressions;
                this.showWeights = PathTree.showWeights;
                this.displayURL = PathTree.displayURL;
                this.showComments = PathTree.showComments;
            }

            // From here on the copy runs regardless of the isSOAtest check: log tool directory,
            // Location defaults and misc values.
            currentAnalyzeServerLogToolDir = AnalyzeServerLogTool.currentDir;
            // Location defaults
            this.defaultFollowLinks = Location.defaultFollowLinks;
            this.defaultCaseSensitive = Location.defaultCaseSensitive;
            this.defaultIgnoreRobots = Location.defaultIgnoreRobots;
            this.defaultInvokeMultipleCGI = Location.defaultInvokeMultipleCGI;
            this.defaultInvokeDefaultForm = Location.defaultInvokeDefaultForm;
            this.defaultPassCookies = Location.defaultPassCookies;
            this.defaultShowFormDialog = Location.defaultShowFormDialog;
            // Misc values come back from the static fields of HTMLDataReader, PathWalker,
            // OrphanFinder and WebSitePublisher.
            miscPreferences.setProcessIncludes( HTMLDataReader.processIncludes);

            miscPreferences.setDefaultMaxDepth( PathWalker.DefaultMaxDepth);
            miscPreferences.setDefaultPagesAreAnchors( OrphanFinder.defaultPagesAreAnchors);

            miscPreferences.setRepair( WebSitePublisher.repair);

            // If it is SOAtest then WebtoolConsole does not exist
            // and there is no need to copy it values to preferences
            if (!WebtoolApp.isSOAtest()) {
                // Console geometry is saved first, then the maximized state, recent locations and
                // file viewer root are taken from the live console when one exists.
                WebtoolConsole console = app.getWebtoolConsole();
                if ( console != null) {
                    console.saveWindowGeometry();
                    this.maximizedConsole = console.isMaximized();
                    LocationEntry entry = console.getToolBar().getLocationEntry();
                    if ( entry != null) {
                        this.locations = entry.getLocations();
                    } //end if
                    this.fileViewerRoot = console.getFileViewer().getRoot();
                }
            }

            // in case user made changes to template, save them back here
            ScriptingLanguageManager slm =
                    (ScriptingLanguageManager)
                        app.getFeature( ScriptingLanguageManager.class);
            // Template edits made in the running languages are written back only when the setting
            // allows a value to be set.
            if ( slm != null) {

                JythonLanguage jython = (JythonLanguage)
                        slm.getLanguage( JythonLanguage.class);
                if (    jython != null &&
                        this.scriptingPreferences.getJythonTemplateSetting().allowSetValue()) {
                    scriptingPreferences.getJythonTemplateSetting().setValue(
                                jython.getCodeTemplate());
                }

                JavaScriptLanguage javaScript = (JavaScriptLanguage)
                        slm.getLanguage( JavaScriptLanguage.class);
                if (    javaScript != null &&
                        scriptingPreferences.getJavaScriptTemplateSetting().allowSetValue()) {
                    scriptingPreferences.getJavaScriptTemplateSetting().setValue(
                                javaScript.getCodeTemplate());
                }

                UserLanguage lang = slm.getDefaultLanguage();
                if ( lang != null) {

                    // The default language is stored as its class name.
                    this.defaultScriptingLanguage = lang.getClass().getName();
                } //end if
            }
        }

        // The base class portion is written between startBufferingWrites and stopBufferingWrites,
        // before the version number that readExternal reads right after super.readExternal.
        out.startBufferingWrites();

        super.writeExternal( out);

        out.stopBufferingWrites();

        /* Write out preferences properties */
        int version = VERSION;
        out.writeIntVersion( version);

        // GUI prefereces
        boolean hasGuiPreferences = !WebtoolApp.isSOAtest();
        // Mirrors the flag that readExternal reads first in case 172.
        out.writeBoolean(hasGuiPreferences,"hasGuiPreferences");
        if ( hasGuiPreferences) {
            // A missing GUIPreferences is logged unless suppressed, then created and initialized,
            // so an object is written whenever the flag is true.
            if (guiPreferences == null) {
                if (!suppressGuiPrefsFirewall)
                    AppLogger.firewall(
                        "attempting to save non-initialized GUIPreferences");
                guiPreferences = new GUIPreferences(this);
                guiPreferences.initialize();
            }
            guiPreferences.writeOn(out);
        }

        // Repository preferences.
        ParasoftExternalizableUtil.writeOn(out, this.repositoryPreferences);

        // XML conversion preferences.
        ParasoftExternalizableUtil.writeOn(out, this.xmlConversionPreferences);

        // GRS general project.
        out.writeString( this.grsGeneralProject, "grsGeneralProject", "");

        // New JDBC drivers preferences.
        this.jdbcDriversPreferences.writeOn(out);

        // GRS attributes
        int grsSize = grsAttributes.size();
        // GRS attributes as a named list, with keys and values cast to String.
        out.startList("grsAttribute", grsSize);
        for (Map.Entry<Object, String> entry : grsAttributes.entrySet()) {

            out.prepareForListItem();
            out.writeUTF( (String) entry.getKey(), "name");
            out.writeUTF( (String) entry.getValue(), "value");
        } //end for
        out.endList();

        // Locations, auxiliary data and identifier map follow in the order case 167 reads them.
        SerializationUtil.writeUTF( out, locations, "location");
        AuxDataHelper.writeAuxData( out, this.auxilliaryData);
        SerializationUtil.writeObjectObjectMap
                ( out, this.identifierMap, "identifier","publicId","systemId");

        // Sub-preferences in the same order as cases 166 down to 129 of readExternal; reordering
        // any of them breaks reading.
        wsdlPreferences.writeOn(out);
        dictionaryPreferences.writeOn(out);
        this.simPreferences.writeOn(out);
        this.tomcatPreferences.writeOn(out);
        this.registryPreferences.writeOn(out);
        browserTestingPreferences.writeOn(out);
        reportPreferences.writeOn(out);
        guiLayoutPreferences.writeOn(out);
        this.proxyPrefs.writeOn(out);
        this.updatePrefences.writeOn(out);
        this.soapOptions.writeOn( out);
        this.tcmPreferences.writeOn( out);
        this.scriptingPreferences.writeOn( out);
        this.systemProperties.writeOn( out);
        this.miscPreferences.writeOn( out);
        this.securityPreferences.writeOn( out);
        this.schemaPreferences.writeOn( out);
        this.scriptExtensions.writeOn( out);

        // Optional parent location behind a boolean; setParent keeps this field equal to the
        // parent's location.
        if ( this.parentLocation == null) {

            out.writeBoolean( false, "parentLocation");
        } else {

            out.writeBoolean( true, "parentLocation");
            this.parentLocation.writeOn( out);
        } //end else

        this.askIterate.writeOn( out);

        // Box, logger, traffic, SMTP and agent settings, in the order of cases 124, 123, 117 and
        // 116.
        this.boxEnabled.writeOn( out);
        this.boxHost.writeOn( out);
        this.boxPort.writeOn( out);
        this.boxUser.writeOn( out);
        this.boxPassword.writeOn( out);

        this.loggerEnabled.writeOn( out);
        this.loggerServer.writeOn( out);
        this.loggerPort.writeOn( out);

        this.trafficEnabled.writeOn( out);
        this.SMTPHost.writeOn( out);
        this.agentName.writeOn( out);

        // Plain fields in the order of cases 115 down to 103.
        out.writeBoolean( this.showFullURL, "showFullURL");
        out.writeBoolean( this.maximizedConsole, "maximizedConsole");
        out.writeBoolean( this.storeReportsInProject, "storeReportsInProject");
        out.writeInt( this.messageLogDivider, "messageLogDivider");
        FileUtil.writeUTF
                ( out, this.lastInputWizardDirectory, "lastInputWizardDirectory");
        FileUtil.writeUTF
                ( out, this.lastLocationPanelDirectory, "lastLocationPanelDirectory");
        out.writeBoolean( this.itemVisible[MESSAGE_LOG], "messageLogVisible",true);

        // Recent reports through case 86 fields follow, again in reader order.
        this.recentReports.writeOn( out);
        out.writeBoolean(this.itemVisible[LOADTEST_TAB],"loadtestTabVisible");

        toolbar.writeOn( out);
        out.writeBoolean( showRegressions, "showRegressions", true);
        out.writeBoolean( showFatRegressions, "showFatRegressions", true);
        FileUtil.writeUTF( out, WSADInstallDir, "WSADInstallDir");
        out.writeBoolean( itemVisible[TOMCAT_VIEWER], "tomcatViewerVisible");
        FileUtil.writeUTF( out, currentAnalyzeServerLogToolDir, "currentAnalyzeServerLogToolDir");
        out.writeBoolean( showWeights, "showWeights");
        links.writeOn( out);
        out.writeBoolean( displayURL, "displayURL");
        out.writeBoolean( showComments, "showComments", true);
        out.writeInt( exportPreference, "exportPreference", 0);
        context.writeOn( out);
        // Null is written as a false flag alone, non-null as true plus the name.
        if ( defaultScriptingLanguage == null) {

            out.writeBoolean( false, "writeDefaultScriptingLanguage");
        } else {

            out.writeBoolean( true, "writeDefaultScriptingLanguage");
            FileUtil.writeUTF
                    ( out, defaultScriptingLanguage, "defaultScriptingLanguage");
        } //end else

        out.writeBoolean( defaultFollowLinks, "defaultFollowLinks", true);

        out.writeBoolean( isRegistered, "isRegistered");
        // A null recent sites list is written as 0 entries, so the reader always finds a count.
        if ( recentSites != null) {

            out.writeInt( recentSites.size(), "recentSitesSize");
            Iterator<BaseLocation> recentIt = recentSites.iterator();
            while ( recentIt.hasNext()) {

                recentIt.next().writeOn( out);
            } //end while
        } else {

            out.writeInt( 0, "recentSitesSize");
        } //end else

        out.writeBoolean( defaultCaseSensitive, "defaultCaseSensitive", true);
        out.writeBoolean( defaultIgnoreRobots, "defaultIgnoreRobots", true);
        out.writeBoolean( defaultInvokeMultipleCGI, "defaultInvokeMultipleCGI", true);
        out.writeBoolean( defaultInvokeDefaultForm, "defaultInvokeDefaultForm");
        out.writeBoolean( defaultPassCookies, "defaultPassCookies", true);
        out.writeBoolean( defaultShowFormDialog, "defaultShowFormDialog", true);
        // MIME manager, suffix and the remaining display flags follow in the tail order of
        // readExternal.
        this.mime.writeOn( out);
        out.writeUTF( buttonSuffix, "buttonSuffix", "");
        FileUtil.writeUTF( out, defaultOpenDirectory, "defaultOpenDirectory");
        out.writeBoolean( showRestricted, "showRestricted", true);
        out.writeBoolean( showForms, "showForms", true);
        out.writeBoolean( showLocale, "showLocale", true);
        this.localeManager.writeOn(out);
        mailingList.writeOn( out);
        out.writeBoolean( promptBeforeDeletingSource, "promptBeforeDeletingSource", true);
        out.writeBoolean( showToolBlock, "showToolBlock", true);
        // Password flag, then the password when present, as the version 119 and later reader
        // expects.
        out.writeBoolean( this.password != null, "password");
        if ( this.password != null) {

            this.password.writeOn( out);
        } // end if
        out.writeBoolean( showRename, "showRename", true);
        out.writeBoolean( showPublishCommands, "showPublishCommands", true);
        out.writeBoolean( showDefault, "showDefault", true);
        out.writeBoolean( showSource, "showSource", true);
        out.writeBoolean( showScriptArgs, "showScriptArgs", true);
        out.writeObject( fileViewerRoot, "fileViewerRoot");
        out.writeBoolean( showTargets, "showTargets", true);
        out.writeBoolean( preferRelativeLinks, "preferRelativeLinks", true);
        this.suppressionList.writeOn(out);
        out.writeInt( defaultErrorView, "defaultErrorView");

        out.writeInt( splitPaneWidth, "splitPaneWidth");
        out.writeInt( splitPaneHeight, "splitPaneHeight");
        out.writeInt( splitPaneDivider, "splitPaneDivider");

        out.writeInt( consoleX, "consoleX", -1);
        out.writeInt( consoleY, "consoleY", -1);
        out.writeBoolean( showTextEdits, "showTextEdits", true);
        out.writeBoolean( showAnchorIcons, "showAnchorIcons", true);
        out.writeBoolean( showDictionaryIcons, "showDictionaryIcons", true);
        out.writeBoolean( showGhostIcons, "showGhostIcons", true);
        out.writeBoolean( addIconsToMenu, "addIconsToMenu");
        out.writeBoolean( itemVisible[FILE_VIEWER], "fileViewerVisible");
        out.writeBoolean( itemVisible[STATUS_BAR], "statusBarVisible",true);
        out.writeBoolean( itemVisible[TOOL_BAR], "toolbarVisible",true);
        out.writeInt( cacheSize, "cacheSize");

        // Tools last: a count, then each tool, matching the loop that ends readExternal's reads.
        out.writeInt( this.tools.size(), "toolsSize");
        Iterator<Tool> it = this.tools.values().iterator();
        while ( it.hasNext()) {
            Tool tool = it.next();
            tool.writeOn( out);
        }

    } //end writeExternal

    // methods
    public final int getCacheSize() { return cacheSize; }
    /**
     * Assigns only when the value differs; nothing else happens on a change.
     */
    public final void setCacheSize( int size) {
        if ( size != cacheSize) {
            cacheSize = size;
        } //end if
    } //end setCacheSize
    public final boolean getMenuIcons() {
        return addIconsToMenu;
    } //end getMenuIcons
    public final void setMenuIcons( boolean b) {
        addIconsToMenu = b;
    }
    public final StringSetting getAgentNameSetting() {
        return agentName;
    }
    public final String getAgentName() {
        return agentName.getValue();
    } //end getAgentName
    public final void setAgentName( String s) {
        agentName.setValue( s);
    } //end setAgentName

    /**
     * Gets the configuration object for the current agent identity.
     */
    public final ECMAConfiguration getConfiguration() {
        // Cached ECMAConfiguration keyed by agent name: if the name changed since the last build
        // the cache is dropped, then a missing configuration is created from the current name. Two
        // calls with the same name return the same object; after setAgentName with a different
        // name the next call builds a new one.
        if ( config != null && !StringUtil.equals( configName, getAgentName())) {
            config = null;
            configName = null;
        } //end if
        if ( config == null) {
            config = new ECMAConfiguration();
            config.create( getAgentName());
            configName = getAgentName();
        } //end if
        return config;
    } //end getConfiguration

    /** returns an array of iconinfo, for the locations dialog */
    public SiteIconInfo[] getSiteIconInfo() {
        // Fourteen entries, each with label, name, mnemonic, icon and current flag;
        // setSiteIconInfo reads them back by the same indexes, so the two methods must keep one
        // order.
        SiteIconInfo[] info = new SiteIconInfo[14];

        // label, name, mnemonic, icon, initial state
        info[0] = new SiteIconInfo( ANCHORS,
                    NL_ANCHOR, 'A',
                    App.getAppIcon(NL_ANCHOR), showAnchorIcons);
        info[1] = new SiteIconInfo( PAGE_DICTIONARIES,
                    NL_DICTIONARY, 'D',
                    App.getAppIcon(NL_DICTIONARY), showDictionaryIcons);
        info[2] = new SiteIconInfo( TEMPORARY_GHOST_FILES,
                    NL_GHOST, 'T',
                    App.getAppIcon(NL_GHOST), showGhostIcons);
        info[3] = new SiteIconInfo( OUTSTANDING_EDITS,
                    "textedits", 'E',
                    App.getAppIcon(NL_EDIT), showTextEdits);
        info[4] = new SiteIconInfo( TARGET_DEPENDENCIES,
                    NL_SKIP_INFO, 'G',
                    App.getAppIcon(NL_NO), showTargets);
        info[5] = new SiteIconInfo( SCRIPT_ARGUMENTS,
                    "scriptargs", 'S',
                    App.getAppIcon(NL_CGI), showScriptArgs);

        info[6] = new SiteIconInfo( ALTERNATE_SOURCE,
                    NL_SOURCE, 'O',
                    App.getAppIcon(NL_SOURCE), showSource);
        info[7] = new SiteIconInfo( ALTERNATE_TARGET,
                    NL_RENAME_INFO, 'N',
                    App.getAppIcon(NL_TARGET), showRename);
        info[8] = new SiteIconInfo( DEFAULT_PAGE,
                    NL_DEFAULT, 'F',
                    App.getAppIcon(NL_DEFAULT), showDefault);
        info[9] = new SiteIconInfo( PUBLISH_COMMANDS,
                    NL_PRE_PUBLISH, 'P',
                    App.getAppIcon(NL_PRE_PUBLISH), showPublishCommands);

        info[10] = new SiteIconInfo( TOOL_BLOCKS,
                    NL_TOOL_BLOCK, 'B',
                    App.getAppIcon(NL_TOOL_BLOCK), showToolBlock);
        info[11] = new SiteIconInfo( LOCALES,
                    NL_LOCALE, 'L',
                    App.getAppIcon(NL_LOCALE), showLocale, true);
        info[12] = new SiteIconInfo( FORMS,
                    "formdata", 'M',
                    App.getAppIcon(NL_FORM), showForms);
        info[13] = new SiteIconInfo( INACCESSIBLE,
                    NL_RESTRICTED, 'I',
                    App.getAppIcon(NL_RESTRICTED), showRestricted);

        return info;
    } //end getSiteIconInfo

    /** sets the site visibility flags given an array of site icon info */
    public void setSiteIconInfo( SiteIconInfo[] info) {
        // Copies each entry's enabled state into the flag at the same index as getSiteIconInfo and
        // notes whether any flag changed; the array must hold at least 14 entries.
        boolean dirty = false;

        if ( showAnchorIcons != info[0].isEnabled()) {
            dirty = true;
            showAnchorIcons = info[0].isEnabled();
        }
        if ( showDictionaryIcons != info[1].isEnabled()) {
            dirty = true;
            showDictionaryIcons = info[1].isEnabled();
        }
        if ( showGhostIcons != info[2].isEnabled()) {
            dirty = true;
            showGhostIcons = info[2].isEnabled();
        }
        if ( showTextEdits != info[3].isEnabled()) {
            dirty = true;
            showTextEdits = info[3].isEnabled();
        }
        if ( showTargets != info[4].isEnabled()) {
            dirty = true;
            showTargets = info[4].isEnabled();
        }
        if ( showScriptArgs != info[5].isEnabled()) {
            dirty = true;
            showScriptArgs = info[5].isEnabled();
        }

        if ( showSource != info[6].isEnabled()) {
            dirty = true;
            showSource = info[6].isEnabled();
        }
        if ( showRename != info[7].isEnabled()) {
            dirty = true;
            showRename = info[7].isEnabled();
        }
        if ( showDefault != info[8].isEnabled()) {
            dirty = true;
            showDefault = info[8].isEnabled();
        }
        if ( showPublishCommands != info[9].isEnabled()) {
            dirty = true;
            showPublishCommands = info[9].isEnabled();
        }

        if ( showToolBlock != info[10].isEnabled()) {
            dirty = true;
            showToolBlock = info[10].isEnabled();
        }
        if ( showLocale != info[11].isEnabled()) {
            dirty = true;
            showLocale = info[11].isEnabled();
        }
        if ( showForms != info[12].isEnabled()) {
            dirty = true;
            showForms = info[12].isEnabled();
        }
        if ( showRestricted != info[13].isEnabled()) {
            dirty = true;
            showRestricted = info[13].isEnabled();
        }

        // On any change the open project's component data is cleared and the site tree redrawn;
        // with no project or no console only the flags change.
        if ( dirty) {  // refresh the site tree
            WebtoolApp app = WebtoolApp.getWebtoolApp();
            WebProject project = app.getProject();
            if ( project != null && app.getConsole() != null) {

                project.clearData( "component");
                app.getWebtoolConsole().refreshSiteTree( null);
            } //end if
        }
    }

    // methods
    public final boolean getShowLocale() { return showLocale; }
    public final boolean getShowAnchor() { return showAnchorIcons; }
    public final boolean getShowForms() { return showForms; }
    public final boolean getShowRestricted() { return showRestricted; }
    public final boolean getShowDictionary() { return showDictionaryIcons; }
    public final boolean getShowGhost() { return showGhostIcons; }
    public final boolean getShowEdits() { return showTextEdits; }
    public final boolean getShowTargets() { return showTargets; }
    public final boolean getShowScriptArgs() { return showScriptArgs; }
    public final boolean getShowSource() { return showSource; }
    public final boolean getShowRename() { return showRename; }
    public final boolean getShowDefault() { return showDefault; }
    public final boolean getShowPublishCommands() { return showPublishCommands; }
    public final boolean getShowToolBlock() { return showToolBlock; }

    @Override
    public final int getSplitPaneWidth() {
        // A stored width of 0 or less is replaced by three quarters of the screen width and kept:
        // on a 1600 pixel wide screen that is 1200.
        if ( splitPaneWidth <= 0) {
            Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
            splitPaneWidth = (int) (.75 * screen.width);
        } //end if
        return splitPaneWidth;
    } //end getSplitPaneWidth
    public final void setSplitPaneWidth( int w) {
        splitPaneWidth = w;
    } //end setSplitPaneWidth
    @Override
    public final int getSplitPaneHeight() {
        // Same rule for height minus 100: a 1200 pixel tall screen gives 800.
        if ( splitPaneHeight <= 0) {
            Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
            splitPaneHeight = (int) (.75 * screen.height) - 100;
        } //end if
        return splitPaneHeight;
    } //end getSplitPaneHeight
    public final void setSplitPaneHeight( int h) {
        splitPaneHeight = h;
    } //end setSplitPaneHeight
    @Override
    public final int getSplitPaneDivider() {
        // Defaults to a third of the width, which may itself be computed first: 1200 gives 400.
        if ( splitPaneDivider <= 0) {
            splitPaneDivider = getSplitPaneWidth() / 3;
        } //end if
        return splitPaneDivider;
    } //end getSplitPaneDivider
    public final void setSplitPaneDivider( int x) {
        splitPaneDivider = x;
    } //end setSplitPaneDivider


    public final int getMessageLogDivider() {

        // Defaults to two thirds of the split pane height in integer arithmetic: 800 gives 533.
        if ( messageLogDivider <= 0) {
            messageLogDivider = 2*(getSplitPaneHeight())/3;
        }
        return messageLogDivider;
    } //end getMessageLogDivider

    public final void setMessageLogDivider( int x) {

        messageLogDivider = x;
    }

    @Override
    public final int getConsoleX() {
        return consoleX;
    } //end getConsoleX
    public final void setConsoleX( int x) {
        consoleX = x;
    } //end setConsoleX
    @Override
    public final int getConsoleY() {
        return consoleY;
    } //end getConsoleY
    public final void setConsoleY( int y) {
        consoleY = y;
    } //end setConsoleY

    public final int getDefaultErrorView() { return defaultErrorView; }
    public final void setDefaultErrorView( int v) { defaultErrorView = v; }

    /**
     * Retrieves the file viewer root.  This method will return the default value
     * if no setting has been set or manually entered.
     */
    public final String getFileViewerRoot() {
        // A stored root wins; otherwise the current base parent from FileUtil is returned without
        // being stored.
        if ( this.fileViewerRoot != null) {
            return this.fileViewerRoot;
        } //end if

        return FileUtil.getCurrentBaseParent();
    } //end getFileViewerRoot

    // methods
    String[] readStringArray( SerializationInput in) throws IOException {
        // Reads an int count, then that many strings; a negative count makes the array allocation
        // throw.
        int len = in.readInt("dataSize");
        String[] data = new String [len];
        for( int i=0; i<len; i++){
            data[i] = in.readUTF( "data");
        } //end for
        return data;
    } //end readStringArray

    // getters/setters
    public final BooleanSetting getUseProxyAutoConfigSetting() {
        // These proxy getters delegate to proxyPrefs, so after readExternal replaces proxyPrefs
        // they return the new object's settings.
        return this.proxyPrefs.getUseProxyAutoConfig();
    }

    public final StringSetting getProxyAutoConfigURLSetting() {
        return this.proxyPrefs.getProxyAutoConfigURL();
    }

    public final BooleanSetting getSystemProxySetting() {
        return this.proxyPrefs.getSystemProxy();
    }

    public final BooleanSetting getUseProxySetting() {
        return this.proxyPrefs.getUseProxy();
    }

    public final BooleanSetting getUseSameProxySettingsSetting() {
        return this.proxyPrefs.getUseSameProxySettings();
    }

    public final BooleanSetting getUseProxyAuthenticationSetting() {
        return this.proxyPrefs.getUseProxyAuthentication();
    }

    public final StringSetting getProxyUserIdSetting() {
        return this.proxyPrefs.getProxyUserId();
    }

    public final StringSetting getProxyPasswdSetting() {
        return this.proxyPrefs.getProxyPasswd();
    }

    public final StringSetting getProxyOverrideSetting() {
        return this.proxyPrefs.getProxyOverride();
    }

    /**
     * Puts the site at the front: returns false only when it is already first; otherwise an
     * earlier equal entry is removed, the site inserted at 0 and the list trimmed. With six sites
     * A to F and a new G, the list becomes G then A to E and F falls off.
     */
    public boolean addRecentSite( BaseLocation f) {

        if ( this.recentSites == null) {
            this.recentSites = new Vector<BaseLocation>();
        } //end if

        int i = this.recentSites.indexOf( f);
        if ( i == 0) {

            return false;
        } else if ( i > 0) {

            this.recentSites.removeElementAt(i);
        } //end else if

        this.recentSites.insertElementAt( f,0);
        trimRecentFiles( this.recentSites);
        return true;
    } // end addRecentSite

    static public void trimRecentFiles( Vector<BaseLocation> recentFiles) {

        // Drops entries from the end until at most MAX_RECENT_FILES remain; a null list is
        // ignored.
        if (recentFiles != null) {
            // clamp the list to the max
            while ( recentFiles.size()>MAX_RECENT_FILES) {
                recentFiles.remove(recentFiles.size()-1);
            } // end while
        } // end if
    }

    public void removeRecentSite( BaseLocation f) {
        if ( this.recentSites != null) {
            this.recentSites.removeElement(f);
        } //end if
    } //end removeRecentSite

    public int getRecentSitesSize() {
        if ( this.recentSites == null) {
            return 0;
        }
        return this.recentSites.size();
    } //end getRecentSitesSize

    /**
     * Null when the list was never created; an index outside 0 to size-1 throws
     * IllegalArgumentException.
     */
    public BaseLocation getRecentSiteAt( int i) {
        if ( this.recentSites == null) {
            return null;
        }
        if ( i < 0 || i >= this.recentSites.size()) {

            throw new IllegalArgumentException();
        }
        return this.recentSites.elementAt(i);
    } // end getRecentSiteAt

    public ScriptingPreferences getScriptingPreferences() {

        return this.scriptingPreferences;
    } //end getScriptingPreferences

    public SecurityPreferences getSecurityPreferences() {

        return this.securityPreferences;
    } //end getSecurityPreferences

    public SystemProperties getSystemProperties() {

        return this.systemProperties;
    } //end getSystemProperties

    public MiscPreferences getMiscPreferences() {

        return this.miscPreferences;
    } //end getMiscPreferences

    @Override
    public GUIPreferences getGUIPreferences() {
        // Logs a firewall message when no console is shown, unless suppressed, but still creates
        // and initializes GUIPreferences on first use and returns it.
        if (!app.showConsole())
            if (!suppressGuiPrefsFirewall)
                AppLogger.firewall(
                    "Attempting to retrieve GUIPreferences when console (GUI) is not available");
        if (guiPreferences == null) {
            guiPreferences = new GUIPreferences(this);
            guiPreferences.initialize();
        }
        return guiPreferences;
    } //end getGUIPreferences

    public GUILayoutPreferences getGUILayoutPreferences() {

        return this.guiLayoutPreferences;
    } //end getGUILayoutPreferences

    @Override
    public ReportPreferences getReportPreferences() {

        return this.reportPreferences;
    } //end getReportPreferences


    public BrowserTestingPreferences getBrowserTestingPreferences() {

        return this.browserTestingPreferences;
    } //end getBrowserTestingPreferences

    /**
     * Gets the default user agent name.
     */
    public static String getDefaultAgentName() {
        // Fixed agent string that setDefaults forces into agentName.
        return "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; .NET CLR 1.0.3705)";
    } //end getDefaultAgentName

    /**
     * Sets a default request property for ALL future server requests.
     */
    public void setDefaultRequestProperty( String key, String value) {
        // Default request properties are transient and never saved; the table is created on the
        // first put, so getDefaultRequestProperties returns null until then.
        if ( this.defaultProps == null) {
            this.defaultProps = new Hashtable<String, String>();
        }
        this.defaultProps.put( key, value);
    }

    /**
     * Gets the default request properties for ALL future server requests.
     */
    public Hashtable<String, String> getDefaultRequestProperties() {
        return this.defaultProps;
    }

    /**
     * Retrieves the preference for report output format.
     * <BR>
     * This method has no effect on the GUI.
     *
     * @return the export preference, either EXPORT_XML or EXPORT_CSV
     */
    public int getExportPreference() {
        return exportPreference;
    } //end getExportPreference

    /**
     * Sets the output format for saved project files.
     *
     * @param type either EXPORT_XML or EXPORT_CSV
     */
    public void setExportPreference( int type) {
        this.exportPreference = type;
    } //end setExportPreference

    /**
     * Creates the table on first use; relocatable values are parented to this object before they
     * are stored, replacing any value under the same key.
     */
    public void putAppData( String key, AuxData value) {
        if ( this.auxilliaryData == null) {
            this.auxilliaryData = new Hashtable<String, AuxData>();
        } //end if
        if ( value instanceof RelocatableBranch) {
            ((RelocatableBranch) value).setParentBranch( this);
        } //end if
        this.auxilliaryData.put( key, value);
    }
    public AuxData getAppData( String key) {
        return this.auxilliaryData == null ? null : this.auxilliaryData.get( key);
    } //end get
    public Enumeration<AuxData> getAppData() {
        if ( this.auxilliaryData == null) {

            // An absent table is reported as an empty enumeration rather than null.
            return new EmptyEnumeration();
        }
        return this.auxilliaryData.elements();
    }
    public void clearAppData(String key) {

        if ( this.auxilliaryData != null) {
            this.auxilliaryData.remove(key);
        }
    } //end clearAppData
    public void clearAppData() {
        // Drops the whole table; the next putAppData creates a new one.
        this.auxilliaryData = null;
    } //end clearAppData

    public XMLLinks getXMLLinks() {
        return links;
    }

    /**
     * Saves the <CODE>WebtoolPreferences</CODE> to the object's associated file.
     * If a file cannot be retrieved, no action will result.
     * <P>
     * If the <CODE>WebtoolPreferences</CODE> is not
     * dirty and saving is not forced, no action will result.
     *
     * @see Preferences#save
     */
    public void save(boolean force) {

        // Nothing happens in server mode. Dirty ancestors are collected nearest first while
        // walking up the chain, a dirty read-only one only logged, and then saved in reverse so
        // the farthest is written first: with parent P and grandparent G both dirty, G is saved
        // before P.
        if ( app != null && !app.isServer()) {

            if ( parent != null) {

                Vector<WebtoolPreferences> toSave = null;
                WebtoolPreferences p;

                // build up stack of dependent dirty parents
                // parents are saved before children.
                for ( p = parent; p != null; p = (WebtoolPreferences) p.getParent()) {
                    if ( p.isDirty()) {

                        if ( p.isReadOnly()) {
                            AppLogger.firewall(
                                NL_DIRTY_READ_ONLY+p.getPreferencesLocation());
                        } else {

                            if ( toSave == null) {
                                toSave = new Vector<WebtoolPreferences>();
                            } //end if
                            toSave.add( p);
                        } //end else
                    } //end if
                } //end for

                if ( toSave != null) {

                    for ( int i = toSave.size()-1; i >= 0; i--) {
                        p = toSave.elementAt(i);
                        BaseLocation location = p.getPreferencesLocation();
                        if ( location instanceof BaseFile) {

                            p.save( ((BaseFile) location).getFile());
                        } else {
                            // An ancestor whose location is not a BaseFile is only logged with its
                            // location's class name.
                            AppLogger.firewall( location.getClass().getName());
                        }
                    } //end for
                } //end if
            } //end if

            // This level is written only when forced or dirty and when its location is a BaseFile;
            // showSavedMessage then reports the location.
            if (( force || isDirty()) && this.preferencesLocation instanceof BaseFile) {

                super.save( ((BaseFile) this.preferencesLocation).getFile());
                WebtoolApp.showSavedMessage( this.preferencesLocation);
            } //end if
        } //end if app is not server
    } //end save

    /**
     * Sets a store report preference, using project directory for default folder
     */
    public void setStoreReportsInProject( boolean b) {
        this.storeReportsInProject = b;
    } //end setStoreReportsInProject

    /**
     * Gets store report preference.
     */
    public boolean getStoreReportsInProject() {
        return this.storeReportsInProject;
    } //end getStoreReportsInProject

    /**
     * Returns true if the console is to be maximized upon creation
     */
    public boolean isConsoleMaximized() {
        return maximizedConsole;
    } //end isConsoleMaximized

    /** connects to the box using the box settings */
    public boolean connectToBox() {
        // Returns false without connecting when no host is set or the WebBoxInterface feature is
        // missing; otherwise it connects with the four box settings and reports the interface's
        // connected state.
        if ( this.boxHost.getValue() == null) {
            return false;
        }
        WebBoxInterface boxInterface = (WebBoxInterface)
                AppFeatureProvider.getAppFeature( WebBoxInterface.class);
        if ( boxInterface == null) {
            return false;
        }
        boxInterface.connect
                (   this.boxHost.getValue(), this.boxPort.getValue(),
                    this.boxUser.getValue(), this.boxPassword.getValue());
        return boxInterface.isConnected();
    }

    // box methods
    public StringSetting getBoxHostSetting() {
        return boxHost;
    }

    public String getBoxHost() {
        return boxHost.getValue();
    }

    public IntegerSetting getBoxPortSetting() {
        return boxPort;
    }

    public int getBoxPort() {
        return boxPort.getValue();
    }

    public StringSetting getBoxUserSetting() {
        return boxUser;
    }

    public String getBoxUser() {
        return boxUser.getValue();
    }

    public StringSetting getBoxPasswordSetting() {
        return boxPassword;
    }

    public String getBoxPassword() {
        return boxPassword.getValue();
    }

    public void setBoxHost( String host) {
        boxHost.setValue( host);
    }

    public void setBoxPort( int port) {
        boxPort.setValue( port);
    }

    public void setBoxUser( String user) {
        boxUser.setValue( user);
    }

    public void setBoxPassword( String password) {
        boxPassword.setValue( password);
    }

    public BooleanSetting getBoxEnabledSetting() {
        return boxEnabled;
    }

    public boolean isBoxEnabled() {
        return boxEnabled.getValue();
    }

    public void setBoxEnabled( boolean b) {
        boxEnabled.setValue( b);
    }

    public StringSetting getAllowableCharsSetting() {
        return dictionaryPreferences.getAllowableCharsSetting();
    }

    public BooleanSetting getTrafficEnabledSetting() {
        return trafficEnabled;
    }

    public boolean isTrafficEnabled() {
        return trafficEnabled.getValue();
    }

    public void setTrafficEnabled( boolean b) {
        trafficEnabled.setValue( b);
    }

    public WebLocaleManager getLocaleManager() {
        return localeManager;
    }

    public MIMEManager getMIMEManager() {
        return this.mime;
    }

    /**
     * Gets whether this preferences is external to the application.
     */
    public boolean isExternal() {
        return external;
    } //end isExternal

    // email methods

    /**
     * Retrieves the SMTP host setting for sending mail.
     */
    public StringSetting getSMTPHostSetting() {
        return this.SMTPHost;
    }

    /**
     * Retrieves the SMTP host for sending mail.  Returns null if not
     * set.
     */
    public String getSMTPHost() {
        return this.SMTPHost.getValue();
    }

    public void setSMTPHost( String host) {
        // Trims the host, and a blank result stores null so getSMTPHost reports it as unset; a
        // null argument throws NullPointerException at trim.
        host = host.trim();
        if ( host.length() == 0) {
            this.SMTPHost.setValue( null);
        } else {
            this.SMTPHost.setValue( host);
        } //end else
    }
    // methods
    public Map<Object, Tool> getImmediateTools() { return this.tools; }
    /**
     * Same merge as getCompleteIdentifierMap: this level's tools first, then each ancestor's.
     */
    public GroupMap<Tool> getCompleteTools() {
        GroupMap<Tool> map = new GroupMap<Tool>
                (   getPreferencesName(),
                    getImmediateTools(),
                    showGroupware());
        for (   WebtoolPreferences p = this.parent; p != null;
                p = (WebtoolPreferences) p.getParent()) {

            map.add( p.getPreferencesName(), p.getImmediateTools());
        } //end for loop
        return map;
    } //end getCompleteTools

    /**
     * Removes tools of the given class from this level and every ancestor, detaching each from its
     * parent branch, and returns the total count; read-only levels are included.
     */
    int removeMatchingTools( Class<?> toolClass) {
        int ct = 0;
        Iterator<Tool> it = tools.values().iterator();
        while ( it.hasNext()) {
            Tool tool = it.next();
            if ( toolClass.isInstance( tool)) {
                ct++;
                tool.setParentBranch( null);
                it.remove();
            } //end if
        } //end while
        if ( parent != null) {
            ct += parent.removeMatchingTools( toolClass);
        } //end if
        return ct;
    } //end removeMatchingTools

    /**
     * Keeps an existing parent branch and only sets this object when the tool has none; a tool
     * with the same name replaces the stored one.
     */
    void addTool( Tool tool) {
        if ( tool.getParentBranch() == null) {
            tool.setParentBranch( this);
        }
        tools.put( tool.getName(), tool);
    }

    /**
     * Removes from the level that holds the tool: if this map holds it, removal happens only when
     * this level is not read-only, without asking ancestors; otherwise the nearest ancestor is
     * asked, and false results when no level removes it.
     */
    boolean removeTool( Tool tool) {
        if ( tools.containsValue( tool)) {

            if ( !readonly) {

                tool.setParentBranch( null);
                if ( tools.remove( tool.getName()) != null) {
                    return true;
                } //end if
            } //end if
        } else {

            if ( parent != null) {
                return parent.removeTool( tool);
            } //end if
        } //end else
        return false;
    } //removeTool

    /**
     * Rebuilds the keys from each tool's current name, so a renamed tool is found under its new
     * name; two tools that now share a name collapse into one entry.
     */
    void updateToolsMap() {
        TreeMap<String, Tool> newMap = new TreeMap<String, Tool>();
        Iterator<Tool> it = this.tools.values().iterator();
        while ( it.hasNext()) {
            Tool tool = it.next();
            newMap.put( tool.getName(), tool);
        } //end while
        this.tools.clear();
        this.tools.putAll( newMap);
    } //end updateToolsMap
    public void setIsRegistered( boolean b) {
        isRegistered = b;
    }
    public boolean getIsRegistered() {
        return isRegistered;
    }

    public String getPreferencesName() {
        return preferencesName;
    } //end getPreferencesName

    public BaseLocation getPreferencesLocation() {
        return preferencesLocation;
    } //end getPreferencesLocation

    /**
     * Null clears the name as well; otherwise the name comes from location.getName().
     */
    public void setPreferencesLocation( BaseLocation location) {
        this.preferencesLocation = location;
        if ( preferencesLocation == null) {

            this.preferencesName = null;
        } else {
            this.preferencesName = location.getName();
        } //end else
    } //end setPreferencesLocation

    public boolean hasParent() {
        if ( parent != null) {

            return true;
        } //end if
        return false;
    } //end hasParent

    public boolean isParent() {
        return isParent;
    }

    @Override
    public Preferences getParent() {
        return parent;
    }

    /**
     * override of Branch method so children can see that parents are app prefs
     * and yet not have them in their children collection
     */
    @Override
    public Branch getParentBranch() {
        // Returns the parent preferences when chained and the app otherwise, so branch lookups
        // climb the preferences chain before reaching the app.
        if ( parent != null) {
            return parent;
        }
        return app;
    } //end getParentBranch

    public void setParent( WebtoolPreferences prefs) {
        // Keeps parentLocation in step with the new parent so the next save records it; null
        // clears both.
        this.parent = prefs;
        if ( prefs == null) {
            this.parentLocation = null;
        } else {
            this.parentLocation = prefs.getPreferencesLocation();
        } //end else
    } //end setParent

    public BaseLocation getParentLocation() {
        return parentLocation;
    } //end getParentLocation

    /**
     * Creates SettingProvider instance for dynamic read and write scalar settings
     * @see    SettingProvider
     */
    SettingProvider getProvider(String method) {

        // Each call makes a new provider bound to this object and the given accessor name.
        return new SimpleSettingProvider( this, method);
    } //end

    /**
     * Creates setting based on dynamic SettingProvider which redirects read/write
     * calls to getter/setter of this object
     * @see    StringSetting
     */
    StringSetting createStringSetting(String method,String value) {

        // Builds a setting whose provider is bound to this object and the named accessor, with the
        // given initial value; the setting fields of this class are built this way during field
        // initialization.
        return new StringSetting(getProvider(method),value);
    } //end

    /**
     * Creates setting based on dynamic SettingProvider which redirects read/write
     * calls to getter/setter of this object
     * <p>
     * @see    BooleanSetting
     */
    BooleanSetting createBooleanSetting(String method, boolean value) {

        // Boolean counterpart of createStringSetting with the same provider binding.
        return new BooleanSetting(getProvider( method),value);
    } //end createBooleanSetting

    /**
     * Creates setting based on dynamic SettingProvider which redirects read/write
     * calls to getter/setter of this object
     * @see    IntegerSetting
     */
    IntegerSetting createIntegerSetting(String method, int value) {

        // Integer counterpart, used for the box port, logger port and ask-iterate count.
        return new IntegerSetting(getProvider( method), value);
    } //end createIntegerSetting

    /**
     * Creates setting based on dynamic SettingProvider which redirects read/write
     * calls to getter/setter of this object
     * @see    LongSetting
     */
    LongSetting createLongSetting(String method, long value) {

        // Long counterpart, used only by getDefaultTimeoutSetting.
        return new LongSetting( getProvider( method), value);
    } //end createLongSetting

    public boolean showGroupware() {

        // Always false here; the getComplete methods pass it to each GroupMap they build.
        return false;
    } //end showGroupware

    /**
     * Gets readonly flag.
     */
    public boolean isReadOnly() {

        return this.readonly;
    } //end isReadOnly

    /**
     * Sets readonly flag.
     */
    public void setReadOnly( boolean b) {

        this.readonly = b;
    } //end setreadonly

    /**
     * Initializes object. The parent preferences will be loaded here.
     * @see      Branch#initialize
     */
    @Override
    public boolean initialize() {

        // updated preferences must be refreshed
        this.updatePrefences.initialize();

        // Update preferences, then GUI preferences when a console exists, then GUI layout are
        // initialized before the base class; the parent chain is loaded only when the base
        // initialize succeeds.
        if ( app.getConsole() != null) {

            if ( this.guiPreferences == null) {
                this.guiPreferences = new GUIPreferences( this);
            }
            this.guiPreferences.initialize();
        } //end if
        this.guiLayoutPreferences.initialize();

        boolean ret = super.initialize();
        if ( ret) {

            // after initialize lets update tcm server
            refreshTcm();

            // after initialize lets load parent
            if ( this.parentLocation != null) {

                // check for command line license while parent is loading
                if (this.password != null && this.app != null)
                    AppLicenseValidator.retrieveAndCheckPassword();

                boolean success = false;
                String msg = null;
                try {
                    // loadChain builds the ancestors and setParent links them; any of the three
                    // caught exceptions leaves success false and keeps its message.
                    WebtoolPreferences p = loadChain( this.parentLocation);
                    setParent( p);
                    success = true;
                } catch ( MalformedURLException e) {
                    msg = Util.getMessage(e);
                    AppLogger.logException(e);
                } catch ( IOException e) {
                    msg = Util.getMessage(e);
                    AppLogger.logException(e);
                } catch ( ClassNotFoundException e) {
                    msg = Util.getMessage(e);
                    AppLogger.logException(e);
                } //end catch

                // A failed parent load does not change the return value: the error dialog appears
                // only while a console is expected but not yet created, otherwise the message goes
                // to AppLogger.
                if ( !success) {

                    // Dialog is shown only before the console exists when a console is expected
                    if ( app != null && app.getConsole() == null && app.showConsole()) {

                        String label = STR_UNABLE_LOAD_PARENT;
                        // Without an exception message the base text just gets a period; with one,
                        // the compound message embeds it.
                        if ( msg == null) {

                            label = label + ".";
                        } else {
                            Object msgArgs[] = {msg};
                            label = WebtoolConstants.get("unable.to.load.parent.compound",msgArgs);
                        } //end if-el
                        label = label + "\n" + STR_GROUP_SETTINGS_IN;

                        JOptionPane.showMessageDialog
                                (    null, label,
                                    ERROR, JOptionPane.ERROR_MESSAGE);
                    } else {
                        AppLogger.showMessage(STR_UNABLE_LOAD_PARENT2, 0);
                    }
                } //end if
            } //end if
        } //end if ret

        return ret;
    } //end initialize

    /**
     * Asks TCMUtil for an asynchronous refresh unless there is no app or the isRuleWizard check
     * holds.
     */
    private void refreshTcm() {
        // Turn on the TCMContinualRefresher, if appropriate
        if ( app != null && ! app.isRuleWizard())
            TCMUtil.refreshTCMAsynch(false);
    }

    /**
     * Loads preferences from specified location.
     *
     * @param  location specified loading location
     * @throws MalformedURLException is thrown if error happens when wrong location specified
     * @throws IOException is thrown if error happens when IO problems with loading happens
     * @throws ClassNotFoundException is threw if error happens when object cannot be cast to
     *                                the necessary class
     * <p>
     */
    public WebtoolPreferences loadChain( BaseLocation location)
            throws MalformedURLException, IOException, ClassNotFoundException {

        // Starts the list of new objects with this instance, so a parent that points back at this
        // object's location is caught as a cycle, and offers the current parent chain for reuse.
        Vector<WebtoolPreferences> v = new Vector<WebtoolPreferences>();
        v.add( this);
        return loadChain( location, v, this.parent);
    } //end loadChain

    /**
     * Returns the preferences for a location, loading ancestors recursively. An already loaded
     * ancestor at the same location is reused unless it is already in the new chain, and any
     * location already in the new chain throws IOException. For A pointing to B pointing back to
     * A, B is loaded, then A is found in the new chain and loading fails.
     */
    private WebtoolPreferences loadChain
            (   BaseLocation location, Vector<WebtoolPreferences> newPrefs,
                WebtoolPreferences oldPrefs)
            throws MalformedURLException, IOException, ClassNotFoundException {

        if ( oldPrefs != null) {
            for (   WebtoolPreferences p = oldPrefs; p != null;
                    p = (WebtoolPreferences) p.getParent()) {

                if ( location.equals(p.getPreferencesLocation())) {
                    if (newPrefs.contains(p)) {
                        Object msgArgs[] = {location};
                        throw new IOException(WebtoolConstants.get("parent.dependencies.contain.compound",msgArgs));
                    }
                    return p;
                } //end if
            } //end for loop
        } //end if

        Iterator<WebtoolPreferences> it = newPrefs.iterator();
        while ( it.hasNext()) {
            WebtoolPreferences p = it.next();
            if ( location.equals(p.getPreferencesLocation())) {
                Object msgArgs[] = {location};
                throw new IOException(WebtoolConstants.get("parent.dependencies.contain.compound",msgArgs));
            }
        } //end while

        // Ancestors are built with the one-argument constructor, so they are internal instances
        // that also register global providers and tool handlers.
        WebtoolPreferences loaded = new WebtoolPreferences( app);
        // Added to the chain before loading so that a cycle back to it is detected by the
        // recursive call.
        newPrefs.add(loaded);
        loaded.isParent = true;
        loaded.setPreferencesLocation(location);
        loaded.load(location);

        // only file preferences are editable
        if ( location instanceof BaseFile == false) {
            // Anything not stored in a BaseFile becomes read-only, so save logs it instead of
            // writing it.
            loaded.setReadOnly( true);
        }
        if ( loaded.parentLocation != null) {
            // The recursion assigns the parent field directly rather than through setParent,
            // leaving parentLocation as read from the stream.
            loaded.parent = loadChain( loaded.parentLocation, newPrefs, oldPrefs);
        } //end if
        return loaded;
    } //end loadChain

    public boolean contains( Preferences p) {
        // True when p is this object or any ancestor, compared by identity.
        if ( p == this) {
            return true;
        } //end if
        if ( parent != null) {
            return parent.contains( p);
        } // end if
        return false;
    }

    /**
     * Sets whether to prefer relative links.
     *
     * @param b whether to prefer relative links
     */
    public void setPreferRelativeLinks( boolean b) {
        this.preferRelativeLinks = b;
    } //end setPreferRelativeLinks

    /**
     * Gets whether the site now prefers relative links
     *
     * @return whether to prefer relative links
     */
    public boolean getPreferRelativeLinks() {
        return preferRelativeLinks;
    } //end getPreferRelativeLinks

    // logger methods
    public StringSetting getLoggerServerSetting() {
        return loggerServer;
    }

    public String getLoggerServer() {
        return loggerServer.getValue();
    }

    public void setLoggerServer( String server) {
        loggerServer.setValue( server);
    }

    public IntegerSetting getLoggerPortSetting() {
        return loggerPort;
    }

    public int getLoggerPort() {
        return loggerPort.getValue();
    }

    public void setLoggerPort( int port) {
        loggerPort.setValue( port);
    }

    public String getGrsGeneralProject() {
        return grsGeneralProject;
    } //end getGrsGeneralProject

    public void setGrsGeneralProject( String generalProject) {
        this.grsGeneralProject = generalProject;
    } //end setGrsGeneralProject

    public BooleanSetting getLoggerEnabledSetting() {
        return loggerEnabled;
    }

    public boolean isLoggerEnabled() {
        return loggerEnabled.getValue();
    }

    public void setLoggerEnabled( boolean b) {
        loggerEnabled.setValue( b);
    } //end setLoggerEnabled

    /**
     * Gets the perferences for the TCM system
     */
    public TCMPreferences getTCMPreferences(){
        return tcmPreferences;
    } //end getTCMPreferences

    // methods
    public void setGRSAttribute( String name, String value) {
        // A null value removes the attribute from this level only; ancestors keep theirs.
        if ( value == null) {

            grsAttributes.remove(name);
        } else {

            grsAttributes.put( name, value);
        } //end else
    } //end setGRSAttribute

    public Map<Object, String> getImmediateGRSAttributes() {
        return grsAttributes;
    } //end getImmediateGRSAttributes


    /**
     * Same merge pattern as getCompleteTools: this level first, then each ancestor nearest first.
     */
    public GroupMap<String> getCompleteGRSAttributes() {
        GroupMap<String> map = new GroupMap<String>
                (   getPreferencesName(),
                    getImmediateGRSAttributes(),
                    showGroupware());
        for (   WebtoolPreferences p = this.parent; p != null;
                p = (WebtoolPreferences) p.getParent()) {

            map.add( p.getPreferencesName(), p.getImmediateGRSAttributes());
        } //end for loop
        return map;
    } //end getCompleteGRSAttributes


    /**
     * Looks at this level first, then walks up ancestor by ancestor until one holds a non-null
     * value for the name.
     */
    public boolean containsGRSAttribute( String name) {
        if ( grsAttributes.get( name) != null) {

            return true;
        } //end if
        if ( parent != null) {

            return parent.containsGRSAttribute( name);
        } //end if
        return false;
    } //end containsGRSAttribute

    /**
     * Ancestors are handled first, so for a name set at several levels this level's setAttribute
     * call comes last.
     */
    public void setAttributes( AttributeHandler handler) {
        // first setup parent attributes
        if ( parent != null) {
            parent.setAttributes( handler);
        } //end if

        // then setup my attributes
        Iterator<Map.Entry<Object, String>> it =
                grsAttributes.entrySet().iterator();

        while ( it.hasNext()) {
            Map.Entry<Object, String> entry = it.next();

            String name = (String) entry.getKey();
            String value = (String) entry.getValue();
            // Only PROJECT and PID go through unchanged; every other name gets the User-Attribute:
            // prefix, so OWNER is sent as User-Attribute: OWNER.
            if ( name.equals( "PROJECT") || name.equals( "PID")) {
                // project attributes are sent without prefix
                handler.setAttribute( name, value);
            } else {
                handler.setAttribute( "User-Attribute: "+name, value);
            } //end if
        } //end while
    } //end setAttributes

    public MailingList getMailingList() { return mailingList; }

    public String getWSADInstallDir() {
        return WSADInstallDir;
    } // end getWSADInstallDir

    public void setWSADInstallDir( String dir) {
        WSADInstallDir = dir;
    } // end setWSADInstallDir

    public String getDefaultOpenDirectory() {
        return this.defaultOpenDirectory;
    } //end getDefaultOpenDirectory

    public void setDefaultOpenDirectory( String s) {
        this.defaultOpenDirectory = s;
    } //end setDefaultOpenDirectory

    public void setButtonSuffix( String suffix) {

        this.buttonSuffix = suffix;
    } //end setButtonSuffix

    /**
     * Return suffix for text on toolbar buttons.
     */
    public String getButtonSuffix() {

        return this.buttonSuffix;
    } //end getButtonSuffix

    public StringSetting getScriptExtensionsSetting() {
        return scriptExtensions;
    } //end getScriptExtensionsSetting

    public String[] getScriptExtensions() {

        // Splits scriptExtensions once with StringUtil.strtok and keeps the array until a change
        // through this class resets the cache.
        if (_scriptExtensions == null) {
            _scriptExtensions = StringUtil.strtok(scriptExtensions.getValue());
        }
        return _scriptExtensions;
    } //end getScriptExtensions

    public void setScriptExtensions( String s) {
        this.scriptExtensions.setValue(s);
        _scriptExtensions = null;
    } //end setScriptExtensions


    public boolean getPromptBeforeDeletingSource() {
        return this.promptBeforeDeletingSource;
    }


    /**
     * Sets whether to prompt the user before deleting a source.
     */
    public void setPromptBeforeDeletingSource( boolean b) {
        this.promptBeforeDeletingSource = b;
    } //end setPromptBeforeDeletingSource

    public void addRecentReport( BaseLocation file) {
        recentReports.addRecentFile( file);
    } //end addRecentReport

    public RecentReports getRecentReports() {
        return recentReports;
    } //end getRecentReports

    public ToolBarConfiguration getToolBarConfiguration () {
        return toolbar;
    }

    public void setToolBarConfiguration ( ToolBarConfiguration config) {
        this.toolbar = config;
    } // end setToolBarConfiguration


    public final Password getPassword() {
        return this.password;
    } //end getPassword

    public final void setPassword( Password p) {
        this.password = p;
    } //end setPassword

    public void setSuppressionList( SuppressionList list) {
        this.suppressionList = list;
    }

    public SuppressionList getSuppressionList() {
        return this.suppressionList;
    }

    public String getDefaultScriptingLanguage() {
        return defaultScriptingLanguage;
    } //end getDefaultScriptingLanguage

    /**
     * Invalidates the link and locale caches on this level and then on every ancestor.
     */
    public void invalidateCaches() {

        links.invalidateCache();
        localeManager.invalidateCache();
        if ( parent != null) {
            parent.invalidateCaches();
        } //end if
    } //end invalidateCaches

    /** initializes application defaults based on the preferences properties */
    void apply() {

        // apply proxy props before initializing webtools class
        ProxyUtil.applyProxyConfiguration( AppProxySpecificsProvider.getProxySpecifics());

        // Part of apply, which pushes loaded values into the static fields that writeExternal
        // reads back; proxy configuration goes first, then the suffix, display flags, Location
        // defaults, timeout and misc preferences.
        Tool.suffix = this.buttonSuffix;

        // other defaults:
        ErrorContext.showFullURL = this.showFullURL;
        BatchExecutor.askIterate = this.askIterate.getValue();
        InputWizard.lastDirectory = this.lastInputWizardDirectory;
        LocationPanel.lastDirectory = this.lastLocationPanelDirectory;
        PathTree.showRegressions = this.showRegressions;
        PathTree.showFatRegressions = this.showFatRegressions;
        AnalyzeServerLogTool.currentDir = currentAnalyzeServerLogToolDir;
        PathTree.showWeights = this.showWeights;
        PathTree.displayURL = this.displayURL;
        PathTree.showComments = this.showComments;
        Location.defaultFollowLinks = this.defaultFollowLinks;
        Location.defaultCaseSensitive = this.defaultCaseSensitive;
        Location.defaultIgnoreRobots = this.defaultIgnoreRobots;
        Location.defaultInvokeMultipleCGI = this.defaultInvokeMultipleCGI;
        Location.defaultInvokeDefaultForm = this.defaultInvokeDefaultForm;
        Location.defaultPassCookies = this.defaultPassCookies;
        Location.defaultShowFormDialog = this.defaultShowFormDialog;
        // TelnetConnection takes the SOAP timeout as its default.
        TelnetConnection.defaultTimeout = this.soapOptions.getTimeout();
        this.miscPreferences.apply();


        ScriptingLanguageManager slm =
                (ScriptingLanguageManager) app.getFeature( ScriptingLanguageManager.class);
        // No default scripting templates are applied when the isRuleWizard check holds or the
        // language manager is missing.
        boolean addDefaultLanguages = !app.isRuleWizard();

        // set defaults for scripting language templates
        if ( slm != null && addDefaultLanguages) {

            ScriptingUtil.applyScriptingTemplates
                    ( slm, getScriptingPreferences());
        } //end if

        // initialize jython unless embedded
        if ( !App.getApp().isEmbedded()) {
            // Jython is initialized at most once through JythonUtil unless the app is embedded,
            // and the Python path of the system properties page is refreshed afterwards.
            if ( !JythonUtil.isJythonInitialzed())
                JythonUtil.initializeJython();

            // and we also initialize the console panel python path (part of
            // system properties page)
            getSystemProperties().updateJython();
        } //end if

        // set Kerberos configuration
        KerberosUtil.initializeKerberos();

        // apply WSDL preferences
        this.wsdlPreferences.apply();

        // load and register data models
        new DataModelLoader( xmlConversionPreferences.getDataModelDirectories()).load();
    } //end apply

    public LongSetting getDefaultTimeoutSetting() {
        // Builds a new setting on each call from the current SOAP timeout; the result is not
        // stored in any field.
        return createLongSetting( NL_GET_DEFAULT_TIMEOUT_SETTING, this.soapOptions.getTimeout());
    }

    public SOAPRPCToolOptions getSOAPRPCToolOptions() {
        return this.soapOptions;
    }

    public IntegerSetting getAskIterateSetting() {
        return askIterate;
    }

    public int getAskIterate() {
        return askIterate.getValue();
    }

    public void setAskIterate( int value) {
        askIterate.setValue( value);
    }

    @Override
    public BaseLocation getBaseLocation() {
        return this.preferencesLocation;
    } //end getBaseLocation

    public ToolSetMultiSort getToolSetMultiSort() {
        return toolbar;
    } //end getToolSetMultiSort

    public void setShowRegressions( boolean b) {
        showRegressions= b;
    } //end setShowRegressions

    public void setShowFatRegressions( boolean b) {
        showFatRegressions = b;
    } //end setShowFatRegressions

    public void setDisplayURL( boolean b) {
        displayURL = b;
    } //end setDisplayURL

    public void setShowComments( boolean b) {
        showComments = b;
    } //end setShowComments

    public void setShowWeights( boolean b) {
        showWeights = b;
    } //end setShowWeights

    public void setShowFullURL( boolean b) {
        this.showFullURL= b;
    } //end setShowFullURL

    public void setLastInputWizardDirectory( String dir) {
        this.lastInputWizardDirectory = dir;
    } //end setLastInputWizardDirectory

    public void setLastLocationPanelDirectory( String dir) {
        this.lastLocationPanelDirectory = dir;
    } //end setLastLocationPanelDirectory

    public void setDefaultFollowLinks( boolean b) {
        defaultFollowLinks = b;
    } //end setDefaultFollowLinks

    public void setDefaultCaseSensitive( boolean b) {
        defaultCaseSensitive= b;
    } //end setDefaultCaseSensitive

    public void setDefaultIgnoreRobots( boolean b) {
        defaultIgnoreRobots= b;
    } //end setDefaultIgnoreRobots

    public void setDefaultInvokeMultipleCGI( boolean b) {
        defaultInvokeMultipleCGI= b;
    } //end setDefaultInvokeMultipleCGI

    public void setDefaultInvokeDefaultForm( boolean b) {
        defaultInvokeDefaultForm = b;
    } //end setDefaultInvokeDefaultForm

    public void setDefaultPassCookies( boolean b) {
        defaultPassCookies = b;
    } //end setDefaultPassCookies

    public void setDefaultShowFormDialog( boolean b) {
        defaultShowFormDialog= b;
    } //end setDefaultShowFormDialog

    public WebBrowser getBrowser() {
        return WebtoolApp.getBrowser();
    } //end getBrowser

    void setUsedCommandLineLoggerSetting( boolean usedCommandLine) {
        this.usedCommandLineLoggerSetting = usedCommandLine;
    } //end setUsedCommandLineLoggerSetting

    void setUsedCommandLineTrafficSetting( boolean usedCommandLine) {
        this.usedCommandLineTrafficSetting = usedCommandLine;
    } //end setUsedCommandLineTrafficSetting

    void setUsedCommandLineGRSAttributes( boolean usedCommandLine) {
        this.usedCommandLineGRSAttributes = usedCommandLine;
    } //end setUsedCommandLineGRSAttributes

    /** DefaultCustomObjectOwner interface implementation
     */

    public DefaultCustomObject getDefaultCustomObject( Class<?> theClass) {
        // Maps each default custom object class to its holder in soapOptions; any other class
        // gives null.
        DefaultCustomObject ret = null;
        if ( DefaultCustomTimeout.class.equals(theClass)){
            ret = this.soapOptions.getDefaultCustomTimeout();
        } else if ( DefaultCustomSoapVersion.class.equals( theClass)) {
            ret = this.soapOptions.getDefaultCustomSoapVersion();
        } else if ( DefaultCustomAttachment.class.equals( theClass)){
            ret = this.soapOptions.getDefaultCustomAttachment();
        } else if ( DefaultCustomTransport.class.equals( theClass)){
            ret = this.soapOptions.getDefaultCustomTransport();
        } else if ( DefaultCustomEncoding.class.equals( theClass)){
            ret = this.soapOptions.getDefaultCustomEncoding();
        }
        return ret;
    } //end getDefaultCustomObject

    @Override
    public DefaultCustomObjectOwner getParentOwner() {

        // No owner sits above these preferences, so lookups of default custom objects end here.
        return null;
    }
    // end Default Custom Object Owner


    public boolean useGradients() {
        return this.guiPreferences.useGradientBackgrounds();
    } //end useGradients

    public UpdatePreferences getUpdatesPreferences() {

        return updatePrefences;
    } //end getUpdatesPreferences

    public ProxyPreferences getProxyPrefs() {
        return proxyPrefs;
    } //end getProxyPrefs

    public RegistryPreferences getRegistryPreferences() {
        return registryPreferences;
    } //end getRegistryPreferences

    public SimulatorPreferences getSimulatorPreferences() {
        return simPreferences;
    }

    public TomcatPreferences getTomcatPreferences() {

        return tomcatPreferences;
    } //end getTomcatPreferences

    /**
     * Retrieves the web service related preferences.
     */
    public WsdlPreferences getWsdlPreferences() {
        return this.wsdlPreferences;
    } //end getWsdlPreferences

    public ScanningPreferences getScanningPreferences() {
        return this.scanningPreferences;
    }

    public SchemaHistoryPreferences getSchemaHistoryPreferences() {
        return this.schemaHistoryPreferences;
    }

    public SchemaPreferences getSchemaPreferences() {
        return schemaPreferences;
    } //end getSchemaPreferences

    public UDDIPreferenceProvider getUDDIPreferences() {
        // Looked up in the plug-in set on each call rather than stored in a field.
        return (UDDIPreferenceProvider)
                getPlugInSet().findPlugIn(UDDIPreferenceProvider.class);
    }

    public DictionaryPreferenceProvider getDictionaryPreferenceProvider() {
        return dictionaryPreferences;
    }

    public WebLocalePreferenceProvider getWebLocalePreferenceProvider() {
        return localeManager;
    }

    public MIMEPreferenceProvider getMIMEPreferenceProvider() {
        return mime;
    }

    public JDBCDriversPreferenceProvider getJDBCDriversPreferences() {
        return jdbcDriversPreferences;
    }

    public XmlConversionPreferenceProvider getXmlConversionPreferences() {
        return xmlConversionPreferences;
    }

    public RepositoryPreferenceProvider getRepositoryPreferenceProvider() {
        return repositoryPreferences;
    }

}
