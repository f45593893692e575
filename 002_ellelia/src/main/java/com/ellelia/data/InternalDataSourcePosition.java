package com.ellelia.data;

/**
 * The position a <code>DataSource</code> keeps for itself to hand out its rows one after
 * another (see {@link DataSource#getNextRow()}). It starts before the first row, so that the
 * first advance reaches the first row.
 */
public class InternalDataSourcePosition extends DataSourcePosition
{
	public InternalDataSourcePosition(DataSource source)
	{
		super(source);
	}

	/**
	 * Moves before the first row.
	 */
	@Override
	public void reset()
	{
		currentRow = source.createDataRow(source.getStart() - 1);
	}
}
