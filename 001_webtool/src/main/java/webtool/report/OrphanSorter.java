package webtool.report;

import com.ellelia.util.Sorter;

import webtool.errview.ErrorContext;

/**
 * Orders orphan errors by the extension of their page, so that the pages with one extension
 * stand together, and by the page's name within one extension.
 */
class OrphanSorter implements Sorter<ErrorContext> {
	public int compare(ErrorContext one, ErrorContext two) {
		int diff = ReportEngine.getExtension(one.getReferringPage()).compareTo(
				ReportEngine.getExtension(two.getReferringPage()));
		if (diff != 0) {
			return diff;
		}
		return one.getReferringPage().getName().compareTo(two.getReferringPage().getName());
	}
}
