package com.ellelia.xml;

/**
 * Reader for format 4, which wrote a real null string as the text "null" without marking
 * literal "null" values; such a text therefore reads as null. Format 5 adds the "_str_" marker.
 */
public class XMLSerializationInputVersion4 extends XMLSerializationInputVersion3
{
	public XMLSerializationInputVersion4(XMLSerializationReader reader)
	{
		super(reader);
	}

	@Override
	protected String disambiguateNullAndTheNullValue(String orig)
	{
		return orig;
	}
}
