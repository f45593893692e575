/*
 * Holds a name and a data-source column name for a correlation and serializes them in a versioned
 * format. readFrom reads the concrete class name, builds that class through its no-argument
 * constructor, and then lets readExternal fill the fields, mirroring the order writeOn uses to
 * write them. Subclasses expose the two fields for editing through getSearchFields.
 */
package com.ellelia.stub;

import com.ellelia.util.SearchField;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractUrlDataSourceCorrelation implements Cloneable {
	private static final int VERSION = 1;
	
	protected String _name;
	protected String _columnName;
	
	/**
	 * Both fields start as empty strings, matching what the setters store for null.
	 */
	public AbstractUrlDataSourceCorrelation() {
		this("", "");
	}
	
	public AbstractUrlDataSourceCorrelation(String name, String columnName) {
		_name = name;
		_columnName = columnName;
	}
	
	@Override
	public abstract Object clone();
	
	public String getName() {
		return _name;
	}
	
	public String getColumnName() {
		return _columnName;
	}
	
	public void setName(String name) {
		if (name == null) {
			name = "";
		}
		_name = name;
	}
	
	public void setColumnName(String columnName) {
		if (columnName == null) {
			columnName = "";
		}
		_columnName = columnName;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof AbstractUrlDataSourceCorrelation) {
			AbstractUrlDataSourceCorrelation other = (AbstractUrlDataSourceCorrelation) obj;
			if (StringUtil.equals(other._name, _name) && StringUtil.equals(other._columnName, _columnName)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Reads an int version, then the class name, then the object's own data. A version other than
	 * VERSION throws UnsupportedVersion, and a class that cannot be instantiated becomes an
	 * IOException carrying the original message.
	 */
	public static AbstractUrlDataSourceCorrelation readFrom(SerializationInput in)
	throws IOException, ClassNotFoundException
	{
		AbstractUrlDataSourceCorrelation condition = null;
		in.startClass() ;
		int tver = in.readIntVersion() ;
		if (tver != VERSION) {
			throw new UnsupportedVersion(tver);
		}
		String name = in.readClassName() ;
		try {
			@SuppressWarnings("unchecked")
			Class<AbstractUrlDataSourceCorrelation> mappingClass = (Class<AbstractUrlDataSourceCorrelation>) Class.forName(name);
			condition = (AbstractUrlDataSourceCorrelation) mappingClass.newInstance();
		} catch (InstantiationException e) {
			throw new IOException(e.getMessage());
		} catch (IllegalAccessException e) {
			throw new IOException(e.getMessage());
		}
		((AbstractUrlDataSourceCorrelation) condition).readExternal(in) ;
		in.endClass() ;
		
		return condition;
	}
	
	public void readExternal(SerializationInput in) throws IOException {
		int version = in.readByteVersion();
		if (version > VERSION || version < VERSION) {
			throw new UnsupportedVersion(version);
		}
		switch (version) {
			default:
			case 1:
				// Fields are read in the order writeExternal writes them, name then column name,
				// each defaulting to an empty string.
				_name = in.readUTF("name", "") ;
				_columnName = in.readUTF("columnName", "") ;
				return;
		}
	}
	
	/**
	 * Declared final so subclasses cannot change the envelope that readFrom parses; they override
	 * writeExternal instead.
	 */
	public final void writeOn(SerializationOutput out) throws IOException {
		out.startClass(this) ;
		out.writeIntVersion(VERSION) ;
		out.writeClassName() ;
		writeExternal(out) ;
		out.endClass() ;
	}
	
	public void writeExternal(SerializationOutput out) throws IOException {
		out.writeByteVersion(VERSION) ;
		out.writeUTF(_name, "name", "") ;
		out.writeUTF(_columnName, "columnName", "") ;
	}
	
	public abstract List<SearchField> getSearchFields();
	/**
	 * Each SearchField reads and writes this object's fields directly, so an edit made through it
	 * changes this correlation. Unlike the setters, setValue stores a null as it is.
	 */
	protected List<SearchField> getSearchFields(String name) {
		List<SearchField> fields = new ArrayList<SearchField>();

		fields.add(new SearchField(name, StubConstants.get("value", name)) { //$NON-NLS-1$
			@Override
			public String getValue() {
				return _name;
			}

			@Override
			public void setValue(String s) {
				_name = s;
			}
		});
		fields.add(new SearchField(name, StubConstants.get("ds.column.name", name)) { //$NON-NLS-1$
			@Override
			public String getValue() {
				return _columnName;
			}

			@Override
			public void setValue(String s) {
				_columnName = s;
			}
		});

		return fields;
	}
}
