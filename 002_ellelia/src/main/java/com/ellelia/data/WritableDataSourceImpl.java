package com.ellelia.data;

import com.ellelia.gui.GuiConstants;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.resources.ResourceVisitor;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A data source that tests write values into (for instance values extracted from responses),
 * for later tests to read. Each column is filled from its first row on; a reset puts back the
 * default values of its <code>WritableSpreadsheet</code>.
 * <p>
 * The type says when the data source is reset: {@link #TYPE_SETUP} (per virtual user, by setup
 * tests), {@link #TYPE_STANDARD} (when a test writing into it runs) or {@link #TYPE_SUITE}
 * (when its test suite runs). The mode says how writes fill it: {@link #MODE_SINGLE_ROW}
 * (each write replaces the first row), {@link #MODE_OVERWRITE} (rows are written from the first
 * one in each run) or {@link #MODE_APPEND} (rows are added after the ones written before).
 */
public class WritableDataSourceImpl extends DataSourceImpl
{
	private static final int VERSION = 1;

	public static final int TYPE_SETUP = 1;
	public static final int TYPE_STANDARD = 2;
	public static final int TYPE_SUITE = 3;

	public static final int MODE_SINGLE_ROW = 1;
	public static final int MODE_OVERWRITE = 2;
	public static final int MODE_APPEND = 3;

	private WritableSpreadsheet model;
	private int type = TYPE_STANDARD;
	private int mode = MODE_OVERWRITE;
	private boolean resetPerIteration;

	/* the next row to write, by column */
	private transient Map<String, Integer> nextRows = new HashMap<String, Integer>();

	/**
	 * Used when reading the data source from disk.
	 */
	WritableDataSourceImpl()
	{
		this(new WritableSpreadsheet());
	}

	public WritableDataSourceImpl(WritableSpreadsheet model)
	{
		this.model = model;
		data = model.getData();
	}

	public WritableSpreadsheet getModel()
	{
		return model;
	}

	public void setModel(WritableSpreadsheet model)
	{
		this.model = model;
	}

	@Override
	public String getType()
	{
		return DataSourceControl.WRITABLE;
	}

	public int getWritableType()
	{
		return type;
	}

	public void setWritableType(int type)
	{
		this.type = type;
	}

	public int getWritableMode()
	{
		return mode;
	}

	public void setWritableMode(int mode)
	{
		this.mode = mode;
	}

	public boolean isWritableType(int t)
	{
		return type == t;
	}

	public boolean isWritableMode(int m)
	{
		return mode == m;
	}

	/**
	 * True when the data source is reset at each iteration of the test that writes into it.
	 */
	public boolean getResetPerIteration()
	{
		return resetPerIteration;
	}

	public void setResetPerIteration(boolean resetPerIteration)
	{
		this.resetPerIteration = resetPerIteration;
	}

	/**
	 * The names of the columns values can be written into.
	 * @param dataSourceName the name of the data source (for messages)
	 */
	public List<String> getWritableColumnNames(String dataSourceName)
	{
		return model.getWritableColumnNames();
	}

	/**
	 * Writes <code>value</code> into the next row of the column <code>columnName</code>.
	 */
	public synchronized void writeValue(String columnName, String value) throws DataSourceException
	{
		if (data == null)
		{
			resetData();
		}
		DataColumn column = data.getColumn(columnName);
		if (column == null)
		{
			throw new DataSourceException(noColumn(dataSourceName, columnName));
		}
		int row;
		if (mode == MODE_SINGLE_ROW)
		{
			row = 0;
		}
		else
		{
			Integer next = nextRows.get(columnName);
			row = next == null ? 0 : next.intValue();
			nextRows.put(columnName, Integer.valueOf(row + 1));
		}
		column.putValue(new DataValue(value), row);
		synchronized (cache)
		{
			cache.clear();
		}
	}

	/**
	 * Puts back the default values. In append mode, writing then goes on after them.
	 */
	public synchronized void resetData() throws DataSourceException
	{
		setCurrentData(model.getData());
		nextRows.clear();
		if (mode == MODE_APPEND)
		{
			for (String name : model.getWritableColumnNames())
			{
				DataColumn column = data.getColumn(name);
				if (column != null)
				{
					nextRows.put(name, Integer.valueOf(column.getRowCount()));
				}
			}
		}
	}

	@Override
	protected Data readData(RowSpecifier specifier) throws DataSourceException
	{
		if (data == null)
		{
			resetData();
		}
		return data;
	}

	@Override
	public boolean isReady()
	{
		return !model.getWritableColumnNames().isEmpty();
	}

	@Override
	protected boolean enableRowPanel()
	{
		return false;
	}

	@Override
	public DataSourceImpl createCopy()
	{
		WritableDataSourceImpl copy = new WritableDataSourceImpl(model.copy());
		copy.type = type;
		copy.mode = mode;
		copy.resetPerIteration = resetPerIteration;
		copy.setAdvancedOptions(getAdvancedOptions());
		copy.setParentBranch(parentBranch);
		return copy;
	}

	/**
	 * Creates the panel that edits this data source.
	 */
	public WritableDataSourceImplControl createControl()
	{
		return new WritableDataSourceImplControl(this);
	}

	/**
	 * The values are held in the data source itself, so there are no resources to visit.
	 */
	@Override
	public void accept(ResourceVisitor visitor)
	{
	}

	@Override
	protected void writeExternal(SerializationOutput out) throws IOException
	{
		super.writeExternal(out);
		out.writeByteVersion(VERSION);
		out.writeInt(type, "type"); //$NON-NLS-1$
		out.writeInt(mode, "mode"); //$NON-NLS-1$
		out.writeBoolean(resetPerIteration, "resetPerIteration"); //$NON-NLS-1$
		model.writeOn(out);
	}

	@Override
	protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException
	{
		super.readExternal(in);
		int version = in.readByteVersion();
		if (version != VERSION)
		{
			throw new UnsupportedVersion(version);
		}
		type = in.readInt("type"); //$NON-NLS-1$
		mode = in.readInt("mode"); //$NON-NLS-1$
		resetPerIteration = in.readBoolean("resetPerIteration"); //$NON-NLS-1$
		model = WritableSpreadsheet.readWritableFrom(in);
		nextRows = new HashMap<String, Integer>();
		data = model.getData();
	}

	private static String noColumn(String source, String column)
	{
		return GuiConstants.get("the.data.source") + " " + source + " " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			+ GuiConstants.get("does.not.contain.column") + " " + column + "."; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
