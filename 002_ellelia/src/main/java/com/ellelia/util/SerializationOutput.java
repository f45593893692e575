/*
 * Declares the writing side of the serialization contract, the counterpart to SerializationInput:
 * typed writes of primitives, strings, string collections, objects and version markers, plus class
 * and list boundary calls and a switch to buffer writes. Most field writes take a name, and many
 * have overloads adding a default value or default collection size. Extending
 * ISerializationDataProvider lets writers carry key-value context beside the stream, and Closeable
 * allows try-with-resources.
 */
package com.ellelia.util;

import java.io.Closeable;
import java.io.IOException;
import java.util.Collection;

public interface SerializationOutput extends ISerializationDataProvider, Closeable {
	void close() throws IOException;

	void endClass() throws IOException;

	void endList() throws IOException;

	void flush() throws IOException;

	void reset() throws IOException;

	/**
	 * This and stopBufferingWrites are declared without IOException, unlike most methods here, so
	 * implementations cannot report checked I/O errors from the switch itself.
	 */
	void startBufferingWrites();

	/**
	 * Takes the object being written, while the reading side's startClass takes none;
	 * writeClassName has no parameter, so the name it writes comes from the implementation rather
	 * than the caller.
	 */
	void startClass(Object object) throws IOException;

	/**
	 * The size is given up front, so a writer must know the element count before writing items;
	 * the reading side's startList returns a count instead.
	 */
	void startList(String s, int size) throws IOException;

	void startList(String s, int size, int defaultListSize) throws IOException;

	void prepareForListItem();

	void stopBufferingWrites();

	void write(byte[] array, String name) throws IOException;

	void write(byte[] array, int off, int len, String name) throws IOException;

	/**
	 * Takes no field name, matching the unnamed read() on the input side.
	 */
	void write(int i) throws IOException;

	void writeBoolean(boolean b, String name) throws IOException;

	void writeBoolean(boolean b, String name, boolean defaultValue) throws IOException;

	void writeBufferedObject(ParasoftExternalizable externalizable) throws IOException;

	/**
	 * Byte, short and char values are passed as int, as in DataOutput, while the reading side's
	 * readByte, readShort and readChar return the narrow types.
	 */
	void writeByte(int i, String name) throws IOException;

	void writeByte(int i, String name, int defaultValue) throws IOException;

	/**
	 * The version writes take no field name, mirroring the nameless version reads on
	 * SerializationInput.
	 */
	void writeByteVersion(int i) throws IOException;

	void writeBytes(String s, String name) throws IOException;

	void writeChar(int i, String name) throws IOException;

	void writeChar(int i, String name, int defaultValue) throws IOException;

	void writeChars(String s, String name) throws IOException;

	void writeClassName() throws IOException;

	void writeDouble(double d, String name) throws IOException;

	void writeDouble(double d, String name, double defaultValue) throws IOException;

	void writeEncryptedString(String s, String name) throws IOException;

	void writeEncryptedString(String s, String name, String defaultValue) throws IOException;

	void writeFloat(float v, String name) throws IOException;

	void writeFloat(float v, String name, float defaultValue) throws IOException;

	void writeInt(int i, String name) throws IOException;

	void writeInt(int i, String name, int defaultValue) throws IOException;

	void writeIntVersion(int n) throws IOException;

	void writeLong(long l, String name) throws IOException;

	void writeLong(long l, String name, long defaultValue) throws IOException;

	void writeLongString(String s, String name) throws IOException;

	void writeLongString(String s, String name, String defaultValue) throws IOException;

	void writeObject(Object o, String name) throws IOException;

	void writeShort(int i, String name) throws IOException;

	void writeShort(int i, String name, int defaultValue) throws IOException;

	void writeShortVersion(int i) throws IOException;

	void writeString(String string, String name) throws IOException;

	void writeString(String string, String name, String defaultValue) throws IOException;

	/**
	 * Collection overloads write a whole list under one name; defaultColSize parallels
	 * defaultListSize on the reading side.
	 */
	void writeString(Collection<String> coll, String name) throws IOException;

	void writeString(Collection<String> coll, String name, int defaultColSize) throws IOException;

	void writeString(Collection<String> coll, String name, String defaultValue) throws IOException;

	void writeString(Collection<String> coll, String name, String defaultValue, int defaultColSize)
		throws IOException;

	void writeStringVersion(String version) throws IOException;

	void writeUTF(String string, String name) throws IOException;

	void writeUTF(String string, String name, String defaultValue) throws IOException;

	void writeUTF(Collection<String> coll, String name) throws IOException;

	void writeUTF(Collection<String> coll, String name, int defaultColSize) throws IOException;

	void writeUTF(Collection<String> coll, String name, String defaultValue) throws IOException;

	void writeUTF(Collection<String> coll, String name, String defaultValue, int defaultColSize) throws IOException;
}
