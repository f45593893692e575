/*
 * Forwards every SerializationOutput call unchanged, names, default values and size limits
 * included, to one wrapped SerializationOutput and adds no behavior of its own. Each overload
 * calls the delegate's matching overload directly rather than another overload of this class, so a
 * subclass that overrides one overload changes only that one; overriding writeInt(int, String)
 * leaves writeInt(int, String, int) untouched. Stream lifetime, buffering, class-name state and
 * the put/get store all belong to the delegate, so chained decorators share them with the
 * innermost output.
 */
package com.ellelia.util;

import java.io.IOException;
import java.util.Collection;

/**
 * An OuputDecorator that delegates all calls to a delegate. Subclasses can
 * override methods to decorate the delegate's output.
 *
 */
public class SerializationOutputDecorator implements SerializationOutput
{
	/**
	 * The delegate to send all calls to.
	 */
	private SerializationOutput out;

	/**
	 * Constructs a SerializationOutputDecorator.
	 *
	 * @param out The delegate to send calls to.
	 */
	public SerializationOutputDecorator(SerializationOutput out)
	{
		// No null check is made; a null delegate shows up as a NullPointerException on the first
		// forwarded call. Nothing reassigns the delegate afterwards.
		this.out = out;
	}

	public void close() throws IOException
	{
		// Closes the delegate itself, so closing any decorator in a chain closes the shared output
		// beneath it.
		this.out.close();
	}

	public void flush() throws IOException
	{
		this.out.flush();
	}

	public void reset() throws IOException
	{
		// reset does only what the delegate's reset does; over SerializationOutputAdapter it does
		// nothing.
		this.out.reset();
	}

	public void write(byte[] b, int off, int len, String name) throws IOException
	{
		this.out.write(b, off, len, name);
	}

	public void write(int b) throws IOException
	{
		// This write has no name to pass on, like the version and class-name writes below.
		this.out.write(b);
	}

	public void writeBufferedObject(ParasoftExternalizable obj) throws IOException
	{
		// Only obj is passed on; when the delegate is a SerializationOutputAdapter, that adapter
		// hands SerializationUtil itself rather than this decorator.
		this.out.writeBufferedObject(obj);
	}

	public void writeBytes(String s, String name) throws IOException
	{
		this.out.writeBytes(s, name);
	}

	public void writeChar(int v, String name) throws IOException
	{
		this.out.writeChar(v, name);
	}

	public void writeChar(int v, String name, int defaultValue) throws IOException
	{
		// Default values pass through untouched; whether they change the output is up to the
		// delegate, and SerializationOutputAdapter ignores them.
		this.out.writeChar(v, name, defaultValue);
	}

	public void writeChars(String s, String name) throws IOException
	{
		this.out.writeChars(s, name);
	}

	public void endClass() throws IOException
	{
		this.out.endClass();
	}

	public void endList() throws IOException
	{
		this.out.endList();
	}

	public void startClass(Object c) throws IOException
	{
		// When the delegate is a SerializationOutputAdapter, startClass stores the name that
		// writeClassName later writes, so both calls must reach the same delegate.
		this.out.startClass(c);
	}

	public void startList(String name, int count) throws IOException
	{
		this.out.startList(name, count);
	}

	public void startList(String name, int count, int defaultSize) throws IOException
	{
		this.out.startList(name, count, defaultSize);
	}

	public void prepareForListItem()
	{
		// Forwarded even though SerializationOutputAdapter treats it as a no-op, so a delegate
		// that tracks list items still sees each call.
		this.out.prepareForListItem();
	}

	public void writeByteVersion(int version) throws IOException
	{
		this.out.writeByteVersion(version);
	}

	public void writeClassName() throws IOException
	{
		// Writes whatever class name the delegate recorded at its last startClass; this decorator
		// keeps none of its own.
		this.out.writeClassName();
	}

	public void writeIntVersion(int version) throws IOException
	{
		this.out.writeIntVersion(version);
	}

	public void writeShortVersion(int version) throws IOException
	{
		this.out.writeShortVersion(version);
	}

	public void writeStringVersion(String version) throws IOException
	{
		this.out.writeStringVersion(version);
	}

	public void write(byte[] b, String name) throws IOException
	{
		this.out.write(b, name);
	}

	public void writeBoolean(boolean b, String name) throws IOException
	{
		this.out.writeBoolean(b, name);
	}

	public void writeBoolean(boolean b, String name, boolean defaultValue) throws IOException
	{
		this.out.writeBoolean(b, name, defaultValue);
	}

	public void writeByte(int i, String name) throws IOException
	{
		this.out.writeByte(i, name);
	}

