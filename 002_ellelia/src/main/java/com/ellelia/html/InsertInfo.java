package com.ellelia.html;

import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

/**
* InsertInfo is the information present in the @insert directive located in
* a word file.
*/
public class InsertInfo {

	private static final int VERSION=1;

	private String insertName;
	private int sourceLine;

	/**
	 * Needed by readFrom, which creates the instance reflectively before its fields are read.
	 */
	public InsertInfo() {}

	/**
	* Creates a new instance of InsertInfo
	* @param insertName The name of the file to be included (insert)
	*/
	public InsertInfo(String insertName,int sourceLine) {
		this.insertName=insertName;
		this.sourceLine=sourceLine;
	}

	public String getInsertName() {
		return insertName;
	}

	/**
	* Returns the line number in the source file that generated this
	* info.
	*/
	public int getSourceLine() {
		return sourceLine;
	}

	/**
	 * Compares name and line only; other and insertName must both be non-null, or this throws
	 * NullPointerException.
	 */
	public boolean equals(InsertInfo other) {
		// fast and dirty implementation
		if (insertName.equals(other.insertName) &&
			sourceLine==other.sourceLine) return true;
		return false;
	}

	void writeExternal(SerializationOutput out) throws IOException {
		out.writeByteVersion(VERSION);
		out.writeUTF(insertName,"insertName");
		out.writeInt(sourceLine,"sourceLine");
	}

	/**
	 * Writes a version byte and the class name before the fields, and readFrom reads them in the
	 * same order. writeExternal then writes a second version byte of its own.
	 */
	public final void writeOn(SerializationOutput out) throws IOException {
		out.startClass(this);
		out.writeByteVersion(VERSION);
		out.writeClassName();
		writeExternal(out);
		out.endClass();
	}

	void readExternal(SerializationInput in) throws IOException,ClassNotFoundException {
		int version=in.readByteVersion();
		// Only version 1 is accepted; any other value throws UnsupportedVersion before any field
		// is read.
		if (version<1 || version>1) throw new UnsupportedVersion(version);
		switch (version) {
		case 1:
			insertName=in.readUTF("insertName");
			sourceLine=in.readInt("sourceLine");
			break;
		default:
			throw new UnsupportedVersion(version);
		}
	}

	/**
	 * Reads the header written by writeOn, builds the recorded class with its no-argument
	 * constructor, then lets that object read its own fields.
	 */
	public static InsertInfo readFrom(SerializationInput in) throws IOException,ClassNotFoundException {
		in.startClass();
		int v=in.readByteVersion();
		if (v!=VERSION) throw new UnsupportedVersion(v);
		String className=in.readClassName();
		InsertInfo info;
		try {
			// The class name comes from the stream, so a subclass written by writeOn is rebuilt as
			// that subclass.
			info=(InsertInfo)Class.forName(className).newInstance();
		} catch (InstantiationException e) {
			throw new IOException(e);
		} catch (IllegalAccessException e) {
			throw new IOException(e);
		}
		info.readExternal(in);
		in.endClass();
		return info;
	}
}
