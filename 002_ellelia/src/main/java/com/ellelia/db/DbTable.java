/*
 * Holds a table's name and its column names in insertion order, and writes or reads them through
 * the serialization streams behind a version byte; equality and hashing use the name only.
 */
package com.ellelia.db;

import com.ellelia.file.FileUtil;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A table of a database account: its name and the names of its columns.
 */
public class DbTable {

	private static final int VERSION = 1;

	private String name;
	/**
	 * getColumnNames returns this list itself, so changes made through it change the table.
	 */
	private final List<String> columnNames = new ArrayList<String>();

	public DbTable(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<String> getColumnNames() {
		return columnNames;
	}

	public void addColumnName(String columnName) {
		columnNames.add(columnName);
	}

	public void writeOn(SerializationOutput out) throws IOException {
		out.startClass(this);
		out.writeByteVersion(VERSION);
		FileUtil.writeUTF(out, name, "name"); //$NON-NLS-1$
		out.writeUTF(columnNames, "columnName"); //$NON-NLS-1$
		out.endClass();
	}

	public static DbTable readFrom(SerializationInput in) throws IOException {
		in.startClass();
		int version = in.readByteVersion();
		// Only version 1 is read; any other byte throws UnsupportedVersion before the name is
		// read.
		if (version != VERSION) {
			throw new UnsupportedVersion(version);
		}
		DbTable table = new DbTable(FileUtil.readUTF(in, "name")); //$NON-NLS-1$
		// Reads back in the order writeOn wrote: version, name, then columns.
		in.readUTF("columnName", table.columnNames); //$NON-NLS-1$
		in.endClass();
		return table;
	}

	@Override
	public boolean equals(Object obj) {
		// Columns are ignored, so two tables named "A" with different columns are equal, and two
		// null names match.
		return obj instanceof DbTable && (name == null ? ((DbTable)obj).name == null : name.equals(((DbTable)obj).name));
	}

	@Override
	public int hashCode() {
		return name == null ? 0 : name.hashCode();
	}

	@Override
	public String toString() {
		return String.valueOf(name);
	}
}
