package com.ellelia.xml;

/**
 * Reader for format 3, which also names unnamed values with one running number for the whole
 * stream, in the order they were written: "boolean0", "int1", and so on.
 */
class XMLSerializationInputVersion3 extends XMLSerializationInputVersion2
{
	private int defaultNameCount = 0;

	public XMLSerializationInputVersion3(XMLSerializationReader reader)
	{
		super(reader);
	}

	@Override
	protected String getDefaultName(String base)
	{
		return base + (defaultNameCount++);
	}
}
