/*
 * Reads a run output's error text once, at construction, and returns it through toString shortened
 * to 80 characters plus "..." when longer, as in a table cell; getEntireString still returns the
 * full text.
 */
package com.ellelia.simulator.output.view.table;

import com.ellelia.simulator.api.output.SimRunnableOutput;

public class TableErrorString 
{
	private String errorString;
	public TableErrorString(SimRunnableOutput output)
	{
		super();
		this.errorString = getErrorString(output);
	}
	
	public String getEntireString()
	{
		return this.errorString;
	}

	public String toString()
	{
		return getFormattedString();
	}
	
	public String getFormattedString()
	{
		String formatted = null;
				
		final int SUBSTR_LENGTH = 80;
		int subLength = errorString.length() < SUBSTR_LENGTH ? errorString.length() : SUBSTR_LENGTH;
		formatted = errorString.substring(0, subLength);
		
		// Example: a 100-character error shows its first 80 characters followed by "...", while an
		// error of exactly 80 characters is shown whole.
		if (errorString.length() > SUBSTR_LENGTH)
		{
			formatted = errorString.substring(0, SUBSTR_LENGTH);
			formatted = formatted.concat("...");
		}
		else
		{
			formatted = this.errorString;
		}
				
		return formatted;
	}
	
	private String getErrorString(SimRunnableOutput output)
	{		
		// A null output or null error text becomes an empty string, so the length checks in
		// getFormattedString never meet null.
		String retVal = "";
		if (output != null && output.getErrorString() != null)
		{
			retVal = output.getErrorString();
		}		
		return retVal;
	}
}
