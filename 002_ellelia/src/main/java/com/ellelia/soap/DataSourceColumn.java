package com.ellelia.soap;

/**
 * A data source column offered for parameterizing a message field: its name, and whether it
 * is a virtual column (a value extracted while the test runs) rather than a column of a data
 * source.
 */
public class DataSourceColumn {

	private final String name;
	private final boolean virtual;

	public DataSourceColumn(String name, boolean virtual) {
		this.name = name;
		this.virtual = virtual;
	}

	public String getName() {
		return name;
	}

	public boolean isVirtual() {
		return virtual;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof DataSourceColumn && virtual == ((DataSourceColumn)obj).virtual
			&& (name == null ? ((DataSourceColumn)obj).name == null : name.equals(((DataSourceColumn)obj).name));
	}

	@Override
	public int hashCode() {
		return (name == null ? 0 : name.hashCode()) + (virtual ? 1 : 0);
	}

	@Override
	public String toString() {
		return String.valueOf(name);
	}
}
