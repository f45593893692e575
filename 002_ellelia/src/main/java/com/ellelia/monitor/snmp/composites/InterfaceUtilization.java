/*
 * Snapshot of one interface's speed and octet counters at one collection time, with -1 marking
 * unset fields; equality and hash use only the index, so snapshots match across collections.
 */
package com.ellelia.monitor.snmp.composites;

class InterfaceUtilization 
{
	static long NONE = -1;
	
	long index         = NONE;
	long speed         = NONE;
	long inOctets      = NONE;
	long outOctets     = NONE;
	long collectionTime = NONE;
	
	InterfaceUtilization(long index)
	{
		this.index = index;
	}
	
	public boolean equals(Object other)
	{
		boolean equals = false;
		if (other instanceof InterfaceUtilization)
		{
			equals = ((InterfaceUtilization) other).index == index;
		}
		return equals;
	}
	
	public int hashCode()
	{
		return (int) index;
	}
}
