/*
 * Writes serialized data as a compact binary stream by wrapping the given OutputStream in a
 * DataOutputStream and sending each value to it at once, in call order. Field names and default
 * values passed to the write methods are dropped, so the byte layout depends only on the order of
 * calls, and a reader must read fields in exactly that order. Strings, lists and nested buffered
 * objects go through SerializationUtil with the same DataOutputStream. startClass records a class
 * name for a later writeClassName, and a key/value store kept beside the stream lets callers share
 * data while writing.
 */
package com.ellelia.util;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collection;

public class DataSerializationOutputStream implements SerializationOutput {
	
	/**
	 * Wraps the caller's stream; close passes through, so closing this object also closes the
	 * OutputStream given to the constructor.
	 */
	private DataOutputStream out;
	/**
	 * Set by startClass and read by writeClassName. A nested startClass overwrites it and endClass
	 * does not restore it, so writeClassName must follow its own startClass before any nested
	 * object is started; if startClass was never called, the name is null.
	 */
	private String className;
	/**
	 * Backs put, get and setParent; nothing stored here is written to the stream.
	 */
	private SerializationDataProviderImpl dataProvider = 
		new SerializationDataProviderImpl();
	
	public DataSerializationOutputStream(OutputStream out) {
		this.out = new DataOutputStream(out);
	}
	
