package webtool.test.execution;

import java.util.List;

import webtool.test.Test;
import webtool.test.TestBatchContext;
import webtool.test.TestSuite;

/**
 * An extension of Abstract Test Run Loop, handles loop features, specifically for Setups and
 * Teardowns. does not perform setups or teardowns
 */
public class SetupTeardownTestRunLoop extends AbstractTestRunLoop {

  private boolean isSetupTests;

  public SetupTeardownTestRunLoop(ExecutionData data, TestSuite suite, boolean isSetupTests) {
    super(data, suite);
    this.isSetupTests = isSetupTests;
  }

  @Override
  protected List<Test> getTests() {
    // The suite's list is read on every call, not cached.
    return isSetupTests ? suite.getSetUps() : suite.getTearDowns();
  }

  @Override
  public void tearDown() throws InterruptedException {
    // tear downs of setup and teardowns should not be happening
  }

  @Override
  protected boolean shouldStopRunningAllTests(TestBatchContext tbc) {
    // This never asks to stop, so the remaining setups or teardowns are not cut short by this
    // check.
    return false;
  }
}
