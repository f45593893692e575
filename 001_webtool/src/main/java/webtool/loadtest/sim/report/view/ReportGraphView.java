/*
 * Receives the edited report options and displays the report built from them.
 */
package webtool.loadtest.sim.report.view;

import java.util.Vector;

public interface ReportGraphView {

	void viewReport();
	
	Vector getReportOptions();
	
	void setReportOptions(Vector options);
}
