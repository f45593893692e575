/*
 * Buffers the tests started and the errors reported inside a pass/fail while loop, and replays
 * them to the listeners once the loop stops. ran checks each summary it is given for the awaited
 * outcome: a pass when the condition flag is true, a failure otherwise. It latches _conditionMet.
 * keepRunning continues only while the inherited loop check allows it and that outcome has not
 * been seen. On stopping, reportError replays each distinct test with its buffered errors, adding
 * a synthetic error when the outcome never came.
 */
package webtool.test.logic;

import com.ellelia.event.TestIdentifierData;
import com.ellelia.util.HashCodeUtil;
import com.ellelia.util.StringUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import webtool.errview.ErrorContext;
import webtool.errview.MiscError;
import webtool.site.AuxStrings;
import webtool.test.TestBatchContext;
import webtool.test.TestConstants;
import webtool.test.TestExecutionListener;
import webtool.test.TestSuiteSummary;
import webtool.test.TestSummary;

public final class WhilePassFailConditionContext extends AbstractWhileConditionContext {
  
  private static final String NL_FAIL_MSG = "test.did.not.fail.during.compound";
  private static final String NL_PASS_MSG = "test.did.not.pass.during.compound";
  private static final String NL_FAIL_MSG_SINGLE = "test.did.not.fail.during.compound.single";
  private static final String NL_PASS_MSG_SINGLE = "test.did.not.pass.during.compound.single";
  
  /**
   * Taken from the first startTest call only. Being an iterator, it is used up by the first
   * reportError, so any later call replays nothing.
   */
  private Iterator<TestExecutionListener> _listeners;
  /**
   * Holds the distinct tests in first-start order, compared by identifier and data row through
   * TestData.equals.
   */
  private List<TestData> _testDatas;
  /**
   * Holds every error reported during the loop. Errors without a TestId entry are kept but never
   * replayed.
   */
  private List<ErrorContext> _errorContexts;
  
  private boolean _conditionMet;
  
  /**
   * True to wait for a passing run, false to wait for a failing one.
   */
  private boolean _condition;
  
  public WhilePassFailConditionContext(WhilePassFailCondition condition) {
    super(condition);
    _condition = condition.getCondition();
    _testDatas = new Vector<TestData>();
    _errorContexts = new Vector<ErrorContext>();
  }
  
  private void reportError() {
    if (_listeners != null) {
      while (_listeners.hasNext()) {
        TestExecutionListener listener = _listeners.next();
        for (TestData testData : _testDatas) {
          listener.startTestExecution(testData.getTestIdentifierData(), testData.getDataSourceRow());
          // A synthetic error tagged with the test's id is sent only when the awaited outcome
          // never occurred.
          if (!_conditionMet) {
            ErrorContext ec = MiscError.create(null, 0, getErrorMessage(), null, null);
            AuxStrings id = new AuxStrings();
            id.add(testData.getTestIdentifierData().getIdentifierUniqueWithinBaseLocation());
            ec.putErrorData("TestId", id);
            listener.errorReported(ec);
          }
          // Buffered errors whose TestId matches this test are then forwarded in arrival order.
          List<ErrorContext> errors = getErrors(testData.getTestIdentifierData().getIdentifierUniqueWithinBaseLocation());
          if (errors != null) {
            for (ErrorContext ec : errors) {
              listener.errorReported(ec);
            }
          }
          // result 2 when the condition was met, 1 otherwise
          listener.finishTestExecution(
            testData.getTestIdentifierData(),
            _conditionMet ? 2 : 1,
            testData.getDataSourceRow(),
            null,
            null);
        }
      }
    }
  }
  
  /**
   * Returns true only while the loop is unfinished and the outcome unseen. Otherwise it replays
   * the buffered results first, so the loop stops on the first iteration that meets the outcome.
   */
  public boolean keepRunning(TestBatchContext context, TestSummary testSummary) {
    boolean notFinishedLoop = super.keepRunning(context, testSummary);
    if (!notFinishedLoop || _conditionMet) {
      reportError();
    }
    if (notFinishedLoop && !_conditionMet) {
      return true;
    }
    return false;
  }
  
  /**
   * Returns null, not an empty list, when nothing matches, so callers must check for null. Only
   * the first string of the TestId data is compared.
   */
  private List<ErrorContext> getErrors(String testId) {
    List<ErrorContext> ret = null;
    for (ErrorContext ec : _errorContexts) {
      AuxStrings id = (AuxStrings)ec.getErrorData("TestId");
      if (id != null) {
        String sTestID = id.elementAt(0);
        if (StringUtil.equals(testId, sTestID)) {
          if (ret == null) {
            ret = new Vector<ErrorContext>();
          }
          ret.add(ec);
        }
      }
    }
    return ret;
  }
  
