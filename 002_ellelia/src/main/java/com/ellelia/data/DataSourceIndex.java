package com.ellelia.data;

/**
 * A cell of a table data source: its row and column, as found by a search.
 */
public class DataSourceIndex
{
	private final int row;
	private final int column;

	public DataSourceIndex(int row, int column)
	{
		this.row = row;
		this.column = column;
	}

	public int getRow()
	{
		return row;
	}

	public int getColumn()
	{
		return column;
	}

	@Override
	public boolean equals(Object obj)
	{
		return obj instanceof DataSourceIndex && ((DataSourceIndex)obj).row == row
				&& ((DataSourceIndex)obj).column == column;
	}

	@Override
	public int hashCode()
	{
		return row * 31 + column;
	}

	@Override
	public String toString()
	{
		return "(" + row + ", " + column + ")"; // NORES
	}
}
