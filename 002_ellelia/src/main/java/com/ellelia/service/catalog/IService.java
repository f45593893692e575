package com.ellelia.service.catalog;

import java.util.Collection;

/**
 * A service in a service catalog, with its versions.
 */
public interface IService
{
	public String getName();

	public Collection<IServiceVersion> getVersions();
}
