package com.ellelia.monitor.snmp;

import java.util.Vector;

public class SNMPUtil 
{
	/**
	 * <p>
	 * Converts the given OID as a string in terms of an array of integers
	 * <p>
	 * e.g. for the string which represents OID in the following
	 * format: .1.3.6.1.2.1.2.2.1.2.1, the following array of ints
	 * will be returned:
	 * 
	 *                 [1, 3, 6, 1, 2, 1, 2, 2, 1, 2, 1]
	 * 
	 * @param oidStr the string representation of OID
	 * @return the array of ints
	 * @exception NumberFormatException if OID is empty (=null or length=0)
	 *            or an integer number can not be parsed
	 * 
	 */
	public static int[] oidToIntArray(String oidStr) throws NumberFormatException
	{
		// Null and empty input both fail with NumberFormatException; an empty array is never
		// returned.
		if (oidStr == null || oidStr.length() == 0)
		{
			throw new NumberFormatException("OID string is empty");
		}
		else
		{
			char dot = '.';
			int nextDotPos = 0, prevDotPos = -1;
			Vector<Integer> ints = new Vector<Integer>();
			// strip the leading dot if present
			if (oidStr.charAt(0) == dot)
			{
				oidStr = oidStr.substring(1);
			}
			String intStr = null;
			// indexOf treats the negative start as zero; a dot found at position 0 also ends the
			// loop, so a second leading dot reaches parseInt and throws.
			nextDotPos = oidStr.indexOf(dot, prevDotPos);
			while(nextDotPos > 0)
			{
				// An empty segment, as in "1..2", makes parseInt throw NumberFormatException.
				intStr = oidStr.substring(prevDotPos + 1, nextDotPos);
				ints.add(new Integer(Integer.parseInt(intStr)));
				prevDotPos = nextDotPos;
				nextDotPos = oidStr.indexOf(dot, prevDotPos + 1);
			}
			// the part after the last dot; empty if there is a trailing dot
			intStr = oidStr.substring(prevDotPos + 1, oidStr.length());
			if (intStr != null && intStr.length() > 0) 
				ints.add(new Integer(Integer.parseInt(intStr)));
			// Example: "1.3.6." gives [1, 3, 6], because the trailing dot adds nothing.
			int[] oidInt = new int[ints.size()];
			for (int i = 0; i < ints.size(); i++)
				oidInt[i] = ((Integer)ints.elementAt(i)).intValue();
			return oidInt;
		}
	}

	/**
	 * <p>
	 * Returns the OID as represented already as an array of int
	 * <p>
	 * e.g. for the oid supposed to be in the following format:
	 * 
	 *                .1.3.6.1.2.1.2.2.1.2.1
	 * 
	 * @param oidInt the array of int which represents OID
	 * @return String the string representation of the given OID
	 * 
	 */
	public static String oidToString(int[] oidInt)
	{
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < oidInt.length; i++)
		{
			// Every element gets a leading dot, so [1, 3, 6] becomes ".1.3.6" and an empty array
			// gives "".
			buffer.append("." + oidInt[i]);
		}
		return new String(buffer);
	}
	
	/**
	 * <p>
	 * Returns true if the values of two OIDs are identical
	 * 
	 * @param oidA the first OID to compare
	 * @param oidB the second OID to compare
	 */
	public static boolean oidsEqual(int[] oidA, int[] oidB)
	{
		boolean equal = false;
		// Arrays of different length are never equal, even when one is a prefix of the other.
		if (oidA.length == oidB.length)
		{
			for (int i = 0; i < oidA.length; i++)
				if (oidA[i] != oidB[i])
					return false;
			equal = true;
		}
		return equal;
	}
}
