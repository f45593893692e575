package com.ellelia.data.repository;

import com.ellelia.data.repository.orient.OrientDataRepository;
import com.ellelia.data.repository.orient.OrientDataRepositoryConfiguration;

/**
 * Creates the repository connection that a configuration describes.
 */
public final class DataRepositoryFactory
{
	private DataRepositoryFactory()
	{
	}

	/**
	 * @throws IllegalArgumentException for a configuration of an unknown kind
	 */
	public static IDataRepository createRepository(IDataRepositoryConfiguration config)
	{
		if (config instanceof OrientDataRepositoryConfiguration)
		{
			return new OrientDataRepository((OrientDataRepositoryConfiguration)config);
		}
		throw new IllegalArgumentException(config == null ? null : config.getClass().getName());
	}
}
