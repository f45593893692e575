package com.ellelia.api.loadtest.output;

import java.util.Hashtable;

/**
 * The errors counted so far in a load test run, by error text, with the number of runs.
 */
public interface CurrentErrorSet
{
  /** The count of each error text. */
  Hashtable<String, Integer> getErrorStringTable();

  /** The number of failures. */
  int getFailureCount();

  /** The number of failures whose text contains the search text. */
  int getFailureCount(String searchStr);

  /** The number of runs. */
  int getRunCount();

  void addErrorCount(String errorString, int count);

  void addRunCount(int more);

  /** Forgets every count. */
  void reset();
}
