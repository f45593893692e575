package webtool.loadtest.tool;

import com.ellelia.api.Context;
import com.ellelia.reporting.Test;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.Tool;

import webtool.loadtest.TcmReportConfig;
import webtool.monkey.Scenario;

/**
 * Load test context.
 *
 */
public class LoadTestContext extends BatchContext {
  
  /**
   * reportFile starts with this name. The HTML directory and XML report file start as null.
   */
  public static final String NL_DEFAULT_RPT_REPORT_NAME = "loadtest.rpt";
  /**
   * xmlReportFile does not default to this name here.
   */
  public static final String NL_DEFAULT_XML_REPORT_NAME = "loadtest.xml";
  
  /**
   * Report dir for test tree nodes
   */
  String htmlReportDir = null;
  
  /**
   * XML report for test tree nodes
   */
  String xmlReportFile = null;
  
  /**
   * Report for tests tree
   */
  String reportFile = NL_DEFAULT_RPT_REPORT_NAME;
  
  /**
   * TCM configuration parameters.
   */
  TcmReportConfig tcmReportConfig;
  
  /**
   * The running time.
   */
  long runFor = 0;

  /**
   * The chosen scenario.
   */
  Scenario scenario = null;
  
  /**
   * The chosen scenario.
   */
  com.ellelia.simulator.Scenario testsScenario = null;

  /**
   * The startup delay.
   */
  long startupDelayMs = 0;

  /**
   * Hits per second
   */
  int hps = -1;

  /**
   * Number of virtual users
   */
  int vus = -1;

  /**
   * The environment.
   */
  String env = null;

  /**
   * Create a new load test context for the specified tool and batch  usable.
   *
   * @param isRecursive True if invoked as part of a batch run.
   * @param parentContext The parent context.
   * @param test The parent test.
   * @param parent The parent context.
   * @param tool The tool.
   */
  public LoadTestContext(boolean isRecursive, Context parentContext, Test test, BatchContext parent, Tool tool) {
    // hps and vus start at -1, and runFor and startupDelayMs start at 0, until set. Only one of
    // the two scenario fields is meant to be filled, depending on the scenario kind.
    super(isRecursive, parentContext, test, parent, tool);
  }
}
