package com.ellelia.simulator.output.util;

public class FormatUtil 
{
	// Escapes the '"' char for csv and quotes non-numeric text,
	// so text even with a comma in it will work fine

	public static String replaceCSVSpecialSymbols(String csvString)
	{
		// Any string Double.valueOf accepts stays unquoted. Anything else gets its quotes doubled
		// and is wrapped in quotes, so a"b becomes "a""b".
		try
		{
			//if csvString is a number, no change is needed, except that
			//we must not flag it as needing quotes.
			Double.valueOf(csvString);
		}catch(NumberFormatException nfe)
		{
			//Pattern "hello \"text\" world -- need to print "hi ""my name"" is bill""
			csvString = csvString.replaceAll("\"","\"\"");
			csvString = "\"" + csvString + "\"";
		}		
		return csvString;
	}

	/**
	 * Values below minValue show as "<min"; for example, value 3 with minValue 10 gives "<10".
	 */
	public static String formatValue(long value, long minValue)
	{
		String NL_LESS = "<";
		String tableEntry = "";
		if (value >= minValue)
			tableEntry = String.valueOf(value);
		else
		{
			tableEntry = NL_LESS + String.valueOf(minValue);
		}
		return tableEntry;
	}
	
	public static String formatLongValue(Object longValue, long minValue, String defaultValue)
	{
		String tableEntry = defaultValue;
		if (longValue != null)
		{
			// Text that is not a long leaves defaultValue in place instead of failing.
			try
			{
				long valueLong = Long.parseLong(longValue.toString());
				tableEntry = formatValue(valueLong, minValue);
			}catch(NumberFormatException e)
			{}		
		}
		return tableEntry;		
	}
}
