/*
 * Writes serialized values straight to a JDK DataOutput, dropping every field name and default
 * value so that only raw values reach the stream. Primitive values go to the DataOutput directly,
 * while strings, encrypted strings, list headers and buffered objects go through SerializationUtil
 * helpers on the same stream. close, flush and writeObject work only when the stream is also an
 * ObjectOutput; otherwise close and flush log and return, and writeObject logs and throws.
 * startClass records a class name that writeClassName later writes, so startClass must come first.
 * Key/value data lives in a separate provider and never touches the stream.
 */
package com.ellelia.util;

import java.io.DataOutput;
import java.io.IOException;
import java.io.ObjectOutput;
import java.util.Collection;

/**
 * Adapts a JDK DataOutput to a SerializationOutput.
 * Names and default values are ignored; only the values are written.
 */
public class SerializationOutputAdapter implements SerializationOutput
{
	/**
	 * A JDK data output stream.
	 */
	private DataOutput out;

	/**
	 * The name of the class.
	 */
	private String className;

	/** Data Provider backing put, get and setParent */
	private SerializationDataProviderImpl dataProvider = new SerializationDataProviderImpl();

	/**
	 * Creates a SerializationOutputAdapter
	 *
	 * @param dataOutput Data Stream to be adapted.
	 *
	 * @throws java.io.IOException
	 */
	public SerializationOutputAdapter(DataOutput dataOutput) throws IOException
	{
		// The stream is stored as given, and every later write goes to it in call order.
		this.out = dataOutput;
	}

	/**
	 * Delegates to getOutput() if it's an ObjectOutput.
	 *
	 * @throws java.io.IOException
	 */
	public void close() throws IOException
	{
		// A plain DataOutput has no close method, so it is left open here and the caller must
		// close it.
		if (this.out instanceof ObjectOutput)
		{
			((ObjectOutput) this.out).close();
		}
		else
		{
			// No exception is raised, so a caller's close sequence carries on.
			AppLogger.firewall("Cannot call close on DataOutput instance");
		}
	}

	/**
	 * Delegates to getOutput() if it's an ObjectOutput.
	 *
	 * @throws java.io.IOException
	 */
	public void flush() throws IOException
	{
		if (this.out instanceof ObjectOutput)
		{
			((ObjectOutput) this.out).flush();
		}
		else
		{
			AppLogger.firewall("Cannot call flush on DataOutput instance");
		}
	}

	/**
	 * Delegates to SerializationUtil using getOutput()
	 *
	 * @throws java.io.IOException
	 */
	public void writeBufferedObject(ParasoftExternalizable obj)
			throws IOException
	{
		// The helper is given both the raw stream and this adapter, so both refer to the same
		// output.
		SerializationUtil.writeBufferedObject(this.out, this, obj);
	}

	public void writeChars(String value, String name) throws IOException
	{
		// DataOutput.writeChars writes two bytes per char with no length prefix, so a reader must
		// learn the length some other way.
		out.writeChars(value);
	}

	/**
	 * There is no buffer; every write lands on the stream at once.
	 */
	public void startBufferingWrites()
	{
		// Does nothing
	}

	public void stopBufferingWrites()
	{
		// Does nothing
	}

	/**
	 * Bytes already written stay in the stream.
	 */
	public void reset() throws IOException
	{
		// Does nothing
	}

	public void write(byte[] b, int off, int len, String name) throws IOException
	{
		this.out.write(b, off, len);
	}

	public void write(int b) throws IOException
	{
		// Only the low eight bits are written, so 0x1FF is written as 0xFF.
		this.out.write(b);
	}

	public void writeBytes(String s, String name) throws IOException
	{
		// DataOutput.writeBytes keeps only the low byte of each char and adds no length prefix.
		this.out.writeBytes(s);
	}

	public void writeChar(int v, String name) throws IOException
	{
		this.out.writeChar(v);
	}

	public void writeChar(int v, String name, int defaultValue) throws IOException
	{
		// The value is written even when it equals the default, so a reader always finds it.
		this.out.writeChar(v);
	}

	/**
	 * @return The internal DataOutput.
	 */
	protected DataOutput getOutput()
	{
		// Lets subclasses write to the same stream directly.
		return this.out;
	}

	/**
	 * No end marker is written, so a reader must know where a class's fields stop.
	 */
	public void endClass() throws IOException
	{
		// Do nothing
	}

	public void endList() throws IOException
	{
		// Do nothing
	}

	public void startClass(Object c) throws IOException
	{
		// Stores the runtime class, so startClass(new java.util.ArrayList()) records
		// "java.util.ArrayList".
		this.className = c.getClass().getName();
	}

	public void startList(String listName, int count) throws IOException
	{
		// Only the count is written; the list name is dropped.
		SerializationUtil.startList(this.out, count);
	}

	public void startList(String listName, int count, int defaultSize) throws IOException
	{
		// defaultSize does not reach the stream.
		SerializationUtil.startList(this.out, count);
	}

	public void prepareForListItem()
	{
		// Does nothing
	}

	/*
	* Now convenience methods; just delegate to the output.
	*/

	public void writeByteVersion(int version) throws IOException
	{
		// writeByte keeps the low eight bits, so a version of 300 is written as 44.
		this.out.writeByte(version);
	}

	public void writeClassName() throws IOException
	{
		// Writes the name from the latest startClass call in modified UTF-8 with a two-byte
		// length.
		this.out.writeUTF(this.className);
	}

