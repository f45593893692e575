/*
 * Reads serialized fields from a java.io.ObjectInput in the order they were written, implementing
 * SerializationInput over that plain binary stream. Each read forwards to the matching ObjectInput
 * primitive, or to SerializationUtil for strings, string lists, encrypted strings and buffered
 * objects. Field names, default values and default list sizes are accepted to fit the interface
 * but never consulted, so a caller always gets whatever comes next in the stream. Class and list
 * markers do nothing here, and a separate key-value store carries context data that never touches
 * the stream.
 */
package com.ellelia.util;

import java.io.IOException;
import java.io.ObjectInput;
import java.util.Collection;

/**
 * Keeps no read position of its own: ObjectInput tracks it, so every call advances the shared
 * stream. Reads must therefore mirror the writer's order exactly, and one missing or extra read
 * shifts every later field.
 */
public class SerializationInputAdapter implements SerializationInput {
	/**
	 * The only source of bytes; close() forwards here, so closing the adapter closes the stream
	 * handed to the constructor.
	 */
	private ObjectInput in;
	/**
	 * Store behind put, get and setParent, created fresh for each adapter and independent of the
	 * stream contents.
	 */
	private SerializationDataProviderImpl dataProvider = new SerializationDataProviderImpl();

	/**
	 * Only stores the stream; nothing is read until the first field call.
	 */
	public SerializationInputAdapter(ObjectInput in) throws IOException {
		this.in = in;
	}

	@Override
	public int available() throws IOException {
		return this.in.available();
	}

	@Override
	public void close() throws IOException {
		this.in.close();
	}

	@Override
	public int read(byte[] b, int off, int len, String name) throws IOException {
		return this.in.read(b, off, len);
	}

	@Override
	public void readBufferedObject(ParasoftExternalizable externalizable, DeserializationListener listener)
		throws IOException {
		// Hands SerializationUtil both the raw stream and this adapter, giving it the stream
		// directly as well as this object's SerializationInput methods and stored context.
		SerializationUtil.readBufferedObject(this.in, this, externalizable, listener);
	}

	@Override
	public char readChar(String name) throws IOException {
		return this.in.readChar();
	}

	@Override
	public char readChar(String name, int defaultValue) throws IOException {
		// defaultValue is not consulted: the two-byte char is always read, and a stream at its end
		// raises EOFException, per DataInput, rather than yielding the default.
		return this.in.readChar();
	}

	@Override
	public void readFully(byte[] data, String name) throws IOException {
		this.in.readFully(data);
	}

	@Override
	public int read() throws IOException {
		// Unlike readByte, this returns -1 at end of stream instead of throwing, as
		// ObjectInput.read does.
		return this.in.read();
	}

	@Override
	public void readFully(byte[] b, int off, int len, String name) throws IOException {
		this.in.readFully(b, off, len);
	}

	@Override
	public String readLine() throws IOException {
		return this.in.readLine();
	}

	@Override
	public int readUnsignedByte(String name) throws IOException {
		return this.in.readUnsignedByte();
	}

	@Override
	public int readUnsignedShort(String name) throws IOException {
		return this.in.readUnsignedShort();
	}

	@Override
	public int skipBytes(int num) throws IOException {
		return this.in.skipBytes(num);
	}

	@Override
	public long skip(long size) throws IOException {
		return this.in.skip(size);
	}

	@Override
	public byte readByteVersion() throws IOException {
		// Version markers use the same encodings as ordinary fields: one byte here, a four-byte
		// int in readIntVersion, a two-byte short in readShortVersion and a length-prefixed
		// modified UTF-8 string in readStringVersion.
		return this.in.readByte();
	}

	@Override
	public String readClassName() throws IOException {
		// The class name is read with readUTF, the same encoding readStringVersion uses, so
		// nothing in the stream tells the two apart; only call order does.
		return this.in.readUTF();
	}

	/**
	 * Nothing in this stream marks class or list boundaries, so startClass, endClass, endList and
	 * prepareForListItem do nothing and structure is implied entirely by read order.
	 */
	@Override
	public void startClass() {
	}

	@Override
	public void endClass() {
	}

	@Override
	public int startList(String listName) throws IOException {
		// The element count comes from SerializationUtil reading the stream; listName is unused,
		// and in the next overload defaultListSize is ignored as well.
		return SerializationUtil.startList(this.in);
	}

	@Override
	public int startList(String listName, int defaultListSize) throws IOException {
		return SerializationUtil.startList(this.in);
	}

	@Override
	public void endList() {
	}

	@Override
	public void prepareForListItem() {
	}

	@Override
	public int readIntVersion() throws IOException {
		return this.in.readInt();
	}

	@Override
	public short readShortVersion() throws IOException {
		return this.in.readShort();
	}

	@Override
	public String readStringVersion() throws IOException {
		return this.in.readUTF();
	}

	@Override
	public int read(byte[] b, String name) throws IOException {
		return this.in.read(b);
	}

	@Override
	public boolean readBoolean(String name) throws IOException {
		return this.in.readBoolean();
	}

	@Override
	public boolean readBoolean(String name, boolean defaultValue) throws IOException {
		return this.in.readBoolean();
	}

	@Override
	public byte readByte(String name) throws IOException {
		return this.in.readByte();
	}

	@Override
	public byte readByte(String name, int defaultValue) throws IOException {
		return this.in.readByte();
	}

	@Override
	public double readDouble(String name) throws IOException {
		return this.in.readDouble();
	}

	@Override
	public double readDouble(String name, double defaultValue) throws IOException {
		return this.in.readDouble();
	}

