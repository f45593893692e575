package webtool.report.loadtest;

/**
 * Provides access to a contained traffic report.
 */

public interface TrafficReportContainer {
	
	/**
	 * Get TrafficReport.
	 * @return Traffic report contained in this object. If there is no traffic report, return
	 * <code> null </code>
	 */
	TrafficReport getTrafficReport();
}
