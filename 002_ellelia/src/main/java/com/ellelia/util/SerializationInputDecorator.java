/*
 * Wraps another SerializationInput and forwards every call unchanged, giving subclasses a base
 * where they override only the reads they need to alter. Each call passes along its field name,
 * default value and default list size, so whatever the wrapped input does with them still applies.
 * Context storage through put, get and setParent also lives in the wrapped input. The two
 * expected-version queries are forwarded only when the wrapped input supports them and otherwise
 * yield null, so decorators can be stacked over any input.
 */
package com.ellelia.util;

import java.io.IOException;
import java.util.Collection;

/**
 * Claims the version-providing interface even when the wrapped input does not provide versions; in
 * that case both version getters return null.
 */
public class SerializationInputDecorator implements ExpectedVersionProvidingSerializationInput {
	/**
	 * Protected so subclasses can read or replace the delegate; every forwarding method reads this
	 * field at call time, so a replacement takes effect on the next call.
	 */
	protected SerializationInput input;

	/**
	 * No null check: a null input surfaces as a NullPointerException on the first forwarded call,
	 * not here.
	 */
	public SerializationInputDecorator(SerializationInput input) {
		this.input = input;
	}

	@Override
	public int read() throws IOException {
		return this.input.read();
	}

	@Override
	public void readBufferedObject(ParasoftExternalizable externalizable, DeserializationListener listener)
		throws IOException {
		// Only the externalizable and listener are passed down; this decorator itself is not
		// handed to the wrapped input.
		this.input.readBufferedObject(externalizable, listener);
	}

	@Override
	public char readChar(String name) throws IOException {
		return this.input.readChar(name);
	}

	@Override
	public char readChar(String name, int defaultValue) throws IOException {
		return this.input.readChar(name, defaultValue);
	}

	@Override
	public void readFully(byte[] b, String name) throws IOException {
		this.input.readFully(b, name);
	}

	@Override
	public void readFully(byte[] b, int off, int len, String name) throws IOException {
		this.input.readFully(b, off, len, name);
	}

	@Override
	public String readLine() throws IOException {
		return this.input.readLine();
	}

	@Override
	public int readUnsignedByte(String name) throws IOException {
		return this.input.readUnsignedByte(name);
	}

	@Override
	public int readUnsignedShort(String name) throws IOException {
		return this.input.readUnsignedShort(name);
	}

	@Override
	public int skipBytes(int n) throws IOException {
		return this.input.skipBytes(n);
	}

	@Override
	public int available() throws IOException {
		return this.input.available();
	}

	@Override
	public void close() throws IOException {
		this.input.close();
	}

	@Override
	public int read(byte[] b, int off, int len, String name) throws IOException {
		return this.input.read(b, off, len, name);
	}

	@Override
	public long skip(long size) throws IOException {
		return this.input.skip(size);
	}

	@Override
	public byte readByteVersion() throws IOException {
		return this.input.readByteVersion();
	}

	@Override
	public String readClassName() throws IOException {
		return this.input.readClassName();
	}

	@Override
	public void startClass() throws IOException {
		// Class and list boundary calls are forwarded so any structure tracking in the wrapped
		// input still happens, even though the ObjectInput adapter treats them as no-ops.
		this.input.startClass();
	}

	@Override
	public void endClass() throws IOException {
		this.input.endClass();
	}

	@Override
	public int startList(String listName) throws IOException {
		return this.input.startList(listName);
	}

	@Override
	public int startList(String listName, int defaultListSize) throws IOException {
		return this.input.startList(listName, defaultListSize);
	}

	@Override
	public void endList() throws IOException {
		this.input.endList();
	}

	@Override
	public void prepareForListItem() {
		// Declared without IOException, so a subclass override of this method cannot throw checked
		// I/O errors.
		this.input.prepareForListItem();
	}

	@Override
	public int readIntVersion() throws IOException {
		// Version reads are forwarded like any field and keep their place in the wrapped input's
		// read sequence.
		return this.input.readIntVersion();
	}

	@Override
	public short readShortVersion() throws IOException {
		return this.input.readShortVersion();
	}

	@Override
	public String readStringVersion() throws IOException {
		return this.input.readStringVersion();
	}

	@Override
	public int read(byte[] b, String name) throws IOException {
		return this.input.read(b, name);
	}

	@Override
	public boolean readBoolean(String name) throws IOException {
		return this.input.readBoolean(name);
	}

	@Override
	public boolean readBoolean(String name, boolean defaultValue) throws IOException {
		// Defaults pass through untouched; whether a default is ever returned is up to the wrapped
		// input.
		return this.input.readBoolean(name, defaultValue);
	}

	@Override
	public byte readByte(String name) throws IOException {
		return this.input.readByte(name);
	}

	@Override
	public byte readByte(String name, int defaultValue) throws IOException {
		return this.input.readByte(name, defaultValue);
	}

	@Override
	public double readDouble(String name) throws IOException {
		return this.input.readDouble(name);
	}

	@Override
	public double readDouble(String name, double defaultValue) throws IOException {
		return this.input.readDouble(name, defaultValue);
	}

	@Override
	public String readEncryptedString(String name) throws IOException {
		return this.input.readEncryptedString(name);
	}

	@Override
	public String readEncryptedString(String name, String defaultValue) throws IOException {
		return this.input.readEncryptedString(name, defaultValue);
	}

	@Override
	public float readFloat(String name) throws IOException {
		return this.input.readFloat(name);
	}

