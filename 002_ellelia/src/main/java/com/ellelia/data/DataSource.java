/*
 * Wraps a pluggable DataSourceImpl (CSV, Excel, database, table and others) and adds row-range
 * selection, the policies for handing out rows, partitioning and versioned serialization. Callers
 * read values by row and column, or pull rows one at a time through getNextRow or getRandomRow.
 * The row policy decides how rows are handed out: with wrap-around, with row locks held by a
 * LockController, or once only with a rising high-water mark. The private lock object guards the
 * shared cursor, the lock controller and the usage counters across threads. Partitioning either
 * makes independent copies over sub-ranges (createPartition) or restricts this instance in place,
 * between useFirstPartition and clearFirstPartition.
 */
package com.ellelia.data;

import com.ellelia.api.tool.IToolInput;
import com.ellelia.db.DbAccount;
import com.ellelia.file.FileUtil;
import com.ellelia.gui.ControlFactory;
import com.ellelia.gui.GuiConstants;
import com.ellelia.gui.OutputMutableTreeNode;
import com.ellelia.gui.ReferenceableObject;
import com.ellelia.tool.ToolInputWrapper;
import com.ellelia.tool.ToolUsable;
import com.ellelia.tool.TopBatchContext;
import com.ellelia.util.AppLogger;
import com.ellelia.util.Branch;
import com.ellelia.util.BranchUtil;
import com.ellelia.util.DataSourceMessage;
import com.ellelia.util.EmptyIterator;
import com.ellelia.util.MessageStrategy;
import com.ellelia.util.NamedObject;
import com.ellelia.util.ParasoftExternalizable;
import com.ellelia.util.ReadyProvider;
import com.ellelia.util.RelativeLocation;
import com.ellelia.util.RelocatableBranch;
import com.ellelia.util.Replaceable;
import com.ellelia.util.SearchField;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.VariableResolverUtil;
import com.ellelia.util.criteria.CriteriaParserFactory;
import com.ellelia.util.resources.ResourceElement;
import com.ellelia.util.resources.ResourceVisitor;

import java.awt.Component;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.Vector;

/**
 * Keeps the user-facing settings (name, id, row range, row use, iteration mode, file filter and
 * partitions) and delegates the format-specific storage and reading to impl. getStart and getEnd
 * turn the settings into an inclusive index window, and that window drives the row counts,
 * iterators, random picks and partition bounds.
 */
