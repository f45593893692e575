package com.ellelia.data;

import com.ellelia.tool.TopBatchContext;

import java.util.Set;

/**
 * Something that uses <code>DataSource</code>s by name: it is told of renames, registers
 * the sources it uses with a batch context, and can be walked with a visitor.
 */
public interface DataSourceUser
{
	/**
	 * Tells the user that the data source <code>oldName</code> is now called
	 * <code>newName</code>.
	 */
	public void dataSourceNameChanged(String oldName, String newName);

	/**
	 * For all contexts under <code>context</code>, tells the data sources used here that
	 * they are being used.
	 */
	public void addDataSources(TopBatchContext context);

	/**
	 * True when this object itself (not its children) uses the data source <code>name</code>.
	 */
	public boolean directlyUsesDataSource(String name);

	/**
	 * Invokes <code>visitor</code> with this object and all its data source using children.
	 */
	public void acceptVisitor(DataSourceUserVisitor visitor);

	/**
	 * Adds the names of the data source columns this object refers to.
	 */
	public void addReferencedColumnNames(Set<String> columnNames);
}
