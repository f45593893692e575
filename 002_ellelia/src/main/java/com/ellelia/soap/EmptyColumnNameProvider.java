/*
 * Column provider that offers nothing: getColumns returns a fresh empty list each call, isEmpty is
 * true and isDynamic false.
 */
package com.ellelia.soap;

import java.util.LinkedList;
import java.util.List;

/** An empty implementation. */
public class EmptyColumnNameProvider implements IColumnProvider {

	/** Answers an empty list. */
	@Override
	public List<DataSourceColumn> getColumns(IParameterizableNode node) {
		return new LinkedList<DataSourceColumn>();
	}

	@Override
	public boolean isEmpty() {
		return true;
	}

	@Override
	public boolean isDynamic() {
		return false;
	}
}