	public void writeIntVersion(int version) throws IOException
	{
		// Written as four bytes, high byte first.
		this.out.writeInt(version);
	}

	public void writeShortVersion(int version) throws IOException
	{
		// writeShort keeps the low 16 bits, so 70000 is written as 4464.
		this.out.writeShort(version);
	}

	public void writeStringVersion(String version) throws IOException
	{
		this.out.writeUTF(version);
	}

	public void write(byte[] b, String name) throws IOException
	{
		// The whole array is written with no length, so the reader must already know its size.
		this.out.write(b);
	}

	public void writeBoolean(boolean b, String name) throws IOException
	{
		this.out.writeBoolean(b);
	}

	public void writeBoolean(boolean b, String name, boolean defaultValue) throws IOException
	{
		this.out.writeBoolean(b);
	}

	public void writeByte(int i, String name) throws IOException
	{
		this.out.writeByte(i);
	}

	public void writeByte(int i, String name, int defaultValue) throws IOException
	{
		this.out.writeByte(i);
	}

	public void writeDouble(double d, String name) throws IOException
	{
		this.out.writeDouble(d);
	}

	public void writeDouble(double d, String name, double defaultValue) throws IOException
	{
		this.out.writeDouble(d);
	}

	public void writeEncryptedString(String s, String name) throws IOException
	{
		// The name and, in the next overload, the default are not passed on; only the helper
		// decides the encoding.
		SerializationUtil.writeEncryptedString(this.out, s);
	}

	public void writeEncryptedString(String s, String name, String defaultValue) throws IOException
	{
		SerializationUtil.writeEncryptedString(this.out, s);
	}

	public void writeFloat(float f, String name) throws IOException
	{
		this.out.writeFloat(f);
	}

	public void writeFloat(float f, String name, float defaultValue) throws IOException
	{
		this.out.writeFloat(f);
	}

	public void writeInt(int i, String name) throws IOException
	{
		this.out.writeInt(i);
	}

	public void writeInt(int i, String name, int defaultValue) throws IOException
	{
		this.out.writeInt(i);
	}

	public void writeLong(long l, String name) throws IOException
	{
		this.out.writeLong(l);
	}

	public void writeLong(long l, String name, long defaultValue) throws IOException
	{
		this.out.writeLong(l);
	}

	public void writeLongString(String value, String name) throws IOException
	{
		SerializationUtil.writeLongString(this.out, value);
	}

	public void writeLongString(String value, String name, String defaultValue) throws IOException
	{
		SerializationUtil.writeLongString(this.out, value);
	}


	public void writeObject(Object obj, String name) throws IOException
	{
		// Only an ObjectOutput can write a whole object graph.
		if (this.out instanceof ObjectOutput)
		{
			((ObjectOutput) this.out).writeObject(obj);
		}
		else
		{
			// Nothing can be written for the object when the stream is not an ObjectOutput, so the call fails.
			AppLogger.firewall("Cannot call writeObject on DataOutput instance");
			throw new IOException("Cannot call writeObject on DataOutput instance");
		}
	}

	public void writeShort(int i, String name) throws IOException
	{
		this.out.writeShort(i);
	}

	public void writeShort(int i, String name, int defaultValue) throws IOException
	{
		this.out.writeShort(i);
	}

	public void writeString(String s, String name) throws IOException
	{
		SerializationUtil.writeString(this.out, s);
	}

	public void writeString(String s, String name, String defaultValue) throws IOException
	{
		SerializationUtil.writeString(this.out, s);
	}

	public void writeString(Collection<String> e, String name) throws IOException
	{
		// All four collection overloads call the same helper, so maxSize and the default have no
		// effect here.
		SerializationUtil.writeString(this.out, e);
	}

	public void writeString(Collection<String> e, String name, int maxSize) throws IOException
	{
		SerializationUtil.writeString(this.out, e);
	}

	public void writeString(Collection<String> e, String name, String defaultValue) throws IOException
	{
		SerializationUtil.writeString(this.out, e);
	}

	public void writeString(Collection<String> e, String name, String defaultValue, int maxSize) throws IOException
	{
		SerializationUtil.writeString(this.out, e);
	}

	public void writeUTF(String val, String name) throws IOException
	{
		// Goes through SerializationUtil rather than DataOutput.writeUTF, so the byte layout is
		// the helper's.
		SerializationUtil.writeUTF(this.out, val);
	}

	public void writeUTF(String val, String name, String defaultValue) throws IOException
	{
		SerializationUtil.writeUTF(this.out, val);
	}

	public void writeUTF(Collection<String> e, String name) throws IOException
	{
		SerializationUtil.writeUTF(this.out, e);
	}

	public void writeUTF(Collection<String> e, String name, int maxSize) throws IOException
	{
		SerializationUtil.writeUTF(this.out, e);
	}

	public void writeUTF(Collection<String> e, String name, String defaultValue) throws IOException
	{
		SerializationUtil.writeUTF(this.out, e);
	}

	public void writeUTF(Collection<String> e, String name, String defaultValue, int maxSize) throws IOException
	{
		SerializationUtil.writeUTF(this.out, e);
	}

	public void put(Object key, Object value)
	{
		// put, get and setParent only touch the provider and write nothing to the stream.
		this.dataProvider.put(key, value);
	}

	public Object get(Object key)
	{
		return this.dataProvider.get(key);
	}

	public void setParent(ISerializationDataProvider parent)
	{
		this.dataProvider.setParent(parent);
	}
}
