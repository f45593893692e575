package com.ellelia.data;

/**
 * Visits the <code>DataSourceUser</code>s of a tree, see
 * {@link DataSourceUser#acceptVisitor(DataSourceUserVisitor)}.
 */
public interface DataSourceUserVisitor
{
	public void visit(DataSourceUser user);
}
