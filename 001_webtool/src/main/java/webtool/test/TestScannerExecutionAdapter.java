/*
 * Turns test-scanner callbacks into execution-listener events and indented console lines, then
 * prints a pass/fail/skip summary. The scanner is expected to call setup first, then enterSuite,
 * begin, report and end as it walks tests, and tearDown last. Between begin and end, _currentTest
 * and _currentStatus hold the running test's state: begin seeds the status, report can change it
 * to failed, and end reports it and clears the test.
 */
package webtool.test;

import com.ellelia.event.ExecutionType;
import com.ellelia.util.AppLogger;

import java.util.List;

import webtool.errview.ErrorContext;
import webtool.errview.ErrorOutput;
import webtool.errview.ReportUtil;
import webtool.site.AuxStrings;

/**
 * Reports execution information about a scan test in the same way
 * that tests are executed.
 */
public class TestScannerExecutionAdapter implements ITestScannerListener, ErrorOutput{

	private final static String NL_FAILURE = "failure";
	private final static String NL_SUCCESS = "success";
	private final static String NL_SKIPPED = "skipped";	
	private final String _description;
	private final List<TestExecutionListener> _listeners;
	private final Test _rootTest;
	private Test _currentTest;
	// status codes: 0 none, 1 failed, 2 successful, 3 skipped
	private int _currentStatus = 0;
	/**
	 * Becomes true once any end call receives a true result, and is never reset to false.
	 */
	private boolean _scannedTests;
	private int _testsTotal;
	private int _testsFailed;
	private int _testsSkipped;
	private ExecutionType _executionType;
	
	public TestScannerExecutionAdapter(String description,
			List<TestExecutionListener> listeners, Test rootTest) {
		// A null execution type is passed unchanged to every finishTestExecution call.
		this(description, listeners, rootTest, null);
	}
	
	public TestScannerExecutionAdapter(String description,
			List<TestExecutionListener> listeners, Test rootTest, ExecutionType type) {
		super();
		_description = description;
		_listeners = listeners;
		_rootTest = rootTest;
		_executionType = type;
	}


	/**
	 * @return the scannedTests
	 */
	public boolean scannedTests() {
		return _scannedTests;
	}

	/* (non-Javadoc)
	 * @see webtool.test.ITestScannerListener#setup()
	 */
	public void setup() {
		AppLogger.showMessage("---------- "+_rootTest.getDisplayName()+" ----------"); 
		// The counters are only zeroed here, so tearDown's totals cover every end call since the
		// last setup.
		_testsTotal = 0;
		_testsFailed = 0;
		_testsSkipped = 0;
	}

	/* (non-Javadoc)
	 * @see webtool.test.ITestScannerListener#enterSuite(webtool.test.TestSuite)
	 */
	public void enterSuite(TestSuite suite) {
		// The root suite is skipped because setup has already printed its name as the header.
		if (suite == _rootTest) {
			return;
		}
		AppLogger.showMessage(indent(suite) + suite.getDisplayName()); 
	}

	/* (non-Javadoc)
	 * @see webtool.test.ITestScannerListener#begin(webtool.test.Test)
	 */
	public void begin(Test test) {
		for (TestExecutionListener listener: _listeners){
			listener.startTestExecution(test.getTestIdentifierData(),_description);
		}
		_currentTest = test;
		// A disabled test starts as skipped; a later report call can still turn either status into
		// failed.
		_currentStatus = test.isEnabled()
		                 ? 2
		                 : 3;
	}

	/* (non-Javadoc)
	 * @see webtool.test.ITestScannerListener#end(webtool.test.Test, boolean)
	 */
	public void end(Test test, boolean result) {
		// A false result turns a success into a skip, but a test already marked failed stays
		// failed.
		if (!result && _currentStatus != 1) {
			_currentStatus = 3;
		}
		// Printing must run before _currentTest is cleared below, because printCurrentTestResult
		// returns early without it.
		printCurrentTestResult();
		updateCounters();
		for (TestExecutionListener listener : _listeners) {
			listener.finishTestExecution(test.getTestIdentifierData(),
					                     _currentStatus, _description, null, _executionType);
		}
		_currentTest = null;
		_scannedTests |= result;
	}

	/* (non-Javadoc)
	 * @see webtool.test.ITestScannerListener#tearDown()
	 */
	public void tearDown() {
		double percentage = ReportUtil.percentagePassed(_testsFailed,_testsTotal);
		Object[] obj = {Integer.toString(_testsTotal), ReportUtil.formatPercentage(percentage), Integer.toString(_testsFailed), Integer.toString(_testsSkipped)};
		boolean oneTest = _testsTotal == 1;
		// A total of exactly one selects the singular message key; zero or several select the
		// plural one.
		String msg = oneTest ? TestConstants.get("summary.test.scanned.compound",obj) : TestConstants.get("summary.tests.scanned.compound",obj);
		AppLogger.showMessage("\n"+msg+"\n"); 
	}

	/* (non-Javadoc)
	 * @see webtool.errview.ErrorOutput#remove(webtool.errview.ErrorContext)
	 */
	public boolean remove(ErrorContext error) {
		return false;
	}

	/* (non-Javadoc)
	 * @see webtool.errview.ErrorOutput#report(webtool.errview.ErrorContext)
	 */
	public boolean report(ErrorContext error) {
		// Test structure and identifier are attached only while a test is between begin and end.
		if(_currentTest != null){
			AuxStrings testStructure = new AuxStrings();
			AuxStrings testId = new AuxStrings();
			testStructure.add(_currentTest.getTestStructure());
			testId.add(_currentTest.getTestIdentifierData().getIdentifierUniqueWithinBaseLocation());
			error.putErrorData("Test",testStructure);
			error.putErrorData("TestId",testId);
		}
		for (TestExecutionListener listener : _listeners) {
			listener.errorReported(error);
		}
		// An error reported outside a test still sets failed, but the next begin overwrites it.
		_currentStatus = 1;
		return true;
	}

	
	private void updateCounters() {
		_testsTotal++;
		switch (_currentStatus) {
		case 1:
			_testsFailed++;
			break;
		case 2:
			break;
		// This also counts status 0 as skipped.
		default:
			_testsSkipped++;
			break;
		}
	}

	private void printCurrentTestResult() {
		if (_currentTest == null) {
			return;
		}
		StringBuilder sb = new StringBuilder();
		sb.append(indent(_currentTest));
		sb.append(_currentTest.getDisplayName());
		sb.append(" - ");
		switch (_currentStatus) {
		case 1:
		    sb.append(NL_FAILURE); //$NON-NLS-1$
			break;
		case 2:
			sb.append(NL_SUCCESS); //$NON-NLS-1$
			break;
		default:
		    sb.append(NL_SKIPPED); //$NON-NLS-1$
			break;
		}
		AppLogger.showMessage(sb.toString());
	}

	private String indent(Test test) {
		StringBuilder buf = new StringBuilder();
		
		int depth = depth(test);
		for (int i = 0; i < depth; i++) {
			buf.append("  "); //$NON-NLS-1$
		}
		return buf.toString();
	}

	/**
	 * Counts ancestor suites up to and including the root: a test directly in the root suite gets
	 * 1 (two spaces), one in a suite under the root gets 2.
	 */
	private int depth(Test test) {
		int ret = 0;
		TestSuite parent = test.getParentTestSuite();
		while (parent != null) {
			++ret;
			parent = parent == _rootTest ? null : parent.getParentTestSuite();
		}
		return ret;
	}
}