	@Override
	public String readEncryptedString(String name) throws IOException {
		// Decoding is left to SerializationUtil; the adapter only supplies the stream, and the
		// defaultValue overload below reads identically.
		return SerializationUtil.readEncryptedString(this.in);
	}

	@Override
	public String readEncryptedString(String name, String defaultValue) throws IOException {
		return SerializationUtil.readEncryptedString(this.in);
	}

	@Override
	public float readFloat(String name) throws IOException {
		return this.in.readFloat();
	}

	@Override
	public float readFloat(String name, float defaultValue) throws IOException {
		return this.in.readFloat();
	}

	@Override
	public int readInt(String name) throws IOException {
		return this.in.readInt();
	}

	@Override
	public int readInt(String name, int defaultValue) throws IOException {
		return this.in.readInt();
	}

	@Override
	public long readLong(String name) throws IOException {
		return this.in.readLong();
	}

	@Override
	public long readLong(String name, long defaultValue) throws IOException {
		return this.in.readLong();
	}

	@Override
	public String readLongString(String name) throws IOException {
		return SerializationUtil.readLongString(this.in);
	}

	@Override
	public String readLongString(String name, String defaultValue) throws IOException {
		return SerializationUtil.readLongString(this.in);
	}

	@Override
	public Object readObject(String name) throws IOException, ClassNotFoundException {
		// Full Java object deserialization through ObjectInput, which throws
		// ClassNotFoundException when the stored object's class cannot be loaded.
		return this.in.readObject();
	}

	@Override
	public short readShort(String name) throws IOException {
		return this.in.readShort();
	}

	@Override
	public short readShort(String name, int defaultValue) throws IOException {
		return this.in.readShort();
	}

	@Override
	public String readString(String name) throws IOException {
		return SerializationUtil.readString(this.in);
	}

	@Override
	public String readString(String name, String defaultValue) throws IOException {
		return SerializationUtil.readString(this.in);
	}

	@Override
	public void readString(String name, Collection<String> retList) throws IOException {
		// retList is passed to SerializationUtil to receive the strings read; the three overloads
		// below behave the same whatever defaultValue or defaultListSize they are given.
		SerializationUtil.readString(this.in, retList);
	}

	@Override
	public void readString(String name, Collection<String> retList, int defaultListSize) throws IOException {
		SerializationUtil.readString(this.in, retList);
	}

	@Override
	public void readString(String name, String defaultValue, Collection<String> retList) throws IOException {
		SerializationUtil.readString(this.in, retList);
	}

	@Override
	public void readString(String name, String defaultValue, Collection<String> retList, int defaultListSize)
		throws IOException {
		SerializationUtil.readString(this.in, retList);
	}

	@Override
	public String readUTF(String name, boolean mapEmptyString) throws IOException {
		return SerializationUtil.readUTF(this.in, mapEmptyString);
	}

	@Override
	public String readUTF(String name, boolean mapEmptyString, String defaultValue) throws IOException {
		return SerializationUtil.readUTF(this.in, mapEmptyString);
	}

	@Override
	public String readUTF(String name) throws IOException {
		// The plain forms fix mapEmptyString to false and funnel into readUTF(name, false); for
		// example readUTF("id", "x") reads the next string exactly as readUTF("id") does.
		return this.readUTF(name, false);
	}

	@Override
	public String readUTF(String name, String defaultValue) throws IOException {
		return this.readUTF(name, false);
	}

	@Override
	public void readUTF(String name, Collection<String> retList) throws IOException {
		// The collection forms likewise pass mapEmptyString as false, through the three-argument
		// collection overload below.
		this.readUTF(name, false, retList);
	}

	@Override
	public void readUTF(String name, Collection<String> retList, int defaultListSize) throws IOException {
		this.readUTF(name, false, retList);
	}

	@Override
	public void readUTF(String name, String defaultValue, Collection<String> retList) throws IOException {
		this.readUTF(name, false, retList);
	}

	@Override
	public void readUTF(String name, String defaultValue, Collection<String> retList, int defaultListSize)
		throws IOException {
		this.readUTF(name, false, retList);
	}

	@Override
	public void readUTF(String name, boolean mapEmptyString, Collection<String> retList) throws IOException {
		// SerializationUtil's collection helper takes the list before the flag, the reverse of the
		// parameter order here.
		SerializationUtil.readUTF(this.in, retList, mapEmptyString);
	}

	@Override
	public void readUTF(String name, boolean mapEmptyString, Collection<String> retList, int defaultListSize)
		throws IOException {
		SerializationUtil.readUTF(this.in, retList, mapEmptyString);
	}

	@Override
	public void readUTF(String name, boolean mapEmptyString, String defaultValue, Collection<String> retList)
		throws IOException {
		SerializationUtil.readUTF(this.in, retList, mapEmptyString);
	}

	@Override
	public void readUTF(String name, boolean mapEmptyString, String defaultValue, Collection<String> retList,
		int defaultListSize) throws IOException {
		SerializationUtil.readUTF(this.in, retList, mapEmptyString);
	}

	@Override
	public void put(Object key, Object value) {
		// Context values live only in dataProvider and are neither read from nor written to the
		// stream.
		this.dataProvider.put(key, value);
	}

	@Override
	public Object get(Object key) {
		return this.dataProvider.get(key);
	}

	@Override
	public void setParent(ISerializationDataProvider parent) {
		// Links this adapter's store to a parent provider; how lookups use the parent is left to
		// SerializationDataProviderImpl.
		this.dataProvider.setParent(parent);
	}
}
