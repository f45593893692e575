package com.ellelia.data;

/**
 * Holds how the rows of a regression control are matched with the data source rows of a run
 * (for instance by row position or by key values).
 */
public interface MappingStrategyProvider
{
	public int getMappingStrategy();

	public void setMappingStrategy(int mapping);
}
