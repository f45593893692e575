/*
 * Describes a service by a location string. It saves that string after a one-byte version, and it
 * compares and hashes by that string, so two descriptors with the same location are equal.
 */
package com.ellelia.service.catalog.impl;

import com.ellelia.service.catalog.IServiceDescriptor;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

/**
 * A service descriptor at a location (URL or file).
 */
public class StandardServiceDescriptor implements IServiceDescriptor
{
	private static final int VERSION = 1;

	private String location;

	/**
	 * Used when reading the descriptor from a saved file.
	 */
	public StandardServiceDescriptor()
	{
	}

	public StandardServiceDescriptor(String location)
	{
		this.location = location;
	}

	@Override
	public String getLocation()
	{
		return location;
	}

	@Override
	public void writeExternal(SerializationOutput out) throws IOException
	{
		out.writeByteVersion(VERSION);
		out.writeUTF(location, "location"); //$NON-NLS-1$
	}

	@Override
	public void readExternal(SerializationInput in) throws IOException, ClassNotFoundException
	{
		int version = in.readByteVersion();
		if (version != VERSION)
		{
			throw new UnsupportedVersion(version);
		}
		// An instance made with the no-argument constructor keeps a null location until this line
		// fills it.
		location = in.readUTF("location"); //$NON-NLS-1$
	}

	@Override
	public boolean equals(Object obj)
	{
		if (!(obj instanceof StandardServiceDescriptor))
		{
			return false;
		}
		String other = ((StandardServiceDescriptor)obj).location;
		// Two null locations count as equal, which matches hashCode returning 0 for null.
		return location == null ? other == null : location.equals(other);
	}

	@Override
	public int hashCode()
	{
		return location == null ? 0 : location.hashCode();
	}

	@Override
	public String toString()
	{
		// A null location prints as the text "null", while getLocation returns null itself.
		return String.valueOf(location);
	}
}
