/*
 * Builds an .xls workbook in memory, with one sheet per key of the class-to-name map, in the map's
 * key iteration order. The constructor opens the first sheet. write appends a cell to the current
 * row, newRow starts the next row, finish moves on to the next sheet, and close saves the
 * workbook.
 */
package com.ellelia.data;

import com.ellelia.file.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * An ExcelWriter writes data in Excel format (.xls), one spreadsheet table per 
 * Java class (see {@link DataSourceWriter}).  Each Java class is associated with 
 * a spreadsheet name.
 */
public class ExcelWriter implements DataSourceWriter
	{
	private File file;
	private Iterator classes;
	private Map classesToNames;
	private HSSFWorkbook book;
	private HSSFSheet sheet;
	private HSSFRow row;
	
	public ExcelWriter(File dir, String suffix, String javaClass, boolean overwrite, Map classesToNames)
		throws IOException
		{
		this.classesToNames = classesToNames;
		classes = classesToNames.keySet().iterator();
		
		
		// For example, javaClass "Order" with suffix ".xls" gives dir/Order.xls.
		file = new File(dir, javaClass + suffix);
		if (file.exists() && !overwrite)
			{
			throw new IOException("File already exists: " + FileUtil.attemptCanonicalPath(file));
			}
		
		book = new HSSFWorkbook();
		// With an empty map, sheet and row stay null, so write and newRow do nothing and close
		// saves a workbook with no sheets.
		if (classes.hasNext())
			{
			Class theClass = (Class)classes.next();
			String dataSourceName = (String)classesToNames.get(theClass);
			sheet = book.createSheet(dataSourceName);
			row = sheet.createRow(0);
			}
		}
	
	public void write(String value) throws IOException
		{
		if (row != null)
			{
			// Using the physical cell count as the index fills columns 0, 1, 2 and so on, from
			// left to right.
			HSSFCell cell = row.createCell((short)row.getPhysicalNumberOfCells());
			if (cell != null)
				{
				cell.setCellValue(value);
				}
			}
		}
	
	public void newRow() throws IOException
		{
		if (row != null)
			{
			row.createCell((short)(row.getLastCellNum() + 1));
			}
		if (sheet != null)
			{
			// One past the last row number gives consecutive rows: 0, 1, 2 and so on.
			row = sheet.createRow(sheet.getLastRowNum() + 1);
			}
		}
	
	public void finish() throws IOException
		{
		// Once the map is exhausted, the current sheet is kept and later writes continue on it.
		if (classes.hasNext())
			{
			Class theClass = (Class)classes.next();
			String dataSourceName = (String)classesToNames.get(theClass);
			sheet = book.createSheet(dataSourceName);
			row = sheet.createRow(0);
			}
		}
	
	public void close() throws IOException
		{
		// Nothing reaches disk before this point, and try-with-resources closes the stream even if
		// the write fails.
		try (FileOutputStream os = new FileOutputStream(file))
			{
			book.write(os);
			}
		}
	
	public File getFile()
		{
		return file;
		}
	}
