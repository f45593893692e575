package com.ellelia.tool;

import com.ellelia.api.Context;
import com.ellelia.api.ScriptingContext;
import com.ellelia.data.DataSourceException;
import com.ellelia.data.DataSourcePosition;
import com.ellelia.data.DataValue;

/**
 * Scripting context for a batch run. It reaches the parent and top batch contexts, the assigned
 * tool, and the current data source position and values. getPreviousContext steps back along the
 * context chain.
 */
public interface IBatchContext extends ScriptingContext {
	/**
	 * @return BatchContext
	 */
	BatchContext getParent();

	/**
	 * @return TopBatchContext
	 */
	TopBatchContext getTopBatchContext();

	/**
	 * @param attack
	 *            the incoming object to check as a PenTest instance
	 * @return the attack value as a string
	 */
	String getPenTestAttackValue(Object attack);

	/**
	 * Returns tool assigned to this batch context.
	 */
	Tool getTool();

	/**
	 * @return DataSourcePosition
	 */
	DataSourcePosition getDataSourcePosition();

	/**
	 * @param columnName  the name of column whose value is returned
	 * @return String
	 */
	public String getDataSourceValueAsString(String columnName) throws DataSourceException;

	/**
	 * @param columnName  the name of column whose value is returned
	 * @return DataValue
	 */
	public DataValue getDataSourceValue(String columnName) throws DataSourceException;

	/**
	 * Reports a fatal error.
	 */
	public void reportFatalError(Throwable t);

	/**
	 * return previous context in context chain
	 * 
	 * @return the previous context
	 */
	public Context getPreviousContext();
}
