package com.ellelia.snmp;

import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

/**
 * Represents the information for a composite counter.
 * The collection of the information is performed all at once, but display of the composite counter is done on a per-child basis.
 */
public abstract class SNMPCompositeData extends SNMPData
{
	private static final int version = 3;
	
	public synchronized void readExternal(SerializationInput in) throws java.io.IOException,ClassNotFoundException
	{
		int version = in.readIntVersion();
		// Superclass data comes before any field of this class for every version, matching
		// writeExternal.
		super.readExternal(in);
		switch (version)
		{
			case 1:
			{
				id = in.readUTF("id");
				// Version 1 also stored a list of strings. They are read and discarded only to
				// move past them in the stream.
				int countSize = in.readInt("");
				for (int i = 0; i < countSize; i++)
				{
					in.readUTF("");
				}
			}
			break;
			case 2:
			{
				id = in.readUTF("id");
			}
			break;
			// Version 3 carries no fields of its own, since writeExternal writes only the version
			// and the superclass data.
			case 3:
			break;
			default:
			{
				throw new UnsupportedVersion(version);
			}
		}
	}
	
	public synchronized void writeExternal(SerializationOutput out) throws java.io.IOException
	{
		out.writeIntVersion(version);
	
		super.writeExternal(out);
	}
}
