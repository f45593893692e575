package com.ellelia.xml;

/**
 * A name and value pair, written as an attribute of an element by XMLSerializationWriter.
 */
public class XMLAttribute
{
	private final String name;
	private final String value;

	public XMLAttribute(String name, String value)
	{
		this.name = name;
		this.value = value;
	}


	public String getName()
	{
		return name;
	}


	public String getValue()
	{
		return value;
	}
}
