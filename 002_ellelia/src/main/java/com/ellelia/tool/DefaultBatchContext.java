package com.ellelia.tool;

import com.ellelia.api.Context;
import com.ellelia.data.DataSourceException;
import com.ellelia.data.DataSourcePosition;
import com.ellelia.data.DataValue;

/**
 * Default implementation of <code>IBatchContext</code> that provides no batch
 * information.
 */
public class DefaultBatchContext extends DefaultScriptingContext
    implements
      IBatchContext
{
  /**
   * Has no parent, top context, tool or data source, so every lookup returns null and reported
   * errors are dropped.
   */
  public DefaultBatchContext(Context context)
  {
    super(context);
  }

  /**
   * Return the parent of this <code>BatchContext</code>.
   * 
   * @return <code>null</code>.
   */
  public com.ellelia.tool.BatchContext getParent()
  {
    // With no parent and no data source value, BatchVariableResolver resolves every name here to
    // null and logs that no TopBatchContext was found.
    return null;
  }

  /**
   * Return the top <code>BatchContext</code> for this <code>BatchContext</code>.
   * 
   * @return <code>null</code>.
   */
  public com.ellelia.tool.TopBatchContext getTopBatchContext()
  {
    return null;
  }

  /**
   * Get the penetration test attack value for <code>varOrString</code>.
   * 
   * @param varOrString
   *          The variable to look up.
   * @return <code>null</code>.
   */
  public String getPenTestAttackValue(Object varOrString)
  {
    return null;
  }

  /**
   * Get the tool associated with this <code>IBatchContext</code>.
   * 
   * @return <code>null</code>.
   */
  public Tool getTool()
  {
    return null;
  }

  /**
   * Get the DataSourcePosition associated with this batch context.
   * 
   * @return <code>null</code>.
   */
  public DataSourcePosition getDataSourcePosition()
  {
    return null;
  }

  /**
   * Get the value from the DataSource for the column of the current row
   * represented by a String.
   * 
   * @param columnName
   *          The name of the column of the datasource to be read.
   * 
   * @return <code>null</code>.
   */
  public String getDataSourceValueAsString(String columnName)
      throws DataSourceException
  {
    // Returns null rather than throwing, so callers see every column as absent.
    return null;
  }

  /**
   * Get the value from the <code>DataSource</code> for the column of the current
   * row represented by a <code>DataValue</code>.
   * 
   * @param columnName
   *          The name of the column of the DataSource to be read.
   * 
   * @return <code>null</code>.
   */
  public DataValue getDataSourceValue(String columnName)
      throws DataSourceException
  {
    return null;
  }

  /**
   * Ignores the fatal error.
   * 
   * @param e
   *          The fatal error to report.
   */
  public void reportFatalError(Throwable e)
  {
  }

  /**
   * Return the previous context.
   * 
   * @return <code>null</code>.
   */
  public Context getPreviousContext()
  {
    return null;
  }
}
