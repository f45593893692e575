package com.ellelia.simulator.view.table;

import com.ellelia.simulator.Scenario;
import com.ellelia.simulator.view.OKCancelDialog;
import com.ellelia.simulator.view.ResourceBundleManager;
import com.ellelia.simulator.view.TimeString;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * Base class for tables that have a column with weighted values.
 * Subclasses provide the data to be displayed.
 */
public abstract class WeightedTableView extends ApplyableTableView implements TableFieldBrowser {
	
	// string constants
	private static final String STR_MACHINE = ResourceBundleManager.getString("machine");
	private static final String STR_TIME_VALUE = ResourceBundleManager.getString("time.value");
	private static final String STR_TIME = ResourceBundleManager.getString("time");
	private static final String STR_EDIT_TIME_VALUE = ResourceBundleManager.getString("edit.time.value");
	private static final String STR_EACH_MACHINE = ResourceBundleManager.getString("each.machine");
	
	// the scenario
	protected Scenario scenario;
			
	// the parent view of this weighted table
	protected WeightedScenarioTableView parentView;
	
	// the model used to store the values
	protected TableModel tableModel;
	
	// the actual table display
	protected JTable table;
	
	// a scroll pane for the table view
	protected JScrollPane tableScroll;
	
	// the view component added to the center - the table or scroll pane if needed
	protected Component center;
	
	// the currently selected row and column
	protected int selectedRow = -1;
	protected int selectedCol = -1;
	
	// constants
	protected final int PARAM_COL = 0;
	protected final int TIME_MODE_COL = 1;
	protected final int FIRST_VALUE_COL = 2;
	
	// the number of rows to display per parameter
	protected final int ROWS_PER_ENTRY = 2;
	
	/**
	 * init() runs from here, so the abstract getRowCount, getColumnCount, getColumnNames and
	 * getTableValues are called before any subclass field initializer or constructor body has run.
	 * Overrides must not depend on subclass state.
	 */
	public WeightedTableView(Scenario scenario, WeightedScenarioTableView parentView) {
		this.scenario = scenario;
		this.parentView = parentView;
		init();
	}
	
