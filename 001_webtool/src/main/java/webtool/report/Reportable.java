package webtool.report;

import java.io.IOException;
import java.io.PrintWriter;

import webtool.errview.ErrorView;

/**
 * A tool whose errors get their own section in the composite site report. The report engine
 * writes the section into {@link #getReportDirectory()} and lets the tool write its own summary.
 */
public interface Reportable {

	/**
	 * @return the name shown as the section's title
	 */
	public String getReportName();

	/**
	 * @return the directory, relative to the report's base, that holds the section's pages
	 */
	public String getReportDirectory();

	/**
	 * @return the view holding the errors to report, or null when there is none
	 */
	public ErrorView getReportView();

	/**
	 * Writes the tool's summary into the report's index page.
	 *
	 * @param engine the engine writing the report
	 * @param info the engine's record for this tool
	 * @param out where the summary goes
	 * @param header true for the introduction and totals, false for the detail lists
	 * @return true when something was written
	 */
	public boolean showReportSummary(ReportEngine engine, ReportableInfo info, PrintWriter out, boolean header)
		throws IOException;

	/**
	 * Writes the tool's part of an e-mailed report.
	 *
	 * @param engine the engine writing the report
	 * @param info the engine's record for this tool
	 * @param out where the summary goes
	 * @param ct how many more errors the mail may list
	 * @return how many errors were listed
	 */
	public int showEmailSummary(ReportEngine engine, ReportableInfo info, PrintWriter out, int ct)
		throws IOException;
}
