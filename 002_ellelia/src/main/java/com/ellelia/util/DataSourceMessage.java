/*
 * Carries a data source's name, prefix and row range as a message, shown through the localized
 * "used.rows" text. Serialization puts a version byte first, then the superclass fields, then
 * name, prefix, startRow and endRow, and readExternal must read them in that same order.
 */
package com.ellelia.util;

import java.io.IOException;

public class DataSourceMessage extends Message {
	private static final int VERSION = 1;
	
	protected String name;
	protected String prefix;
	protected int startRow;
	protected int endRow;
	
	static final String NL_DATAROWS = "dataRows";

	public DataSourceMessage(){
		
	}
	
	public DataSourceMessage(String name, String prefix, int startRow, int endRow) {
		this.name = name;
		this.prefix = prefix;
		this.startRow = startRow;
		this.endRow = endRow;
		
	}
	
	// implementation of lookup() from Message class
	public Object lookup(String key) {
		// Only the dataRows key is answered and any other key gives null; a null key throws
		// NullPointerException.
		if (key.equals(NL_DATAROWS)) {
			return this.toString();
		}
		else
			return null;
	}

	public String toString() {
		return UtilConstants.get("used.rows", prefix, Integer.toString(startRow), Integer.toString(endRow), name);
	}

	public void readExternal(SerializationInput in) 
	throws IOException {
		int version = in.readByteVersion();
		
		// Only version 1 is accepted, and the check runs before the superclass reads its fields.
		if (version < 1 || version > 1) {
			throw new UnsupportedVersion(version);
		}
		super.readExternal(in);
		switch (version) {
		case 1:
			name = in.readUTF("name");
			prefix = in.readUTF("prefix");
			startRow = in.readInt("startRow");
			endRow = in.readInt("endRow");
			break;
		default :
			throw new UnsupportedVersion(version);
		}
	}
	
	public void writeExternal(SerializationOutput out) throws IOException {
		out.writeByteVersion(VERSION);
		super.writeExternal(out);
		out.writeUTF(name, "name");
		out.writeUTF(prefix, "prefix");
		out.writeInt(startRow, "startRow");
		out.writeInt(endRow, "endRow");
	}
	
	public String getName() {
		return name;
	}	
}
