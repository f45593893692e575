package com.ellelia.data;

import com.ellelia.file.FileUtil;
import com.ellelia.util.Branch;

import java.io.File;

/**
 * A data value that names a file (a row of a file data source); the name is resolved against
 * the branch the data source belongs to.
 */
public class FileDataValue extends DataValue
{
	private final transient Branch parentBranch;

	public FileDataValue(String fileName, Branch parentBranch)
	{
		super(fileName);
		this.parentBranch = parentBranch;
	}

	/**
	 * @return the file named by the value, or null when there is none
	 */
	public File getValueAsFile()
	{
		String name = getValueAsString();
		if (name == null || name.length() == 0)
		{
			return null;
		}
		return FileUtil.getFileFromString(name, parentBranch);
	}
}
