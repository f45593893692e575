/*
 * Describes a service that has no document: its location is always null, it saves only a one-byte
 * version, and every instance equals every other.
 */
package com.ellelia.service.catalog.impl;

import com.ellelia.service.catalog.IServiceDescriptor;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

/**
 * The descriptor of a service that has no describing document. All empty descriptors are
 * equal.
 */
public class EmptyServiceDescriptor implements IServiceDescriptor
{
	private static final int VERSION = 1;

	public EmptyServiceDescriptor()
	{
	}

	@Override
	public String getLocation()
	{
		return null;
	}

	@Override
	public void writeExternal(SerializationOutput out) throws IOException
	{
		out.writeByteVersion(VERSION);
	}

	@Override
	public void readExternal(SerializationInput in) throws IOException, ClassNotFoundException
	{
		// Any version other than 1 fails; there is nothing else to read.
		int version = in.readByteVersion();
		if (version != VERSION)
		{
			throw new UnsupportedVersion(version);
		}
	}

	@Override
	public boolean equals(Object obj)
	{
		// Equality depends on the class alone, so hashCode returns the same 0 for all instances to
		// stay consistent with it.
		return obj instanceof EmptyServiceDescriptor;
	}

	@Override
	public int hashCode()
	{
		return 0;
	}

	@Override
	public String toString()
	{
		return ""; //$NON-NLS-1$
	}
}
