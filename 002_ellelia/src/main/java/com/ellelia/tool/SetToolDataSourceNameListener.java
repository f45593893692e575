package com.ellelia.tool;

import java.util.List;

/**
 * I encapsulate an action to be taken when a data source name is set.
 * Idea is that I am registered as a listener with a SetToolDataSourceNameTwoSourceTool.
 */
public interface SetToolDataSourceNameListener 
{
	/**
	 * This method will be called before data names are set.
	 * 
	 * @param oldDataNames
	 *            names of the data sources currently assigned to the tool.
	 */
	public void dataSourceNamesSet(List<String> oldDataNames);
	
	/**
	 * This method will be called before a data name is set.
	 * @param oldDataName
	 *            name of the data source currently assigned to the tool.
	 */
	public void dataSourceNameSet(String oldDataName);

}
