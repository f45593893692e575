/*
 * Defines a handler that tests a file name or BaseLocation for a match, opens a location into an
 * untyped result, and supplies its ExtensionFileFilters.
 */
package com.ellelia.file;

import com.ellelia.util.BaseLocation;
import com.ellelia.util.ExtensionFileFilter;

import java.util.Vector;

/**
 * Recognizes and opens files of particular types.
 */
public interface FileOpener {

	public boolean matchesFile(String fname);

	public boolean matchesFile(BaseLocation location);

	public Object openFile(BaseLocation location);
	
	public Vector<ExtensionFileFilter> getFileFilters();

}
