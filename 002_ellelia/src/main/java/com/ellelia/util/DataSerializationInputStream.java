/*
 * Implements SerializationInput directly over a DataInputStream, decoding each value in the order
 * it appears in the stream. Field names, default values and default list sizes are accepted to
 * match the interface but never used. Every read consumes the next value from the stream, so
 * callers must read fields in exactly the order they were written. Plain, long and encrypted
 * strings and list lengths are decoded by SerializationUtil helpers on the same underlying stream.
 * Class and list boundary calls read nothing, readObject is unsupported, and put/get go to a
 * separate key/value provider.
 */
package com.ellelia.util;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;

/**
 * Stub of Serialization Input Stream, which supports primitives decoding.
 */
public class DataSerializationInputStream implements SerializationInput {
    /**
     * Every read delegates here, and DataInputStream decodes multi-byte numbers big-endian.
     */
    private DataInputStream in;

    /**
     * Key/value data kept alongside the stream and never read from or written to the bytes.
     */
    private SerializationDataProviderImpl dataProvider = new SerializationDataProviderImpl();

    /**
     * Closing this object closes the wrapped stream as well, because DataInputStream.close closes
     * what it wraps.
     */
    public DataSerializationInputStream(InputStream stream) {
        this.in = new DataInputStream(stream);
    }

    public int available() throws IOException {
        return in.available();
    }

    public void close() throws IOException {
        in.close();
    }

    /**
     * May return fewer than len bytes, or -1 at end of stream, unlike readFully.
     */
    public int read(byte[] b, int off, int len, String fieldName) throws IOException {
        return in.read(b, off, len);
    }

    /**
     * Passes both the raw stream and this object, so the helper can read through either one.
     */
    public void readBufferedObject(ParasoftExternalizable externalizable, DeserializationListener listener)
        throws IOException {
        SerializationUtil.readBufferedObject(in, this, externalizable, listener);
    }

    public char readChar(String fieldName) throws IOException {
        return in.readChar();
    }

    /**
     * The default is ignored. An exhausted stream gives an EOFException rather than the default.
     */
    public char readChar(String fieldName, int defaultValue) throws IOException {
        return in.readChar();
    }

    /**
     * Blocks until data.length bytes have been read, and throws EOFException if the stream ends
     * first.
     */
    public void readFully(byte[] data, String fieldName) throws IOException {
        in.readFully(data);
    }

    public int read() throws IOException {
        return in.read();
    }

    public void readFully(byte[] b, int off, int len, String fieldName) throws IOException {
        in.readFully(b, off, len);
    }

    /**
     * Reads bytes up to a line terminator, turning each byte into a char, and returns null at end
     * of stream.
     */
    public String readLine() throws IOException {
        return in.readLine();
    }

    /**
     * Returns a value from 0 to 255.
     */
    public int readUnsignedByte(String fieldName) throws IOException {
        return in.readUnsignedByte();
    }

    /**
     * Returns a value from 0 to 65535.
     */
    public int readUnsignedShort(String fieldName) throws IOException {
        return in.readUnsignedShort();
    }

    /**
     * May skip fewer than num bytes. The return value is the count actually skipped.
     */
    public int skipBytes(int num) throws IOException {
        return in.skipBytes(num);
    }

    public long skip(long size) throws IOException {
        return in.skip(size);
    }

    /**
     * Reads one signed byte, while the int and short version reads take 4 and 2 bytes and the
     * string version reads modified UTF-8. The reader must use the variant that matches what was
     * written.
     */
    public byte readByteVersion() throws IOException {
        return in.readByte();
    }

    /**
     * Decoded as modified UTF-8 with a two-byte length prefix.
     */
    public String readClassName() throws IOException {
        return in.readUTF();
    }

    /**
     * Class boundaries take no bytes in this format, so nothing is consumed.
     */
    public void startClass() {
    }

    public void endClass() {
    }

    /**
     * The list size comes from the stream through the helper.
     */
    public int startList(String fieldName) throws IOException {
        return SerializationUtil.startList(in);
    }

    /**
     * defaultListSize is ignored, and the size is still read from the stream.
     */
    public int startList(String fieldName, int defaultListSize) throws IOException {
        return SerializationUtil.startList(in);
    }

    /**
     * No end-of-list marker is consumed, so the caller reads exactly the number of items that
     * startList returned.
     */
    public void endList() {

    }

    public void prepareForListItem() {

    }

    public int readIntVersion() throws IOException {
        return in.readInt();
    }

    public short readShortVersion() throws IOException {
        return in.readShort();
    }

    public String readStringVersion() throws IOException {
        return in.readUTF();
    }

    public int read(byte[] b, String fieldName) throws IOException {
        return in.read(b);
    }

    public boolean readBoolean(String fieldName) throws IOException {
        return in.readBoolean();
    }

    /**
     * The default is ignored, and one byte is always consumed.
     */
    public boolean readBoolean(String fieldName, boolean defaultValue) throws IOException {
        return in.readBoolean();
    }

    public byte readByte(String fieldName) throws IOException {
        return in.readByte();
    }

    public byte readByte(String fieldName, int defaultValue) throws IOException {
        return in.readByte();
    }

