package com.ellelia.data;

/**
 * The position a <code>DataSource</code> keeps for itself to hand out its rows one after
 * another (see {@link DataSource#getNextRow()}). After a reset it holds the first row, and the
 * first advance stays there, so that the rows handed out start with the first one.
 */
public class InternalDataSourcePosition extends DataSourcePosition
{
	/* false until the first advance after a reset */
	private boolean started;

	public InternalDataSourcePosition(DataSource source)
	{
		super(source);
	}

	/**
	 * Moves to the first row, which the next advance keeps.
	 */
	@Override
	public void reset()
	{
		super.reset();
		started = false;
	}

	/**
	 * The first advance after a reset stays on the first row (when the position is not before
	 * it); later ones move to the next row.
	 * @return false when there is no row to move to
	 */
	@Override
	public boolean advance()
	{
		if (!started)
		{
			started = true;
			if (currentRow != null && currentRow.getIndex() >= source.getStart())
			{
				return currentRow.getIndex() <= source.getEnd();
			}
		}
		return super.advance();
	}
}
