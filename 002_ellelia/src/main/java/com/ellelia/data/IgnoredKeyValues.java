/*
 * Keeps a set of column names and writes it to, or reads it from, a serialization stream behind a
 * one-byte version.
 */
package com.ellelia.data;

import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Set;
import java.util.TreeSet;

/**
 * The data source columns whose values are ignored when the keys of two control rows are
 * compared.
 */
public class IgnoredKeyValues
{
	private static final int VERSION = 1;

	/**
	 * A TreeSet keeps the names sorted and drops duplicates, so adding a name twice stores it once
	 * and writeOn emits the names in sorted order.
	 */
	private final Set<String> columns = new TreeSet<String>();

	public boolean isIgnored(String column)
	{
		// The null check is needed because a naturally ordered TreeSet throws NullPointerException
		// on contains(null).
		return column != null && columns.contains(column);
	}

	public void add(String column)
	{
		if (column != null)
		{
			columns.add(column);
		}
	}

	public void remove(String column)
	{
		columns.remove(column);
	}

	public void clear()
	{
		columns.clear();
	}

	public Set<String> getColumns()
	{
		return columns;
	}

	public void writeOn(SerializationOutput out) throws IOException
	{
		out.startClass(this);
		out.writeByteVersion(VERSION);
		out.writeUTF(columns, "column"); //$NON-NLS-1$
		out.endClass();
	}

	public static IgnoredKeyValues readFrom(SerializationInput in) throws IOException
	{
		in.startClass();
		int version = in.readByteVersion();
		// Any version other than VERSION is rejected with UnsupportedVersion instead of being
		// read.
		if (version != VERSION)
		{
			throw new UnsupportedVersion(version);
		}
		IgnoredKeyValues values = new IgnoredKeyValues();
		ArrayList<String> list = new ArrayList<String>();
		in.readUTF("column", list); //$NON-NLS-1$
		values.columns.addAll(list);
		in.endClass();
		return values;
	}
}
