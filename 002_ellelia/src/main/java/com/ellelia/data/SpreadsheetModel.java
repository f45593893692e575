package com.ellelia.data;

import com.ellelia.file.FileUtil;
import com.ellelia.util.Branch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.function.BiFunction;
import java.util.regex.Pattern;

import javax.swing.table.DefaultTableModel;

/**
 * The table model behind a <code>Spreadsheet</code>: string cells with named columns. The
 * used part of the table ends at the last row and column holding a non-empty cell
 * ({@link #lastRowIndex()}, {@link #lastColumnIndex()}); the rest is room for editing.
 */
public class SpreadsheetModel extends DefaultTableModel
{
	private static final long serialVersionUID = 1L;

	private static final int VERSION = 1;

	/** Size of a new, empty spreadsheet. */
	public static final int DEFAULT_ROWS = 100;
	public static final int DEFAULT_COLUMNS = 10;

	public SpreadsheetModel()
	{
		this(DEFAULT_ROWS, DEFAULT_COLUMNS);
	}

	public SpreadsheetModel(int rows, int columns)
	{
		super(rows, columns);
		Vector<String> names = new Vector<String>();
		for (int i = 0; i < columns; i++)
		{
			names.add(getDefaultColumnName(i));
		}
		setColumnIdentifiers(names);
	}

	/**
	 * @param sizeToDefault when true, the model is made at least the default size so that
	 * there is room to edit.
	 */
	public SpreadsheetModel(int rows, int columns, boolean sizeToDefault)
	{
		this(sizeToDefault ? Math.max(rows, DEFAULT_ROWS) : Math.max(rows, 0),
			sizeToDefault ? Math.max(columns, DEFAULT_COLUMNS) : Math.max(columns, 0));
	}

	/**
	 * The spreadsheet name of a column: A, B, ..., Z, AA, AB, ...
	 */
	public static String getDefaultColumnName(int column)
	{
		StringBuilder sb = new StringBuilder();
		int n = column;
		do
		{
			sb.insert(0, (char)('A' + n % 26));
			n = n / 26 - 1;
		}
		while (n >= 0);
		return sb.toString();
	}

	public void setColumnName(int column, String name)
	{
		while (columnIdentifiers.size() <= column)
		{
			columnIdentifiers.add(getDefaultColumnName(columnIdentifiers.size()));
		}
		columnIdentifiers.set(column, name);
		fireTableStructureChanged();
	}

	@Override
	public String getColumnName(int column)
	{
		if (column < columnIdentifiers.size() && columnIdentifiers.get(column) != null)
		{
			return columnIdentifiers.get(column).toString();
		}
		return getDefaultColumnName(column);
	}

	@Override
	public Class<?> getColumnClass(int column)
	{
		return String.class;
	}

	private boolean isEmpty(Object value)
	{
		return value == null || value.toString().length() == 0;
	}

	/**
	 * The index of the last row holding a non-empty cell, or -1.
	 */
	public int lastRowIndex()
	{
		for (int row = getRowCount() - 1; row >= 0; row--)
		{
			Vector<?> r = (Vector<?>)dataVector.get(row);
			for (Object value : r)
			{
				if (!isEmpty(value))
				{
					return row;
				}
			}
		}
		return -1;
	}

	/**
	 * The index of the last column holding a non-empty cell, or -1.
	 */
	public int lastColumnIndex()
	{
		int last = -1;
		for (int row = 0; row < getRowCount(); row++)
		{
			Vector<?> r = (Vector<?>)dataVector.get(row);
			for (int col = r.size() - 1; col > last; col--)
			{
				if (!isEmpty(r.get(col)))
				{
					last = col;
					break;
				}
			}
		}
		return last;
	}

	/** Adds an empty row at the end. */
	public void addRow()
	{
		addRow(new Vector<Object>());
	}

	/** Adds an empty column at the end. */
	public void addColumn()
	{
		addColumn(getDefaultColumnName(getColumnCount()));
	}

	/**
	 * Inserts an empty column before <code>column</code>.
	 */
	public void insertColumn(int column)
	{
		int count = getColumnCount();
		if (column < 0 || column > count)
		{
			column = count;
		}
		for (Object r : dataVector)
		{
			Vector<Object> row = (Vector<Object>)r;
			row.setSize(count);
			row.insertElementAt(null, column);
		}
		columnIdentifiers.insertElementAt(getDefaultColumnName(column), column);
		fireTableStructureChanged();
	}

	/**
	 * Removes the column at <code>column</code> with its cells.
	 */
	public void removeColumn(int column)
	{
		if (column < 0 || column >= getColumnCount())
		{
			return;
		}
		for (Object r : dataVector)
		{
			Vector<?> row = (Vector<?>)r;
			if (column < row.size())
			{
				row.removeElementAt(column);
			}
		}
		columnIdentifiers.removeElementAt(column);
		fireTableStructureChanged();
	}

	/**
	 * A copy with its own cells.
	 */
	public SpreadsheetModel copy()
	{
		SpreadsheetModel copy = new SpreadsheetModel(getRowCount(), getColumnCount());
		for (int col = 0; col < getColumnCount(); col++)
		{
			copy.columnIdentifiers.set(col, getColumnName(col));
		}
		for (int row = 0; row < getRowCount(); row++)
		{
			for (int col = 0; col < getColumnCount(); col++)
			{
				copy.setValueAt(getValueAt(row, col), row, col);
			}
		}
		return copy;
	}