	public void writeByte(int i, String name, int defaultValue) throws IOException
	{
		this.out.writeByte(i, name, defaultValue);
	}

	public void writeDouble(double d, String name) throws IOException
	{
		this.out.writeDouble(d, name);
	}

	public void writeDouble(double d, String name, double defaultValue) throws IOException
	{
		this.out.writeDouble(d, name, defaultValue);
	}

	public void writeEncryptedString(String s, String name) throws IOException
	{
		this.out.writeEncryptedString(s, name);
	}

	public void writeEncryptedString(String s, String name, String defaultValue) throws IOException
	{
		this.out.writeEncryptedString(s, name, defaultValue);
	}

	public void writeFloat(float f, String name) throws IOException
	{
		this.out.writeFloat(f, name);
	}

	public void writeFloat(float f, String name, float defaultValue) throws IOException
	{
		this.out.writeFloat(f, name, defaultValue);
	}

	public void writeInt(int i, String name) throws IOException
	{
		this.out.writeInt(i, name);
	}

	public void writeInt(int i, String name, int defaultValue) throws IOException
	{
		this.out.writeInt(i, name, defaultValue);
	}

	public void writeLong(long l, String name) throws IOException
	{
		this.out.writeLong(l, name);
	}

	public void writeLong(long l, String name, long defaultValue) throws IOException
	{
		this.out.writeLong(l, name, defaultValue);
	}

	public void writeLongString(String value, String name) throws IOException
	{
		this.out.writeLongString(value, name);
	}

	public void writeLongString(String value, String name, String defaultValue) throws IOException
	{
		this.out.writeLongString(value, name, defaultValue);
	}

	public void writeObject(Object obj, String name) throws IOException
	{
		this.out.writeObject(obj, name);
	}

	public void writeShort(int i, String name) throws IOException
	{
		this.out.writeShort(i, name);
	}

	public void writeShort(int i, String name, int defaultValue) throws IOException
	{
		this.out.writeShort(i, name, defaultValue);
	}

	public void writeString(String s, String name) throws IOException
	{
		this.out.writeString(s, name);
	}

	public void writeString(String s, String name, String defaultValue) throws IOException
	{
		this.out.writeString(s, name, defaultValue);
	}

	public void writeString(Collection<String> e, String name) throws IOException
	{
		this.out.writeString(e, name);
	}

	public void writeString(Collection<String> e, String name, int maxSize) throws IOException
	{
		// maxSize reaches the delegate unchanged and no limit is applied here, so a 50-element
		// collection with maxSize 10 arrives whole.
		this.out.writeString(e, name, maxSize);
	}

	public void writeString(Collection<String> e, String name, String defaultValue) throws IOException
	{
		this.out.writeString(e, name, defaultValue);
	}

	public void writeString(Collection<String> e, String name, String defaultValue, int maxSize) throws IOException
	{
		this.out.writeString(e, name, defaultValue, maxSize);
	}

	public void writeUTF(String val, String name) throws IOException
	{
		this.out.writeUTF(val, name);
	}

	public void writeUTF(String val, String name, String defaultValue) throws IOException
	{
		this.out.writeUTF(val, name, defaultValue);
	}

	public void writeUTF(Collection<String> e, String name) throws IOException
	{
		this.out.writeUTF(e, name);
	}

	public void writeUTF(Collection<String> e, String name, int maxSize) throws IOException
	{
		this.out.writeUTF(e, name, maxSize);
	}

	public void writeUTF(Collection<String> e, String name, String defaultValue) throws IOException
	{
		this.out.writeUTF(e, name, defaultValue);
	}

	public void writeUTF(Collection<String> e, String name, String defaultValue, int maxSize) throws IOException
	{
		this.out.writeUTF(e, name, defaultValue, maxSize);
	}

	public void startBufferingWrites()
	{
		// Whether writes are held back depends on the delegate; over SerializationOutputAdapter
		// both calls do nothing and each write reaches the stream at once.
		this.out.startBufferingWrites();
	}

	public void stopBufferingWrites()
	{
		this.out.stopBufferingWrites();
	}

	public void put(Object key, Object value)
	{
		// No store of its own: put, get and setParent act on the delegate, so when that delegate
		// is a SerializationOutputAdapter, put("k", v) through one decorator makes get("k") return
		// v through any other decorator that wraps it.
		this.out.put(key, value);
	}

	public Object get(Object key)
	{
		return this.out.get(key);
	}

	public void setParent(ISerializationDataProvider parent)
	{
		this.out.setParent(parent);
	}
}
