/*
 * Table model base whose subclasses say which cells may be edited through a dialog instead of in
 * place.
 */
package com.ellelia.simulator.view.table;

import javax.swing.table.DefaultTableModel;

abstract class DialogEditableTableModel extends DefaultTableModel
{
	DialogEditableTableModel(Object[][] tableValues, Object[] columnNames)
	{
		super(tableValues, columnNames);
	}
	
	abstract public boolean isCellDialogEditable(int row, int col);
}
