package com.ellelia.data;

import com.ellelia.util.Branch;

import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

/**
 * A <code>DataSourceOwner</code> that also keeps the virtual columns which
 * <code>VirtualDataSourceCreator</code>s below it add (values extracted at run time), by
 * their position (<code>VirtualDataSourceIndex</code>).
 */
public interface VirtualDataSourceOwner extends DataSourceOwner
{
	/**
	 * The column names of the creators placed before <code>index</code> that are not
	 * columns of a standard data source.
	 */
	public Vector<String> getNonStandardDataSourceColumns(VirtualDataSourceIndex index);

	/**
	 * All additional (virtual) column names of this owner.
	 */
	public Vector<String> getAdditionalColumnNames();

	/**
	 * The virtual column names of the creators placed before <code>index</code>.
	 */
	public Vector<String> getAdditionalColumnNames(VirtualDataSourceIndex index);

	/**
	 * As {@link #getAdditionalColumnNames(VirtualDataSourceIndex)}, for the creators that
	 * <code>filter</code> accepts.
	 */
	public Vector<String> getAdditionalColumnNames(VirtualDataSourceIndex index, VirtualDataSourceColumnFilter filter);

	/**
	 * The virtual column names usable together with the data source <code>dataSourceName</code>.
	 */
	public List<String> getVirtualDataSourceColumnNames(String dataSourceName);

	/**
	 * Registers (or, when it is no longer active, removes) <code>creator</code> at
	 * <code>index</code>.
	 */
	public void updateVirtualDataSource(VirtualDataSourceCreator creator, VirtualDataSourceIndex index);

	/**
	 * The position of <code>branch</code> within this owner.
	 */
	public VirtualDataSourceIndex getIndex(Branch branch);

	/**
	 * The prefix shown before virtual column names for <code>branch</code>.
	 */
	public String getPrefix(Branch branch);

	/**
	 * The prefix of {@link #getPrefix(Branch)} in a form safe to use in names.
	 */
	public String getSafePrefix(Branch branch);

	public TreeMap<String, String> getDataSourceMap();

	public TreeMap<String, ?> getVirtualObjectsMap();

	/**
	 * True when <code>creator</code> is registered before <code>index</code>.
	 */
	public boolean isVirtualDataSourceCreatorVisible(VirtualDataSourceIndex index, VirtualDataSourceCreator creator);
}
