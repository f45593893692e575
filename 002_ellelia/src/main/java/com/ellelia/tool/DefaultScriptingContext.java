/*
 * Presents a wrapped Context to scripts and adds a second, optional top batch context as both
 * fallback and extra target. Lookups walk the wrapped context and its parents first, then ask the
 * top batch context. Writes go to every context in that chain and then to the top batch context.
 * Environment variables, data-source values and the row index come only from the top batch
 * context, with null, false or 0 when there is none.
 */
package com.ellelia.tool;

import com.ellelia.api.Context;
import com.ellelia.api.IEvent;
import com.ellelia.api.ScriptingContext;
import com.ellelia.app.App;
import com.ellelia.data.DataSourceException;
import com.ellelia.event.EventLoggerProvider;
import com.ellelia.file.FileUtil;

import java.io.File;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class DefaultScriptingContext extends ContextDecorator implements ScriptingContext {

  /**
   * May be null; each method that delegates to it then returns its default instead of failing.
   */
  private TopBatchContext _topBatchContext;

  public DefaultScriptingContext(Context context) {
    this(context, null);
  }

  public DefaultScriptingContext(Context context, TopBatchContext topContext) {
    this(context, topContext, null);
  }

  public DefaultScriptingContext(Context context, TopBatchContext topContext, Map<String, Object> scriptContext) {
    super(context);
    _topBatchContext = topContext;
    // The script entries go straight into the wrapped context through its own put, not through
    // this class's put. Parents and the top batch context therefore never receive them, and
    // nothing is copied when either the map or the wrapped context is null.
    if (scriptContext == null || _context == null) {
      return;
    }

    Entry<String, Object> entry;
    for (Iterator<Entry<String, Object>> iterator = scriptContext.entrySet().iterator(); iterator.hasNext();) {
      entry = iterator.next();
      _context.put(entry.getKey(), entry.getValue());
    }
  }

  @Override
  public String getEnvironmentVariableValue(String name) {
    return(_topBatchContext != null) ? _topBatchContext.getEnvironmentVariableValue(name) : null;
  }

  @Override
  public String getValue(String dataSourceName, String columnName) throws DataSourceException {
    return (_topBatchContext != null) ? _topBatchContext.getValue(dataSourceName, columnName) : null;
  }

  @Override
  public void report(String message) {
    // If the wrapped context is not a ScriptingContext, the message is silently dropped.
    if (_context instanceof ScriptingContext) {
      ((ScriptingContext) _context).report(message);
    }
  }

  /**
   * @see com.ellelia.api.Context#report(com.ellelia.api.IEvent)
   */
  @Override
  public final void report(IEvent event) {
    // The logger receives this decorator, not the wrapped context.
    EventLoggerProvider.getEventLogger().log(event, this);
  }

  /**
   * @see com.ellelia.api.Context#reportEvent(String, String)
   */
  @Override
  public final void reportEvent(String message, String type) {
    EventLoggerProvider.getEventLogger().log(message, type, this);
  }

  @Override
  public Object get(String key) {
    Object result;

    // The first non-null value wins, so a key mapped to null in a nearer context does not hide a
    // parent's value. Example: wrapped has no "x" and its parent has x=5, so 5 is returned before
    // the top batch context is asked.
    Context c = _context;
    while (c != null) {
      result = c.get(key);
      if (result != null) {
        return result;
      }
      c = c.getParentContext();
    }

    if (_topBatchContext != null) {
      return _topBatchContext.get(key);
    }

    return null;
  }

  @Override
  public Object get(String key, boolean fromProject) {
    Object result;

    // Same search order as get(String), with fromProject passed to every context on the way.
    Context c = _context;
    while (c != null) {
      result = c.get(key, fromProject);
      if (result != null) {
        return result;
      }
      c = c.getParentContext();
    }

    if (_topBatchContext != null) {
      return _topBatchContext.get(key, fromProject);
    }

    return null;
  }

  @Override
  public Object put(String key, Object value) {
    Object result = null;
    Context c = _context;

    // The value is written to every context up the parent chain. result keeps only the last
    // context's return value, so for wrapped→parent the parent's previous value is returned.
    while (c != null) {
      result = c.put(key, value);
      c = c.getParentContext();
    }

    if (_topBatchContext != null) {
      Object tbcResult = _topBatchContext.put(key, value);
      // The top batch context's previous value is returned only when the chain gave none.
      if (result == null) {
        result = tbcResult;
      }
    }

    return result;
  }

  @Override
  public Object put(String key, Object value, boolean inProject) {
    Object result = null;
    Context c = _context;

    while (c != null) {
      result = c.put(key, value, inProject);
      c = c.getParentContext();
    }

    if (_topBatchContext != null) {
      Object tbcResult = _topBatchContext.put(key, value, inProject);
      if (result == null) {
        result = tbcResult;
      }
    }

    return result;
  }

  /**
   * Returns the wrapped context itself, without this decorator's fallback and fan-out.
   */
  public Context getOriginalContext() {
    return _context;
  }
  
  @Override
  public String getValue(String variableName) {
    return(_topBatchContext != null) ? _topBatchContext.getValue(variableName) : null;
  }

  @Override
  public boolean setValue(String variableName, String value) {
    return(_topBatchContext != null) ? _topBatchContext.setValue(variableName, value) : false;
  }

  /**
   * @see com.ellelia.api.ScriptingContext#getAbsolutePathFile(java.lang.String)
   */
  @Override
  public final File getAbsolutePathFile(String fileName) {
    // Relative names are resolved against the application's base file.
    return FileUtil.getFileFromString(fileName, FileUtil.getBaseFile(App.getApp()));
  }
  
  /*
   * @see com.ellelia.api.ScriptingContext#getDataSourceRowIndex()
   */
  @Override
  public int getDataSourceRowIndex() {
    return (_topBatchContext != null) ? _topBatchContext.getDataSourceRowIndex() : 0;
  }
  
  /*
   * @see com.ellelia.api.ScriptingContext#getGeneratedDataSourceValues()
   */
  @Override
  public Map<String, String> getGeneratedDataSourceValues() {
	  return (_topBatchContext != null) ? _topBatchContext.getGeneratedDataSourceValues() : null;
  }
}
