package com.ellelia.api;

import java.io.File;
import java.io.IOException;
import java.util.Map;

/**
 * The context handed to user scripts: besides the named values, it gives access to the
 * environment, the data sources and the test variables, and lets the script report errors and
 * events.
 */
public interface ScriptingContext extends Context
{
  /**
   * The value of the variable in the active environment, or null.
   */
  String getEnvironmentVariableValue(String name);

  /**
   * The value of the column in the current row of the named data source.
   */
  String getValue(String dataSourceName, String columnName) throws IOException;

  /**
   * Reports an error message for the running test.
   */
  void report(String errorMessage);

  /**
   * Reports an event for the running test.
   */
  void report(IEvent event);

  /**
   * Reports a message as an event of the given severity.
   */
  void reportEvent(String message, String severity);

  /**
   * The value of the test variable, or null.
   */
  String getValue(String name);

  /**
   * Sets the test variable.
   * @return false when there is no such variable
   */
  boolean setValue(String name, String value);

  /**
   * The file with the given name, resolved against the location of the running test.
   */
  File getAbsolutePathFile(String filename);

  /**
   * The values generated for the data source of the running test, by column name.
   */
  Map<String, String> getGeneratedDataSourceValues();

  /**
   * The index of the current data source row.
   */
  int getDataSourceRowIndex();
}
