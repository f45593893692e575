package com.ellelia.data;

import com.ellelia.gui.GuiConstants;

/**
 * The spreadsheet of a file data source: one row per file, with the file (whose contents are
 * the value), its name, its size and its directory.
 */
public class FileSpreadsheet extends Spreadsheet
{
	private static final long serialVersionUID = 1L;

	public static final String STR_FILE_CONTENTS = GuiConstants.get("file.contents"); //$NON-NLS-1$
	public static final String STR_FILE_NAME = GuiConstants.get("file.name"); //$NON-NLS-1$
	public static final String STR_FILE_SIZE = GuiConstants.get("file.size"); //$NON-NLS-1$
	public static final String STR_FILE_PATH = GuiConstants.get("file.path"); //$NON-NLS-1$

	public FileSpreadsheet(SpreadsheetModel model)
	{
		super(model);
	}

	public SpreadsheetModel getSpreadsheetModel()
	{
		return (SpreadsheetModel)getModel();
	}
}
