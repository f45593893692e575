/*
 * Pairs an assertion summary with its nesting depth so the name column can show groups indented.
 * toString writes four spaces per level before the name; for example, depth 2 gives eight spaces.
 */
package webtool.xml.assertion.gui;

import webtool.assertion.AssertionSummary;

/**
 * Contains layout information for an assertion (i.e., indentation).
 */
public class AssertionTableCell {
	private static final String NL_INDENT = "    ";
	private AssertionSummary _summary;
	private int _indent;

	public AssertionTableCell(AssertionSummary summary, int indent) {
		_summary = summary;
		_indent = indent;
	}

	public boolean isGroup() {
		return _summary.isGroup();
	}
	
	public String toString() {
		StringBuffer buffer = new StringBuffer();

		for (int i = 0; i < _indent; i++)
			buffer.append(NL_INDENT);
		buffer.append(_summary.getName());

		return buffer.toString();
	}
}
