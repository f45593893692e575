/*
 * A groupable table header that, when it has a factory, saves the column's size and the column
 * configurations through that factory after a mouse release.
 */
package com.ellelia.simulator.output.view.table;

import com.ellelia.simulator.output.view.OutputTableViewFactory;
import com.ellelia.swing.table.GroupableTableHeader;

import java.awt.event.MouseEvent;

import javax.swing.table.TableColumnModel;

public abstract class OutputTableViewHeader extends GroupableTableHeader 
{
	protected OutputTableViewFactory _factory;

	public OutputTableViewHeader()
	{
		this(null);
	}

	public OutputTableViewHeader(TableColumnModel cm)
	{
		this(cm, null);
	}

	public OutputTableViewHeader(TableColumnModel cm, OutputTableViewFactory factory)
	{
		super(cm);
		_factory = factory;
	}

	protected void doMouseReleased(MouseEvent e)
	{
		final int COL_MARGIN_PX = 2;
		if (_factory != null)
		{
			// Shifting x 2 pixels left means a release exactly on a column border resolves to the
			// column on the border's left.
			int colIndex = columnModel.getColumnIndexAtX(e.getX() - COL_MARGIN_PX);
			saveColumn(colIndex);
		}
	}
	
	public void saveColumn(int colIndex)
	{
		// saveColumn needs a non-null factory; only doMouseReleased checks for one before calling
		// it.
		_factory.saveColumnSize(colIndex);
		_factory.saveColumnConfigs();
	}
}
