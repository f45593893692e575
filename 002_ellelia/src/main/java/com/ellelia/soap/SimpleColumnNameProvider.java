package com.ellelia.soap;

import java.util.LinkedList;
import java.util.List;

/** An implementation of IColumnProvider which
 * remembers a number of columns names
 * and always supplies the same columns
 * regardless of the node to which they are requested.
 */
public class SimpleColumnNameProvider implements IColumnProvider {

	private final List<DataSourceColumn> columns = new LinkedList<DataSourceColumn>();

	/** Create a provider which will always provide
	 * the given columns on request.
	 * @param columnNames The column names to provide.
	 */
	public SimpleColumnNameProvider(final List<String> columnNames) {
		// Each name becomes one column, in list order, and duplicates are kept.
		for (String name : columnNames) {
			columns.add( new DataSourceColumn(name, false));
		}
	}

	/** Provide the columns passed during construction.
	 * @return The linked list of columns passed
	 * during construction. Never <code>null</code>.
	 */
	@Override
	public List<DataSourceColumn> getColumns(IParameterizableNode node) {
		// The node is ignored. The internal list itself is returned, so a caller's changes alter
		// what every later call sees.
		return columns;
	}

	@Override
	public boolean isEmpty() {
		return columns.isEmpty();
	}

	@Override
	public boolean isDynamic() {
		return false;
	}
}
