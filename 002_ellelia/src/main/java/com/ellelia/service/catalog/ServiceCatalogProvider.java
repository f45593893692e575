package com.ellelia.service.catalog;

import java.util.Collection;
import java.util.Collections;

/**
 * Holds the service catalog in use; until one is set the catalog is empty.
 */
public final class ServiceCatalogProvider
{
	private static final IServiceCatalog EMPTY = new IServiceCatalog()
	{
		@Override
		public Collection<IService> getServices()
		{
			return Collections.emptyList();
		}
	};

	private static IServiceCatalog catalog = EMPTY;

	private ServiceCatalogProvider()
	{
	}

	public static synchronized IServiceCatalog getServiceCatalog()
	{
		return catalog;
	}

	/**
	 * @param newCatalog the catalog to use; null for an empty one
	 */
	public static synchronized void setServiceCatalog(IServiceCatalog newCatalog)
	{
		catalog = newCatalog == null ? EMPTY : newCatalog;
	}
}
