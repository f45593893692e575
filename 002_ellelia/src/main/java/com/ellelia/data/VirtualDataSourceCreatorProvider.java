package com.ellelia.data;

/**
 * An object that adds virtual data source columns through a
 * <code>VirtualDataSourceCreator</code> that it holds.
 */
public interface VirtualDataSourceCreatorProvider
{
	public VirtualDataSourceCreator getVirtualDataSourceCreator();
}
