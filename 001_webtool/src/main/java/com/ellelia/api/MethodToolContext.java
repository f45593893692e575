package com.ellelia.api;

import java.io.IOException;

/**
 * The context a method tool's script runs in: the scripting context of the test, plus the test
 * suite's variables and writing to its data sources.
 */
public interface MethodToolContext extends ScriptingContext
{
  /** The test suite variable of that name, or null. */
  TestSuiteVariable getVariable(String name);

  /** Writes the value to the column of the named (writable) data source. */
  void writeValue(String dataSourceName, String columnName, String value) throws IOException;
}
