/*
 * Pairs a tool name with its errors, which are either read live from an ErrorView or given as a
 * fixed count when there is no view.
 */
package webtool.monkey;

import webtool.errview.ErrorContext;
import webtool.errview.ErrorView;

public class ErrorReport {

	private String toolName;
	private int numberOfErrors;
	private ErrorView view;

	public ErrorReport(String toolName, ErrorView view) {
		this.toolName = toolName;
		this.view = view;
	}

	public ErrorReport(String toolName, int numberOfErrors) {
		this.toolName = toolName;
		view = null;
		this.numberOfErrors = numberOfErrors;
	}

	public String getToolName() {
		return toolName;
	}

	public int nErrors() {
		if (view != null) {
			return view.size();
		}
		return numberOfErrors;
	}

	/**
	 * Without a view the individual errors are not available, so null is returned.
	 */
	public ErrorContext getError(int i) {
		if (view == null) {
			return null;
		}
		return view.getError(i);
	}
}
