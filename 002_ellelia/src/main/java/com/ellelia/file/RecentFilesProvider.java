package com.ellelia.file;

import com.ellelia.util.BaseLocation;

import java.util.Vector;

/**
 * An interface for models/views that provide a most-recently-used
 * file list.
 */
public interface RecentFilesProvider {
	/**
	 * These values are what getType() returns to identify the provider's category.
	 */
	public static final int projectType = 1;
	public static final int ruleType = 2;
	public static final int fileType = 3;
	public static final int reportType = 4;
	public static final int dataFlowRuleType = 5;
	
	/**
	 * Returns an os filepath containing files/folders in order of their most recent use,
	 * or null if none
	 */
	public Vector<BaseLocation> getRecentFiles();

	/**
	 * Returns the file path category this provider represents. E.g. could return
	 * "project files" in all scenarios. If the path is null this will return  
	 * something like "project files used". If full is true this will return a longer
	 * string like "recently used project files"
	 */
	public String getRecentCategory(boolean full);

	/**
	 * Returns the provider type
	 */
	public int getType();

	/**
	 * Returns true if the recent files provider requires that the gui lock at startup time.
	 * This should only be true if the gui would block, e.g. C++, doesn't matter for java guis. 
	 */
	public boolean requiresLock();
}
