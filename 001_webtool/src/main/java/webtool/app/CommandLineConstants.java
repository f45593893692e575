/*
 * Gathers the literal tokens used on the command line. They are dash-prefixed flags, bare words
 * such as loadtest and webbox, file suffixes (.site, .tst, .wkj) and strings ending in a colon
 * (-config:, from:, to:, dataSourceName:, dataSourceRow:). Constants ending in _ARGS join a flag
 * with placeholder text for its arguments, built by string concatenation so that they stay
 * compile-time constants.
 */
package webtool.app;

public interface CommandLineConstants {

    public static final String NL_ALL = "-all";
    /**
     * Evaluates to -all <"LocationOfProjectFiles">, with the quotes kept as literal characters.
     */
    public static final String NL_ALL_ARGS = NL_ALL + " <\"LocationOfProjectFiles\">";
    public static final String NL_ATTACH = "-attach";
    public static final String NL_BROWSER_TESTS_VISIBLE = "-browserTestsVisible";
    /**
     * Mixed case, like -VSTS and -matchWhole; under an exact, case-sensitive comparison only this
     * spelling matches.
     */
    public static final String NL_CENTRASITE = "-CentraSite";
    public static final String NL_CHROME_PATH = "-chromepath";
	public static final String NL_CMD = "-cmd";
	public static final String NL_CONFIG = "-config:";
	public static final String NL_DATA_GROUP_CONFIG = "-dataGroupConfig";
	public static final String NL_DATA_SOURCE_NAME = "-dataSourceName";
    public static final String NL_DATA_SOURCE_ROW = "-dataSourceRow";
    /**
     * -detailed and -details share the prefix -detail, so only a comparison of the whole token
     * tells them apart.
     */
    public static final String NL_DETAILED = "-detailed";
    public static final String NL_DETAILS = "-details";
    public static final String NL_DEVELOPMENT = "-development";
    public static final String NL_DO = "-do";
    public static final String NL_DUMP = "-dump";
    public static final String NL_ENVIRONMENT = "-environment";
    public static final String NL_ENVIRONMENT_ARGS = NL_ENVIRONMENT + " \"Environment Name\"";
    public static final String NL_ENVIRONMENT_CONFIG = "-environmentConfig";
    public static final String NL_ENVIRONMENT_CONFIG_ARGS = NL_ENVIRONMENT_CONFIG + " <\"LocationOfEnvironmentConfigFile\">";
    public static final String NL_FIREFOX_PATH = "-firefoxpath";
    public static final String NL_FROM = "from:";
    public static final String NL_HELP = "-help";
	public static final String NL_HTML = "-html";
    public static final String NL_IGNORE = "-ignore";
    /**
     * The doubled backslash is a Java escape, so the text holds a single backslash between the
     * folder and file placeholders.
     */
    public static final String NL_IGNORE_ARGS = NL_IGNORE + " <\"LocationOfProjectFile\\ProjectFileName.tst\">";
    /**
     * -import is a prefix of -imports, as -report is of -reportAllTraffic, -reportHTML, -reportPDF
     * and -reportXML, and -match is of -matchWhole; any startsWith-style matching must test the
     * longer token first.
     */
    public static final String NL_IMPORT = "-import";
    public static final String NL_IMPORTS = "-imports";
    public static final String NL_INFO = "-info";
    public static final String NL_LAST_PROJECT = "-lastproject";
    public static final String NL_LAST_REPORT = "-lastreport";
    public static final String NL_LAST_RULE = "-lastrule";
    public static final String NL_LAST_SITE = "-lastsite";
    public static final String NL_LAST_TEST = "-lasttest";
	/**
	 * No leading dash here or in soapbox, webbox and reports, so these are bare words rather than
	 * flags.
	 */
	public static final String NL_LOAD_TEST = "loadtest";
    public static final String NL_LOAD_TEST_SERVER = "-loadtestserver";
    public static final String NL_MAIL = "-mail";
    public static final String NL_MANAGEMENT = "-management";
    public static final String NL_MATCH = "-match";
    public static final String NL_MATCH_WHOLE = "-matchWhole";
    public static final String NL_MINUTE = "-minutes";
    public static final String NL_OUTPUT_ERRORS = "-outputErrors";
    public static final String NL_PROXY = "-proxy";
    public static final String NL_QUALITY_CENTER = "-qualityCenter";
    /**
     * Refers to NL_QUALITY_CENTER_REPORT_ALL_TRAFFIC by its qualified name because Java forbids a
     * simple-name forward reference in an initializer. Both are constant expressions, so the
     * result is -qualityCenter <"LocationToWriteReport\reportFile">
     * [-qualityCenterReportAllTraffic].
     */
    public static final String NL_QUALITY_CENTER_ARGS = NL_QUALITY_CENTER + " <\"LocationToWriteReport\\reportFile\"> [" + CommandLineConstants.NL_QUALITY_CENTER_REPORT_ALL_TRAFFIC + "]";
    public static final String NL_QUALITY_CENTER_REPORT_ALL_TRAFFIC = "-qualityCenterReportAllTraffic";
    /**
     * -r is a prefix of -report, -router and -run, and -s is a prefix of -server, -setHost,
     * -startbox and -summary, so these short flags are told apart from the longer ones only by
     * comparing whole tokens.
     */
    public static final String NL_R = "-r";
    public static final String NL_REPORT = "-report";
    public static final String NL_REPORT_ALL_TRAFFIC = "-reportAllTraffic";
    public static final String NL_REPORT_HTML = "-reportHTML";
    public static final String NL_REPORT_PDF = "-reportPDF";
    public static final String NL_REPORT_XML = "-reportXML";
    public static final String NL_REPORTS = "reports";
    public static final String NL_ROUTER = "-router";
	public static final String NL_RUN = "-run";
    public static final String NL_RUNBPELTEST = "-runbpeltest";
    public static final String NL_RUNTEST = "-runtest";
    public static final String NL_RUNWSDLTEST = "-runwsdltest";
	public static final String NL_S = "-s";
	public static final String NL_SERVER = "-server";
	public static final String NL_SET_HOST = "-setHost";
    /**
     * Includes the leading dot, so it can be tested with endsWith against a file name; .tst and
     * .wkj have the same form.
     */
    public static final String NL_SITE = ".site";
    public static final String NL_SOAPBOX = "soapbox";
    public static final String NL_START_BOX = "-startbox";
    public static final String NL_START_SERVER = "-startServer";
    public static final String NL_START_STUB_SERVER = "-startStubServer";
    public static final String NL_START_TOMCAT = "-starttomcat";
    public static final String NL_START_VIRTUALIZE_SERVER = "-startVirtualizeServer";
    public static final String NL_STOP_SERVER = "-stopServer";
    public static final String NL_STOP_STUB_SERVER = "-stopStubServer";
    public static final String NL_SUMMARY = "-summary";
    public static final String NL_SYS_INFO = "-sysinfo";
    public static final String NL_TEST_DIRECTOR = "-testDirector";
    public static final String NL_TEST_DIRECTOR_ARGS = NL_TEST_DIRECTOR + " <\"LocationOfProjectFile\\ProjectFileName.tst\"> <\"LocationToWriteReport\\reportFile\">";
    public static final String NL_TEST_MANAGER = "-testManager";
    public static final String NL_TEST_MANAGER_VERBOSE = "-testManagerVerbose";
    public static final String NL_TEST_NAME = "-testName";
    /**
     * Colon-terminated counterparts of -dataSourceName and -dataSourceRow; the two spellings are
     * distinct strings and are not interchangeable in a comparison.
     */
    public static final String NL_TEST_NAME_DATA_SOURCE_NAME = "dataSourceName:";
    public static final String NL_TEST_NAME_DATA_SOURCE_ROW = "dataSourceRow:";
    public static final String NL_TEXT = "-text";
    public static final String NL_TO = "to:";
    public static final String NL_TST = ".tst";
    public static final String NL_VERBOSE = "-v";
    public static final String NL_VISUAL_STUDIO = "-visualStudio";
    public static final String NL_VISUAL_STUDIO_ARGS = NL_VISUAL_STUDIO + " <\"Location of Visual Studio Team System summary results file for generic test types\">";
    public static final String NL_VSTS = "-VSTS";
    /**
     * Evaluates to -VSTS followed by two quoted placeholders in angle brackets, the project file
     * and then the summary results file.
     */
    public static final String NL_VSTS_ARGS = NL_VSTS + " <\"LocationOfProjectFile\\ProjectFileName.tst\"> <\"Location of Visual Studio Team System summary results file for generic test types\">";
    public static final String NL_WEBBOX = "webbox";
    public static final String NL_WKJ = ".wkj";
    public static final String NL_XML = "-xml";
}
