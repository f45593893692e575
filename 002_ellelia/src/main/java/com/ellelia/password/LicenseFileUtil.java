package com.ellelia.password;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

/**
 * Utility class for translating a directory into a List of possible license files.
 * <br>
 */
public class LicenseFileUtil {

	private static final String NL_LICENSE= "license"; //$NON-NLS-1$

	/**
	 * Gets the list of possible license files from a given directory
	 * @param dir - The directory to scan for license files
	 * @return An empty list if no license files are found, otherwise, a non-empty
	 *         list of possible license files from the given directory
	 */
	public static List<File> getPossibleLicenseFileFromDir(String dir) {
		// A missing or unreadable directory makes list return null, which yields an empty list.
		File homedir= new File(dir);
		List<File> licenseFiles= new ArrayList<File>();

		// get only files starting with 'license'
		FilenameFilter filter= getLicenseFilenameFilter();

		// get the list of all files of interest
		String[] files= homedir.list(filter);

		if (files != null) {
			for (int i= 0; i < files.length; i++) {
				File newFile= new File(dir, files[i]);

				// The filter sees only names, so directories named license* are removed here.
				if (!newFile.isDirectory()) {
					licenseFiles.add(newFile);
				}
			}
			return licenseFiles;
		}
		return licenseFiles;
	}

	/**
	 * @return the FilenameFilter that is used when searching for possible
	 *         license files. All files that are not named 'license*' will be
	 *         rejected by this filter.
	 */
	public static FilenameFilter getLicenseFilenameFilter() {

		FilenameFilter filter= new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				boolean ret= false;
				// The length check guards substring(0, 7). "license" is seven characters and is
				// matched case-insensitively, so "LICENSE" and "license.txt" pass while "licens"
				// does not.
				if ((filename != null) && (filename.length() > 6) && (filename.substring(0, 7).equalsIgnoreCase(NL_LICENSE))) {
					ret= true;
				}
				return ret;
			}
		};

		return filter;
	}

}
