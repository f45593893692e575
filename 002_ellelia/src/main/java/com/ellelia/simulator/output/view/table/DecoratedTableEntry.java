/*
 * Holds one raw table value and lets subclasses supply a decorated form. Since toString returns
 * the decorated form, a table cell shows the decoration while the raw value stays reachable
 * through getUndecoratedTableEntry.
 */
package com.ellelia.simulator.output.view.table;

public abstract class DecoratedTableEntry
{
	protected Object tableEntry;

	public DecoratedTableEntry(Object tableEntry)
	{
		this.tableEntry = tableEntry;
	}
	
	public abstract Object getDecoratedTableEntry();
	
	public Object getUndecoratedTableEntry()
	{
		return tableEntry;
	}
	
	/* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    public String toString()
    {
		Object decorated = getDecoratedTableEntry();
        return (decorated != null) ? decorated.toString() : "";
    }
}
