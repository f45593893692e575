package com.ellelia.data;

/**
 * One row of a <code>DataSource</code>: the source and the row index. Values are read
 * from the source's current data by column.
 */
public class DataRow
{
	/** Text between the data source name and the row number in a row description. */
	public static final String ROWSTRING = " (row "; // NORES

	protected DataSource source;
	protected int index;

	public DataRow(DataSource source, int index)
	{
		this.source = source;
		this.index = index;
	}

	public DataSource getDataSource()
	{
		return source;
	}

	public int getIndex()
	{
		return index;
	}

	public DataValue getDataValue(String column)
		throws DataSourceException
	{
		return source.getDataValue(index, column);
	}

	public String getValue(String column)
		throws DataSourceException
	{
		return source.getValue(index, column);
	}

	public String getValue(int column)
		throws DataSourceException
	{
		return source.getValue(index, column);
	}

	/**
	 * A reference to this row that can be saved; rows are numbered from 1 in it.
	 */
	public DataRowReference createReference()
	{
		return new DataRowReference(index + 1, source.getName());
	}

	/**
	 * Releases this row for other users when the source hands each row to one user at a time.
	 */
	public void unlock()
	{
		source.unlockRow(index);
	}

	/**
	 * True when this is the first row the source iterates over.
	 */
	public boolean isFirstRow()
	{
		return index <= source.getStart();
	}

	/**
	 * True when this is the last row the source iterates over.
	 */
	public boolean isLastRow()
	{
		return index >= source.getEnd();
	}

	@Override
	public String toString()
	{
		// Example: "ds (row 3)".
		return new StringBuilder(String.valueOf(source.getName())).append(ROWSTRING)
				.append(index).append(')').toString();
	}
}
