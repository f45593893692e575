package webtool.test.execution;

/**
 * Factory to create test loops.
 *
 * @see TestLogicLoopFactory#createTestLoop(webtool.test.Test, ExecutionData, boolean)
 */
public interface TestLoopFactory {

  /**
   * Creates the loop that runs the test for the given execution data.
   */
  public ExecutionLoop createTestLoop(ExecutionData data);

}
