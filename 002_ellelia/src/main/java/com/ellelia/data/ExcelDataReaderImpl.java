package com.ellelia.data;

import com.ellelia.util.BaseLocation;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.Vector;

import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormat;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

/**
 * Reads the sheets of an Excel workbook (with Apache POI) into data: the first row holds the
 * column names and each further row one data row. Cells are read as Excel shows them, or,
 * with the limited formats, numbers plainly (whole numbers without a fraction).
 */
public class ExcelDataReaderImpl
{
	private final ExcelDataSourceImpl impl;
	private DataFormat dataFormat;

	public ExcelDataReaderImpl(ExcelDataSourceImpl impl)
	{
		this.impl = impl;
	}

	/**
	 * The data format table of the workbook being read.
	 */
	public void setDataFormat(DataFormat dataFormat)
	{
		this.dataFormat = dataFormat;
	}

	/**
	 * The index of the last row of <code>sheet</code> that holds a value, or -1.
	 */
	public int getLastRow(Sheet sheet)
	{
		for (int r = sheet.getLastRowNum(); r >= sheet.getFirstRowNum(); r--)
		{
			if (!isEmpty(sheet.getRow(r)))
			{
				return r;
			}
		}
		return -1;
	}

	private static boolean isEmpty(Row row)
	{
		if (row == null)
		{
			return true;
		}
		for (Cell cell : row)
		{
			if (cell != null && cell.getCellTypeEnum() != CellType.BLANK && cell.toString().trim().length() > 0)
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Reads the sheet <code>sheetName</code> of the workbook in <code>file</code>.
	 * @param resolveReferences when true, the references of an array data source are resolved
	 * @return the data, or null when there is no such sheet
	 */
	public Data readData(BaseLocation file, RowSpecifier specifier, String sheetName, boolean resolveReferences)
		throws DataSourceException
	{
		if (file == null)
		{
			return null;
		}
		try
		{
			InputStream in = file.openInputStream();
			try
			{
				Workbook wb = WorkbookFactory.create(in);
				setDataFormat(wb.createDataFormat());
				Sheet sheet = sheetName == null ? (wb.getNumberOfSheets() > 0 ? wb.getSheetAt(0) : null)
					: wb.getSheet(sheetName);
				if (sheet == null)
				{
					throw new DataSourceException(DataConstants.get("sheet.not.found", new Object[] {String.valueOf(sheetName), file.getName()})); //$NON-NLS-1$
				}
				ExcelSheetData data = readSheet(wb, sheet, wb.getSheetName(wb.getSheetIndex(sheet)), specifier,
					new Vector<String>(), resolveReferences);
				if (impl != null)
				{
					// The owning source serves its rows from its current data, as the other sources do.
					impl.setCurrentData(data);
				}
				return data;
			}
			finally
			{
				in.close();
			}
		}
		catch (InvalidFormatException e)
		{
			throw new DataSourceException(DataConstants.get("unsupported.excel.format")); //$NON-NLS-1$
		}
		catch (IOException e)
		{
			throw new DataSourceException(e.getMessage(), false,
				DataConstants.get("file.not.found.exception", new Object[] {file.getName(), e.getMessage()})); //$NON-NLS-1$
		}
	}

	/**
	 * Reads a whole sheet.
	 * @param allRows true to read every row (false reads the header row only)
	 * @param resolving the names of the sheets whose references are being resolved (to stop
	 * at sheets that refer back)
	 */
	public ExcelSheetData readData(Workbook wb, Sheet sheet, String name, boolean allRows, Vector resolving,
		boolean resolveReferences)
	{
		RowSpecifier specifier = allRows ? null : new RowSpecifier()
		{
			@Override
			public int getFirstRow()
			{
				return 0;
			}

			@Override
			public int getLastRow()
			{
				return -1;
			}

			@Override
			public boolean getUseAllRows()
			{
				return false;
			}
		};
		return readSheet(wb, sheet, name, specifier, resolving, resolveReferences);
	}

	private ExcelSheetData readSheet(final Workbook wb, Sheet sheet, String name, RowSpecifier specifier,
		final Vector resolving, final boolean resolveReferences)
	{
		ExcelSheetData data = new ExcelSheetData(name);
		FormulaEvaluator evaluator = wb.getCreationHelper().createFormulaEvaluator();
		DataFormatter formatter = new DataFormatter();
		int firstRowNum = sheet.getFirstRowNum();
		Row header = sheet.getRow(firstRowNum);
		if (header == null)
		{
			return data;
		}
		int lastCol = -1;
		for (Cell cell : header)
		{
			if (getCellValue(cell, evaluator, formatter).length() > 0)
			{
				lastCol = Math.max(lastCol, cell.getColumnIndex());
			}
		}
		for (int c = 0; c <= lastCol; c++)
		{
			String colName = getCellValue(header.getCell(c), evaluator, formatter).trim();
			data.addColumn(colName.length() > 0 ? colName : SpreadsheetModel.getDefaultColumnName(c));
		}
		int lastRow = getLastRow(sheet);
		int first = firstRowNum + 1;
		int last = lastRow;
		if (specifier != null && !specifier.getUseAllRows())
		{
			first = firstRowNum + 1 + Math.max(specifier.getFirstRow(), 0);
			last = Math.min(lastRow, firstRowNum + 1 + specifier.getLastRow());
		}
		boolean breakOnEmptyRow = impl != null && impl.getBreakOnEmptyRow();
		int dataRow = 0;
		for (int r = first; r <= last; r++)
		{
			Row row = sheet.getRow(r);
			if (isEmpty(row) && breakOnEmptyRow)
			{
				break;
			}
			for (int c = 0; c <= lastCol; c++)
			{
				Cell cell = row == null ? null : row.getCell(c);
				data.putValue(getCellValue(cell, evaluator, formatter), dataRow, c);
			}
			dataRow++;
		}
		data.rows = dataRow;
		if (resolveReferences && data.isArrayDataSource())
		{
			resolving.add(name);
			data.resolveReferences(data, new ArrayDataSourceDataContext()
			{
				@Override
				public ExcelSheetData getSheet(String other)
				{
					Sheet s = wb.getSheet(other);
					if (s == null || resolving.contains(other))
					{
						return null;
					}
					return readSheet(wb, s, other, null, resolving, resolveReferences);
				}
			});
			resolving.remove(name);
			data.postProcess();
		}
		return data;
	}

	/**
	 * The text of a cell; "" for an empty or missing cell.
	 */
	private String getCellValue(Cell cell, FormulaEvaluator evaluator, DataFormatter formatter)
	{
		if (cell == null)
		{
			return ""; //$NON-NLS-1$
		}
		boolean limited = impl != null && impl.getUseLimitedExcelFormats();
		if (!limited)
		{
			try
			{
				return formatter.formatCellValue(cell, evaluator);
			}
			catch (RuntimeException e)
			{
				return cell.toString();
			}
		}
		CellType type = cell.getCellTypeEnum();
		if (type == CellType.FORMULA)
		{
			type = cell.getCachedFormulaResultTypeEnum();
		}
		switch (type)
		{
			case NUMERIC:
				if (DateUtil.isCellDateFormatted(cell))
				{
					return formatter.formatCellValue(cell, evaluator);
				}
				double d = cell.getNumericCellValue();
				if (d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < 1e15)
				{
					return Long.toString((long)d);
				}
				return new BigDecimal(Double.toString(d)).stripTrailingZeros().toPlainString();
			case BOOLEAN:
				return Boolean.toString(cell.getBooleanCellValue());
			case STRING:
				return cell.getRichStringCellValue().getString();
			case ERROR:
				return ""; //$NON-NLS-1$
			default:
				return ""; //$NON-NLS-1$
		}
	}

	/**
	 * The format string of a cell's style, as the workbook names it.
	 */
	protected String getFormatString(Cell cell)
	{
		if (dataFormat == null || cell == null)
		{
			return null;
		}
		return dataFormat.getFormat(cell.getCellStyle().getDataFormat());
	}
}
