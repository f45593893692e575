package com.ellelia.data;

import javax.swing.BoundedRangeModel;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.table.TableColumn;

/**
 * One of the three spreadsheets of a <code>SecuritySpreadsheet</code> (good, bad and attack
 * values). Column changes, column widths, column selection and horizontal scrolling made in
 * one are passed through the owner to all three, so their columns stay in step.
 */
public class SynchronizedSpreadsheet extends Spreadsheet
{
	private static final long serialVersionUID = 1L;

	private final SecuritySpreadsheet owner;
	/* set while a change from the owner is applied, so it is not passed on again */
	private boolean changing;

	public SynchronizedSpreadsheet(SpreadsheetModel model, SecuritySpreadsheet owner)
	{
		super(model);
		this.owner = owner;
		final BoundedRangeModel brm = pane.getHorizontalScrollBar().getModel();
		brm.addChangeListener(new ChangeListener()
		{
			@Override
			public void stateChanged(ChangeEvent e)
			{
				if (!changing && SynchronizedSpreadsheet.this.owner != null)
				{
					SynchronizedSpreadsheet.this.owner.adjustScroll(brm);
				}
			}
		});
	}

	@Override
	public JScrollPane getScrollPane()
	{
		return pane;
	}

	// changes made here go to all three spreadsheets through the owner

	@Override
	public void addColumn()
	{
		owner.addColumn();
	}

	@Override
	protected void insertColumn(int col)
	{
		owner.insertColumn(col);
	}

	@Override
	protected void deleteColumns(int[] selCols)
	{
		owner.deleteColumns(selCols);
	}

	@Override
	protected void changeHeaderName(int index, String newValue)
	{
		owner.changeHeaderName(index, newValue);
	}

	@Override
	public void columnMarginChanged(ChangeEvent e)
	{
		super.columnMarginChanged(e);
		if (!changing && owner != null && getTableHeader() != null)
		{
			TableColumn resizing = getTableHeader().getResizingColumn();
			if (resizing != null)
			{
				owner.columnMarginChanged(resizing.getModelIndex(), resizing.getWidth());
			}
		}
	}

	@Override
	public void columnSelectionChanged(ListSelectionEvent e)
	{
		super.columnSelectionChanged(e);
		if (!changing && owner != null && !e.getValueIsAdjusting())
		{
			int col = getSelectedColumn();
			if (col >= 0)
			{
				owner.columnSelectionChanged(col);
			}
		}
	}

	@Override
	public void columnAdded(TableColumnModelEvent e)
	{
		super.columnAdded(e);
	}

	// the changes passed from the owner

	public void syncAddColumn()
	{
		changing = true;
		super.addColumn();
	}

	public void syncInsertColumn(int col)
	{
		changing = true;
		super.insertColumn(col);
	}

	public void syncDeleteColumns(int[] selCols)
	{
		changing = true;
		super.deleteColumns(selCols);
	}

	public void syncChangeHeaderName(int index, String newValue)
	{
		changing = true;
		super.changeHeaderName(index, newValue);
		changing = false;
	}

	public void syncAdjustScroll(BoundedRangeModel brm)
	{
		BoundedRangeModel mine = pane.getHorizontalScrollBar().getModel();
		if (mine != brm && mine.getValue() != brm.getValue())
		{
			changing = true;
			mine.setValue(brm.getValue());
			changing = false;
		}
	}

	public void syncColumnMarginChanged(int index, int width)
	{
		if (index >= 0 && index < getColumnModel().getColumnCount())
		{
			changing = true;
			TableColumn column = getColumnModel().getColumn(index);
			if (column.getWidth() != width)
			{
				column.setPreferredWidth(width);
				column.setWidth(width);
			}
		}
	}

	public void syncSelectColumn(int colNum)
	{
		if (colNum >= 0 && colNum < getColumnCount())
		{
			changing = true;
			setColumnSelectionInterval(colNum, colNum);
		}
	}

	/**
	 * Ends applying a change from the owner.
	 */
	public void doneChanging()
	{
		changing = false;
	}
}
