package com.ellelia.data;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the current row of each data source of a position, so that several requests made for
 * one iteration read the same rows; the rows are released with {@link #unlockDataRows()}.
 */
public class DataRowCache
{
	private final Map<String, DataRow> rows = new HashMap<String, DataRow>();
	private MultiPosition position;
	/* the listeners already registered, by data source */
	private final Map<DataSource, java.util.Set<DataRetrievedListener>> registered =
		new java.util.IdentityHashMap<DataSource, java.util.Set<DataRetrievedListener>>();

	/**
	 * Takes the current rows of <code>position</code>.
	 */
	public synchronized void doCache(MultiPosition position)
	{
		this.position = position;
		rows.clear();
		if (position != null)
		{
			rows.putAll(position.getRows());
		}
	}

	/**
	 * The cached row of the data source <code>dataSourceName</code> (null when it is not
	 * part of the position); <code>listener</code> is told of the values read from it.
	 */
	public synchronized DataRow getDataRow(String dataSourceName, DataRetrievedListener listener)
	{
		DataRow row = rows.get(dataSourceName);
		if (row != null && listener != null)
		{
			java.util.Set<DataRetrievedListener> set = registered.get(row.getDataSource());
			if (set == null)
			{
				set = new java.util.HashSet<DataRetrievedListener>();
				registered.put(row.getDataSource(), set);
			}
			if (set.add(listener))
			{
				row.getDataSource().addDataRetrievedListener(listener);
			}
		}
		return row;
	}

	/**
	 * Releases the cached rows for other users.
	 */
	public synchronized void unlockDataRows()
	{
		if (position != null)
		{
			position.unlock();
		}
		rows.clear();
	}
}
