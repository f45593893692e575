package com.ellelia.simulator.api;

import com.ellelia.util.ParasoftExternalizable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

/**
 * A hashtable of name-value pairs for use with SaveablePropertiesProviders.
 */
public class SimRunnableProperties implements ParasoftExternalizable
{
	/**
	 * The version written first. readExternal accepts only 1.
	 */
	private static final int VERSION = 1;

	private String tag;
	private Hashtable<String, String> properties = new Hashtable<String, String>();

	/**
	 * Constructor reserved for externalization.
	 */
	public SimRunnableProperties()
	{
		super();
	}

	/**
	 * The tag is used only by matchesTag. writeExternal does not write it.
	 */
	public SimRunnableProperties(String tag)
	{
		this.tag = tag;
	}

	public void setTag(String tag)
	{
		this.tag = tag;
	}

	public boolean matchesTag(String tag)
	{
		// Throws NullPointerException if no tag was set, as after the no-argument constructor.
		return this.tag.equals(tag);
	}

	public void setProperty(String key, String value)
	{
		// Hashtable throws NullPointerException for a null key or value.
		this.properties.put(key, value);
	}

	public String getProperty(String key)
	{
		String property = null;

		// Returns null for a key that was never set.
		Object value = this.properties.get(key);
		if (null != value)
		{
			property = value.toString();
		}

		return property;
	}

	/**
	 * Implementation of ParasoftExternalizable.
	 * @param in The input source.
	 * @see com.ellelia.util.ParasoftExternalizable#readExternal(com.ellelia.util.SerializationInput)
	 */
	public void readExternal(SerializationInput in) throws IOException, ClassNotFoundException
	{
		int version = in.readIntVersion();
		switch (version)
		{
		case 1:
			// Cleared first, so reading replaces every entry. If the input repeats a key, its last
			// value wins.
			this.properties.clear();
			// Must match the count writeExternal writes ahead of the properties.
			int size = in.readInt("size");
			for (int i = 0; i < size; i++)
			{
				// Each property carries its own class frame and version number.
				ExternalizableProperty prop = ExternalizableProperty.readFrom(in);
				this.properties.put(prop.key, prop.value);
			}
			break;
		default:
			throw new UnsupportedVersion(version);
		}
	}

	/**
	 * Implementation of ParasoftExternalizable.
	 * @param out The output destination.
	 * @see com.ellelia.util.ParasoftExternalizable#writeExternal(com.ellelia.util.SerializationOutput)
	 */
	public void writeExternal(SerializationOutput out) throws IOException
	{
		out.writeIntVersion(VERSION);

		// Hashtable iteration order is unspecified, so the written order can vary. Reading does
		// not depend on it.
		Set<Map.Entry<String, String>> entries = this.properties.entrySet();
		out.writeInt(entries.size(), "size");

		for (Map.Entry<String, String> entry : entries)
		{
			ExternalizableProperty prop = new ExternalizableProperty(entry.getKey(), entry.getValue());
			prop.writeOn(out);
		}
	}

	/**
	 * Deserializes the XML contents of the object from <tt>SerializationInput</tt> given.
	 * 
	 * @param in The serialized representation of the object
	 * @return the deserialized <tt>SimRunnableProperties</tt> object
	 * @throws IOException An I/O error occurred while reading or if readExternal threw an IOException.
	 * @throws ClassNotFoundException No found class encountered while reading in.
	 */
	public static SimRunnableProperties readFrom(SerializationInput in) throws IOException, ClassNotFoundException
	{
		SimRunnableProperties props = null;
		in.startClass();
		String className = in.readClassName();

		try
		{
			// Needs the public no-argument constructor. Any failure becomes an IOException
			// carrying only the message.
			props = (SimRunnableProperties) Class.forName(className).newInstance();
		}
		catch (Exception e)
		{
			throw new IOException(e.getMessage());
		}

		props.readExternal(in);
		in.endClass();

		return props;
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
