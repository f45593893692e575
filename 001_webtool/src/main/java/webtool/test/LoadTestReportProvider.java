package webtool.test;

import java.util.List;

/**
 * A test that adds its own reports to a load test run's report.
 */
public interface LoadTestReportProvider {

	/**
	 * @return the names of the reports the test provides
	 */
	public List<String> getLoadTestReportNames();
}