	/**
	 * The used part of the model as data: one column per used (or named) column, named as in
	 * the model, and one row per used row.
	 */
	public Data getData()
	{
		Data data = new Data();
		int lastCol = lastColumnIndex();
		// columns the user named count as used even while empty
		for (int col = getColumnCount() - 1; col > lastCol; col--)
		{
			if (!getColumnName(col).equals(getDefaultColumnName(col)))
			{
				lastCol = col;
				break;
			}
		}
		int lastRow = lastRowIndex();
		for (int col = 0; col <= lastCol; col++)
		{
			data.addColumn(getColumnName(col));
		}
		for (int row = 0; row <= lastRow; row++)
		{
			for (int col = 0; col <= lastCol; col++)
			{
				Object value = getValueAt(row, col);
				data.putValue(value == null ? "" : value.toString(), row, col);
			}
		}
		return data;
	}

	/**
	 * Fills the first column with the files of the directory <code>dir</code> (resolved
	 * against <code>branch</code>), one per row, sorted by name.
	 */
	public void refresh(String dir, Branch branch)
	{
		File directory = FileUtil.getFileFromString(dir, branch);
		if (directory == null || !directory.isDirectory())
		{
			return;
		}
		File[] files = directory.listFiles();
		if (files == null)
		{
			return;
		}
		Arrays.sort(files);
		List<String> names = new ArrayList<String>();
		for (File f : files)
		{
			if (f.isFile())
			{
				names.add(f.getPath());
			}
		}
		if (getColumnCount() == 0)
		{
			addColumn();
		}
		setRowCount(Math.max(names.size(), DEFAULT_ROWS));
		for (int row = 0; row < getRowCount(); row++)
		{
			String path = row < names.size() ? names.get(row) : null;
			setValueAt(path, row, 0);
			// a file table also lists the name, size and directory of each file
			if (getColumnCount() >= 4)
			{
				File f = path == null ? null : new File(path);
				setValueAt(f == null ? null : f.getName(), row, 1);
				setValueAt(f == null ? null : Long.toString(f.length()), row, 2);
				setValueAt(f == null ? null : f.getParent(), row, 3);
			}
		}
	}

	/**
	 * Removes the rows whose file name (first column) does not match <code>filter</code>, a
	 * file pattern where <code>*</code> stands for any text and <code>?</code> for one
	 * character. A null, empty or "all" filter keeps every row.
	 */
	public void applyFilter(String filter)
	{
		if (filter == null || filter.length() == 0 || DataSource.NL_FILE_FILTER_ALL.equals(filter)
				|| DataSource.NL_FILE_FILTER_ALL_W_DOT.equals(filter) || getColumnCount() == 0)
		{
			return;
		}
		StringBuilder regex = new StringBuilder();
		for (char c : filter.toCharArray())
		{
			if (c == '*')
			{
				regex.append(".*");
			}
			else if (c == '?')
			{
				regex.append('.');
			}
			else
			{
				regex.append(Pattern.quote(String.valueOf(c)));
			}
		}
		Pattern pattern = Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE);
		for (int row = getRowCount() - 1; row >= 0; row--)
		{
			Object value = getValueAt(row, 0);
			if (isEmpty(value))
			{
				continue;
			}
			String name = new File(value.toString()).getName();
			if (!pattern.matcher(name).matches())
			{
				removeRow(row);
			}
		}
	}

	public void writeOn(SerializationOutput out)
		throws IOException
	{
		out.writeByteVersion(VERSION);
		int rows = getRowCount();
		int cols = getColumnCount();
		out.writeInt(rows, "rows");
		out.writeInt(cols, "columns");
		for (int col = 0; col < cols; col++)
		{
			out.writeUTF(getColumnName(col), "columnName");
		}
		for (int row = 0; row < rows; row++)
		{
			for (int col = 0; col < cols; col++)
			{
				Object value = getValueAt(row, col);
				out.writeBoolean(value != null, "set");
				if (value != null)
				{
					out.writeUTF(value.toString(), "value");
				}
			}
		}
	}

	public static SpreadsheetModel readFrom(SerializationInput in)
		throws IOException
	{
		return readInto(in, null);
	}

	/**
	 * Reads what {@link #writeOn(SerializationOutput)} wrote into a model made by
	 * <code>factory</code> (a plain model when it is null).
	 */
	protected static SpreadsheetModel readInto(SerializationInput in, BiFunction<Integer, Integer, SpreadsheetModel> factory)
		throws IOException
	{
		int version = in.readByteVersion();
		if (version != VERSION)
		{
			throw new UnsupportedVersion(version);
		}
		int rows = in.readInt("rows");
		int cols = in.readInt("columns");
		SpreadsheetModel model = factory == null ? new SpreadsheetModel(rows, cols)
			: factory.apply(Integer.valueOf(rows), Integer.valueOf(cols));
		for (int col = 0; col < cols; col++)
		{
			model.columnIdentifiers.set(col, in.readUTF("columnName"));
		}
		for (int row = 0; row < rows; row++)
		{
			for (int col = 0; col < cols; col++)
			{
				if (in.readBoolean("set"))
				{
					model.setValueAt(in.readUTF("value"), row, col);
				}
			}
		}
		return model;
	}
}
