/*
 * Adapts a ScriptingContext to the IToolContext interface, pairing it with a tool's configuration
 * and output manager. Every method except getConfiguration and getOutputManager forwards unchanged
 * to the wrapped context, so variable lookups, data source values, reporting and key-value storage
 * behave exactly as the scripting context defines them. The three references are set once in the
 * constructor and no method replaces them, so the same configuration and output manager are seen
 * for the life of the object.
 */
package com.ellelia.extension.tool;

import com.ellelia.api.Context;
import com.ellelia.api.IEvent;
import com.ellelia.api.ScriptingContext;
import com.ellelia.api.tool.ICustomToolConfiguration;
import com.ellelia.api.tool.IOutputManager;
import com.ellelia.api.tool.IToolContext;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

public class ToolContext implements IToolContext {
  
  private ICustomToolConfiguration _config;
  private IOutputManager           _outputManager;
  private ScriptingContext         _context;

  /**
   * The context must be non-null, since every forwarding method dereferences it; the configuration
   * and output manager are returned as given.
   */
  public ToolContext(ScriptingContext context, ICustomToolConfiguration config, IOutputManager outputManager) {
    _context = context;
    _config = config;
    _outputManager = outputManager;
  }

  public String getEnvironmentVariableValue(String name) {
    return _context.getEnvironmentVariableValue(name);
  }

  public String getValue(String dataSourceName, String columnName) throws IOException {
    return _context.getValue(dataSourceName, columnName);
  }

  public void report(String message) {
    _context.report(message);
  }

  public void report(IEvent event) {
    _context.report(event);
  }

  public void reportEvent(String message, String type) {
    _context.reportEvent(message, type);
  }

  public String getValue(String variableName) {
    return _context.getValue(variableName);
  }

  public boolean setValue(String variableName, String value) {
    return _context.setValue(variableName, value);
  }

  public File getAbsolutePathFile(String fileName) {
    return _context.getAbsolutePathFile(fileName);
  }

  public Map<String, String> getGeneratedDataSourceValues() {
    return _context.getGeneratedDataSourceValues();
  }

  public int getDataSourceRowIndex() {
    return _context.getDataSourceRowIndex();
  }

  public Context getParentContext() {
    return _context.getParentContext();
  }

  public Context getContextContaining(String key) {
    return _context.getContextContaining(key);
  }

  public Context getNamedContext(String name) {
    return _context.getNamedContext(name);
  }

  public Context getContext(String type) {
    return _context.getContext(type);
  }

  public String getContextType() {
    return _context.getContextType();
  }

  public String getContextName() {
    return _context.getContextName();
  }

  public void clear() {
    _context.clear();
  }

  public Object get(String key) {
    return _context.get(key);
  }

  /**
   * The boolean overloads of get and put pass the project flag straight through; its meaning
   * belongs to ScriptingContext.
   */
  public Object get(String key, boolean fromProject) {
    return _context.get(key, fromProject);
  }

  public Object put(String key, Object value) {
    return _context.put(key, value);
  }

  public Object put(String key, Object value, boolean inProject) {
    return _context.put(key, value, inProject);
  }

  public Iterator<String> getKeys() {
    return _context.getKeys();
  }

  public ICustomToolConfiguration getConfiguration() {
    return _config;
  }

  /**
   * Gives access to the output manager supplied at construction, through which named outputs are
   * run.
   */
  public IOutputManager getOutputManager() {
    return _outputManager;
  }
}
