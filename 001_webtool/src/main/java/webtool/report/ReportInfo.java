package webtool.report;

/**
 * Links a page of the site to one tool's errors on it: the tool's id in the report engine, and
 * the index in the tool's sorted view of the first error on the page.
 */
class ReportInfo {
	int tool;
	int offset;

	ReportInfo(int tool, int offset) {
		this.tool = tool;
		this.offset = offset;
	}
}