public class DataSource implements ControlFactory, NamedObject, ReadyProvider,
		RelocatableBranch, RowSpecifier, ToolUsable, DataSourceUser,
		ReferenceableObject, Replaceable, DataSourceConstants, ResourceElement,
		ParasoftExternalizable {

	/* serialization version */
	private static final int VERSION = 20;

	/**
	 * Display name returned by getReplaceableName, looked up once when the class loads.
	 */
	private static final String STR_DATA_SOURCE =
			GuiConstants.get("data.source");
	/**
	 * A single generator shared by every instance, used by getRandomRow.
	 */
	private static final Random RANDOMIZER = new Random();
	/**
	 * Prefix and separator of ids built by createId, which yield strings of the form
	 * ds_<millis>_<identity hash>.
	 */
	private static final String NL_ID_PREFIX = "ds_";
	private static final String NL_ID_SEP = "_";

	public static String NL_FILE_FILTER_ALL = "*";
	public static String NL_FILE_FILTER_ALL_W_DOT = "*.*";
    /**
     * Default filter written and read by the serializer; streams older than version 13 get "*"
     * instead.
     */
    private static final String DEFAULT_FILE_FILTER =
    		DataSource.NL_FILE_FILTER_ALL_W_DOT;

	/**
	 * Format-specific backend. It is null after the no-arg constructor until readExternal or
	 * setImpl assigns it.
	 */
	private DataSourceImpl impl;

	private String name;
	private String id;

	private boolean useAllRows;
	private boolean refresh;
	private String fileFilter = DEFAULT_FILE_FILTER;
	private boolean useLimitedExcelDataFormats;
	/**
	 * Inclusive, zero-based row bounds that apply only when useAllRows is false; lastRow -1 means
	 * unset.
	 */
	private int firstRow = 0;
	private int lastRow;
	/**
	 * 0 hands out rows with wrap-around, 1 hands out unique rows through the lock controller, and
	 * 2 hands out each row once.
	 */
	private int rowUse;
	/**
	 * 0 iterates by index; any other value makes getNextRow pick random rows.
	 */
	private int iterationType;
	private int iterationScope;

	/* variables for a data source providing a dataset (partition) for a
	 * specific context.
	 * useCustomPartitions/partitionFirstRow/partitionLastRow
	 * are for storing the partitioning information at a datasourcemanager
	 * level so that the partitioning information can be known for a datasource.
	 * Otherwise partitioning is only available at the direct parent controller/
	 * operator level which is not guaranteed if one partitioned datasource is
	 * referenced by another partitioned datasource.
	 * The structure is as following: the first map stores all the first row
	 * information for a set of partitions, the second map stores all the last
	 * row information.
	 */
	private boolean useCustomPartitions;
	/**
	 * Keyed by partition id and holding inclusive row bounds. Copies made by createCopy share
	 * these same map instances.
	 */
	private Map<String, Integer> partitionFirstRow;
	private Map<String, Integer> partitionLastRow;

	// Do not save or copy
	private transient InternalDataSourcePosition position = new InternalDataSourcePosition(
    		this);
	/**
	 * Notified on every getDataValue call and cleared by refresh, so listeners must register again
	 * after each refresh.
	 */
	private transient List<DataRetrievedListener> listeners =
			new ArrayList<DataRetrievedListener>();
	/**
	 * Highest row index read while rowUse is 2. postDataSourceMessage reports it, and -1 means no
	 * row has been read yet.
	 */
	private transient int highestRowUsed = -1;

	/*
	 * Gets the number of rows in the partition to allow calculation of the row
	 * boundaries for each partition.
	 */
	private transient int partitionSize = -1;

	/*
	 * First row locked by useFirstPartition, or -1 when none is recorded.
	 */
	private transient int partitionLockStart = -1;

	/**
	 * Counts the rows handed out by getNextRow in use-once mode; refresh resets it.
	 */
	private transient int usedRowCount = 0;

	private transient Branch parentBranch;
	private transient OutputMutableTreeNode node;

	/**
	 * Transient runtime flag, so serialization neither writes nor restores it.
	 */
	private transient boolean isReferenced = false;

	/**
	 * Non-null only while rowUse is 1 (see setRowUse); it records the row indices currently handed
	 * out.
	 */
	private transient LockController controller;
	/**
	 * Guards the cursor, the controller, highestRowUsed and refresh; every synchronized block in
	 * this class uses it.
	 */
	private final transient Object lock = new Object();
	/**
	 * Volatile, so other threads see at once that a refresh is in progress before they block on
	 * lock.
	 */
	private transient volatile boolean refreshing = false;

	/**
	 * Leaves every field unset. readFrom needs this constructor for reflective creation, and
	 * readExternal then fills in the state, including the partition maps.
	 */
	public DataSource()
	{
		/* nothing else to do */
	}

	/**
	 * Starts as a CSV source with no file that uses all rows and hands out rows with wrap-around.
	 * A null name becomes an empty string.
	 */
	public DataSource(String name)
	{
		impl = new CSVDataSourceImpl(null);
		if (name == null)
		{
			name = "";
		}
		this.name = name;
		firstRow = 0;
		lastRow = -1;
		useAllRows = true;
		refresh = false;
		useLimitedExcelDataFormats = false;
		rowUse = 0;
		iterationScope = 0;
		id = createId();

		useCustomPartitions = false;
		partitionFirstRow = new Hashtable();
		partitionLastRow = new Hashtable();
	}

	/**
	 * Combines the current time in milliseconds with the identity hash so that ids made in the
	 * same millisecond still tend to differ.
	 */
	private String createId()
	{
		String time = Long.toString(System.currentTimeMillis());
		String hash = Integer.toString(System.identityHashCode(this));
		return new StringBuilder(NL_ID_PREFIX).append(time).append(NL_ID_SEP)
				.append(hash).toString();
	}

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	/**
	 * Updates the high-water mark before the read, so a row counts as used even if the read then
	 * throws. The value is looked up by this source's name in the current Data, and each listener
	 * receives its string form.
	 */
	public DataValue getDataValue(int row, String columnName)
			throws DataSourceException
	{
		// rows used once: remember the highest row used
		if (rowUse == 2)
		{
			synchronized (lock)
			{
				if (row > highestRowUsed)
				{
					highestRowUsed = row;
				}
			}
		}
		DataValue value = getCurrentData().getDataValue(name, row, columnName);
		notifyDataRetrievedListeners(columnName, value.getValueAsString());
		return value;
	}

	/**
	 * Runs on the calling thread without holding lock; a listener that throws stops the
	 * notification and the value is not returned.
	 */
	private void notifyDataRetrievedListeners(String columnName, String value)
	{
		for (DataRetrievedListener listener : listeners)
		{
			listener.dataRetrieved(columnName, value);
		}
	}

    /**
     * Get value of the column at the specified row
     *
     * @param row row number (counting only included rows, starting at 0)
     * @param columnName name of column
     * @return string value of that column at the row specified
     * @throws DataSourceException
     */
    public String getValue(int row, String columnName)
    		throws DataSourceException
    {
    	return getDataValue(row, columnName).getValueAsString();
    }

	/**
	 * Reads by column index and skips the high-water tracking and listener notification done by
	 * the column-name path.
	 */
	public String getValue(int row, int col) throws DataSourceException
	{
		String value = getCurrentData().getValue(name, row, col);
		return value;
	}

	/**
	 * Only writable backends accept values. For others the call logs a firewall message and
	 * returns without throwing.
	 */
	public void writeValue(String columnName, String value)
			throws DataSourceException
	{
		if (isWritable())
		{
			((WritableDataSourceImpl) impl).writeValue(columnName, value);
		}
		else
		{
			String NL_NOT_WRITABLE = "Data Source is not Writable!";
			AppLogger.firewall(NL_NOT_WRITABLE);
		}
	}

	// resets a writable data source to its default values
	public void resetData() throws DataSourceException
	{
		if (isWritable())
		{
			((WritableDataSourceImpl) impl).resetData();
		}
		else
		{
			String NL_NOT_WRITABLE = "Data Source is not Writable!";
			AppLogger.firewall(NL_NOT_WRITABLE);
		}
	}

	public boolean isWritable()
	{
		return (impl instanceof WritableDataSourceImpl);
	}

	/**
	 * Returns false for any backend that is not writable; otherwise the backend decides whether it
	 * supports the type.
	 */
	public boolean isWritableType(int type)
	{
		boolean ret = false;
		if (impl instanceof WritableDataSourceImpl)
		{
			ret = ((WritableDataSourceImpl) impl).isWritableType(type);
		}
		return ret;
	}

	public boolean isWritableMode(int mode)
	{
		boolean ret = false;
		if (impl instanceof WritableDataSourceImpl)
		{
			ret = ((WritableDataSourceImpl) impl).isWritableMode(mode);
		}
		return ret;
	}

	public boolean getResetPerIteration()
	{
		boolean ret = false;
		if (impl instanceof WritableDataSourceImpl)
		{
			ret = ((WritableDataSourceImpl) impl).getResetPerIteration();
		}
		return ret;
	}

	@Override
	public void setParentBranch(Branch parent)
	{
		parentBranch = parent;
	}

	@Override
	public Branch getParentBranch()
	{
		return parentBranch;
	}

	/**
	 * Walks up from the parent branch to the nearest ancestor that is a DataSourceOwner, as found
	 * by BranchUtil.
	 */
	public DataSourceOwner getOwner()
	{
		return (DataSourceOwner) BranchUtil.getBranch(parentBranch,
				DataSourceOwner.class);
	}

	/**
	 * Writes the fields newest first, in exactly the order readExternal reads version 20, so the
	 * two methods must change together. The partition maps are written as named lists of key and
	 * value pairs.
	 */
	@Override
	public void writeExternal(SerializationOutput out) throws IOException
	{
		out.writeByteVersion(VERSION);
    	Set<Map.Entry<String, Integer>> entries = partitionFirstRow.entrySet();
		out.startList("partitionFirstRowMapping", entries.size());
		for (Map.Entry<String, Integer> entry : entries) {
			out.prepareForListItem();
			out.writeString(entry.getKey(), "key");
			out.writeInt(entry.getValue().intValue(), "value");
		}
		out.endList();
    	entries = partitionLastRow.entrySet();
		out.startList("partitionLastRowMapping", entries.size());
		for (Map.Entry<String, Integer> entry : entries) {
			out.prepareForListItem();
			out.writeString(entry.getKey(), "key");
			out.writeInt(entry.getValue().intValue(), "value");
		}
		out.endList();
		out.writeBoolean(useCustomPartitions, "customPartitions");
		out.writeUTF(id, "id");
		out.writeBoolean(useLimitedExcelDataFormats, "useLimitedExcelDataFormats");
		out.writeUTF(fileFilter, "fileFilter", DEFAULT_FILE_FILTER);
		out.writeBoolean(refresh, "refresh");
		out.writeInt(iterationScope, "iterationScope");
		out.writeInt(iterationType, "iterationType");
		impl.writeOn(out);
		out.writeInt(rowUse, "rowUse");
		out.writeUTF(name, "name");
		out.writeBoolean(useAllRows, "useAllRows");
		out.writeInt(firstRow, "firstRow");
		out.writeInt(lastRow, "lastRow");
	}

    /**
     * Frames the payload with an outer format version of 1 and the concrete class name, so
     * readFrom can rebuild a subclass before it reads the body.
     */
    public final void writeOn(SerializationOutput out) throws IOException
    {
    	out.startClass(this);
    	out.writeByteVersion(1);
        out.writeClassName();
        writeExternal(out);
        out.endClass();
    }

	/**
	 * Accepts versions 1 through 20. The defaults are set first, so fields missing from older
	 * streams keep sensible values. Each block then reads only the fields present in its version
	 * range, and the reads must follow writeExternal's order.
	 */
	@Override
	public void readExternal(SerializationInput in)
			throws IOException, ClassNotFoundException
	{
		int version = in.readByteVersion();
		if (version < 1 || version > VERSION)
		{
			throw new UnsupportedVersion(version);
		}

		AdvancedOptions advancedOptions = null;
		String lastImportDir = null;
		// Pre-13 streams had no filter field and end up with "*"; newer streams overwrite it.
		fileFilter = NL_FILE_FILTER_ALL;
		useLimitedExcelDataFormats = true;
		useCustomPartitions = false;
		partitionFirstRow = new Hashtable();
		partitionLastRow = new Hashtable();

		// newer fields come first; each is read only by versions containing it
		if (version == 20)
		{
			int size = in.startList("partitionFirstRowMapping");
			for (int i=0; i < size; i++) {
				in.prepareForListItem();
				String key = in.readString("key");
				Integer value = in.readInt("value");
				if (key != null) {
					partitionFirstRow.put(key, value);
				}
			}
			in.endList();

			size = in.startList("partitionLastRowMapping");
			for (int i=0; i < size; i++) {
				in.prepareForListItem();
				String key = in.readString("key");
				Integer value = in.readInt("value");
				if (key != null) {
					partitionLastRow.put(key, value);
				}
			}
			in.endList();
		}

		// Versions 18 and 19 stored the maps as flat size-prefixed entries rather than lists;
		// entries with a null key are dropped in both layouts.
		if (version >= 18)
		{
			useCustomPartitions = in.readBoolean("customPartitions");
			if (version < 20) {
				int size = in.readInt("partitionFirstRowSize");
				for (int i = 0; i < size; i++) {
					String key = in.readString("partitionFirstRowKey");
					Integer value = in.readInt("partitionFirstRowValue");
					if (key != null)
						partitionFirstRow.put(key, value);
				}

				size = in.readInt("partitionLastRowSize");
				for (int i = 0; i < size; i++) {
					String key = in.readString("partitionLastRowKey");
					Integer value = in.readInt("partitionLastRowValue");
					if (key != null)
						partitionLastRow.put(key, value);
				}
			}
		}

		// Versions 17 and 18 wrote a flag that is now read and discarded to keep the stream
		// aligned.
		if (version >= 17 && version < 19)
		{
			in.readBoolean("autoStop");
		}

		if (version >= 15)
		{
			id = in.readUTF("id");
		}
		if (version >= 14)
		{
			useLimitedExcelDataFormats =
					in.readBoolean("useLimitedExcelDataFormats");
		}
		if (version >= 13)
		{
			fileFilter = in.readUTF("fileFilter", DEFAULT_FILE_FILTER);
		}
		// Versions 12 to 15 stored the last import directory at this level. It is held until the
		// end, when impl exists, and then handed to a file-based backend.
		if (version >= 12)
		{
			if (version < 16)
			{
				lastImportDir = FileUtil.toOSConformingPath(
						in.readUTF("lastImportDir"));
			}
			refresh = in.readBoolean("refresh");
		}
		// Only version 10 stored advanced options here. They are kept until impl has been rebuilt
		// further down and then applied to it.
		if (version == 10 && in.readBoolean(""))
		{
			advancedOptions = AdvancedOptions.readFrom(in);
		}
		if (version >= 9)
		{
			iterationScope = in.readInt("iterationScope");
		}
		if (version >= 8)
		{
			iterationType = in.readInt("iterationType");
		}
		// From version 6 on the backend serializes itself. refreshSpreadsheet then re-applies the
		// restored file filter, and refresh, to file-based models.
		if (version >= 6)
		{
			impl = DataSourceImpl.readFrom(in, this);
			refreshSpreadsheet();
		}

		if (version >= 4)
		{
			// Before version 8 row use was a boolean: true maps to 0 (wrap-around) and false to 1
			// (unique rows).
			if (version < 8)
			{
				int type = 0;
				if (in.readBoolean("rowUse"))
				{
					type = 0; //old rowUse was same as old concurrent
				}
				else
				{
					type = 1; //old rowUse was same as old !concurrent
				}
				setRowUse(type);
			}
			else
			{
				setRowUse(in.readInt("rowUse"));
			}
		}

		if (version == 2)
		{
			in.readByte("");
		}

		name = in.readUTF("name");
		// Pre-6 streams used a type byte: 0 CSV, 2 Excel, 1 database, 3 table. Type 4 and unknown
		// types leave impl as it was.
		if (version < 6)
		{
			int type = in.readByte("type");
			switch (type)
			{
				case 0:
				{
					RelativeLocation file = null;
					if (in.readBoolean(""))
					{
						file = FileUtil.readFileAdaptor(in, this);
					}
					impl = new CSVDataSourceImpl(file);
					impl.readColumnNames(in);
					break;
				}

				case 2:
				{
					RelativeLocation file = null;
					if (in.readBoolean(""))
					{
						file = FileUtil.readFileAdaptor(in, this);
					}
					ExcelWorkbookData workbook = null;
					// If the workbook cannot be read, the error is logged and an empty workbook is
					// used, so deserialization still completes.
					if (file != null)
					{
						try
						{
							workbook = ExcelDataSourceImpl.readSheetInfo(
									file.getFile(
											VariableResolverUtil
											.getVariableResolver(this)));
						}
						catch (DataSourceException e)
						{
							AppLogger.logException(e);
							workbook = new ExcelWorkbookData();
						}
					}
					else
					{
						workbook = new ExcelWorkbookData();
					}
					impl = new ExcelDataSourceImpl(file, null, workbook);
					applyExcelDataFormat();
					impl.readColumnNames(in);
					break;
				}

				case 1:
				{
					DbAccount account = DbAccount.readFrom(in, this);
					impl = new DbDataSourceImpl(account, this);
					impl.readColumnNames(in);
					break;
				}

				case 3:
				{
					SpreadsheetModel model = SpreadsheetModel.readFrom(in);
					impl = new TableDataSourceImpl(model);
					break;
				}

				case 4:
				default:
					break;
			}
		}
		useAllRows = in.readBoolean("useAllRows");
		// Pre-7 streams stored the row bounds as single bytes.
		if (version < 7)
		{
			firstRow = in.readByte("firstRow");
			lastRow = in.readByte("lastRow");
		}
		else
		{
			firstRow = in.readInt("firstRow");
			lastRow = in.readInt("lastRow");
		}

		// For example, a version-4 range of 1..10 becomes 0..9, and a firstRow of -1 becomes 0. A
		// lastRow of 0 or -1 is left as it is.
		if (version < 5)
		{
			//pre v5 were 1-based, now 0-based
			if (firstRow > 0)
			{
				firstRow--;
			}
			if (firstRow == -1)
			{
				firstRow = 0;
			}
			if (lastRow > 0)
			{
				lastRow--;
			}
		}

		// Streams older than 4 had no row-use setting and default to wrap-around.
		if (version < 4)
		{
			setRowUse(0);
		}

		if (version == 10)
		{
			if (advancedOptions != null)
			{
				if (impl != null)
				{
					impl.setAdvancedOptions(advancedOptions);
				}
			}
		}

		// Streams older than 15 carried no id, so one is derived in the same "type: name" form
		// that toString produces.
		if (version < 15)
		{
			//TODO do a better generation of id
			id = new StringBuilder(String.valueOf(impl.getType())).append(
					": ").append(getName()).toString();
		}

		if (lastImportDir != null)
		{
			if (impl instanceof FileDataSourceImpl)
			{
				((FileDataSourceImpl) impl).setLastImportDir(lastImportDir);
			}
		}
	}

	/**
	 * The class named in the stream must have an accessible no-arg constructor. The parent branch
	 * is set before readExternal, so whatever readExternal does with this source already sees its
	 * parent. An unknown class name propagates ClassNotFoundException.
	 */
	public static DataSource readFrom(SerializationInput in, Branch parentBranch)
            throws IOException, ClassNotFoundException
    {
    	in.startClass();
        int v = in.readByteVersion();

        if (v != 1) {
            throw new UnsupportedVersion(v);
        }

        String className = in.readClassName();
        DataSource source;
        try {
            source = (DataSource)Class.forName(className).newInstance();
        }

        catch (InstantiationException e) {
            throw new IOException(e);
        }

        catch (IllegalAccessException e) {
            throw new IOException(e);
        }

        source.setParentBranch(parentBranch);
        source.readExternal(in);
        in.endClass();

        return source;
    }

	public DataSourceImpl getImpl()
	{
		return impl;
	}

	/**
	 * Besides storing the backend, it pushes this source's name to it and makes this source its
	 * parent branch.
	 */
	protected void setImpl(DataSourceImpl impl)
	{
		this.impl = impl;
		impl.setDataSourceName(name);
		impl.setParentBranch(this);
	}

	@Override
	public boolean getUseAllRows()
	{
		return useAllRows;
	}

	public void setUseAllRows(boolean useAllRows)
	{
		this.useAllRows = useAllRows;
	}

	public boolean getRefresh()
	{
		return refresh;
	}

	public void setRefresh(boolean refresh)
	{
		this.refresh = refresh;
	}

	/**
	 * Returns an empty string for backends that are not file-based; refreshSpreadsheet relies on
	 * this to skip re-scanning.
	 */
	public String getLastImportDir()
	{
		String lastImportDir = "";
		if (impl instanceof FileDataSourceImpl)
		{
			lastImportDir = ((FileDataSourceImpl) impl).getLastImportDir();
		}
		return lastImportDir;
	}

	public void setLastImportDir(String lastImportDir)
	{
		if (impl instanceof FileDataSourceImpl)
		{
			((FileDataSourceImpl) impl).setLastImportDir(lastImportDir);
		}
		else
		{
			AppLogger.firewall("ERROR: Expected File data source type!");
		}
	}

	@Override
	public int getFirstRow()
	{
		return firstRow;
	}

	public void setFirstRow(int firstRow)
	{
		this.firstRow = firstRow;
	}

	@Override
	public int getLastRow()
	{
		return lastRow;
	}

	public void setLastRow(int lastRow)
	{
		this.lastRow = lastRow;
	}

	public boolean isConcurrent()
	{
		if (rowUse == 0)
		{
			return true;
		}
		return false;
	}

	public boolean isUseOnceOnly()
	{
		if (rowUse == 2)
		{
			return true;
		}
		return false;
	}

	public int getRowUse()
	{
		return rowUse;
	}

	/**
	 * Replacing or dropping the controller also discards any locks it held.
	 */
	public void setRowUse(int rowUse)
	{
		this.rowUse = rowUse;
		// unique values need a lock controller
		if (rowUse == 1)
		{
			controller = new LockController();
		}
		else
		{
			controller = null;
		}
	}

	/**
	 * @return the iterationType
	 */
	protected int getIterationType()
	{
		return iterationType;
	}

	/**
	 * @param type the iterationType to set
	 */
	public void setIterationType(int type)
	{
		iterationType = type;
	}

	/**
	 * @return the iterationScope
	 */
	public int getIterationScope()
	{
		return iterationScope;
	}

	/**
	 * @param scope the iterationScope to set
	 */
	public void setIterationScope(int scope)
	{
		iterationScope = scope;
	}

	public Data getCurrentData()
	{
		return impl.getCurrentData();
	}

	public List<String> getColumnNames()
	{
		return getColumnNames(true);
	}

	/**
	 * With resolved false on an Excel backend, it returns the sheet's unresolved header names. If
	 * the sheet is missing or reading fails, it falls back to the resolved names from impl.
	 */
	public List<String> getColumnNames(boolean resolved)
	{
		if (!resolved && impl instanceof ExcelDataSourceImpl)
		{
			try
			{
				ExcelWorkbookData data =
						((ExcelDataSourceImpl) impl).getUnresolvedWorkbookData();
				ExcelSheetData sheetData =
						data.getSheet(
								((ExcelDataSourceImpl) impl).getSheetName());
				if (sheetData != null)
				{
					return sheetData.getColumnNames();
				}
			}
			catch (DataSourceException e)
			{
				Logger.getLogger().error(e);
			}
		}
		// Repository backends expose their key fields as extra columns. Each key is checked
		// against a snapshot of the plain column names only, so that a key that collides with a
		// column can be renamed by formatIfCollide.
		if (impl instanceof RepositoryImpl)
		{
			List<String> ret = new LinkedList<String>();

			List<String> fields = impl.getColumnNames();
			if (fields != null)
			{
				ret.addAll(fields);
			}
			List<String> columnNames = new ArrayList<String>(ret);

			fields = ((RepositoryImpl) impl).getKeyNames();
			if (fields != null)
			{
				for (String key : fields)
				{
					ret.add(RepositoryDataKeys.formatIfCollide(key, columnNames));
				}
			}
			else
			{
				//no key fields for this implementation
				return ret;
			}
			return ret;
		}
		return impl.getColumnNames();
	}

	/**
	 *
	 * @return list of column names used for correlation
	 */
	public List<String> getCorrelationColumnNames()
	{
		try
		{
			return impl.getCorrelationColumnNames();
		}
		catch (DataSourceException e)
		{
			//TODO maybe sevfatal?
			Logger.getLogger().error(e);
			return Collections.emptyList();
		}
	}

	/***
	 *
	 * @return list of writable column names
	 */
	public List<String> getWritableColumnNames()
	{
		//If data source is writable, call impl else return empty list
		if (isWritable())
		{
			return ((WritableDataSourceImpl) impl).getWritableColumnNames(name);
		}

		String NL_NOT_WRITABLE = "Data Source is not Writable!";
		AppLogger.firewall(NL_NOT_WRITABLE);
		return new ArrayList<String>();
	}

	public String getFileFilter()
	{
		return fileFilter;
	}

	public void setFileFilter(String filter)
	{
		fileFilter = filter;
	}

    /**
     * Splits the current filter on "*" and looks for each piece in order inside the new filter,
     * consuming text as it goes; any piece not found marks the new filter as less specific. For
     * example, with current "a*.csv", "ab.txt" returns true because ".csv" is missing, and
     * "ab.csv" returns false. When refresh is on or the new filter is empty, it returns false.
     */
    public boolean isFileFilterLessSpecific(String newFilter)
    {
    	boolean lessSpecific = false;
        if(this.getRefresh() || newFilter.length() == 0)
        {
            return lessSpecific;
        }

        String[] ffSplit = fileFilter.split("\\*");
	    for (int i=0; i<ffSplit.length; i++)
        {
            int theIndex = newFilter.indexOf(ffSplit[i]);

            if (theIndex != -1)
            {
                newFilter = newFilter.substring(
                		theIndex + ffSplit[i].length());
            }
            else
            {
                lessSpecific = true;
            }
        }

        return lessSpecific;
    }

	public void applyExcelDataFormat()
	{
		applyExcelDataFormat(useLimitedExcelDataFormats);
	}

	/**
	 * Stores the flag for every backend type, so that it is persisted and applied later; only an
	 * Excel backend receives it at once.
	 */
	public void applyExcelDataFormat(boolean useLimitedFormats)
	{
		useLimitedExcelDataFormats = useLimitedFormats;
		if (getType().equals(DataSourceControl.EXCEL))
		{
			((ExcelDataSourceImpl) impl).setUseLimitedExcelFormats(useLimitedFormats);
		}
	}

	/**
	 * This method is used to import the data source, or clear
	 * 	non-writable data sources
	 * 
	 * If another instance is refreshing, block until it is completed.
	 * 
	 * @throws DataSourceException
	 */
	public void refresh() throws DataSourceException
	{
		// If another thread is already refreshing, wait for it to release lock and then return
		// without reading again.
		if(refreshing)
		{
			synchronized(lock)
			{
				return;
			}
		}

		refreshing = true;

		// A thread can set the flag and lose the race for lock. Finding the flag cleared inside
		// means another refresh has already finished.
		synchronized (lock)
		{
			//if someone else did the refresh, return
			if(!refreshing)
			{
				return;
			}

			try
			{
				// Resets every piece of per-run state (listeners, the high-water mark, the
				// use-once counter and the cursor) before the data is read again.
				listeners.clear();
				highestRowUsed = -1;
				usedRowCount = 0;
				position.reset();

				refreshSpreadsheet();

				Data data = impl.readData(this);
	
				//only non-writable data sources are required to have data
				if( !isWritable() )
				{
					if (data == null)
					{
						StringBuilder msg = new StringBuilder();
						msg.append(GuiConstants.get("the.data.source"));
						msg.append(new StringBuilder(" \"" ).append(name)
								.append("\" ").toString());
						msg.append(
								new StringBuilder(String.valueOf(
										GuiConstants.get(
										"contains.no.data"))).append(".")
												.toString());
						throw new DataSourceException(msg.toString());
					}
		
					data.checkContents(name);
				}
	
				// A refresh starts unique-row handout from scratch with a new controller; any
				// locks still held are dropped and a firewall message is logged.
				if (rowUse == 1)
				{
					if (controller != null)
					{
						if (controller.getLockedRows().size() > 0)
						{
							String NL_CLEARED = "Cleared Locked Rows!";
							AppLogger.firewall(NL_CLEARED);
						}
					}
					controller = new LockController();
				}
			}
			finally
			{
				refreshing = false;
			}
		}
	}

	/**
	 * For file-based backends it re-scans the last import directory only when refresh is on and a
	 * directory is known. The file filter is applied whether or not a re-scan happened.
	 */
	public void refreshSpreadsheet()
	{
		if (getType().equals(DataSourceControl.FILE))
		{
			SpreadsheetModel ssModel = ((FileDataSourceImpl) impl).getModel();
			if (getRefresh() && !getLastImportDir().equals(""))
			{
				ssModel.refresh(getLastImportDir(), parentBranch);
			}
			ssModel.applyFilter(fileFilter);
		}
	}

	public boolean canCreateTable()
	{
		return !(impl instanceof TableDataSourceImpl);
	}

	public boolean isExternal()
	{
		if (impl instanceof ExcelDataSourceImpl
			|| impl instanceof CSVDataSourceImpl)
		{
			return true;
		}
		return false;
	}

	public boolean isTable()
	{
		return (impl instanceof TableDataSourceImpl);
	}

	/**
	 * returns whether this data source can be transfered from one client to
	 * another
	 *
	 * @return true if it can be transfered, false if it cannot
	 */
	public boolean allowTransfer()
	{
		return impl.allowTransfer();
	}

	public boolean isCompound()
	{
		if (impl instanceof AggregateDataSourceImpl
			|| impl instanceof AttackingDataSourceImpl)
		{
			return true;
		}
		return false;
	}

	/**
	 * @return Returns true if the datasource is an attacking data source
	 */
	public boolean isAttacking()
	{
		return (impl instanceof AttackingDataSourceImpl);
	}

	/**
	 * @return Return true if the data source is an aggregate data source
	 */
	public boolean isAggregate()
	{
		return (impl instanceof AggregateDataSourceImpl);
	}

	@Override
	public String toString()
	{
		return new StringBuilder(String.valueOf(impl.getType())).append(
				": ").append(getName()).toString();
	}

	public String getType()
	{
		return impl.getType();
	}

	@Override
	public String getName()
	{
		return name;
	}

	@Override
	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * Size of the inclusive window. For example, with useAllRows false, firstRow 2 and lastRow 5
	 * over 10 rows it is 4; with lastRow 20 the end is clamped to 9, giving 8.
	 */
	public int getRowCount()
	{
		if( getCurrentData() == null )
		{
			return 0;
		}

		return (getEnd() - getStart()) + 1;
	}

	/**
	 * While a first partition is active it reports that partition's size; otherwise it reports the
	 * full row count.
	 */
	public int getPartitionSize()
	{
		return (partitionSize == -1) ? getRowCount() : partitionSize;
	}

	@Override
	public boolean isReady()
	{
		// An explicit range must be non-negative and ordered before the backend's own readiness is
		// checked.
		if (!useAllRows && (firstRow < 0 || lastRow < 0 || lastRow < firstRow))
		{
			return false;
		}
		return impl.isReady();
	}

	/**
	 * Walks the inclusive window from getStart to getEnd, reading getEnd again on each hasNext
	 * call. Empty data yields an empty iterator and logs only for backends that are neither
	 * writable nor aggregate.
	 */
	Iterator<DataRow> iterator()
	{
		final Data data = getCurrentData();
		if (data == null || data.getRowCount() == 0)
		{
			if ( (impl instanceof WritableDataSourceImpl)
				|| (impl instanceof AggregateDataSourceImpl) )
			{
				//No error if this is a writable or aggregate data source
			}
			else
			{
				AppLogger.firewall("Data not initialized!");
			}
			return new EmptyIterator<DataRow>();
		}

		return new Iterator<DataRow>()
		{
			int index = getStart();

			@Override
			public boolean hasNext()
			{
				if (index <= getEnd())
				{
					return true;
				}
				return false;
			}

			@Override
			public DataRow next()
			{
				return data.createRow(DataSource.this, index++);
			}

			@Override
			public void remove()
			{
				throw new UnsupportedOperationException();
			}
		};
	}

	/**
	 * The whole selection runs under lock, so concurrent callers never get the same cursor step.
	 */
	public DataRow getNextRow() throws DataSourceException
	{
		synchronized (lock)
		{
			// iteration by index; otherwise random
			if (iterationType == 0)
			{
				// In wrap-around mode, running past the end resets the cursor and advances onto
				// the first row again.
				if (rowUse == 0)
				{
					if (!position.advance())
					{
						position.reset();
						position.advance();
					}
					return position.getRow();
				}
				else if (rowUse == 1)
				{
					// Scans forward from the current row, wrapping at the end, and locks the first
					// free row. Coming back to the starting index while it is still locked means
					// every row is taken.
					int start = position.getRow().getIndex();
					while (true)
					{
						if (!position.advance())
						{
							position.reset();
							position.advance();
						}

						DataRow row = position.getRow();
						int index = row.getIndex();
						if (!controller.isLocked(index))
						{
							controller.lockRow(index);
							return row;
						}
						else if (index == start)
						{
							throw getAllRowsInUseException();
						}
					}
				}
				else if (rowUse == 2)
				{
					// In use-once mode, exhaustion is an error rather than a wrap; usedRowCount
					// counts each row handed out.
					if (!position.advance())
					{
						String msg =
								new StringBuilder(String.valueOf(
								GuiConstants.get(
								"used.all.rows.for.data.source")))
										.append(" \"")
										.append(this.getName()).append("\", ")
										.append(GuiConstants.get(
												"which.was.set.to.use.rows.once"))
												.append(".").toString();
						throw new DataSourceException(msg, true, getName(),
								1);
					}

					usedRowCount++;
					return position.getRow();
				}
				else
				{
					// For an unknown row-use value the call logs and returns the current row
					// without moving the cursor.
					AppLogger.firewall(
							new StringBuilder(
									"Unexpected rowUse: ")
											.append(rowUse).toString());
					return position.getRow();
				}
			}
			else
			{
				return getRandomRow();
			}
		}
	}

	private DataSourceException getAllRowsInUseException()
	{
		StringBuilder msg = new StringBuilder();
		msg.append(GuiConstants.get("accessed.data.source"));
		msg.append(new StringBuilder(" \"").append(this.getName()).append("\" ")
				.toString());
		msg.append(new StringBuilder(String.valueOf(GuiConstants.get(
						"while.rows.in.use")))
								.append(".").toString());
		return new DataSourceException(msg.toString());
	}

	/**
	 * Picks a uniform index in the window. With a controller it picks the r-th free row and locks
	 * it. For example, with start 0, 5 rows and locked rows [1, 3], a draw of 1 steps past row 1
	 * and then stops before row 3, so row 2 is chosen and locked.
	 */
	public DataRow getRandomRow() throws DataSourceException
	{
		Data data = getCurrentData();
		if (data == null || data.getRowCount() == 0)
		{
			// Writable backends with no data get row 0 instead of an error.
			if (isWritable())
			{
				//No error if this is a writable data source
				return createDataRow(0);
			}

			StringBuilder msg = new StringBuilder();
			msg.append(GuiConstants.get("the.data.source"));
			msg.append(new StringBuilder(" \"").append(name).append("\" ")
					.toString());
			msg.append(new StringBuilder(String.valueOf(GuiConstants.get(
					"contains.no.data"))).append(".").toString());
			throw new DataSourceException(msg.toString());
		}

		int start = getStart();
		int numRows = getEnd() - start + 1;

		int index = 0;
		if (controller != null)
		{
			synchronized (lock)
			{
				Vector<Integer> lockedRows = controller.getLockedRows();
				int numLockedRows = lockedRows.size();

				// If every row in the window is locked, no free index can be drawn.
				if (numLockedRows >= numRows)
				{
					throw getAllRowsInUseException();
				}

				index = start + RANDOMIZER.nextInt(numRows - numLockedRows);
				for (Integer row : lockedRows)
				{
					if (index < row.intValue())
					{
						break;
					}
					else
					{
						index++;
					}
				}
				controller.lockRow(index);
			}
		}
		else
		{
			index = start + RANDOMIZER.nextInt(numRows);
		}
		return createDataRow(index);
	}

	public DataRow getFirstDataRow()
	{
		return createDataRow(getStart());
	}

	/**
	 * Database-backed data is always indexed from 0, so the configured firstRow is not used as an
	 * offset for it.
	 */
	protected int getStart()
	{
		if (impl != null && impl.isDbDataSourceImpl())
		{
			return 0;
		}
		return useAllRows ? 0 : firstRow;
	}

	/**
	 * Falls back to the last data row when all rows are used or lastRow is unset (logging the
	 * unset case). It shifts the window to start at 0 for database backends and otherwise clamps
	 * lastRow to the available rows.
	 */
	protected int getEnd()
	{
		Data data = getCurrentData();

		if (useAllRows)
		{
			return data.getRowCount() - 1;
		}

		if (lastRow < 0)
		{
			String NL_UNEXPECTED = "Unexpected value for lastRow: ";
			AppLogger.firewall(
					new StringBuilder(NL_UNEXPECTED).append(lastRow)
							.toString());
			return data.getRowCount() - 1;
		}

		if (impl != null && impl.isDbDataSourceImpl())
		{
			return lastRow - firstRow;
		}

		return (lastRow < data.getRowCount())
				? lastRow : (data.getRowCount() - 1);
	}

	@Override
	public Component createControl()
	{
		return new DataSourceControl(this);
	}


	@Override
	public String getKeyValue(char key)
	{
		return null;
	}

	@Override
	public Object getSpecific()
	{
		return null;
	}

	@Override
	public boolean setFileAliasing(boolean fileAliasing)
	{
		return false;
	}

	/**
	 * Has no effect unless unique-row mode created a controller.
	 */
	public void unlockRow(int index)
	{
		if (controller != null)
		{
			synchronized (lock)
			{
				controller.unlockRow(index);
			}
		}
	}

	public boolean getUseCustomPartitions()
	{
		return this.useCustomPartitions;
	}

	public void setUseCustomPartitions(boolean customPartitions)
	{
		this.useCustomPartitions = customPartitions;
	}

	public Map<String, Integer> getPartitionFirstRow()
	{
		return this.partitionFirstRow;
	}

	public void setPartitionFirstRow(Map<String, Integer> partitionFirstRow)
	{
		this.partitionFirstRow = partitionFirstRow;
	}

	public Map<String, Integer> getPartitionLastRow()
	{
		return this.partitionLastRow;
	}

	public void setPartitionLastRow(Map<String, Integer> partitionLastRow)
	{
		this.partitionLastRow = partitionLastRow;
	}

	/**
	 * Without custom bounds, each partition takes the integer share of the rows still left. For
	 * example, 10 rows in 3 partitions give 0..2, 3..5 and 6..9, and the last partition is always
	 * extended to getEnd. With custom bounds the maps must hold partitionId, or the lookup throws.
	 */
	public DataSource createPartition(int numPartitions, int partitionIndex, String partitionId)
	{
		int numRows = getRowCount();

		int rowsUsed = 0;
		int startRow = 0;
		int endRow = 0;
		if (!useCustomPartitions) {
			for (int i = 0; i <= partitionIndex; i++) {
				int rangeSize = getPartitionSize(numRows - rowsUsed, numPartitions - i);
				startRow = getStart() + rowsUsed;
				endRow = startRow + rangeSize - 1;
				rowsUsed += rangeSize;
			}
			
			if (partitionIndex == numPartitions - 1) {
				endRow = getEnd();
			}
		} else {
			startRow = partitionFirstRow.get(partitionId).intValue();
			endRow = partitionLastRow.get(partitionId).intValue();
			
			// translate -1 to 0 as some partition comes with -1 for first row or last row indices to 
			// mark a non-existing partition
			startRow = Math.max(0, startRow);
			endRow = Math.max(0, endRow);
		}
		
		return createCopy(name, startRow, endRow, false);
	}

	public DataSource createAsTable(String name, boolean refresh)
			throws DataSourceException
	{
		return createAsTable(name, refresh, true);
	}

	/**
	 * When refresh is true, it first refreshes the underlying primitive sources chosen by
	 * TopBatchContext and then this source, so the snapshot reflects current data.
	 */
	public DataSource createAsTable(String name, boolean refresh, boolean sizeToDefault) throws DataSourceException
	{
		if (refresh)
		{
			Iterator<DataSource> i = TopBatchContext.getDataSourcesToRefresh(getPrimitiveDataSources());

			//Refresh data sources used by this data source
			while (i.hasNext())
			{
				i.next().refresh();
			}

			//Refresh this data source
			this.refresh();
		}

		return createAsTable(name, getStart(), getEnd(), useAllRows,
				sizeToDefault);
	}

	/**
	 * This method creates a data source which is a duplicate of the source it is called on.
	 *
	 * @param name The name of the new data source
	 * @param startRow The first row of the data source that the new one will take its values from
	 * @param endRow The last row of the source this copy will take its values from
	 * @param argUseAllRows Indicates whether the copy uses all rows
	 * @return The newly created data source
	 */
	private DataSource createCopy(String name, int startRow, int endRow,
			boolean argUseAllRows)
	{
		DataSource source = new DataSource(name);
		source.setFirstRow(startRow);
		source.setLastRow(endRow);
		source.setUseAllRows(argUseAllRows);
		source.setRowUse(rowUse);
		source.setIterationType(iterationType);
		source.setIterationScope(iterationScope);
		source.setUseCustomPartitions(useCustomPartitions);
		source.setPartitionFirstRow(this.partitionFirstRow);
		source.setPartitionLastRow(this.partitionLastRow);

		DataSourceImpl newImpl = impl.createCopy();
		newImpl.setAdvancedOptions(impl.getAdvancedOptions());
		newImpl.setCurrentData(getCurrentData());

		source.setImpl(newImpl);
		return source;
	}

	/**
	 * Builds a copy and then swaps its backend for a table built from this source's current data,
	 * keeping the advanced options.
	 */
	private DataSource createAsTable(String name, int startRow, int endRow,
			boolean argUseAllRows, boolean sizeToDefault)
	{
		DataSource source = createCopy(name, startRow, endRow, argUseAllRows);

		DataSourceImpl newImpl = new TableDataSourceImpl(
				getCurrentData().createSpreadsheetModel(sizeToDefault));
		newImpl.setAdvancedOptions(impl.getAdvancedOptions());

		source.setImpl(newImpl);

		return source;
	}

	/**
	 * Restricts this instance to its first partition in place. In unique-row mode it locks every
	 * row after the partition; in use-once mode it swaps in a cursor that stops at the partition
	 * end. For example, 10 rows in 3 partitions give size 3 and lock rows 3..9. Call
	 * clearFirstPartition afterwards with the same partition count.
	 */
	public void useFirstPartition(int numPartitions, String partitionId)
	{
		partitionSize = getPartitionSize(getRowCount(), numPartitions);

		int firstLockedRow;
		// Custom bounds replace the computed size; for example, first 5 and last 9 give size 5 and
		// locking from row 10.
		if (useCustomPartitions) {
			partitionSize = 
				partitionLastRow.get(partitionId).intValue() -
				partitionFirstRow.get(partitionId).intValue() + 1;
			firstLockedRow = partitionFirstRow.get(partitionId).intValue() + partitionSize;
		} else {
			firstLockedRow = getStart() + partitionSize;
		}
		// Recorded so that clearFirstPartition unlocks from the same row in the custom case.
		partitionLockStart = firstLockedRow;
		if (controller != null) // for uniqued values
		{
			synchronized (lock)
			{
				for (int i = firstLockedRow; i < getStart() + getRowCount(); i++)
				{
					controller.lockRow(i);
				}
			}
		}
		else if (rowUse == 2)
		{
			final DataSource source = this;
			position = new InternalDataSourcePosition(this)
			{
				@Override
				public boolean isLastPosition()
				{
					// Ends iteration at the row just before the first locked row, so use-once
					// handout stays inside the partition.
					if ((currentRow != null)
							&& (currentRow.getIndex() >= (firstLockedRow - 1)))
					{
						return true;
					}
					return super.isLastPosition();
				}

				@Override
				public void reset() {
					Integer firstRow = partitionFirstRow.get(partitionId);
					if (!useCustomPartitions || firstRow == null) {
						super.reset();
					} else {
						// translate -1 to 0 as some partition comes with -1 for first row or last row indices to 
						// mark a non-existing partition
						firstRow = Math.max(0, firstRow);
						// Sets the cursor one row before the partition start, so the next advance
						// lands on the first row of the partition.
						currentRow = source.createDataRow(firstRow.intValue() - 1);
					}
				}
			};
		}
		else
		{
			String NL_EXPECTED = "Expected LockController!";
			AppLogger.firewall(NL_EXPECTED);
		}
	}

	/**
	 * Undoes useFirstPartition by unlocking the same rows or restoring a plain cursor, then clears
	 * the partition size and lock start back to -1.
	 */
	public void clearFirstPartition(int numPartitions)
	{
		partitionSize = getPartitionSize(getRowCount(), numPartitions);
		if (controller != null)
		{
			synchronized (lock)
			{
				int unlockFrom = (useCustomPartitions && partitionLockStart >= 0)
						? partitionLockStart : getStart() + partitionSize;
				for (int i = unlockFrom; i < getStart() + getRowCount(); i++)
				{
					controller.unlockRow(i);
				}
			}
		}
		else if (rowUse == 2)
		{
			position = new InternalDataSourcePosition(this);
		}
		else
		{
			String NL_EXPECTED = "Expected LockController!";
			AppLogger.firewall(NL_EXPECTED);
		}
		partitionSize = -1;
		partitionLockStart = -1;
	}

	/**
	 * Releases every row lock, including those taken by getNextRow or getRandomRow, not only the
	 * locks a partition placed.
	 */
	public void clearPartition()
	{
		if (controller != null)
		{
			synchronized (lock)
			{
				controller.unlockAllRows();
			}
		}
		else if (rowUse == 2)
		{
			position = new InternalDataSourcePosition(this);
		}
		else
		{
			String NL_EXPECTED = "Expected LockController!";
			AppLogger.firewall(NL_EXPECTED);
		}
	}

	/**
	 * Uses integer division, so the result is truncated; for example, 10 rows over 3 partitions
	 * give 3.
	 */
	private int getPartitionSize(int rowCount, int numPartitions)
	{
		return Math.round((rowCount) / numPartitions);
	}

	public Collection<DataSource> getPrimitiveDataSources()
	{
		return impl.getPrimitiveDataSources();
	}

	@Override
	public void dataSourceNameChanged(String oldName, String newName)
	{
		if (impl instanceof DataSourceNameChangeListener)
		{
			((DataSourceNameChangeListener) impl).dataSourceNameChanged(oldName, newName);
		}
	}

	@Override
	public void addDataSources(TopBatchContext top)
	{
	}

	@Override
	public boolean directlyUsesDataSource(String name)
	{
		return false;
	}

	public void addDataRetrievedListener(DataRetrievedListener listener)
	{
		listeners.add(listener);
	}

	@Override
	public boolean getIsReferenced()
	{
		return isReferenced;
	}

	@Override
	public void setIsReferenced(boolean referenced)
	{
		isReferenced = referenced;
	}

	/**
	 * Reports the used range as 1-based row numbers; for example, start 0 and highest row 4 give
	 * rows 1 to 5.
	 */
	public void postDataSourceMessage(MessageStrategy ms, String prefix)
	{
		if (rowUse == 2 && highestRowUsed > -1)
		{
			ms.post(new DataSourceMessage(name, prefix, getStart() + 1,
					highestRowUsed + 1));
		}
	}

	public boolean canSearch()
	{
		return isTable();
	}

	public OutputMutableTreeNode getNode()
	{
		return node;
	}

	public void setNode(OutputMutableTreeNode node)
	{
		this.node = node;
	}

	@Override
	public List<String> getReplaceHistory()
	{
		return null;
	}

	@Override
	public String getReplaceableName()
	{
		return STR_DATA_SOURCE;
	}

	@Override
	public List<SearchField> getSearchFields()
	{
		List<SearchField> searchFields = new ArrayList<SearchField>();
		return searchFields;
	}

	@Override
	public List<String> getSearchFieldNames()
	{
		return Arrays.asList(new String[] {});
	}

	@Override
	public boolean isDataSource()
	{
		return true;
	}

	/**
	 * Only table backends can be searched; any other backend logs and returns null.
	 */
	public DataSourceIndex findNext(
			String searchString, DataSourceIndex index, boolean wholeMatch)
	{
		if (canSearch())
		{
			return ((TableDataSourceImpl) impl).findNext(searchString, index,
					wholeMatch);
		}
		else
		{
			AppLogger.firewall("Data Source cannot be searched!");
		}
		return null;
	}

	public void replace(String from, String to, DataSourceIndex dsIndex)
	{
		if (canSearch())
		{
			((TableDataSourceImpl) impl).replace(from, to, dsIndex);
		}
		else
		{
			AppLogger.firewall("Data Source cannot be searched!");
		}
	}

	/**
	 * After the replacements it resets the cursor and reloads the data, so later reads see the new
	 * values. If the reload fails, the error is logged and the replacement count is still
	 * returned.
	 */
	public int replaceAll(String from, String to, boolean wholeMatch)
	{
		int count = 0;
		try
		{
			if (canSearch())
			{
				count = ((TableDataSourceImpl) impl).replaceAll(from, to,
						wholeMatch);
				position.reset();
				Data data = impl.readData(this);
				impl.setCurrentData(data);
			}
			else
			{
				AppLogger.firewall("Data Source cannot be searched!");
			}
		}
		catch (DataSourceException e)
		{
			AppLogger.logException(e);
		}
		return count;
	}

	public Data getData() throws DataSourceException
	{
		return getData(true);
	}

	/**
	 * With resolved false, an Excel backend reads unresolved cell values; every other backend
	 * reads normally. A null impl gives null.
	 */
	public Data getData(boolean resolved) throws DataSourceException
	{
		if (impl != null)
		{
			if (!resolved && impl instanceof ExcelDataSourceImpl)
			{
				return ((ExcelDataSourceImpl)impl).readData(this, false);
			}
			else
			{
				return impl.readData(this);
			}
		}
		return null;
	}

	/**
	 * Backends may supply their own row type; without a backend a plain DataRow is built.
	 */
	protected DataRow createDataRow(int row)
	{
		if (impl != null)
		{
			return impl.createDataRow(this, row);
		}
		return new DataRow(this, row);
	}

	public DataSourcePosition createDataSourcePosition()
	{
		if (impl != null)
		{
			return impl.createDataSourcePosition(this);
		}
		return new DataSourcePosition(this);
	}

	protected List<DataRow> getFirstMultiRow()
	{
		return createMultiRow(getStart());
	}

	/**
	 * Always returns as many rows as the advanced options ask for and pads past getEnd with blank
	 * rows. For example, 3 rows from index 8 with end 9 give rows 8, 9 and a blank 10. Missing
	 * options are logged and replaced by freshly created defaults.
	 */
	protected List<DataRow> createMultiRow(int index)
	{
		List<DataRow> ret = new ArrayList<DataRow>();
		AdvancedOptions advancedOptions = impl.getAdvancedOptions();
		if (advancedOptions == null)
		{
			AppLogger.firewall("Something is very wrong!");
			advancedOptions = impl.createAdvancedOptions();
		}
		int size = advancedOptions.getNumRows();
		for (int i = 0; i < size; i++)
		{
			int rowIndex = index + i;
			DataRow dr = null;
			if (rowIndex <= getEnd())
			{
				dr = createDataRow(rowIndex);
			}
			else
			{
				dr = new BlankDataRow(this, rowIndex);
			}
			ret.add(dr);
		}
		return ret;
	}

	AdvancedOptions getAdvancedOptions()
	{
		return impl.getAdvancedOptions();
	}

	AdvancedOptions createAdvancedOptions()
	{
		return impl.createAdvancedOptions();
	}

	void doLastPosition()
	{
		if (impl != null)
		{
			impl.doLastPosition();
		}
	}

	/**
	 * Visits this source first and then lets a backend that itself uses data sources pass the
	 * visitor on.
	 */
	@Override
	public void acceptVisitor(DataSourceUserVisitor visitor)
	{
		visitor.visit(this);
		if (impl instanceof DataSourceUser)
		{
			((DataSourceUser)impl).acceptVisitor(visitor);
		}
	}

	@Override
	public void addReferencedColumnNames(Set<String> columnNames)
	{
		/* the data source cannot reference columns */
	}


	/**
	 * Ignored unless the backend is database-based.
	 */
	public void setDbQuery(String query)
	{
		if (impl.isDbDataSourceImpl())
		{
			((DbDataSourceImpl) impl).setQuery(query);
		}
	}

	public int getUsedRowCount()
	{
		return usedRowCount;
	}

	public DataSourcePosition getPositionMatching(Map<String, String> values,
			CriteriaParserFactory parserFactory) throws DataSourceException
	{
		return impl.getPositionMatching(this, values, parserFactory);
	}

	@Override
	public void accept(ResourceVisitor visitor)
	{
		impl.accept(visitor);
	}

	@Override
	public IToolInput getToolInput()
	{
		return new ToolInputWrapper(this);
	}
}
