package com.ellelia.simulator.api;

import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

/**
 * <code>ExternalizableProperty</code> represents a key-value pair.
 */
final class ExternalizableProperty
{
	/**
	 * Written ahead of the fields. readExternal accepts only this number, so a layout change needs
	 * a new version plus a case for the old one.
	 */
	private static final int VERSION = 1;

	String key;
	String value;

	/**
	 * Default constructor
	 */
	ExternalizableProperty()
	{
		super();
	}

	/**
	 * Construct a property from the given key and value.
	 */
	ExternalizableProperty(String key, String value)
	{
		super();
		this.key = key;
		this.value = value;
	}

	/**
	 * Read the key and value from the input.
	 * @param in The input source.
	 */
	public void readExternal(SerializationInput in) throws IOException, ClassNotFoundException
	{
		int version = in.readIntVersion();
		switch (version)
		{
		case VERSION:
			this.key = in.readUTF("key");
			this.value = in.readUTF("value");
			break;
		default:
			throw new UnsupportedVersion(version);
		}
	}

	/**
	 * Write the key and value to the output.
	 * @param out The output destination.
	 */
	public void writeExternal(SerializationOutput out) throws IOException
	{
		// The write order is version, key, value, and readExternal reads in the same order.
		out.writeIntVersion(VERSION);

		out.writeUTF(this.key, "key");
		out.writeUTF(this.value, "value");
	}

	/**
	 * Deserializes the XML contents of the object from <tt>SerializationInput</tt> given.
	 * 
	 * @param in The serialized representation of the object
	 * @return the deserialized <tt>ExternalizableProperty</tt> object
	 * @throws IOException An I/O error occurred while reading or the class could not be instantiated.
	 * @throws ClassNotFoundException No found class encountered while reading in.
	 */
	public static ExternalizableProperty readFrom(SerializationInput in) throws IOException, ClassNotFoundException
	{
		ExternalizableProperty prop = null;
		in.startClass();
		String className = in.readClassName();
		try
		{
			// Builds the class named in the stream through its no-argument constructor, which is
			// why the default constructor exists.
			prop = (ExternalizableProperty) Class.forName(className).newInstance();
		}
		catch (Exception e)
		{
			// Any failure becomes an IOException carrying only the message. This covers an unknown
			// class name and a class that is not an ExternalizableProperty.
			throw new IOException(e.getMessage());
		}
		prop.readExternal(in);
		in.endClass();
		return prop;
	}

	/**
	 * Serializes the XML contents of the object to <tt>SerializationOutput</tt>.
	 * 
	 * @param out the XML representation of the object
	 * @throws IOException
	 */
	public void writeOn(SerializationOutput out) throws IOException
	{
		out.startClass(this);
		out.writeClassName();
		writeExternal(out);
		out.endClass();
	}

}