  private String getErrorMessage() {
    // For a limit of 3 and a pass condition, the key is the compound pass message with the
    // argument "3". A limit of 1 picks the single-run wording instead.
    String[] num = { Integer.toString(originalMaxLoop) };
    String key = null;
    if (originalMaxLoop != 1) {
      key = _condition ? NL_PASS_MSG : NL_FAIL_MSG;
    }
    else {
      key = _condition ? NL_PASS_MSG_SINGLE : NL_FAIL_MSG_SINGLE;
    }
    return TestConstants.get(key, num);
  }
  
  public void ran(TestBatchContext context, TestSummary testSummary) {
    super.ran(context, testSummary);
    if (!_conditionMet) {
      if (_condition) {
        _conditionMet = getSuccessConditionMet(testSummary);
      }
      else {
        _conditionMet = getFailConditionMet(testSummary);
      }
    }
  }
  
  private boolean getSuccessConditionMet(TestSummary testSummary) {
    boolean ret = false;
    if (testSummary instanceof TestSuiteSummary) {
      Vector<TestSummary> summaries = ((TestSuiteSummary)testSummary).getTestSummaries();
      if (summaries != null) {
        // These are running sums across the child summaries, and the search stops at the first
        // point where more tests ran than failed. Children with ran/failed of 2/2 then 1/0 give 0
        // then 1, so the result is true at the second child. A null child list gives false.
        int testsRan = 0;
        int testsFailed = 0;
        for (TestSummary ts : summaries) {
          testsRan += ts.getTestRan();
          testsFailed += ts.getTestFailed();
          if (testsRan - testsFailed > 0) {
            ret = true;
            break;
          }
        }
      }
    }
    else {
      int testRan = testSummary.getTestRan();
      int testFailed = testSummary.getTestFailed();
      ret = (testRan - testFailed > 0) ? true : false;
    }
    return ret;
  }
  
  /**
   * Only the failure total of the summary passed in is checked, not its children.
   */
  private boolean getFailConditionMet(TestSummary testSummary) {
    if (testSummary.getTestFailed() > 0) {
      return true;
    }
    return false;
  }
  
  public void startTest(TestIdentifierData testIdentifierData, String dataSourceRow, Iterator<TestExecutionListener> it) {
    if (_listeners == null) {
      _listeners = it;
    }
    TestData testData = new TestData(testIdentifierData, dataSourceRow);
    // Repeated starts of the same test and row are stored once.
    if (!_testDatas.contains(testData)) {
      _testDatas.add(testData);
    }
  }
  
  /**
   * Ends are not forwarded when they happen; reportError sends finishTestExecution for each test
   * instead.
   */
  public void endTest(TestIdentifierData testIdentifierData, int result, String dataSourceRow, Iterator<TestExecutionListener> it) {
  }
  
  public void errorReported(ErrorContext ec, Iterator<TestExecutionListener> it) {
    _errorContexts.add(ec);
  }
  
  public void testExecutionDone(TestSummary testSummary, Iterator<TestExecutionListener> it) {
  }

  public ConditionMetStatus getSuccessIndicatingConditionMetStatus() {
    return _conditionMet ? FlowConditionContext.ConditionMetStatus.SUCCESS :
                           FlowConditionContext.ConditionMetStatus.FAILURE;
  }

  /**
   * Key for one test run. Equality and hash both use the identifier unique within the base
   * location and the data row, so the two stay consistent.
   */
  private class TestData {
    
    private final TestIdentifierData _testIdentifierData;
    
    private final String _dataSourceRow;
    
    TestData(TestIdentifierData testIdentifierData,  String dataSourceRow) {
      _testIdentifierData = testIdentifierData;
      _dataSourceRow = dataSourceRow;
    }
    
    TestIdentifierData getTestIdentifierData() {
      return _testIdentifierData;
    }
    
    String getDataSourceRow() {
      return _dataSourceRow;
    }
    
    public boolean equals(Object obj) {
      boolean result = false;
      if (obj instanceof TestData) {
        TestData other = (TestData)obj;
        result = StringUtil.equals(_testIdentifierData.getIdentifierUniqueWithinBaseLocation(),
                                   other._testIdentifierData.getIdentifierUniqueWithinBaseLocation()) &&
                 StringUtil.equals(_dataSourceRow, other._dataSourceRow);
      }
      return result;
    }
    
    public int hashCode() {
      return HashCodeUtil.hash(new Object[] { _testIdentifierData.getIdentifierUniqueWithinBaseLocation(), _dataSourceRow });
    }
  }
  
}
