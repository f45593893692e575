package com.ellelia.data;

/**
 * The undo key of a data source editor: the data source and the control that edits it. Undo
 * commands recorded under one key act on that control's spreadsheet.
 */
public class DataSourceKey
{
	private final DataSource source;
	private final DataSourceControl control;

	public DataSourceKey(DataSource source, DataSourceControl control)
	{
		this.source = source;
		this.control = control;
	}

	public DataSource getDataSource()
	{
		return source;
	}

	public DataSourceControl getControl()
	{
		return control;
	}

	/**
	 * The spreadsheet the control currently shows.
	 */
	public Spreadsheet getSpreadsheet()
	{
		return control == null ? null : control.getSpreadsheet();
	}

	@Override
	public boolean equals(Object obj)
	{
		return obj instanceof DataSourceKey && ((DataSourceKey)obj).source == source
				&& ((DataSourceKey)obj).control == control;
	}

	@Override
	public int hashCode()
	{
		return System.identityHashCode(source) * 31 + System.identityHashCode(control);
	}
}
