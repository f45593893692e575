package com.ellelia.xml;

public class XMLSerializationInputVersion5 extends XMLSerializationInputVersion4
{
	public XMLSerializationInputVersion5(XMLSerializationReader reader)
	{
		super(reader);
	}

	@Override
	protected String disambiguateNullAndTheNullValue(String orig)
	{
		// null stays null. For example, "_str_null" yields "null", and other text is unchanged.
		String ret = orig;
		// values carrying the "_str_" marker are real strings; drop the marker
		if (orig != null && orig.startsWith("_str_"))
		{
			ret = orig.substring("_str_".length());
		}
		return ret;
	}
}
