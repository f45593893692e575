package com.ellelia.data;

import java.io.File;
import java.io.IOException;

/**
 * Writes values row by row into a data source file (CSV or Excel). Some writers keep several
 * tables (one per Java class, for instance); {@link #finish()} ends the current one.
 */
public interface DataSourceWriter
{
	/**
	 * Writes the next value of the current row.
	 */
	public void write(String value) throws IOException;

	/**
	 * Ends the current row.
	 */
	public void newRow() throws IOException;

	/**
	 * Ends the current table.
	 */
	public void finish() throws IOException;

	/**
	 * Ends writing and releases the file.
	 */
	public void close() throws IOException;

	/**
	 * @return the file being written, or null
	 */
	public File getFile();
}
