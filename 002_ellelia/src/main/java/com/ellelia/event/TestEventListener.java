/*
 * Contract for hearing about test runs: a listener is told when a test starts, when it finishes
 * with an int result, and when execution is stopped.
 */
package com.ellelia.event;

import com.ellelia.tool.BatchResultProvider;

public interface TestEventListener
{
  /**
   * Each code is chained from the previous, so UNKNOWN=0, FAILURE=1, SUCCESS=2 and SKIPPED=3, for
   * use as the executionResult of finishTestExecution.
   */
  public static final int UNKNOWN = 0;
  public static final int FAILURE = UNKNOWN + 1;
  public static final int SUCCESS = FAILURE + 1;
  public static final int SKIPPED = SUCCESS + 1;

  public void startTestExecution(TestIdentifierData test, String executorID);

  public void finishTestExecution(TestIdentifierData test, int executionResult, String executorID, BatchResultProvider batchProvider, ExecutionType executionType);

  public void testExecutionStopped();
}
