package webtool.report;

import webtool.errview.ErrorView;

/**
 * The report engine's record of one {@link Reportable} tool: the tool, the view that holds its
 * errors, the view's sort when the report began (restored when the report is done), and the
 * number of pages with errors, counted while the report is written.
 */
public class ReportableInfo {
	Reportable reportable;
	ErrorView view;
	int sort;
	int nPages;

	public ReportableInfo(Reportable reportable, ErrorView view) {
		this.reportable = reportable;
		this.view = view;
		this.sort = view.getCurrentSort();
	}

	public Reportable getReportable() {
		return reportable;
	}

	public ErrorView getView() {
		return view;
	}

	/**
	 * @return the number of pages the tool reported errors on
	 */
	public int getNPages() {
		return nPages;
	}
}
