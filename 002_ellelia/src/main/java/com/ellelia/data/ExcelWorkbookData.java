package com.ellelia.data;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

/**
 * The sheets of an Excel workbook as read for a data source, in workbook order.
 */
public class ExcelWorkbookData
{
	private final List<ExcelSheetData> sheets = new ArrayList<ExcelSheetData>();

	/**
	 * Adds a sheet; a sheet of the same name is replaced.
	 */
	public void addSheet(ExcelSheetData sheet)
	{
		if (sheet == null)
		{
			return;
		}
		for (int i = 0; i < sheets.size(); i++)
		{
			if (sheets.get(i).getName().equals(sheet.getName()))
			{
				sheets.set(i, sheet);
				return;
			}
		}
		sheets.add(sheet);
	}

	/**
	 * @return the sheet called <code>name</code>, or null
	 */
	public ExcelSheetData getSheet(String name)
	{
		if (name == null)
		{
			return null;
		}
		for (ExcelSheetData sheet : sheets)
		{
			if (name.equals(sheet.getName()))
			{
				return sheet;
			}
		}
		return null;
	}

	public ExcelSheetData getSheetAtIndex(int index)
	{
		return index >= 0 && index < sheets.size() ? sheets.get(index) : null;
	}

	public int numberOfSheets()
	{
		return sheets.size();
	}

	public Collection<ExcelSheetData> getSheets()
	{
		return Collections.unmodifiableList(sheets);
	}

	public Vector<String> getSheetNames()
	{
		Vector<String> names = new Vector<String>();
		for (ExcelSheetData sheet : sheets)
		{
			names.add(sheet.getName());
		}
		return names;
	}
}
