package com.ellelia.data;

/**
 * Says which rows of a data source are read: all of them, or the range from the first to
 * the last row.
 */
public interface RowSpecifier
{
	public int getFirstRow();

	public int getLastRow();

	public boolean getUseAllRows();
}
