package com.ellelia.data;

/**
 * A position in several data sources that moves them all one row at a time, side by side,
 * instead of going through every combination of their rows. A source that has reached its
 * last row stays there while the others go on.
 */
public class SimpleMultiPosition extends MultiPosition
{
	public SimpleMultiPosition(DataSourcePosition[] positions)
	{
		super(positions);
	}

	/**
	 * Advances every position that is not at its last row.
	 * @return false when all positions were at their last row
	 */
	@Override
	protected boolean doAdvance(int mode) throws DataSourceException
	{
		boolean ret = false;
		for (int i = 0; i < positions.length; i++)
		{
			if (!positions[i].isLastPosition())
			{
				ret |= positions[i].advance();
			}
		}
		return ret;
	}
}
