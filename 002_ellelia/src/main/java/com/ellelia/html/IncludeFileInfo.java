package com.ellelia.html;

/**
 * Insert information for a file that a document includes (a server side include or an external
 * entity): the name of the included file, the line of the include in the including file, and
 * whether the name is a virtual (site relative) path rather than a file path.
 */
public class IncludeFileInfo
	extends InsertInfo
{
	private boolean virtual;

	public IncludeFileInfo()
	{
	}


	public IncludeFileInfo(String includeName, int sourceLine, boolean virtual)
	{
		super(includeName, sourceLine);
		this.virtual = virtual;
	}


	public boolean isVirtual()
	{
		return virtual;
	}
}
