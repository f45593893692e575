/*
 * Adapts one ToolUsable to the batch and data-source interfaces: running it asks ToolUtil whether
 * the tool succeeds on it, and data-source calls pass to the usable only when it is itself a
 * DataSourceUser.
 */
package com.ellelia.tool;

import com.ellelia.api.Context;
import com.ellelia.data.DataSourceUser;
import com.ellelia.data.DataSourceUserVisitor;

import java.util.Set;
import java.util.Vector;

//Minimal BatchUsable that just holds a ToolUsable
public class SingleBatch implements BatchUsable, DataSourceUser {

	private static final String NL_NULL = "null";
	ToolUsable usable;

	public SingleBatch(ToolUsable usable) {
		this.usable = usable;
	}

	@Override
	public boolean iterate(Tool tool, BatchContext batchContext,
			Context context) throws InterruptedException {
		return ToolUtil.isSuccess(tool, usable, batchContext, context);
	}

	@Override
	public boolean hasNestedItems() {
		return false;
	}

	@Override
	public boolean contains(ToolUsable usable, boolean recurse) {
		// Identity match only; recurse is ignored because there are no nested items.
		if (this.usable == usable)
			return true;
		return false;
	}

	@Override
	public Vector<String> getArguments() {
		return null;
	}

	@Override
	public String toString() {
		// A null usable prints as the text null instead of throwing.
		return usable == null ? NL_NULL : usable.toString();
	}

	@Override
	public void dataSourceNameChanged(String oldName, String newName) {
		if (usable instanceof DataSourceUser) {
			((DataSourceUser) usable).dataSourceNameChanged(oldName, newName);
		}
	}

	@Override
	public void addDataSources(TopBatchContext context) {
		if (usable instanceof DataSourceUser) {
			((DataSourceUser) usable).addDataSources(context);
		}
	}

	/**
	 * Always false, and no columns are added here; the wrapped usable's own data sources are
	 * reached only through addDataSources and acceptVisitor.
	 */
	@Override
	public boolean directlyUsesDataSource(String name) {
		return false;
	}

	@Override
	public void addReferencedColumnNames(Set<String> columnNames) {
	}

	public void acceptVisitor(DataSourceUserVisitor visitor) {
		// Visits this batch before descending into the usable.
		visitor.visit(this);
		if(usable instanceof DataSourceUser) {
			((DataSourceUser) usable).acceptVisitor(visitor);
		}		
	}

	public ToolUsable getUsable() {
		return usable;
	}

}
