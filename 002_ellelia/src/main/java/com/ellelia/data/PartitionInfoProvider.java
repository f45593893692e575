package com.ellelia.data;

/**
 * Says into how many partitions the rows of each data source are divided (one per load test
 * machine, for instance).
 */
public interface PartitionInfoProvider
{
	/**
	 * @return the number of partitions of <code>dataSourceName</code>; 1 or less for none
	 */
	public int getNumPartitions(String dataSourceName);
}
