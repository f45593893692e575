package webtool.test.execution;

import com.ellelia.data.DataSourceException;
import com.ellelia.reporting.TestGroup;
import com.ellelia.simulator.api.ExecutionMode;

import java.util.List;

import webtool.errview.ErrorOutput;
import webtool.errview.ErrorSummary;
import webtool.test.Test;
import webtool.test.TestBatchContext;
import webtool.test.TestExecutor;
import webtool.test.TestSuite;
import webtool.test.TestSuiteErrorView;
import webtool.test.TestSuiteSummary;
import webtool.test.TestSummary;
import webtool.test.ToolTestSummary;
import webtool.test.logic.TestDependencyLogic;
import webtool.util.LoadTestStatusIndicator;

/**
 * This class will contain common code that is shared by all of the
 * following ExecutionLoop implementations:
 * <ul>
 *   <li>{@link WhilePassCountLoop}
 *   <li>{@link UntilFailCountLoop}
 *   <li>{@link WhileElapsedTimeLoop}
 *   <li>{@link WhileRunCountLoop}
 *   <li>{@link IndividuallyRunnableLoop}
 *   <li>{@link WhilePassFailTestLogicLoop}
 *   <li>{@link UntilPassFailTestLogicLoop}
 *   <li>...
 * </ul>
 *
 */
public abstract class TestSuiteLoop implements ExecutionLoop, ExecutionLoopFactory {

	/**
	 * data belongs to this loop for its whole life. currentData is replaced by a new copy on every
	 * createLoop(), so it always holds the most recently created child loop.
	 */
	protected ExecutionData data;

	protected ExecutionData currentData;

	protected TestSuite xSuite;

	private TestSuiteReportHandler reportHandler;

	private TestExecutionStrategy strategy;

	/**
	 * Determines whether only the top TBC should be closed.
	 */
	private boolean usingTopTbc;

	/**
	 * <code>true</code> if this TestLoop has already run once previously,
	 * <code>false</code> if it is the first iteration that this TestLoop is running for.
	 */
	// TODO: Should this be initialized to false?
	private boolean isSetup = false;

	/* True if load testing */
	private boolean isLoadTesting = false;

	/**
	 * Returns <code>true</code> if this loop is still running, <code>false</code> otherwise.
	 *
	 * @return boolean
	 */
	protected abstract boolean keepRunning();

	protected abstract TestExecutionStrategy createExecutionStrategy();

	protected abstract void prepareForSetup();

	protected abstract void updateForLoopComplete() throws InterruptedException;

	/**
	 *
	 * @param xSuite The test suite that this loop is running
	 * @param data The data that is needed for the loop to run
	 */
	protected TestSuiteLoop(TestSuite xSuite, ExecutionData data) {
		this.xSuite = xSuite;
		this.data = data;

		TestBatchContext tbc = data.getContext();

		//true if there is no topTbc (like for SQL iterator)
		usingTopTbc = (tbc == null || tbc.getParentTestBatchContext() == null);
		// Seeded from data so that a failure recorded before this loop started carries into
		// loopIsSuccess().
		_success = data.isSuccess();

		reportHandler = new TestSuiteReportHandler(xSuite, data.getTestReportHierarchy());

	}

	/**
	 * Walks the summary tree. Suites recurse into their children, error and tool summaries empty
	 * their own summary lists, and any other summary empties its error list.
	 */
	private void clearTestSuiteErrors(TestSummary ts) {

		if (ts instanceof ErrorSummary) {
			ErrorSummary es = (ErrorSummary) ts;

			if (es.getSummaries() != null) {
				es.getSummaries().removeAllElements();
			}
		}
		else if (ts instanceof TestSuiteSummary) {
			TestSuiteSummary tss = (TestSuiteSummary) ts;

			for (TestSummary inner : tss.getTestSummaries()) {
				clearTestSuiteErrors(inner);
			}
		}
		else if (ts instanceof ToolTestSummary) {
			((ToolTestSummary) ts).getSummaries().removeAllElements();
		}
		else if (ts.getAllErrors() != null)
		{
			ts.getAllErrors().removeAllElements();
		}
	}

	private void clearTestSuiteErrors(ErrorOutput eo) {
		// isLoadTesting is only assigned in setup(), so before the first setup() this never clears
		// anything.
		if (isLoadTesting && eo instanceof TestSuiteErrorView) {
			TestSuiteErrorView tsev = (TestSuiteErrorView) eo;
			clearTestSuiteErrors(tsev.getRootTestSummary());
		}
	}


