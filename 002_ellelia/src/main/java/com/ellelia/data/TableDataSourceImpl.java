package com.ellelia.data;

import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.resources.ResourceVisitor;

import java.io.IOException;

/**
 * A data source whose values are typed into a table (a <code>SpreadsheetModel</code>) and
 * saved with the data source.
 */
public class TableDataSourceImpl extends DataSourceImpl
{
	private static final int VERSION = 3;

	protected SpreadsheetModel model;

	/**
	 * Used when reading the data source from disk.
	 */
	TableDataSourceImpl()
	{
		this(new SpreadsheetModel());
	}

	public TableDataSourceImpl(SpreadsheetModel model)
	{
		this.model = model;
		if (model != null)
		{
			data = model.getData();
		}
	}

	public SpreadsheetModel getModel()
	{
		return model;
	}

	@Override
	public String getType()
	{
		return DataSourceControl.TABLE;
	}

	@Override
	public DataSourceImpl createCopy()
	{
		TableDataSourceImpl copy = new TableDataSourceImpl(model.copy());
		copy.setAdvancedOptions(getAdvancedOptions());
		copy.setParentBranch(parentBranch);
		return copy;
	}

	@Override
	protected boolean allowTransfer()
	{
		return true;
	}

	@Override
	protected Data readData(RowSpecifier specifier) throws DataSourceException
	{
		data = model.getData();
		return data;
	}

	/**
	 * Finds the next cell after <code>index</code> (or from the first cell, when it is null),
	 * row by row, that holds <code>search</code> (or equals it, with
	 * <code>wholeMatch</code>).
	 * @return the cell, or null when there is none
	 */
	public DataSourceIndex findNext(String search, DataSourceIndex index, boolean wholeMatch)
	{
		if (search == null)
		{
			return null;
		}
		int startRow = 0;
		int startCol = 0;
		if (index != null)
		{
			startRow = index.getRow();
			startCol = index.getColumn() + 1;
		}
		int lastRow = model.lastRowIndex();
		int lastCol = model.lastColumnIndex();
		for (int row = startRow; row <= lastRow; row++)
		{
			for (int col = (row == startRow ? startCol : 0); col <= lastCol; col++)
			{
				Object value = model.getValueAt(row, col);
				if (value == null)
				{
					continue;
				}
				String s = value.toString();
				if (wholeMatch ? s.equals(search) : s.indexOf(search) > -1)
				{
					return new DataSourceIndex(row, col);
				}
			}
		}
		return null;
	}

	/**
	 * Replaces <code>from</code> by <code>to</code> in the cell at <code>index</code>.
	 */
	public void replace(String from, String to, DataSourceIndex index)
	{
		if (index == null)
		{
			return;
		}
		Object value = model.getValueAt(index.getRow(), index.getColumn());
		if (value != null)
		{
			model.setValueAt(value.toString().replace(from, to), index.getRow(),
					index.getColumn());
		}
	}

	/**
	 * Replaces <code>from</code> by <code>to</code> in every cell holding it (or, with
	 * <code>wholeMatch</code>, equal to it).
	 * @return the number of cells changed
	 */
	public int replaceAll(String from, String to, boolean wholeMatch)
	{
		int count = 0;
		DataSourceIndex index = findNext(from, null, wholeMatch);
		while (index != null)
		{
			replace(from, to, index);
			count++;
			index = findNext(from, index, wholeMatch);
		}
		return count;
	}

	/**
	 * The values are held in the data source itself, so there are no resources to visit.
	 */
	@Override
	public void accept(ResourceVisitor visitor)
	{
	}

	@Override
	protected void writeExternal(SerializationOutput out) throws IOException
	{
		super.writeExternal(out);
		out.writeByteVersion(VERSION);
		model.writeOn(out);
	}

	@Override
	protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException
	{
		readExternal2(in);
	}

	/**
	 * Reads what {@link #writeExternal(SerializationOutput)} wrote.
	 * @return the version of this class's part of the saved form
	 */
	protected int readExternal2(SerializationInput in) throws IOException, ClassNotFoundException
	{
		super.readExternal(in);
		int version = in.readByteVersion();
		if (version < 1 || version > VERSION)
		{
			throw new UnsupportedVersion(version);
		}
		model = SpreadsheetModel.readFrom(in);
		data = model.getData();
		return version;
	}
}
