package com.ellelia.data;

import java.io.File;
import java.io.IOException;

/**
 * Writes all values into one CSV file, named <code>fileName</code> plus the suffix.
 */
public class GenericCSVWriter extends AbstractCSVWriter
{
	public GenericCSVWriter(File parentDir, String fileSuffix, String delimiter, boolean overwrite,
		String fileName) throws IOException
	{
		super(parentDir, fileSuffix, delimiter, overwrite);
		setWriter(fileName);
	}
}
