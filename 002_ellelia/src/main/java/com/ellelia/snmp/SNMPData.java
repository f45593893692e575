package com.ellelia.snmp;

import com.ellelia.monitor.Counter;
import com.ellelia.monitor.CounterValueOperation;
import com.ellelia.monitor.snmp.SNMPCounter;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

/**
 * Represents an entry in an Agent or Manager.
 */
public class SNMPData extends Counter
{
	private static final int version = 4;
	
	//the default object ID to start a walk from
	public static String getDefaultOID()
	{
		return ".1.3.6.1.2.1";
	}

	//the string representation of the object ID of this entry
	protected String oidString;
	
	//the operation to perform on the value
	protected CounterValueOperation operation = new CounterValueOperation();
	
	protected String collectorType;
	
	public String getCollectorType()
	{
		return collectorType;
	}
	
	//copy the data to a SNMPCounter to poll with SNMP
	public void setUp(SNMPCounter counter)
	{
		counter.setID(oidString);
		counter.setTitle(title);
		counter.setCounterValueOperation(operation);
	}

	// methods for SerializbleObject

	public synchronized void readExternal(SerializationInput in) throws java.io.IOException,ClassNotFoundException 
	{
		int version = in.readIntVersion();
		// Versions 1 and 2 have no superclass data. Their title is read after the OID instead.
		if(version > 2) 
		{
			super.readExternal(in);
		}
		switch(version) 
		{
		case 1:
			break;
		// Version 4 adds the optional collector type, then falls through to read the operation the
		// same way as versions 2 and 3.
		case 4		:
			if(in.readBoolean("writeCollectorType"))
			{
				collectorType = in.readUTF("collectorType");
			}
			// falls through to read the operation
		case 2		:
		case 3		:
			operation = CounterValueOperation.readFrom(in);
			break;
		default:
			throw new UnsupportedVersion(version);
		}
		oidString = in.readUTF("oid");
		// Only versions 1 and 2 carry the title after the OID.
		if (version <= 2) {
			title = in.readUTF("title");
		}
	}
	
	public synchronized void writeExternal(SerializationOutput out) throws java.io.IOException 
	{
		out.writeIntVersion(version);
		super.writeExternal(out);
		// The boolean flag comes before the type, so a null collector type is read back as null.
		// The reader checks this flag before reading the type.
		if(collectorType != null)
		{
			out.writeBoolean(true,"writeCollectorType");
			out.writeUTF(collectorType,"collectorType");
		}
		else
		{
			out.writeBoolean(false,"writeCollectorType");
		}
		operation.writeOn(out);
		out.writeUTF(oidString,"oid");
	}
}
