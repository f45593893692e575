package com.ellelia.data;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Draws the cells of a <code>Spreadsheet</code> as plain text, greyed when the spreadsheet is
 * disabled.
 */
public class SpreadsheetCellRenderer extends DefaultTableCellRenderer
{
	private static final long serialVersionUID = 1L;

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
		boolean hasFocus, int row, int column)
	{
		Component c = super.getTableCellRendererComponent(table, value == null ? "" : value, //$NON-NLS-1$
			isSelected && table.isEnabled(), hasFocus && table.isEnabled(), row, column);
		if (!isSelected || !table.isEnabled())
		{
			c.setForeground(table.getForeground());
		}
		return c;
	}
}
