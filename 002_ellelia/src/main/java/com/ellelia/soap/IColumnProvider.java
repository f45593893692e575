package com.ellelia.soap;

import java.util.List;

/** Provides column names for parameterized fields.
 * This is an abstraction for the collection of column names that is used
 * when automapping fields for populate to databound cells
 * in a data source.
 */

public interface IColumnProvider {

	/** Get the collection of columns candidate for mapping.
	 * A provider may provide a different set of columns for
	 * different nodes in the original source file.
	 * @param node The node for which the columns are provided.
	 * @return The collection of columns for this node. Never
	 * <code>null</code>.
	 */
	public List<DataSourceColumn> getColumns(IParameterizableNode node);

	/** Check if the provider provides any columns.
	 * @return <code>true</code> if the provider provides no columns,
	 * <code>false</code> if it provides any.
	 */
    boolean isEmpty();
    
    /** Check if the provider provides static or dynamic columns.
     * @return <code>true</code> is the provider is dynamic, meaning that
     * it provides different set of columns depending on the node,
     * of <code>false</code> otherwise.
     */
    boolean isDynamic();
}
