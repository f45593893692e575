/*
 * Represents one composite counter and keeps a link to the SNMPComposite that computes its values.
 * Serialization writes only the composite's id. Reading looks that id up again among
 * SNMPComposites.getComposites() to restore the link, and rebuilds the name from the title read by
 * the superclass.
 */
package com.ellelia.monitor.snmp.composites;

import com.ellelia.monitor.snmp.SNMPCounter;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

/**
 * <p><tt>SNMPCompositeCounter</tt> class represents the built-in <i>composite</i> SNMP counters.
 * These are high-level counters, such as <i>CPU</i>, <i>Memory</i>, etc. which are 
 * calculated based on rules or values of the low-level <i>atomic</i> counters.
 */
 

public class SNMPCompositeCounter extends SNMPCounter
{
	/**
	 * Written first by writeExternal, and readExternal accepts only this value.
	 */
	private static final int VERSION = 1;

	//-------------------------------------------------------------------------
	//  Fields

	protected SNMPComposite _composite;
	protected String _details;
	protected String _name;

	//-------------------------------------------------------------------------
	//  Constructors

	public SNMPCompositeCounter()
	{
	}

	/**
	 * The name becomes both the superclass title and _name, which is how readExternal can rebuild
	 * _name from the title.
	 */
	public SNMPCompositeCounter(String id, String name, SNMPComposite composite)
	{
		super(id, name);
		_name = name;
		_composite = composite;
	}

	//-------------------------------------------------------------------------
	//  public methods

	public void setComposite(SNMPComposite composite)
	{
		_composite = composite;
	}

	public SNMPComposite getComposite()
	{
		return _composite;
	}

	public String getDetails()
	{
		return _details;
	}

	public void setDetails(String details)
	{
		_details = details;
	}
	
	public String getName()
	{
		return _name;
	}
	
	public String toString()
	{
		return getName();
	}

	/**
	 * Scans every registered composite. When several share the id the last one wins, and when none
	 * match, _composite keeps its current value.
	 */
	protected void mapComposite(String compositeID)
	{
		for (SNMPComposite composite : SNMPComposites.getComposites())
		{
			if (composite.getId() != null && composite.getId().equals(compositeID))
				_composite = composite;
		}
	}

	//-------------------------------------------------------------------------
	//  serialization methods

	public synchronized void readExternal(SerializationInput in) throws IOException, ClassNotFoundException
	{
	    // The version is read before the superclass data, mirroring the order in writeExternal, so
	    // any change to one order must be made in the other.
	    int version = in.readIntVersion();
        super.readExternal(in);     
	    switch (version)
	    {
		    case 1:
    			// The name is not stored; it is the title given to the constructor.
    			_name = getTitle();
    			// An id is read only when the flag is set. Otherwise _composite keeps whatever
    			// value it already had.
    			if (in.readBoolean("hasComposite", false))
    			{
    				String compositeId = in.readString("compositeId");
    				mapComposite(compositeId);
    			}	
    			break;
    		default:
    			throw new UnsupportedVersion(version);
	    }
	}

	public synchronized void writeExternal(SerializationOutput out) throws IOException
	{
	    out.writeIntVersion(VERSION);
        super.writeExternal(out);     
		// A counter without a composite writes only the false flag and no id.
		boolean hasComposite = _composite != null;
		out.writeBoolean(hasComposite, "hasComposite", false);
		if (hasComposite)
		{
			out.writeUTF(_composite.getId(), "compositeId");
		}
	}
}
