package com.ellelia.file;

import com.ellelia.util.FillwildException;
import com.ellelia.util.GenericExpander;
import com.ellelia.util.StringUtil;

import java.io.File;

/*
 * This class will handle file naming conventions.
 */
public class PathExpander extends GenericExpander {

	/**
	 * Stored into testName the first time 'n' is expanded without a name, so later expansions
	 * return it too.
	 */
	private static final String NO_TEST_NAME = "Error_not_chained_to_test";
	
	private String path;
	protected String testName;

	public PathExpander(String inputPath) {
		path = inputPath;
	}
    public PathExpander(String inputPath, String testName) {
    	path = inputPath;
        this.testName = testName;
    }
    
	@Override
	public String expand(char letter) throws FillwildException {
		// No index is passed, so '%i' is left in the output unexpanded.
		return expand(letter,null);
	}
	
	@Override
	public String expand(char letter, String index) throws FillwildException {
		String ret = null;
		int i;
		
		switch (letter) {
		case 'f': case 'F': // full path
			ret = path;
			break;
		case 'n': case 'N': // base file/test name
			if(testName == null) {
				testName = NO_TEST_NAME;
			}
			ret = testName;
			break;
		case 'i': case 'I': // test step index
            if(index != null) {
				ret = index;
			} else {
				// Returns the token itself, keeping the letter's case, so an unset index stays
				// visible in the result.
				ret = ("%"+letter);
			}
			break;
		case 'e': case 'E': // extension
			// Uses the last dot anywhere in the path. Example: "dir/report.xml" gives "xml", and
			// with no dot it gives "".
			i = path.lastIndexOf('.');
			if(i >=0 ) {
				ret = path.substring(i+1);
			} else {
				ret = "";
			}
			break;
		case 'b': case 'B': // full path w/o extension
			// Example: "dir/report.xml" gives "dir/report". A path without a dot is returned
			// whole.
			i = path.lastIndexOf('.');
			if(i >=0 ) {
				ret = path.substring(0, i);
			} else {
				ret = path;
			}
			break;
		default:
			ret = super.expand(letter, index);
		}
		return ret;				
	}
	
	
	/**
	 * Convenience method for creating a path using the
	 * standard naming scheme
	 * @param pattern file name pattern
	 * @param targetDirectory Directory, which must not be null
	 * @return the expanded file name
	 */
	public String getExpandedPath(String pattern, String targetDirectory) throws FillwildException {
		return getExpandedPath(pattern, targetDirectory, null);
	}
	
	/**
	 * Convenience method for creating a path using the
	 * standard naming scheme
	 * @param pattern file name pattern
	 * @param targetDirectory Directory, which must not be null
	 * @return the expanded file name
	 */
	public String getExpandedPath(String pattern, String targetDirectory, String index) throws FillwildException {
		pattern = preprocess(pattern);
		
		String fileName = null;
		// Loops until the generated name does not already exist in targetDirectory; the exists()
		// check is the only exit.
		if (requiresUnique(pattern)) {
			boolean success = false;
			while (!success) {
			  fileName = StringUtil.fillwild(pattern, this, index);
			  fileName = FileUtil.deriveFileName(fileName);
			  File candidate = new File(targetDirectory, fileName);
			  if (!candidate.exists()) {
			    success = true;// break out of loop if candidate is unique
			  }
			}
		}
		else {
		  fileName = StringUtil.fillwild(pattern, this, index);		
		}
		return fileName;
	}	
}
