package com.ellelia.service.catalog;

import java.util.Collection;

/**
 * The services known to the program.
 */
public interface IServiceCatalog
{
	public Collection<IService> getServices();
}
