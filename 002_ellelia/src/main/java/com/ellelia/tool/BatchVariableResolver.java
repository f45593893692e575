package com.ellelia.tool;

import com.ellelia.app.App;
import com.ellelia.data.DataSourceException;
import com.ellelia.util.AppLogger;
import com.ellelia.util.AppVariableResolverComposite;
import com.ellelia.util.Branch;
import com.ellelia.util.StringUtil;
import com.ellelia.util.VariableResolver;

/**
 * Resolves a name from the batch's data source first, then from the sources held by the top batch
 * context.
 */
public class BatchVariableResolver implements VariableResolver
{
  protected IBatchContext context;

  public BatchVariableResolver(IBatchContext context)
  {
    this.context = context;
  }

  @Override
public Object getValue(String s, Branch branch)
  {
    Object ret = null;

    if (context != null)
    {
      try
      {
        ret = context.getDataSourceValueAsString(s);
      }
      catch (DataSourceException e)
      {
        // A data source error is treated the same as no value found.
        ret = null;
      }
    }

    // If nothing was found, or the value is just the variable reference
    // itself, look it up in the top batch context instead

    if (ret == null || tryResolveAgain(s, ret.toString()))
    {
      // The first result is kept so that, if every fallback is empty, the unresolved reference
      // such as "${name}" is still returned instead of null.
      Object tempRet = ret;
      ret = null;

      IBatchContext temp = context;
      // Walks up to the TopBatchContext. There the lookup order is app context, test logic
      // variables, environment variables, then the global resolver composite, and the first
      // non-null value wins.
      while (temp != null && !(temp instanceof TopBatchContext))
      {
        temp = temp.getParent();
      }

      if (temp instanceof TopBatchContext)
      {
        if (App.getAppContext() != null)
        {
          ret = App.getAppContext().get(s);
        }
        if (ret == null)
        {
          ret = ((TopBatchContext)temp).getTestLogicVariableValue(s);
        }
        if (ret == null)
        {
          ret = ((TopBatchContext)temp).getEnvironmentVariableValue(s);
        }
        if (ret == null)
        {
          ret = AppVariableResolverComposite.getValue(s, branch);
        }
      }
      else
        AppLogger.firewall("Could not find TopBatchContext!");

      if (ret == null)
      {
        ret = tempRet;
      }
    }

    return ret;
  }

  /**
   * Method to determine whether or not to try resolving the value with the same
   * name once again.
   * 
   * @return <code>true</code> if the resolved value is just a reference to
   *         <code>name</code>
   */
  private boolean tryResolveAgain(String name, String resolvedValue)
  {
    // True only for an exact self-reference, e.g. name "host" with value "${host}" or "$[host]".
    boolean ret = false;

    // If it's the same as the original name '${name}'

    String originalString = "${" + name + "}";
    ret = StringUtil.equals(resolvedValue, originalString);

    // or the same as the old style '$[name]'

    if (!ret)
    {
      originalString = "$[" + name + "]";
      ret = StringUtil.equals(resolvedValue, originalString);
    }

    return ret;
  }
}
