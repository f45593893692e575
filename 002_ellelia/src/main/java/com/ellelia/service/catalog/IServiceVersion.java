package com.ellelia.service.catalog;

/**
 * One version of a service in a service catalog.
 */
public interface IServiceVersion
{
	public String getName();

	/**
	 * @return the document that describes this version
	 */
	public IServiceDescriptor getDescriptor();
}
