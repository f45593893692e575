package com.ellelia.data;

import com.ellelia.util.SerializationInput;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The table behind a writable data source: its named columns, and the default values the data
 * source holds after it is reset (tests then write further values into it).
 */
public class WritableSpreadsheet extends SpreadsheetModel
{
	private static final long serialVersionUID = 1L;

	public WritableSpreadsheet()
	{
		super(DEFAULT_ROWS, DEFAULT_COLUMNS);
	}

	public WritableSpreadsheet(int rows, int columns)
	{
		super(rows, columns);
	}

	/**
	 * The columns that are named (renamed from their spreadsheet letter) or hold a default
	 * value, in order.
	 */
	public List<String> getWritableColumnNames()
	{
		List<String> names = new ArrayList<String>();
		int last = lastColumnIndex();
		for (int col = 0; col < getColumnCount(); col++)
		{
			String name = getColumnName(col);
			if (col <= last || !name.equals(getDefaultColumnName(col)))
			{
				names.add(name);
			}
		}
		return names;
	}

	/**
	 * The data of the named columns, holding the default values.
	 */
	@Override
	public Data getData()
	{
		Data data = new Data();
		List<String> names = getWritableColumnNames();
		for (String name : names)
		{
			data.addColumn(name);
		}
		int lastRow = lastRowIndex();
		for (int row = 0; row <= lastRow; row++)
		{
			for (int col = 0; col < names.size(); col++)
			{
				Object value = getValueAt(row, col);
				if (value != null && value.toString().length() > 0)
				{
					data.putValue(value.toString(), row, col);
				}
			}
		}
		return data;
	}

	@Override
	public WritableSpreadsheet copy()
	{
		WritableSpreadsheet copy = new WritableSpreadsheet(getRowCount(), getColumnCount());
		for (int col = 0; col < getColumnCount(); col++)
		{
			copy.columnIdentifiers.set(col, getColumnName(col));
		}
		for (int row = 0; row < getRowCount(); row++)
		{
			for (int col = 0; col < getColumnCount(); col++)
			{
				copy.setValueAt(getValueAt(row, col), row, col);
			}
		}
		return copy;
	}

	public static WritableSpreadsheet readWritableFrom(SerializationInput in)
		throws IOException
	{
		return (WritableSpreadsheet)readInto(in, (rows, cols) -> new WritableSpreadsheet(rows.intValue(), cols.intValue()));
	}
}
