package webtool.xml.assertion.gui;

import java.util.Vector;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import webtool.assertion.AssertionSummary;
import webtool.xml.XMLConstants;

/**
 * Displays the contents of a Collection of assertions in a tabular format.  No editing is allowed.
 * 
 * @see webtool.assertion.AssertionSummary
 *  
 */
public class AssertionTable extends JTable {

	private static final String STR_NAME = XMLConstants.get("name");
	private static final String STR_TARGET = XMLConstants.get("target");
	private static final String STR_DESCRIPTION = XMLConstants
			.get("description");

	public AssertionTable(Vector<AssertionSummary> assertions) {
		super();
		// Registering for Object covers every column, including the AssertionTableCell in the
		// first.
		setDefaultRenderer(Object.class, new AssertionTableCellRenderer());
		// Columns cannot be reordered, so they stay in the order that AssertionTableUtil builds
		// rows.
		getTableHeader().setReorderingAllowed(false);
		setModel(new DefaultTableModel(AssertionTableUtil.getTableData(assertions),
				getColumnNames()) {
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		});
	}

	/**
	 * @return The column names which correspond to the assertion fields.
	 */
	private Vector<String> getColumnNames() {
		// This order must match getAssertionData: name cell, target, description.
		Vector<String> columnNames = new Vector<String>();
		columnNames.add(STR_NAME);
		columnNames.add(STR_TARGET);
		columnNames.add(STR_DESCRIPTION);
		return columnNames;
	}
}