	@Override
	public void loop(ExecutionLoopContext context) throws InterruptedException {
		// Call the overriden run method
		TestExecutor executor = data.getExecutor();
		TestGroup parent = data.getGroup();
		int flags = data.getFlags();
		TestBatchContext tbc = data.getContext();

		// This must happen before enterTestSuite() because TCP monitors
		// are initialized in TestSuiteErrorView.setMonitorPort(). If a new
		// Thread is spawned after that happens, it will share all of the
		// XMLChannels associated with those monitors which is bad. We
		// must clear the errors and create a new TestSuiteErrorView before
		// new threads are spawned for LoadTest.
		clearTestSuiteErrors(tbc.getOutput());

		TestSummary summary = data.getSummary();
		TestExecutionUtil.enterTestSuite(xSuite, executor);

		xSuite.superRun(parent, executor, flags, null, tbc, summary);
	}

	@Override
	public boolean canLoop() {
		return keepRunning();
	}

	@Override
	public boolean isSetup() {
		return isSetup;
	}

	@Override
	public void setup() throws InterruptedException {
		reportHandler.setup();

		TestBatchContext parentTestBatchContext = data.getContext();
		TestExecutor executor = data.getExecutor();

		// Create a testbatchContext for our suite
		TestBatchContext testBatchContext = TestBatchContext.createFromWithoutRefresh(parentTestBatchContext, xSuite, xSuite.isDataSourceIterator());
		if (testBatchContext != null) {
			data.setContext(testBatchContext);

			ExecutionMode mode = data.getMode();
			if (mode != null) {
				testBatchContext.setLoadTestMode(mode.getValue());
			}
		}

		prepareForSetup();

		// Run setups! Only run once.
		// If we are load testing, only run if we are resetting on every iteration.
		setUpTearDownContext = null;
		// Cached here so that tearDown() and clearTestSuiteErrors() use the same answer as the
		// setups did.
		isLoadTesting = LoadTestStatusIndicator.isLoadTesting();
		if (!isLoadTesting || (LoadTestStatusIndicator.isSetupPerUserMode())) {
			// Create context for setups and teardowns. If load testing,
			// we will want to use a new TestSuite and thread, otherwise
			// this test's setups could be cumulative with previously
			// run setups/teardowns from loading variable ds files.
			setUpTearDownContext = createSetUpTearDownContext(executor, testBatchContext);
			runSetUpTests(xSuite, setUpTearDownContext);

			// TODO do a testBatchContext.newTestSuite() ?
			setUpTearDownContext.fireTestComplete();
		}

		// createLoop() depends on strategy, so setup() must run before any child loop is created.
		strategy = createExecutionStrategy();

		isSetup = true;
	}

	@Override
	public void tearDown() throws InterruptedException {

		// Pushed before the teardowns run, and runSetUpTearDownTests() then adds the teardown
		// result to data on top of it.
		data.updateSuccess(_success);

		// Run the teardowns after loops that aren't run in the
		// background (i.e. iterationIsConcurrent()). Background
		// threads will run teardowns so we don't need to.
		// If we are load testing, only run teardown if we are resetting on every iteration.
		if (!isLoadTesting || (LoadTestStatusIndicator.isSetupPerUserMode())) {
			runTearDownTests(xSuite, setUpTearDownContext);
			if (setUpTearDownContext != null) {
				setUpTearDownContext.fireTestComplete();
			}
		}
	}


	@Override
	public TestReportHelper getReportHelper() {
		return reportHandler.getReportHelper();
	}


	/*
	 * This is the TestSuited loop, so we will always attempt to spawn off a new Thread.
	 * The logic will vary depending on if it is a concurrent loop or partially sequential loop.
	 */
	@Override
	public boolean canCreateLoop() {
		return true;
	}


	/**
	 * This will correctly generate a new ExecutionLoop based off of the TestSuite that
	 * we are initially running.
	 */
	@Override
	public ExecutionLoop createLoop() {
		// Each child loop gets its own copy of data and its own semaphore wrapper, so child
		// results never overwrite this loop's data.
		currentData = new ExecutionData(data);
		currentData.setWrapper(new SemaphoreWrapper());
		return strategy.createExecutionLoop(currentData);
	}


	@Override
	public void loopComplete() throws InterruptedException {

		updateForLoopComplete();
		// With the default loopIsSuccess(), _success is sticky: once one iteration fails, it stays
		// false for every later iteration.
		_success = loopIsSuccess();

		Integer result = _success ? TestDependencyLogic.SUCCESS : TestDependencyLogic.FAILURE;

		// Update the tree so that the results of the test are updated
		xSuite.refreshTestTreePanel();

		// Update the test batch context
		TestBatchContext testBatchContext = data.getContext();
		testBatchContext.addTestResult(xSuite, result);

		// Generate the proper report at the end of an iteration
		reportHandler.loopComplete();

		testBatchContext.fireTestComplete();

		// Only close the TBC if there are no other iterations running
		if (!keepRunning() && usingTopTbc) {
			testBatchContext.closeResources();
		}
	}