    public double readDouble(String fieldName) throws IOException {
        return in.readDouble();
    }

    public double readDouble(String fieldName, double defaultValue) throws IOException {
        return in.readDouble();
    }

    public String readEncryptedString(String fieldName) throws IOException {
        return SerializationUtil.readEncryptedString(in);
    }

    public String readEncryptedString(String fieldName, String defaultValue) throws IOException {
        return SerializationUtil.readEncryptedString(in);
    }

    public float readFloat(String fieldName) throws IOException {
        return in.readFloat();
    }

    public float readFloat(String fieldName, float defaultValue) throws IOException {
        return in.readFloat();
    }

    public int readInt(String fieldName) throws IOException {
        return in.readInt();
    }

    public int readInt(String fieldName, int defaultValue) throws IOException {
        return in.readInt();
    }

    public long readLong(String fieldName) throws IOException {
        return in.readLong();
    }

    public long readLong(String fieldName, long defaultValue) throws IOException {
        return in.readLong();
    }

    public String readLongString(String fieldName) throws IOException {
        return SerializationUtil.readLongString(in);
    }

    public String readLongString(String fieldName, String defaultValue) throws IOException {
        return SerializationUtil.readLongString(in);
    }

    /**
     * Throws an unchecked UnsupportedOperationException rather than an IOException.
     */
    public Object readObject(String fieldName) throws IOException, ClassNotFoundException {
        throw new UnsupportedOperationException();
    }

    public short readShort(String fieldName) throws IOException {
        return in.readShort();
    }

    public short readShort(String fieldName, int defaultValue) throws IOException {
        return in.readShort();
    }

    public String readString(String fieldName) throws IOException {
        return SerializationUtil.readString(in);
    }

    public String readString(String fieldName, String defaultValue) throws IOException {
        return SerializationUtil.readString(in);
    }

    /**
     * The helper adds decoded strings to retList, and every overload of this family ignores its
     * default value and list size.
     */
    public void readString(String fieldName, Collection<String> retList) throws IOException {
        SerializationUtil.readString(in, retList);
    }

    public void readString(String fieldName, Collection<String> retList, int defaultListSize) throws IOException {
        SerializationUtil.readString(in, retList);
    }

    public void readString(String fieldName, String defaultValue, Collection<String> retList) throws IOException {
        SerializationUtil.readString(in, retList);
    }

    public void readString(String fieldName, String defaultValue, Collection<String> retList, int defaultListSize)
            throws IOException {
        SerializationUtil.readString(in, retList);

    }

    public String readUTF(String fieldName, boolean mapEmptyString) throws IOException {
        return SerializationUtil.readUTF(in, mapEmptyString);
    }

    public String readUTF(String fieldName, boolean mapEmptyString, String defaultValue) throws IOException {
        return SerializationUtil.readUTF(in, mapEmptyString);
    }

    /**
     * Maps to the mapEmptyString form with false, so empty strings are not mapped.
     */
    public String readUTF(String fieldName) throws IOException {
        return readUTF(fieldName, false);
    }

    public String readUTF(String fieldName, String defaultValue) throws IOException {
        return readUTF(fieldName, false);
    }

    /**
     * Each collection overload here funnels into the three-argument form with mapEmptyString
     * false.
     */
    public void readUTF(String fieldName, Collection<String> retList) throws IOException {
        readUTF(fieldName, false, retList);
    }

    public void readUTF(String fieldName, Collection<String> retList, int defaultListSize) throws IOException {
        readUTF(fieldName, false, retList);
    }

    public void readUTF(String fieldName, String defaultValue, Collection<String> retList) throws IOException {
        readUTF(fieldName, false, retList);
    }

    public void readUTF(String fieldName, String defaultValue, Collection<String> retList, int defaultListSize)
            throws IOException {
        readUTF(fieldName, false, retList);
    }

    /**
     * The helper takes the collection before the flag, which is the reverse of this method's
     * parameter order.
     */
    public void readUTF(String fieldName, boolean mapEmptyString, Collection<String> retList) throws IOException {
        SerializationUtil.readUTF(in, retList, mapEmptyString);
    }

    public void readUTF(String fieldName, boolean mapEmptyString, Collection<String> retList, int defaultListSize)
            throws IOException {
        SerializationUtil.readUTF(in, retList, mapEmptyString);
    }

    public void readUTF(String fieldName, boolean mapEmptyString, String defaultValue, Collection<String> retList)
            throws IOException {
        SerializationUtil.readUTF(in, retList, mapEmptyString);
    }

    public void readUTF(String fieldName, boolean mapEmptyString, String defaultValue, Collection<String> retList,
            int defaultListSize) throws IOException {
        SerializationUtil.readUTF(in, retList, mapEmptyString);
    }

    /**
     * Neither put nor get touches the stream. Both act only on the provider.
     */
    public void put(Object key, Object value) {
        dataProvider.put(key, value);
    }

    public Object get(Object key) {
        return dataProvider.get(key);
    }

    /**
     * The parent is forwarded to the provider.
     */
    public void setParent(ISerializationDataProvider parent) {
        dataProvider.setParent(parent);
    }
}
