package com.ellelia.simulator.output.view;

import com.ellelia.starter.view.ProgressAction;

import java.io.File;

/** 
 * Exports data sets to external files.  
 * 
 */
public interface DataSetExporter
{
	/**
	 * Exports data set to given file. Returns progress action.
	 * @param file file to export data set to.
	 * @return ProgressAction progress action
	 * @throws Exception on exception
	 */
	public ProgressAction export(File file) throws Exception;
}
