package com.ellelia.snmp;

import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

/**
 * Holds the object ID of an SNMP table.
 */
public class SNMPTableCollector
{
	/**
	 * Version 1 is the only layout. readExternal rejects any other version with
	 * UnsupportedVersion.
	 */
	private static final int version = 1;
	
	//the object ID of the table
	protected String tableOID;

	/**
	 * @return Returns the oid.
	 */
	public String getTableOID()
	{
		return tableOID;
	}

	/**
	 * @param oid The oid to set.
	 */
	public void setTableOID(String oid)
	{
		this.tableOID = oid;
	}
	public synchronized void readExternal(SerializationInput in) throws java.io.IOException,ClassNotFoundException
	{
		int version = in.readIntVersion();
		switch (version)
		{
			case 1 :
			{
				tableOID = in.readUTF("tableOID");
			}
			break;
			default :
				throw new UnsupportedVersion(version);
		}
	}
	public synchronized void writeExternal(SerializationOutput out) throws java.io.IOException
	{
		// The version is written before the OID, in the same order readExternal reads them back.
		out.writeIntVersion(version);

		out.writeUTF(tableOID, "tableOID");
	}
}