	/*
	 * This loop is considered a success if its running summary is a success AND
	 * the last ran loop was a success.
	 * This will be overriden if the Loop is using TestLogic.
	 */
	protected boolean loopIsSuccess() {
		// currentData is only set by createLoop(), so at least one child loop must have been
		// created before this is called.
		if(_success && currentData.isSuccess()) {
			return true;
		}
		else {
			return false;
		}
	}


	/*
	 * We want a separate TestBatchContext for run-only-once-per-loop tests because:
	 * (1) All run-only-once-per-loop tests must have the same TestBatchContext so that the
	 * tests can communicate to each other (variable passing and such).
	 * (2) Keeping those tests separate from other tests allows us to use existing TestBatchContext logic
	 * to determine if a test failure should cause runtime or load testing to abort.
	 * (3) Existing assertion logging methods all use the TBC, so we can end up flooding
	 * output  with results if we use the main TBC.
	 */
	private TestBatchContext setUpTearDownContext;
	private boolean _success;

	/**
	 * This is called only the very first time that the TestSuite is run.
	 *
	 * @param test
	 * @param bc
	 * @throws InterruptedException
	 */
	private void runSetUpTests(Test test, TestBatchContext bc) throws InterruptedException {
		// Anything other than a TestSuite has no setups and is ignored.
		if(test instanceof TestSuite) {
			TestSuite suite = (TestSuite) test;
			
			//Reset any output data sources
			try {
				TestSuite.resetWritableDataSources(suite);
			}
			catch(DataSourceException dse) {
				// The exception is stored on the context instead of being thrown, so the setup
				// tests still run.
				bc.setDataSourceException(dse);
			}
			runSetUpTearDownTests(suite, bc, true);
		}
	}

	/**
	 * This is called only the very last time that the TestSuite is run.
	 * @param test
	 * @param bc
	 * @throws InterruptedException
	 */
	private void runTearDownTests(Test test, TestBatchContext bc) throws InterruptedException {
		if(test instanceof TestSuite) {
			TestSuite suite = (TestSuite) test;
			runSetUpTearDownTests(suite, bc, false);
		}
	}

	private void runSetUpTearDownTests(TestSuite suite, TestBatchContext bc, boolean isSetupTests) throws InterruptedException {
		List<Test> tests = (isSetupTests) ? suite.getSetUps() : suite.getTearDowns();

		// A null or empty list runs nothing and leaves the success of data untouched.
		if (tests != null && tests.size() > 0) {
			ExecutionData setupTeardownExecData = new ExecutionData(data);
			// If we are not resetting on every iteration during load testing, then we will want to make sure
			// executor is run in the main thread, so not using InetAddressExecutor, and not loading.
			if (!LoadTestStatusIndicator.isSetupPerUserMode()) {
				setupTeardownExecData.setMode(null);
				setupTeardownExecData.setInetAddressProvider(null);
			}
			setupTeardownExecData.setFlags(TestExecutionUtil.updateFlags(data.getFlags()));
			setupTeardownExecData.setGroup(null);
			// Setup/Teardown loop will run to completion, so no need for a semaphore wrapper.
			setupTeardownExecData.setWrapper(null);
			setupTeardownExecData.setContext(bc);
			TestExecutionUtil.enterTestSuite(xSuite, data.getExecutor());
			ExecutionLoop loop = SetupTearDownStrategy.createExecutionLoop(suite, isSetupTests, setupTeardownExecData);
			loop = new CompositeExecutionLoop(loop);
			// The loop always runs at least once and is driven to completion on the calling thread
			// before this method returns.
			do {
				loop.loop(null);
			}
			while (loop.canLoop());
			// A failing setup or teardown marks the whole suite's data as failed.
			data.updateSuccess(setupTeardownExecData.isSuccess());
		}
	}

	private TestBatchContext createSetUpTearDownContext(TestExecutor executor,TestBatchContext tbc)
	{
		// The new context takes the executor's options, so setups and teardowns run under the same
		// settings as the suite.
		TestBatchContext setUpTearDownContext = xSuite.createSetUpTearDownContext(tbc);
		Test.applyExecutorOptions(executor, setUpTearDownContext);
		return  setUpTearDownContext;
	}

}
