/*
 * Flattens a tree of assertion summaries into table rows, depth-first, with each row's first cell
 * carrying its nesting depth. A group yields a one-cell row followed by its members' rows one
 * level deeper. A leaf yields a three-cell row.
 */
package webtool.xml.assertion.gui;

import java.util.List;
import java.util.Vector;

import webtool.assertion.AssertionSummary;

/**
 * Generates tabular data from Assertion AssertionSummaries.
 */
public class AssertionTableUtil {

	/**
	 * Top-level summaries start at depth 0, and the result is a Vector of row lists.
	 */
	public static Vector getTableData(List<AssertionSummary> assertions) {
		Vector data = new Vector();
		for (AssertionSummary item : assertions)
			fillTableData(data, item, 0);
		return data;
	}

	private static void fillTableData(List data, AssertionSummary summary, int depth) {
		// The group row is added before its members, so a depth-0 group with two leaves gives
		// three rows, the leaves at depth 1.
		if (summary.isGroup()) {
			data.add(getAssertionGroupData(summary, depth));
			fillAssertionGroup(data, summary.getGroup(), depth);
		} else
			data.add(getAssertionData(summary, depth));
	}
	
	private static void fillAssertionGroup(List data, List<AssertionSummary> group, int depth) {
		for (AssertionSummary item : group)
			fillTableData(data, item, depth + 1);
	}

	private static List<AssertionTableCell> getAssertionGroupData(AssertionSummary summary, int depth) {
		Vector<AssertionTableCell> row = new Vector<AssertionTableCell>();
		row.add(new AssertionTableCell(summary, depth));
		return row;
	}
	
	
	/**
	 * The cell order here, marker, target, then description, fixes the column order.
	 */
	private static List getAssertionData(AssertionSummary summary, int depth) {
		Vector row = new Vector();
		row.add(new AssertionTableCell(summary, depth));
		row.add(summary.getTarget());
		row.add(summary.getDesciption());
		return row;
	}
}
