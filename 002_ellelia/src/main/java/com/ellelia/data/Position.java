package com.ellelia.data;

/**
 * A position in the rows of one or several data sources, moved on row by row while tests
 * iterate.
 */
public interface Position
{
	/**
	 * Prepares the position for iterating in <code>mode</code>.
	 */
	public void init(int mode) throws DataSourceException;

	/**
	 * Moves back before the first row.
	 */
	public void reset();

	/**
	 * Moves to the next row.
	 * @return false when there is none
	 */
	public boolean advance() throws DataSourceException;

	/**
	 * Moves to the next row in <code>mode</code>.
	 * @return false when there is none
	 */
	public boolean advance(int mode) throws DataSourceException;

	/**
	 * Takes a new row (the next one, or a random one, as the data source is set up).
	 */
	public void setToNewPosition() throws DataSourceException;

	/**
	 * Releases the rows held, for data sources that give each row to one user at a time.
	 */
	public void unlock();
}
