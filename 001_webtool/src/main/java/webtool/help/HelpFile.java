/*
 * Maps help topics to the help-page locations the rest of the tool opens, as string constants on
 * an interface, so each field is implicitly public, static and final. Most values are a page name
 * relative to the help set, some add a '#' fragment that selects an anchor inside that page, and a
 * few name files in subdirectories or outside the help folder. Many topics share one page, either
 * by naming another constant or by repeating the same literal.
 */
package webtool.help;

/**
 * Each non-null value here is a compile-time constant, so classes that read these fields copy the
 * string into their own class files; after changing a value, recompile the code that uses it or it
 * keeps the old page.
 */
public interface HelpFile {
    public static final String AJAX = "ajax.htm";
    /**
     * Built from AJAX plus a fragment, so renaming the ajax page updates this and the next
     * constant together; STUB below repeats the page name as a literal and would not follow such a
     * change.
     */
    public static final String AJAX_FUNCTIONAL = AJAX + "#999340";
    public static final String AJAX_ASYNC = AJAX + "#999096";
    public static final String API = "api/index.html";
    public static final String COMPONENT_API = "componentapi/index.html";
    public static final String JSDOM = "jsdom/index.html";
    public static final String CREATE_DICTIONARY = "createdt.htm";
    public static final String EDITOR = "editor.htm";
    public static final String ERRORS_BADANCHOR = "badancho.htm";
    public static final String ERRORS_BADURL = "malfurl.htm";
    public static final String ERRORS_BEYONDSITETREE = "beyond.htm";
    public static final String ERRORS_BEYONDROOT = "beyond2.htm";
    public static final String ERRORS_DUPANCHOR = "dupancho.htm";
    /**
     * Null, as is ERRORS_PATHBROKEN, so these topics have no page; code that opens or concatenates
     * them must check for null, and since null is not a constant expression these two fields are
     * read at run time rather than copied into callers.
     */
    public static final String ERRORS_IMAGE_DIFF = null;
    /**
     * Same page as INTRO but written as its own literal, so the two can change independently.
     */
    public static final String ERRORS_JAVASCRIPT = "intro.htm";
    public static final String ERRORS_MISSING_PAGE = "misslink.htm";
    public static final String ERRORS_MISSING_HOST = "misshost.htm";
    public static final String ERRORS_ORPHAN = "orphan.htm";
    public static final String ERRORS_PATHBROKEN = null;
    public static final String ERRORS_REGRESSION = "regerr.htm";
    public static final String ERRORS_SPELLING = "checksp.htm";
    public static final String ERRORS_TABLE = "results.htm";
    /**
     * An alias: the error tree uses the error table's page and follows it if ERRORS_TABLE changes.
     */
    public static final String ERRORS_TREE = ERRORS_TABLE;
    public static final String ERRORS_XML = "notvalid.htm";
    public static final String ERRORS_HOSTNOTREACH = "hosterr.htm";
    public static final String ERRORS_SRVCONNERR = "serverr.htm";
    /**
     * Names an XML file rather than a help page and begins with a slash and a parent step, so
     * appended to a base such as "/opt/tool/help" it resolves to
     * "/opt/tool/examples/tests/ExampleTestSuites.xml".
     */
    public static final String EXAMPLE_TEST_SUITES = "/../examples/tests/ExampleTestSuites.xml";
    public static final String HTML_CLEANUP = "htmlclea.htm";
    public static final String IMAGE_VERIFIER = "functrun.htm";
    public static final String INDEX = "index.html";
    public static final String INTRO = "intro.htm";
    public static final String LOADLOG = "loadlog.htm";
    public static final String LOGREP = "logrep.htm";
    public static final String MENUS_FILE = "menus.htm";
    /**
     * The four menu topics from here down are aliases of MENUS_FILE, so all five open one page and
     * move together when it changes.
     */
    public static final String MENUS_HELP = MENUS_FILE;
    public static final String MENUS_PUBLISH = MENUS_FILE;
    public static final String MENUS_SITE = MENUS_FILE;
    public static final String MENUS_VIEW = MENUS_FILE;
    public static final String MACHINE_PROFILE = "utaddsys.htm";
    public static final String MONKEY_CONFIGURATION = "utconfig.htm";
    /**
     * Choice, forms, links, profile and properties repeat the configuration literal rather than
     * referencing MONKEY_CONFIGURATION, so each must be edited on its own to point elsewhere.
     */
    public static final String MONKEY_CHOICE = "utconfig.htm";
    /**
     * MONKEY_REPORT names the same page without a fragment, while this one adds an anchor within
     * it.
     */
    public static final String MONKEY_FILTERS = "utresult.htm#1003554";
    public static final String MONKEY_FORMS = "utconfig.htm";
    public static final String MONKEY_LINKS = "utconfig.htm";
    public static final String MONKEY_OPTIONS = "utinterp.htm";
    public static final String MONKEY_PATHS = "ut7.htm";
    public static final String MONKEY_PROFILE = "utconfig.htm";
    public static final String MONKEY_PROPERTIES = "utconfig.htm";
    public static final String MONKEY_REPORT = "utresult.htm";
    public static final String MONKEY_SCENARIO = "vuscen.htm";
    public static final String PANELS_ARGS = "args.htm";
    public static final String PANELS_GHOSTS_CLEANUP = "ghostpan.htm";
    public static final String PANELS_JS_TEST = "pathjs.htm";
    public static final String PANELS_PAGE_BASIC = "pgprppan.htm";
    /**
     * Same literal as PANELS_PAGE_BASIC; the two topics share a page but are not linked by
     * reference.
     */
    public static final String PANELS_PAGE_PROPERTIES = "pgprppan.htm";
    public static final String PANELS_CUSTOM_TOOLS = "custptst.htm";
    public static final String PANELS_DATASOURCES = "datasour.htm#1010643";
    /**
     * Root of the ten *_WK aliases that follow; changing this one value retargets all eleven
     * preference panels in that group.
     */
    public static final String PANELS_PREFS_BROWSER_WK = "panelpre.htm";
    public static final String PANELS_PREFS_CACHE_WK = PANELS_PREFS_BROWSER_WK;
    public static final String PANELS_PREFS_DICT_WK = PANELS_PREFS_BROWSER_WK;
    public static final String PANELS_PREFS_INDEX_WK = PANELS_PREFS_BROWSER_WK;
    public static final String PANELS_PREFS_MISC_WK = PANELS_PREFS_BROWSER_WK;
    public static final String PANELS_PREFS_PLUGINS_WK = PANELS_PREFS_BROWSER_WK;
    public static final String PANELS_PREFS_PROXY_WK = PANELS_PREFS_BROWSER_WK;
    public static final String PANELS_PREFS_RCS_WK = PANELS_PREFS_BROWSER_WK;
    public static final String PANELS_PREFS_TOOLS_WK = PANELS_PREFS_BROWSER_WK;
    public static final String PANELS_PREFS_LOCALES_WK = PANELS_PREFS_BROWSER_WK;
    public static final String PANELS_PREFS_FILES_WK = PANELS_PREFS_BROWSER_WK;
    /**
     * Same pattern for the *_ST group: the ten aliases below follow this value, so the two groups
     * can point at different pages while each group stays on one.
     */
    public static final String PANELS_PREFS_BROWSER_ST = "custom.htm";
    public static final String PANELS_PREFS_CACHE_ST = PANELS_PREFS_BROWSER_ST;
    public static final String PANELS_PREFS_DICT_ST = PANELS_PREFS_BROWSER_ST;
    public static final String PANELS_PREFS_INDEX_ST = PANELS_PREFS_BROWSER_ST;
    public static final String PANELS_PREFS_MISC_ST = PANELS_PREFS_BROWSER_ST;
    public static final String PANELS_PREFS_PLUGINS_ST = PANELS_PREFS_BROWSER_ST;
    public static final String PANELS_PREFS_PROXY_ST = PANELS_PREFS_BROWSER_ST;
    public static final String PANELS_PREFS_RCS_ST = PANELS_PREFS_BROWSER_ST;
    public static final String PANELS_PREFS_TOOLS_ST = PANELS_PREFS_BROWSER_ST;
    public static final String PANELS_PREFS_LOCALES_ST = PANELS_PREFS_BROWSER_ST;
    public static final String PANELS_PREFS_FILES_ST = PANELS_PREFS_BROWSER_ST;
    public static final String PANELS_PROJECT = "panelpro.htm";
    /**
     * Holds the same literal as PANELS_SITE_INDEX but is not an alias of it, so it does not follow
     * changes made there.
     */
    public static final String PANELS_REALM_PASSWORD = "panelpra.htm";
    /**
     * Root of the nine PANELS_SITE aliases that follow; PANELS_SITE_GRS is the only site panel
     * with a page of its own.
     */
    public static final String PANELS_SITE_INDEX = "panelpra.htm";
    public static final String PANELS_SITE_DICT = PANELS_SITE_INDEX;
    public static final String PANELS_SITE_FTP = PANELS_SITE_INDEX;
    public static final String PANELS_SITE_HTTP = PANELS_SITE_INDEX;
    public static final String PANELS_SITE_MISC = PANELS_SITE_INDEX;
    public static final String PANELS_SITE_PASSWORD = PANELS_SITE_INDEX;
    public static final String PANELS_SITE_SRCTARG = PANELS_SITE_INDEX;
    public static final String PANELS_SITE_TELNET = PANELS_SITE_INDEX;
    public static final String PANELS_SITE_COOKIES = PANELS_SITE_INDEX;
    public static final String PANELS_SITE_RESTRICTIONS = PANELS_SITE_INDEX;
    public static final String PANELS_SITE_GRS = "grtmain.htm";
    public static final String PLUGINS_WIZARD_ERRORS_WIZARD = "index.htm"; 
    public static final String PROJ_WIZARD = "proj_wiz.htm";
    public static final String RULEWIZARD = "basic.htm";
    /**
     * A PDF in a subdirectory; MELRIRIX_TUTORIAL uses the same file name without that directory,
     * so the two resolve to different files.
     */
    public static final String SOATEST_TUTORIAL = "baggage/Tutorial.pdf";
    public static final String LOADTEST_TUTORIAL = "Load Test/tut_loadtest.html";
    public static final String SCRIPTING = "scriptre.htm";
    public static final String STUB = "ajax.htm#999723";
    public static final String TEST_PATH = "fttool.htm";
    public static final String TEST_SUITES = "test.htm";
    /**
     * Appends a fragment to TEST_SUITES, giving "test.htm#1050724", so it follows that page if it
     * is renamed.
     */
    public static final String TEST_SUITE_EXECUTION_OPTIONS = TEST_SUITES + "#1050724";
    public static final String TIMESTAMP_FILTER = "timestam.htm";
    public static final String TOOLS_AGGREGATE = "agg.htm";
    public static final String TOOLS_ATTACHMENT_HANDLER = "attachha.htm";
    public static final String TOOLS_ANALYZE_SERVER_LOG = "logabout.htm";
    public static final String TOOLS_BROWSER = "browser.htm";
    public static final String TOOLS_CALL_BACK = "callback.htm";
    public static final String TOOLS_CAPTURE_HTTP_TRAFFIC = "capture.htm";
    public static final String TOOLS_CLIENT_TESTER = "client_t.htm";
    public static final String TOOLS_CRUNCH = "crunch.htm";
    public static final String TOOLS_DB_TOOL = "dbtool.htm";
    public static final String TOOLS_DIFF = "diff.htm";
    public static final String TOOLS_EJB_CLIENT = "ejb_clie.htm";
    public static final String TOOLS_EXTERNAL_TOOL = "extool.htm";
    public static final String TOOLS_FILE_WRITER = "filewrit.htm";
    public static final String TOOLS_HEADER_DATA_BANK = "hdataban.htm";
    public static final String TOOLS_HTML_STATISTICS = "htmlstat.htm";
    public static final String TOOLS_JSON_DATA_BANK = "jsondb.htm";
    public static final String TOOLS_JTEST_TRACER = "tracer.htm";
    public static final String TOOLS_LOAD = "lttool.htm";
    public static final String TOOLS_LOCALIZER = "local.htm";
    public static final String TOOLS_METHOD = "method.htm";
    public static final String TOOLS_MESSAGING_CLIENT = "httpclt.htm";
    public static final String TOOLS_RULE_ENFORCER = "rulenf.htm";
    public static final String TOOLS_SOAP_CLIENT = "soaprpc.htm";
    public static final String TOOLS_STATIC_ANALYSIS = "satool.htm";
    public static final String TOOLS_TRAFFIC_VIEWER = "traffic.htm";
    public static final String TOOLS_TRANSMIT = "transmit.htm";
    public static final String TOOLS_UDDI_QUERY = "uddi.htm";
    public static final String TOOLS_WSI = "wsi.htm";
    public static final String TOOLS_XML_ASSERTOR = "xmlass.htm";
    public static final String TOOLS_XML_DATA_BANK = "databank.htm";
    public static final String TOOLS_XML_ENCRYPTION = "xencrypt.htm";
    public static final String TOOLS_XML_SIGNATURE_VERIFIER = "xverify.htm";
    public static final String TOOLS_XML_SIGNER = "xsign.htm";
    public static final String TOOLS_XML_TRANSFORMER = "transxml.htm";
    public static final String TOOLS_XML_VALIDATOR = "valxml.htm";
    public static final String TOOLS_XSLT = "xslt.htm";
    public static final String TOPICS_AUTOFIX = "fixerro.htm";
    /**
     * Same page as ERRORS_SPELLING, written as a separate literal.
     */
    public static final String TOPICS_SPELLTOOL = "checksp.htm";
    public static final String TOPICS_FIND = "stree2.htm";
    public static final String TOPICS_GHOSTS = "editsrc.htm";
    public static final String TOPICS_SYNCHRONIZE = "synch.htm";
    public static final String TOPICS_INDIRECTLINK = "adlink.htm#1006170";
    public static final String TOPICS_LINKS = "checkli.htm";
    /**
     * An anchor within the page ERRORS_TABLE names, but written as a literal, so it does not
     * follow ERRORS_TABLE.
     */
    public static final String TOPICS_SUPPRESS = "results.htm#1005428";
    public static final String TREES_FILES = "filtree.htm";
    public static final String TREES_SITE = "stree1.htm";
    public static final String TREES_PATH = "abptree.htm";
    public static final String UNIT_TEST = "unit_tes.htm";
    public static final String VIEW_IMAGES = "viewimg.htm";
    public static final String MELRIRIX_TUTORIAL = "Tutorial.pdf";
    public static final String WELCOME_WIZARD = "buildpro.htm";
    public static final String XML_CLEANUP = "xmlclean.htm";

    /**
     * The four load tester topics share loadtest.htm and differ only in their fragment; LOAD below
     * is a separate page.
     */
    public static final String LOADTESTER_GENERAL = "loadtest.htm#1011528";
    public static final String LOADTESTER_PROFILES = "loadtest.htm#1006320";
    public static final String LOADTESTER_SCENARIOS = "loadtest.htm#1008472";
    public static final String LOADTESTER_REPORTS = "loadtest.htm#1006576";

    public static final String LOAD = "load.htm";
    public static final String TOOLCUST = "toolcust.htm";
    public static final String TOOLRUN = "toolrun.htm";
    /**
     * An anchor inside the page IMAGE_VERIFIER names, repeating the file name instead of building
     * on that constant.
     */
    public static final String TEST_PATH_RESULTS = "functrun.htm#1007675";
}
