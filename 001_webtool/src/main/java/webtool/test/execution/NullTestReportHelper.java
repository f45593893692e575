/*
 * Report helper with no report: both getters return null, so callers must be ready for null.
 */
package webtool.test.execution;

import webtool.report.loadtest.TestReport;

/**
 * An empty test report helper implementation.
 */
public class NullTestReportHelper implements TestReportHelper {
  @Override
  public TestReport getReport() {
    return null;
  }

  @Override
  public TestReportWrapper getTestReportWrapper() {
    return null;
  }
}
