/*
 * Wraps a table value so its text renders bold in a Swing cell, which treats text starting with an
 * HTML tag as HTML markup.
 */
package com.ellelia.simulator.output.view.table;

public class BoldTableEntry extends DecoratedTableEntry
{
	protected static final String NL_HTML_PREFIX = "<HTML><B>";
	protected static final String NL_HTML_SUFFIX = "</B></HTML>";

	public BoldTableEntry(Object tableEntry)
	{
		super(tableEntry);
	}

	/* (non-Javadoc)
	 * @see com.ellelia.simulator.output.view.table.DecoratedTableEntry#getDecoratedTableEntry()
	 */
	public Object getDecoratedTableEntry()
	{
		// A null value gives an empty string rather than empty bold markup.
		return (tableEntry != null) ? new StringBuilder(NL_HTML_PREFIX).append(tableEntry.toString()).append(NL_HTML_SUFFIX).toString() : "";
	}
}
