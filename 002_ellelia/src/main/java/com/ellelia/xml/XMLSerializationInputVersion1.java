/*
 * Fixes the version 1 reading rules on top of VersionedXMLSerializationInput. Defaults for
 * unwritten values are not supported, list indexes are not tracked, a default name is its base
 * unchanged, and string values pass through unaltered.
 */
package com.ellelia.xml;

class XMLSerializationInputVersion1 extends VersionedXMLSerializationInput
{
	/**
	 * Holds whatever setCurrentVersion last stored; it stays null until the first call.
	 */
	private String currentVersion;

	public XMLSerializationInputVersion1(XMLSerializationReader reader)
	{
		super(reader);
	}

	@Override
	protected boolean supportsUnwrittenDefaultValues()
	{
		return false;
	}

	@Override
	protected String getCurrentVersion()
	{
		return currentVersion;
	}

	@Override
	protected void setCurrentVersion(String version)
	{
		currentVersion = version;
	}

	@Override
	protected void onBeginContainerElement(boolean elementExists)
	{
		//noop
	}

	@Override
	protected boolean onEndContainerElement()
	{
		return true;
	}

	@Override
	protected void incrementListIndex()
	{
		// noop
	}

	@Override
	protected int getListIndex()
	{
		// Always -1, since incrementListIndex does nothing in this version.
		return -1;
	}

	@Override
	protected String getDefaultName(String base)
	{
		return base;
	}

	@Override
	protected String disambiguateNullAndTheNullValue(String orig)
	{
		return orig;
	}
}