	@Override
	public float readFloat(String name, float defaultValue) throws IOException {
		return this.input.readFloat(name, defaultValue);
	}

	@Override
	public int readInt(String name) throws IOException {
		return this.input.readInt(name);
	}

	@Override
	public int readInt(String name, int defaultValue) throws IOException {
		return this.input.readInt(name, defaultValue);
	}

	@Override
	public long readLong(String name) throws IOException {
		return this.input.readLong(name);
	}

	@Override
	public long readLong(String name, long defaultValue) throws IOException {
		return this.input.readLong(name, defaultValue);
	}

	@Override
	public String readLongString(String name) throws IOException {
		return this.input.readLongString(name);
	}

	@Override
	public String readLongString(String name, String defaultValue) throws IOException {
		return this.input.readLongString(name, defaultValue);
	}

	@Override
	public Object readObject(String name) throws IOException, ClassNotFoundException {
		// Both IOException and ClassNotFoundException from the wrapped input propagate unchanged.
		return this.input.readObject(name);
	}

	@Override
	public short readShort(String name) throws IOException {
		return this.input.readShort(name);
	}

	@Override
	public short readShort(String name, int defaultValue) throws IOException {
		return this.input.readShort(name, defaultValue);
	}

	@Override
	public String readString(String name) throws IOException {
		return this.input.readString(name);
	}

	@Override
	public String readString(String name, String defaultValue) throws IOException {
		return this.input.readString(name, defaultValue);
	}

	@Override
	public void readString(String name, Collection<String> retList) throws IOException {
		this.input.readString(name, retList);
	}

	@Override
	public void readString(String name, Collection<String> retList, int defaultListSize) throws IOException {
		this.input.readString(name, retList, defaultListSize);
	}

	@Override
	public void readString(String name, String defaultValue, Collection<String> retList) throws IOException {
		this.input.readString(name, defaultValue, retList);
	}

	@Override
	public void readString(String name, String defaultValue, Collection<String> retList, int defaultListSize)
		throws IOException {
		this.input.readString(name, defaultValue, retList, defaultListSize);
	}

	@Override
	public String readUTF(String name, boolean mapEmptyString) throws IOException {
		return this.input.readUTF(name, mapEmptyString);
	}

	@Override
	public String readUTF(String name, boolean mapEmptyString, String defaultValue) throws IOException {
		return this.input.readUTF(name, mapEmptyString, defaultValue);
	}

	@Override
	public String readUTF(String name) throws IOException {
		// Each readUTF form forwards to the same form on the wrapped input instead of collapsing
		// to readUTF(name, false) as the stream adapter does, so a subclass must override every
		// form it wants to change.
		return this.input.readUTF(name);
	}

	@Override
	public String readUTF(String name, String defaultValue) throws IOException {
		return this.input.readUTF(name, defaultValue);
	}

	@Override
	public void readUTF(String name, Collection<String> retList) throws IOException {
		this.input.readUTF(name, retList);
	}

	@Override
	public void readUTF(String name, Collection<String> retList, int defaultListSize) throws IOException {
		this.input.readUTF(name, retList, defaultListSize);
	}

	@Override
	public void readUTF(String name, String defaultValue, Collection<String> retList) throws IOException {
		this.input.readUTF(name, defaultValue, retList);
	}

	@Override
	public void readUTF(String name, String defaultValue, Collection<String> retList, int defaultListSize)
		throws IOException {
		this.input.readUTF(name, defaultValue, retList, defaultListSize);
	}

	@Override
	public void readUTF(String name, boolean mapEmptyString, Collection<String> retList) throws IOException {
		this.input.readUTF(name, mapEmptyString, retList);
	}

	@Override
	public void readUTF(String name, boolean mapEmptyString, Collection<String> retList, int defaultListSize)
		throws IOException {
		this.input.readUTF(name, mapEmptyString, retList, defaultListSize);
	}

	@Override
	public void readUTF(String name, boolean mapEmptyString, String defaultValue, Collection<String> retList)
		throws IOException {
		this.input.readUTF(name, mapEmptyString, defaultValue, retList);
	}

	@Override
	public void readUTF(String name, boolean mapEmptyString, String defaultValue, Collection<String> retList,
		int defaultListSize) throws IOException {
		this.input.readUTF(name, mapEmptyString, defaultValue, retList, defaultListSize);
	}

	@Override
	public String getExpectedMajorMinorVersion() {
		// Stays null unless the wrapped input can answer. With a decorator over another decorator,
		// the outer one asks the inner, which asks its own input, so the query walks down until an
		// input that is not a provider ends it with null or a provider returns the value.
		String ret = null;
		if (this.input instanceof ExpectedVersionProvidingSerializationInput) {
			ret = ((ExpectedVersionProvidingSerializationInput) this.input).getExpectedMajorMinorVersion();
		}

		return ret;
	}

	@Override
	public String getExpectedSubminorVersion() {
		// Same chained lookup as the major/minor getter, for the subminor part.
		String ret = null;
		if (this.input instanceof ExpectedVersionProvidingSerializationInput) {
			ret = ((ExpectedVersionProvidingSerializationInput) this.input).getExpectedSubminorVersion();
		}

		return ret;
	}

	@Override
	public void put(Object key, Object value) {
		// Entries are stored in the wrapped input, so values put through the decorator are visible
		// to code holding the inner input, and the reverse.
		this.input.put(key, value);
	}

	@Override
	public Object get(Object key) {
		return this.input.get(key);
	}

	@Override
	public void setParent(ISerializationDataProvider parent) {
		this.input.setParent(parent);
	}
}
