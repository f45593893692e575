/*
 * Holds the element and attribute names, fixed attribute values and placeholder texts used to
 * write the load test report as XML. Interface fields are implicitly public, static and final, so
 * a class that implements the interface, as XMLStatisticsReport does, uses them without a
 * qualifier. The names follow the report's nesting: a LoadTestReport root with run details, stop
 * causes, data sources and configuration, then report data holding QoS, statistical and details
 * reports. Most of the remaining names belong to the per-test TestReport elements.
 */
package webtool.loadtest.sim.report;

public interface XMLReportConstants {
	/**
	 * Root element of the report and the attributes that describe the application, project and run
	 * times.
	 */
	final static String NL_NODE_LOAD_TEST_REPORT = "LoadTestReport";
	final static String NL_ATTR_APP = "app";
	final static String NL_ATTR_VERSION = "version";
	final static String NL_ATTR_PROJECT = "project";
	final static String NL_ATTR_START_TIME = "start-time";
	final static String NL_ATTR_COMPLETION_TIME = "completion-time";
	final static String NL_ATTR_REPORT_DATE = "report-date";
	/**
	 * Elements and attributes that record why a run stopped and how many data source rows went
	 * unused.
	 */
	final static String NL_NODE_STOP = "Stop";
	final static String NL_NODE_CAUSE = "Cause";
	final static String NL_NODE_AUTO_STOP = "AutoStop";
	final static String NL_NODE_DATA_SOURCE = "DataSource";
	final static String NL_NODE_UNUSED_ROWS = "UnusedRows";
	final static String NL_ATTR_CAUSE = "cause";
	final static String NL_ATTR_NORMAL = "normal";
	final static String NL_ATTR_CUSTOM = "custom";
	final static String NL_ATTR_AUTO = "auto";
	final static String NL_ATTR_TYPE = "type";
	final static String NL_ATTR_STOP_ACTION = "stop-action";
	final static String NL_ATTR_ROW_RECOMMENDATION = "row-recommendation";
	final static String NL_ATTR_UNUSED_ROWS = "unused-rows";
	final static String NL_ATTR_UNUSED_PERCENT = "unused-percent";
	final static String NL_ATTR_UNUSED_TOTAL = "unused-total";
	/**
	 * Configuration section: scenario, machines with host, port and availability, profiles with
	 * their delay, and test suites.
	 */
	final static String NL_NODE_CONFIGURATION = "Configuration";
	final static String NL_ATTR_NAME = "name";
	final static String NL_NODE_SCENARIO = "Scenario";
	final static String NL_ATTR_CONTROLLED_PARAM = "controlled-parameter";
	final static String NL_NODE_MACHINES = "Machines";
	final static String NL_NODE_MACHINE = "Machine";
	final static String NL_ATTR_HOST = "host";
	final static String NL_ATTR_PORT = "port";
	final static String NL_ATTR_AVAILABLE = "available";
	final static String NL_NODE_PROFILES = "Profiles";
	final static String NL_NODE_PROFILE = "Profile";
	final static String NL_ATTR_DELAY = "delay";
	final static String NL_NODE_TEST_SUITES = "TestSuites";
	final static String NL_NODE_TEST_SUITE = "TestSuite";
	/**
	 * Sections under the report data, including the QoS metrics with their status, description,
	 * notes and details.
	 */
	final static String NL_NODE_REPORT_DATA = "ReportData";
	final static String NL_NODE_QOS_REPORT = "QoSReport";
	final static String NL_NODE_QOS_METRIC = "QoSMetric";
	final static String NL_ATTR_STATUS = "status";
	final static String NL_NODE_METRIC_DESCRIPTION = "MetricDescription";
	final static String NL_NODE_METRIC_NOTES = "MetricNotes";
	final static String NL_NODE_STATUS_DETAILS = "StatusDetails";
	final static String NL_ATTR_LOCALITY = "locality";	
	/**
	 * StatisticalReport is the element built by XMLStatisticsReport.buildStatReportNode, which
	 * sets its mode attribute to NL_ATTR_VERIFIED.
	 */
	final static String NL_NODE_STATISTICAL_REPORT = "StatisticalReport";
	final static String NL_NODE_DETAILS_REPORT = "DetailsReport";	
	final static String NL_ATTR_MODE = "mode";
	final static String NL_ATTR_UNVERIFIED = "unverified";
	final static String NL_NODE_VERIFIED_MODE = "VerifiedMode";
	final static String NL_NODE_UNVERIFIED_MODE = "UnverifiedMode";
	final static String NL_NODE_TOTAL = "Total";
	final static String NL_ATTR_FAILURE_INTERVAL = "failure-interval";
	final static String NL_ATTR_CONFIDENCE_LEVEL = "confidence-level";	
	/**
	 * Graph image entries and the filters that pick which tests a graph or list shows, as either a
	 * tree or a list.
	 */
	final static String NL_NODE_GRAPH_IMAGE = "GraphImage";
	final static String NL_ATTR_IMAGE_FILE = "file-name";
	final static String NL_ATTR_IMAGE_TITLE = "title";
	final static String NL_NODE_FILTER = "Filter";
	final static String NL_NODE_GRAPH_FILTER = "GraphFilter";	
	final static String NL_FILTER_TYPE = "filter-type";
	final static String NL_FILTER_TYPE_TREE = "tree";
	final static String NL_FILTER_TYPE_LIST = "list";	
	final static String NL_NODE_TEST = "Test";
	final static String NL_ATTR_VALUE = "value";
	final static String NL_ATTR_SELECTED = "selected";
	final static String NL_ATTR_VALUE_TRUE = "true";
	final static String NL_ATTR_VALUE_FALSE = "false";	
	/**
	 * Outcome words and load unit labels; these hold readable text rather than XML names.
	 */
	final static String NL_SUCCESS = "success";
	final static String NL_FAILURE = "failure";
	final static String NL_VIRTUAL_USERS = "Virtual Users";
	final static String NL_HITS_PER_SECOND = "Hits per Second";
	final static String NL_HITS_PER_MINUTE = "Hits per Minute";
	final static String NL_HITS_PER_HOUR = "Hits per Hour";	
	final static String NL_HITS_PER_DAY = "Hits per Day";
	/**
	 * NL_MIN, NL_MAX and NL_AVG are the three attribute names that setMinMaxAvg writes on every
	 * timing and size element.
	 */
	final static String NL_REFERENCE = "reference";
	final static String NL_MIN = "min";
	final static String NL_MAX = "max";
	final static String NL_AVG = "avg";
	/**
	 * One TestReport element is written per test; index and suite name are written only in the
	 * flat layout, and run count, failure count and success rate hold "-" when the counts are not
	 * integers.
	 */
	final static String NL_NODE_TEST_REPORT = "TestReport";
	final static String NL_ATTR_TEST_NAME = "test-name";
	final static String NL_ATTR_TEST_INDEX = "test-index";
	final static String NL_ATTR_TEST_SUITE_NAME = "test-suite-name";
	final static String NL_ATTR_TEST_ID = "id";
	final static String NL_ATTR_RUN_COUNT = "run-count";
	final static String NL_ATTR_FAILURE_COUNT = "failure-count";
	final static String NL_ATTR_SUCCESS_RATE = "success-rate";
	/**
	 * Child elements of a TestReport, each carrying min, max and avg attributes, except
	 * TotalRunTimePercentile, which carries p99 through p10.
	 */
	final static String NL_NODE_REQUEST_SIZE = "RequestSize";
	final static String NL_NODE_RESPONSE_SIZE = "ResponseSize";
	final static String NL_NODE_TOTAL_SIZE = "TotalSize";
	final static String NL_NODE_SERVER_PING_TIME = "ServerPingTime";
	final static String NL_NODE_REQUEST_SEND_TIME = "RequestSendTime";
	final static String NL_NODE_RESPONSE_RECEIVE_TIME = "ResponseReceiveTime";
	final static String NL_NODE_SERVER_TIME = "ServerTime";
	final static String NL_NODE_TOTAL_RUN_TIME = "TotalRunTime";
	final static String NL_NODE_TOTAL_RUN_TIME_PERCENTILE = "TotalRunTimePercentile";
	/**
	 * Values of the layout attribute on StatisticalReport: "flat" for a numbered list of tests and
	 * "hierarchical" for nested TestReport elements.
	 */
	final static String NL_ATTR_LAYOUT = "layout";
	final static String NL_ATTR_LAYOUT_FLAT = "flat";
	final static String NL_ATTR_LAYOUT_HIERARCHICAL = "hierarchical";	
	final static String NL_ATTR_VERIFIED = "verified";
	/**
	 * NL_UNDEFINED replaces a missing test name, index or suite; NL_NONE ("-") replaces a number
	 * that is missing or cannot be parsed.
	 */
	final static String NL_UNDEFINED = "Undefined";
	final static String NL_NONE = "-";
}