	@Override
	public void close() throws IOException {
		out.close();
	}
	@Override
	public void flush() throws IOException {
		out.flush();
	}
	@Override
	public void writeBufferedObject(ParasoftExternalizable obj)
			throws IOException {
		// Passes both the raw stream and this object, so the nested object is written through the
		// same SerializationOutput calls and lands in the same byte sequence.
		SerializationUtil.writeBufferedObject(out, this, obj);
	}
	@Override
	public void writeChar(int value, String name) throws IOException {
		// DataOutputStream keeps only the low 16 bits of value and writes them as two bytes, high
		// byte first.
		out.writeChar(value);
	}
	@Override
	public void writeChar(int value, String name, int ignoredDefault)
			throws IOException {
		out.writeChar(value);
	}
	@Override
	public void writeChars(String str, String name) throws IOException {
		// Writes each char as two bytes with no length prefix, so the reader must already know how
		// many chars follow.
		out.writeChars(str);
	}
	@Override
	public void reset() throws IOException {
		// This format has no reset; any call throws UnsupportedOperationException.
		throw new UnsupportedOperationException();
	}
	@Override
	public void write(byte[] b, int off, int len, String name)
			throws IOException {
		out.write(b, off, len);
	}
	@Override
	public void write(int b) throws IOException {
		out.write(b);
	}
	@Override
	public void writeBytes(String value, String name) throws IOException {
		// Keeps only the low byte of each char and writes no length.
		out.writeBytes(value);
	}
	public void writeChar(int value) throws IOException {
		out.writeChar(value);
	}
	@Override
	public void endClass() throws IOException {
		// no-op
	}
	@Override
	public void endList() throws IOException {
		// no-op
	}
	@Override
	public void startClass(Object obj) throws IOException {
		// Only the runtime class name is kept here; nothing reaches the stream until
		// writeClassName.
		className = obj.getClass().getName();
	}
	@Override
	public void startList(String name, int length) throws IOException {
		// Only the length is written; the items follow through later write calls with no per-item
		// marker, since prepareForListItem does nothing.
		SerializationUtil.startList(out, length);
	}
	@Override
	public void startList(String name, int length, int ignoredDefaultLength)
			throws IOException {
		SerializationUtil.startList(out, length);
	}
	@Override
	public void prepareForListItem() {
		// no-op
	}
	@Override
	public void writeByteVersion(int version) throws IOException {
		out.writeByte(version);
	}
	@Override
	public void writeClassName() throws IOException {
		out.writeUTF(className);
	}
	@Override
	public void writeIntVersion(int version) throws IOException {
		out.writeInt(version);
	}
	@Override
	public void writeShortVersion(int version) throws IOException {
		out.writeShort(version);
	}
	@Override
	public void writeStringVersion(String version) throws IOException {
		out.writeUTF(version);
	}
	@Override
	public void write(byte[] b, String name) throws IOException {
		out.write(b);
	}
	@Override
	public void writeBoolean(boolean value, String name) throws IOException {
		out.writeBoolean(value);
	}
	@Override
	public void writeBoolean(boolean value, String name, boolean ignoredDefault)
			throws IOException {
		out.writeBoolean(value);
	}
	@Override
	public void writeByte(int value, String name) throws IOException {
		out.writeByte(value);
	}
	@Override
	public void writeByte(int value, String name, int ignoredDefault)
			throws IOException {
		out.writeByte(value);
	}
	@Override
	public void writeDouble(double value, String name) throws IOException {
		out.writeDouble(value);
	}
	@Override
	public void writeDouble(double value, String name,
			double ignoredDefaultValue) throws IOException {
		out.writeDouble(value);
	}
	@Override
	public void writeEncryptedString(String str, String name)
			throws IOException {
		// Encoding and framing are left to SerializationUtil; the name and default are not
		// written.
		SerializationUtil.writeEncryptedString(out, str);
	}
	@Override
	public void writeEncryptedString(String str, String name,
			String ignoredDefault) throws IOException {
		SerializationUtil.writeEncryptedString(out, str);
	}
	@Override
	public void writeFloat(float value, String name) throws IOException {
		out.writeFloat(value);
	}
	@Override
	public void writeFloat(float value, String name, float ignoredDefault)
			throws IOException {
		out.writeFloat(value);
	}
	@Override
	public void writeInt(int value, String name) throws IOException {
		out.writeInt(value);
	}
	@Override
	public void writeInt(int value, String name, int ignoredDefault)
			throws IOException {
		out.writeInt(value);
	}
	@Override
	public void writeLong(long value, String name) throws IOException {
		out.writeLong(value);
	}
	@Override
	public void writeLong(long value, String name, long ignoredDefault)
			throws IOException {
		out.writeLong(value);
	}
	@Override
	public void writeLongString(String str, String name) throws IOException {
		SerializationUtil.writeLongString(out, str);
	}
	@Override
	public void writeLongString(String str, String name, String ignoredDefault)
			throws IOException {
		SerializationUtil.writeLongString(out, str);
	}
	@Override
	public void writeObject(Object value, String name) throws IOException {
		// Objects without a typed writer cannot be written in this format; use writeBufferedObject
		// for externalizable objects.
		throw new UnsupportedOperationException();
	}
	@Override
	public void writeShort(int value, String name) throws IOException {
		out.writeShort(value);
	}
	@Override
	public void writeShort(int value, String name, int ignoredDefault)
			throws IOException {
		out.writeShort(value);
	}
	@Override
	public void writeString(String str, String name) throws IOException {
		// writeString, writeLongString and writeUTF each use their own SerializationUtil encoding,
		// so the reader must call the matching read method for each field.
		SerializationUtil.writeString(out, str);
	}
	@Override
	public void writeString(String str, String name, String ignoredDefault)
			throws IOException {
		SerializationUtil.writeString(out, str);
	}
	@Override
	public void writeString(Collection<String> list, String name) throws IOException {
		// The default-length and default-value overloads below produce the same bytes as this one.
		SerializationUtil.writeString(out, list);
	}
	@Override
	public void writeString(Collection<String> list, String name,
			int ignoredDefaultLength) throws IOException {
		SerializationUtil.writeString(out, list);
	}	
	@Override
	public void writeString(Collection<String> list, String name,
			String ignoredDefault) throws IOException {
		SerializationUtil.writeString(out, list);
	}
	@Override
	public void writeString(Collection<String> list, String name,
			String ignoredDefault, int ignoredDefaultLength)
			throws IOException {
		SerializationUtil.writeString(out, list);
	}	
	@Override
	public void writeUTF(String str, String name) throws IOException {
		SerializationUtil.writeUTF(out, str);
	}
	@Override
	public void writeUTF(String str, String name, String ignoredDefault)
			throws IOException {
		SerializationUtil.writeUTF(out, str);
	}
	@Override
	public void writeUTF(Collection<String> list, String name) throws IOException {
		SerializationUtil.writeUTF(out, list);
	}
	@Override
	public void writeUTF(Collection<String> list, String name, int ignoredDefaultLength) 
	throws IOException {
		SerializationUtil.writeUTF(out, list);
	}	
	@Override
	public void writeUTF(Collection<String> list, String name, String ignoredDefault) 
	throws IOException {
		SerializationUtil.writeUTF(out, list);
	}
	@Override
	public void writeUTF(Collection<String> list, String name, String ignoredDefault, 
			int ignoredDefaultLength) throws IOException {
		SerializationUtil.writeUTF(out, list);
	}	
	@Override
	public void startBufferingWrites() {
		// no-op		
	}
	@Override
	public void stopBufferingWrites() {
		// no-op
	}
	@Override
	public void put(Object key, Object value) {
		dataProvider.put(key, value);
	}
	@Override
	public Object get(Object key) {
		return dataProvider.get(key);
	}
	@Override
	public void setParent(ISerializationDataProvider parent) {
		// The parent is handed to the store only; it has no effect on the bytes written.
		dataProvider.setParent(parent);
	}
}
