package com.ellelia.tool;

import com.ellelia.api.tool.IToolInput;
import com.ellelia.data.DataSourceUser;
import com.ellelia.data.DataSourceUserVisitor;

import java.util.Set;

/**
 * This class is a <code>ToolUsable</code> wrapper around a
 * <code>BatchUsable</code>.
 */
public final class BatchWrapper implements ToolUsable, DataSourceUser
{
  BatchUsable usable;

  public BatchWrapper(BatchUsable u)
  {
    usable = u;
  }

  public BatchUsable getBatch()
  {
    return usable;
  }

  @Override
public String getKeyValue(char key)
  {
    // No key is ever expanded through the wrapper.
    return null;
  }

  /**
   * If the ToolUsable represents something specific, this method returns the
   * Usable it represents.
   */
  @Override
public Object getSpecific()
  {
    return usable;
  }

  @Override
public boolean setFileAliasing(boolean mode)
  {
    // Aliasing is never switched on, and false is returned as the prior mode.
    return false;
  }

  @Override
public String toString()
  {
    return usable.toString();
  }

  /**
   * Tell <code>DataSourceUser</code>s that a name has changed
   */
  @Override
public void dataSourceNameChanged(String oldName, String newName)
  {
    // Data source calls are forwarded only when the wrapped usable is itself a DataSourceUser.
    // Otherwise they do nothing.
    if (usable instanceof DataSourceUser)
    {
      ((DataSourceUser)usable).dataSourceNameChanged(oldName, newName);
    }
  }

  /**
   * For all contexts under <code>root</code>, tell any <code>DataSource</code>s
   * connected to it that they are being used by this
   * <code>DataSourceUser</code>.
   */
  @Override
public void addDataSources(TopBatchContext root)
  {
    if (usable instanceof DataSourceUser)
    {
      ((DataSourceUser)usable).addDataSources(root);
    }
  }

  /**
   * The wrapper itself never uses a <code>DataSource</code> directly.
   */
  @Override
public boolean directlyUsesDataSource(String name)
  {
    return false;
  }

  /**
   * Invoke <code>visitor</code> with ourselves and all of our children
   */
  @Override
public void acceptVisitor(DataSourceUserVisitor visitor)
  {
    // The wrapper is visited before the usable it wraps.
    visitor.visit(this);

    if (usable instanceof DataSourceUser)
    {
      ((DataSourceUser)usable).acceptVisitor(visitor);
    }
  }

  /**
   * Adds no column names.
   */
  @Override
public void addReferencedColumnNames(Set columnNames)
  {

  }

  @Override
public IToolInput getToolInput()
  {
    // A new ToolInputWrapper is created on every call.
    return new ToolInputWrapper(this);
  }
}
