package webtool.loadtest.sim;

import java.util.Vector;

/**
 * Provides an interface to update execution time in the <code>ReportTreeTableModel</code>
 * from the <code>QOSSimulator</code>.
 */
public interface QOSReportAdapter
{
	/**
	 * Sets the metric value in the appropriate places.
	 * @param path - path to the metric in the specific portion of the report (root node first)
	 */
	public void updateMetrics(Vector path);

}
