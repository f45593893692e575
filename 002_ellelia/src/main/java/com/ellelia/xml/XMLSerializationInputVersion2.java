package com.ellelia.xml;

import java.util.ArrayList;
import java.util.List;

/**
 * Reader for format 2, which tracks list items by their "index" attribute and may leave out
 * values equal to their defaults. Each class and list element keeps its own item count and its
 * own version string, so a nested class does not hide the versions of the class around it.
 */
class XMLSerializationInputVersion2 extends VersionedXMLSerializationInput
{
	/**
	 * One class or list element being read.
	 */
	private static final class Container
	{
		final boolean hasData;
		int listIndex = NONE;
		String version;
		boolean versionSet = false;

		Container(boolean hasData)
		{
			this.hasData = hasData;
		}
	}

	private final List<Container> containers = new ArrayList<Container>();
	private Container versionOwner = null;

	public XMLSerializationInputVersion2(XMLSerializationReader reader)
	{
		super(reader);
	}

	@Override
	protected boolean supportsUnwrittenDefaultValues()
	{
		return true;
	}

	/**
	 * The version of the nearest class that has one.
	 */
	@Override
	protected String getCurrentVersion()
	{
		for (int i = containers.size() - 1; i >= 0; i--)
		{
			Container c = containers.get(i);
			if (c.versionSet)
			{
				versionOwner = c;
				return c.version;
			}
		}
		versionOwner = null;
		return null;
	}

	/**
	 * Sets the rest of the version that getCurrentVersion returned last, or else the version of
	 * the element begun last.
	 */
	@Override
	protected void setCurrentVersion(String version)
	{
		Container c = versionOwner;
		versionOwner = null;
		if (c == null)
		{
			if (containers.isEmpty())
				return;
			c = containers.get(containers.size() - 1);
		}
		c.version = version;
		c.versionSet = true;
	}

	@Override
	protected void onBeginContainerElement(boolean hasData)
	{
		versionOwner = null;
		containers.add(new Container(hasData));
	}

	/**
	 * @return true when the element was in the stream, so its end tag is to be passed
	 */
	@Override
	protected boolean onEndContainerElement()
	{
		versionOwner = null;
		if (containers.isEmpty())
			return true;
		return containers.remove(containers.size() - 1).hasData;
	}

	@Override
	protected void incrementListIndex()
	{
		if (!containers.isEmpty())
		{
			Container c = containers.get(containers.size() - 1);
			c.listIndex = (c.listIndex == NONE) ? 0 : c.listIndex + 1;
		}
	}

	/**
	 * @return the index of the list item being read, or NONE outside list items
	 */
	@Override
	protected int getListIndex()
	{
		return containers.isEmpty() ? NONE : containers.get(containers.size() - 1).listIndex;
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
