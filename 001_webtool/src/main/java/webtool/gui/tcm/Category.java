/*
 * A plain holder for one browsable group of files, pairing a display name and a TCM path with the
 * extension filter used to select its files, all set once in the constructor.
 */
package webtool.gui.tcm;

import com.ellelia.util.ExtensionFileFilter;

/**
 * A category of files that can be browsed.
 */
class Category {

	String displayName;
	String tcmPath;
	ExtensionFileFilter filter;


	Category(String someDisplayName, String someTCMPath, ExtensionFileFilter someFilter) {
		displayName = someDisplayName;
		tcmPath = someTCMPath;
		filter = someFilter;
	}
	
	String getDisplayName() {
		return displayName;
	}
	
	String getTCMPath() {
		return tcmPath;
	}
	
	ExtensionFileFilter getFileFilter() {
		return filter;
	}

}
