package webtool.test.execution;

import java.util.List;

import webtool.test.Test;

/**
 * Loop used by a setup or teardown strategy to create temporary strategy. The strategies are
 * loaded from the list of setup tests & teardown tests from the test suite and loaded as actual
 * test loops associated with the data source.
 */
public class SetupTeardownLoop implements ExecutionLoop, ExecutionLoopFactory {

  private ExecutionData data;
  private SetupTearDownStrategy exec;
  private List<Test> tests;
  /**
   * This is an index into tests. Only loopComplete advances it, so each createLoop call gets the
   * next test.
   */
  private int index;

  public SetupTeardownLoop(ExecutionData data, SetupTearDownStrategy exec, boolean isSetupTests) {
    this.data = data;
    this.exec = exec;
    if (isSetupTests) {
      tests = exec.testSuite.getSetUps();
    } else {
      tests = exec.testSuite.getTearDowns();
    }
  }

  @Override
  public boolean canLoop() throws InterruptedException {
    // An empty setup or teardown list means no loop at all.
    if (index < tests.size()) {
      return true;
    }
    return false;
  }

  @Override
  public void loop(ExecutionLoopContext context) throws InterruptedException {}

  @Override
  public TestReportHelper getReportHelper() {
    return new NullTestReportHelper();
  }

  @Override
  public boolean isSetup() {
    return true;
  }

  @Override
  public void setup() throws InterruptedException {
  }

  @Override
  public void tearDown() throws InterruptedException {
  }

  @Override
  public boolean canCreateLoop() {
    return true;
  }

  @Override
  public ExecutionLoop createLoop() {
    // Call this only while canLoop is true, or get throws IndexOutOfBoundsException.
    return new DataSourceSetupTearDownIRLoop(data, exec, tests.get(index));
  }

  @Override
  public void loopComplete() throws InterruptedException {
    index++;
  }
}
