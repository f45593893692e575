/*
 * Shows the row numbers of a Spreadsheet as a one-column table that cannot be edited.
 * RowNumberModel mirrors the row count of the spreadsheet's model and answers row + 1 for each
 * row, and it moves its listener to the new model whenever the spreadsheet's "model" property
 * changes. Sharing the selection model makes a click on a number select that row in the sheet, and
 * taking the row height from the sheet keeps each number level with its row.
 */
package com.ellelia.data;

import java.awt.Color;
import java.awt.SystemColor;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

/**
 * The row numbers shown to the left of a <code>Spreadsheet</code>. It shares the
 * spreadsheet's row selection, so clicking a number selects the row.
 */
public class SpreadsheetRowHeader extends JTable
{
	private static final long serialVersionUID = 1L;

	private final Spreadsheet sheet;

	public SpreadsheetRowHeader(final Spreadsheet sheet)
	{
		super(new RowNumberModel(sheet));
		this.sheet = sheet;
		// Both tables use the same selection model object, so a selection made in either one shows
		// in both.
		setSelectionModel(sheet.getSelectionModel());
		// The header takes no keyboard focus, so the keys keep going to the spreadsheet.
		setFocusable(false);
		setRowSelectionAllowed(true);
		setColumnSelectionAllowed(false);
		getTableHeader().setReorderingAllowed(false);
		getTableHeader().setResizingAllowed(false);
		DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
		renderer.setHorizontalAlignment(DefaultTableCellRenderer.CENTER);
		renderer.setBackground(UIManager.getColor("TableHeader.background")); //$NON-NLS-1$
		setDefaultRenderer(Object.class, renderer);
		// Without this, after setModel on the sheet the header would keep counting the old model's
		// rows.
		sheet.addPropertyChangeListener("model", e -> ((RowNumberModel)getModel()).listenTo(sheet.getModel())); //$NON-NLS-1$
		setWidth();
	}

	@Override
	public boolean isCellEditable(int row, int column)
	{
		return false;
	}

	@Override
	public int getRowHeight()
	{
		// sheet is still null while the JTable constructor runs, because the field is set only
		// after super returns, so the default height is used then.
		return sheet == null ? super.getRowHeight() : sheet.getRowHeight();
	}

	/**
	 * Makes the header just wide enough for the largest row number.
	 */
	public void setWidth()
	{
		// With 250 rows there are 3 digits; if '0' is 7 pixels wide the width is 7 * (3 + 2) + 4 =
		// 39. The max with 1 gives an empty table room for one digit.
		int digits = Integer.toString(Math.max(getRowCount(), 1)).length();
		int width = getFontMetrics(getFont()).charWidth('0') * (digits + 2) + 4;
		if (getColumnModel().getColumnCount() > 0)
		{
			getColumnModel().getColumn(0).setPreferredWidth(width);
			getColumnModel().getColumn(0).setWidth(width);
		}
		setPreferredScrollableViewportSize(new java.awt.Dimension(width, getPreferredScrollableViewportSize().height));
		revalidate();
	}

	/**
	 * Takes the colours of the spreadsheet (greyed when it is disabled).
	 */
	public void updateColorAndFont()
	{
		Color c = sheet.isEnabled() ? Color.BLACK : SystemColor.textInactiveText;
		setForeground(c);
		getTableHeader().setForeground(c);
		setFont(sheet.getFont());
		repaint();
	}

	/* one column holding the row numbers, from 1 */
	private static final class RowNumberModel extends AbstractTableModel implements TableModelListener
	{
		private static final long serialVersionUID = 1L;

		private TableModel model;

		RowNumberModel(Spreadsheet sheet)
		{
			listenTo(sheet.getModel());
		}

		void listenTo(TableModel newModel)
		{
			if (model != null)
			{
				// The listener is removed from the old model so that its events no longer reach
				// this header.
				model.removeTableModelListener(this);
			}
			model = newModel;
			if (model != null)
			{
				model.addTableModelListener(this);
			}
			// getRowCount now follows the new model, so the table is told that all of its data
			// changed.
			fireTableDataChanged();
		}

		@Override
		public int getRowCount()
		{
			return model == null ? 0 : model.getRowCount();
		}

		@Override
		public int getColumnCount()
		{
			return 1;
		}

		@Override
		public String getColumnName(int column)
		{
			return ""; //$NON-NLS-1$
		}

		@Override
		public Object getValueAt(int row, int column)
		{
			// Rows are counted from 0 in the model and shown from 1.
			return Integer.valueOf(row + 1);
		}

		@Override
		public void tableChanged(TableModelEvent e)
		{
			// Plain cell updates do not change the row count and are ignored; inserts, deletes and
			// header-row (structure) events refresh the numbers.
			if (e.getType() != TableModelEvent.UPDATE || e.getFirstRow() == TableModelEvent.HEADER_ROW)
			{
				fireTableDataChanged();
			}
		}
	}
}
