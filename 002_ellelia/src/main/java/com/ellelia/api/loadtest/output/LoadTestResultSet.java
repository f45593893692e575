package com.ellelia.api.loadtest.output;

import java.util.Map;

/**
 * Rows of load test results (one row per time interval), read one after the other. Each row
 * maps column names to values.
 */
public interface LoadTestResultSet
{
  /** Goes back to before the first row. */
  void resetRowIterator();

  /** Returns true when there is another row. */
  boolean hasNextRow();

  /** The next row. */
  Map nextRow();
}
