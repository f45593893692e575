package com.ellelia.data;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

/**
 * Writes one CSV file for each Java class of a map, in the map's key order, each named by
 * the name the map gives its class. {@link #finish()} ends a file and starts the next one.
 */
public class ClassCSVWriter extends AbstractCSVWriter
{
	private final Map classesToNames;
	private final Iterator classes;

	public ClassCSVWriter(File parentDir, String fileSuffix, String delimiter, boolean overwrite,
		Map classesToNames) throws IOException
	{
		super(parentDir, fileSuffix, delimiter, overwrite);
		this.classesToNames = classesToNames;
		this.classes = classesToNames.keySet().iterator();
		nextFile();
	}

	private void nextFile() throws IOException
	{
		if (classes.hasNext())
		{
			Object theClass = classes.next();
			setWriter(String.valueOf(classesToNames.get(theClass)));
		}
	}

	/**
	 * Ends the current file and starts the file of the next class, if there is one.
	 */
	@Override
	public void finish() throws IOException
	{
		super.finish();
		nextFile();
	}
}
