package com.ellelia.data;

/**
 * A row past the end of a data source, used to fill up the last group of rows when several
 * rows are taken per iteration. All its values are empty.
 */
public class BlankDataRow extends DataRow
{
	public BlankDataRow(DataSource source, int index)
	{
		super(source, index);
	}

	@Override
	public DataValue getDataValue(String column)
	{
		return new DataValue("");
	}

	@Override
	public String getValue(String column)
	{
		return "";
	}

	@Override
	public String getValue(int column)
	{
		return "";
	}

	@Override
	public boolean isLastRow()
	{
		return true;
	}

	@Override
	public void unlock()
	{
		// a blank row is never locked
	}
}