	/**
	 * Initialize the tabular view of the given modes.
	 */
	protected void init() {
		setLayout(new BorderLayout());
		
		// The row and column counts size both the header array and the value array, so they are
		// fetched once and passed on.
		int colCount = getColumnCount();
		int rowCount = getRowCount();
		
		Object[] columnNames = getColumnNames(colCount);
		Object[][] tableValues = getTableValues(rowCount, colCount);
		
		// Cells are never edited in place. A cell opens the dialog editor only if it lies in a
		// value column and its field is not blank.
		tableModel = new DialogEditableTableModel(tableValues, columnNames) {
			public boolean isCellEditable(int row, int col) {
				return false;
			}
			public boolean isCellDialogEditable(int row, int col) {
				boolean editable = false;
				DetailsTableField tableField = getTableField(row, col);
				editable = tableField != null && !tableField.isBlank();
				return editable;
			}
		};
		table = new JTable(tableModel);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		table.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// The first click of a double click has already set the selection, so the selected
				// cell is the one clicked. With no selection, the column is -1 and getTableField
				// returns null.
				if (e.getClickCount() == 2) {
					int row = table.getSelectedRow();
					int col = table.getSelectedColumn();
					DetailsTableField tableField = getTableField(row, col);
					if (tableField != null && !tableField.isBlank()) {
						OKCancelDialog dialog = OKCancelDialog.buildInstance(
								WeightedTableView.this, new DetailsTableFieldEditor(tableField, WeightedTableView.this, scenario),
								STR_EDIT_TIME_VALUE);
						dialog.displayCenter(WeightedTableView.this);
					}
				}
			}
		});
		
		// compute column widths - add the width of the header and 20 for margin
		JTableHeader header = table.getTableHeader();
		FontMetrics metrics = header.getFontMetrics(header.getFont());
		TableColumnModel columnModel = table.getColumnModel();
		int extraMargin = 20;
		
		// set the column widths by going through all values in the column to
		// find the one with greatest width
		FontMetrics fm = table.getFontMetrics(table.getFont());
		// The preferred width is the widest cell text or header text, plus 20. For example, a
		// widest string of 80 px gives a column of 100 px.
		for (int i = 0; i < columnModel.getColumnCount(); i++) {
			TableColumn col = columnModel.getColumn(i);
			int maxWidth = 0;
			int curWidth;
			for (int j = 0; j < tableModel.getRowCount(); j++) {
				Object o = tableModel.getValueAt(j, i);
				if (o != null) {
					String cellString = o.toString();
					curWidth = fm.stringWidth(cellString);
					if (curWidth > maxWidth) {
						maxWidth = curWidth;
					}
				}
			}
			// check the width of the header column name too
			Object o = col.getHeaderValue();
			curWidth = metrics.stringWidth(o.toString());
			if (curWidth > maxWidth) {
				maxWidth = curWidth;
			}
			// add extra margin space in out width
			col.setPreferredWidth(maxWidth + extraMargin);
		}
		
		// add listeners for selection so we can draw cell borders around only
		// the selected cells - can't do this in the renderer because the
		// borders don't overlap
		ListSelectionModel rowSM = table.getSelectionModel();
		// Only the lowest selected index is kept. An empty selection leaves the previous index in
		// place. The whole table is repainted so the renderer can redraw the borders.
		rowSM.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				ListSelectionModel lsm = (ListSelectionModel) e.getSource();
				if (!lsm.isSelectionEmpty()) {
					// Find out which indexes are selected.
					selectedRow = lsm.getMinSelectionIndex();
				}
				table.repaint();
			}
		});
		
		ListSelectionModel colSM = table.getColumnModel().getSelectionModel();
		colSM.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				ListSelectionModel lsm = (ListSelectionModel) e.getSource();
				if (!lsm.isSelectionEmpty()) {
					// Find out which indexes are selected.
					selectedCol = lsm.getMinSelectionIndex();
				}
				table.repaint();
			}
		});
		
		// the value column is weighted, so display it differently
		table.setDefaultRenderer(table.getColumnClass(TIME_MODE_COL), new WeightedTableCellRenderer(this));
		
		// set up the table header to disallow moving
		table.getTableHeader().setReorderingAllowed(false);
		
		// set the color of the grid between cells to be the same as the cell background color
		table.setGridColor(table.getBackground());
		
		// create the scroll pane
		table.setIntercellSpacing(new Dimension(0,0));
		tableScroll = new JScrollPane(table, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		center = tableScroll;
		add(center, BorderLayout.CENTER);
	}
	
	/**
	 * Given a cell in the table, get the corresponding table field if there is one. This does not set the field value from the data given in the table -
	 * the field must be edited to do that. This just finds the field if there is one. Each field spans two rows: the time and the value below it.
	 * @param row The row index of either cell of the needed field.
	 * @param col The column of the field. Columns before the first value column have no field.
	 * @return The field, or <code>null</code> if one not found for the given row and column.
	 */
	protected DetailsTableField getTableField(int row, int col) {
		DetailsTableField field = null;
		if (col >= FIRST_VALUE_COL) {
			// This is row % ROWS_PER_ENTRY. Even rows hold the time and odd rows hold the value.
			// For example, row 5 gives 5 - 2*2 = 1, so the field starts at row 4.
			int rem = row - (row / ROWS_PER_ENTRY) * ROWS_PER_ENTRY;
			Integer value = null;
			TimeString time = null;
			if (rem == 0) {
				Object timeObject = tableModel.getValueAt(row, col);
				// A top row must have a row below it. A table with an odd row count would fail
				// here on its last row.
				Object valueObject = tableModel.getValueAt(row + 1, col);
				// Time cells must hold a TimeString or null, or the cast throws
				// ClassCastException.
				time = timeObject == null ? null : (TimeString) timeObject;
				try {
					// A value that is not numeric becomes null instead of failing, so the field is
					// still built.
					value = valueObject == null ? null : new Integer(valueObject.toString());
				}
				catch (NumberFormatException e) {
					value = null;
				}
				field = new DetailsTableField(time, value, row, col, this);
			}
			else {
				Object timeObject = tableModel.getValueAt(row - 1, col);
				Object valueObject = tableModel.getValueAt(row, col);
				time = timeObject == null ? null : (TimeString) timeObject;
				try {
					value = valueObject == null ? null : new Integer(valueObject.toString());
				}
				catch (NumberFormatException e) {
					value = null;
				}
				field = new DetailsTableField(time, value, row - 1, col, this);
			}
		}
		return field;
	}
	
	/**
	 * Since this table has two rows per item of interest, based on the name of
	 * a mode parameter, determine the first or top row
	 * containing the values for this entry. If there is no data row for the
	 * given mode parameter,
	 * then return -1.
	 * 
	 * @param entryName
	 *            The string containing the label for the entry.
	 * @return The first row in the table corresponding to this entry. Returns -1 if there is no data.
	 */
	protected int getEntryRow(String entryName) {
		// The first match wins. Since the name is compared against PARAM_COL, it is expected to be
		// in an entry's top row.
		int row = -1;
		for (int i = 0; i < tableModel.getRowCount(); i++) {
			Object value = tableModel.getValueAt(i, PARAM_COL);
			if (value != null && value.equals(entryName)) {
				row = i;
				break;
			}
		}
		return row;
	}
	
	// implemented by subclasses to produce the 2D object array used for the table model
	protected abstract Object[][] getTableValues(int rowCount, int colCount);

	// number of rows in the modes table
	protected abstract int getRowCount();
	
	// number of columns used for this table view
	protected abstract int getColumnCount();
	
	// get the column names used in this table
	protected abstract Object[] getColumnNames(int colCount);
	
	/**
	 * @return Returns the scenario.
	 */
	public Scenario getScenario() {
		return scenario;
	}
	
	public String canApply() {
		return null;
	}
	
	public void apply() {
	}
	
	/**
	 * @see com.ellelia.simulator.view.table.TableFieldBrowser#setTableField(com.ellelia.simulator.view.table.DetailsTableField)
	 */
	public void setTableField(DetailsTableField tableField) {
		// set the time and value cells corresponding to this field
		table.setValueAt(tableField.getTime(), tableField.getRow(), tableField.getColumn());
		// The value goes one row below the time, so the field's row must be its top row, as
		// getTableField always sets it.
		table.setValueAt(tableField.getValue(), tableField.getRow() + 1, tableField.getColumn());
		revalidate();
		repaint();
	}
	
	/**
	 * @see com.ellelia.simulator.view.table.TableFieldBrowser#getRightField(int,
	 *      int)
	 */
	public DetailsTableField getRightField(int row, int col) {
		// The last column has no right neighbour, so null is returned.
		return col + 1 < table.getColumnCount() ? getTableField(row, col + 1) : null;
	}
	
	/**
	 * @see com.ellelia.simulator.view.table.TableFieldBrowser#getLeftField(int,
	 *      int)
	 */
	public DetailsTableField getLeftField(int row, int col) {
		// Column 0 is never probed. Column 1 is probed, but getTableField returns null for it
		// because it is below FIRST_VALUE_COL, so the first value column has no left neighbour.
		return col - 1 > 0 ? getTableField(row, col - 1) : null;
	}
	
}
