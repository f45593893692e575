/*
 * Runs a suite's tests through the base run loop, but event-monitor tests go to the sequential
 * execution object instead of running inline, unless a single test is being run. It also ends
 * running monitors, notifies observers and resets the execution's listeners, either at setup or
 * only after the monitors are torn down.
 */
package webtool.test.execution;

import java.util.List;
import java.util.Vector;

import webtool.test.Test;
import webtool.test.TestBatchContext;
import webtool.test.TestSuite;
import webtool.test.TestSummary;
import webtool.util.LoadTestStatusIndicator;

public class TestRunLoop
	extends AbstractTestRunLoop
{
	/**
	 * Null with the two-argument constructor; every use is guarded, so no monitor is then handed
	 * off, reset or torn down.
	 */
	protected TestExecutionSequential exec;

	public TestRunLoop(final ExecutionData data, final TestSuite suite)
	{
		super(data, suite);
	}
	
	public TestRunLoop(final ExecutionData data, final TestExecutionSequential exec, final TestSuite suite)
	{
		super(data, suite);
		this.exec = exec;
	}

	@Override
	protected List<Test> getTests()
	{
		return suite.getTests();
	}

	@Override
	protected void doLoop() throws InterruptedException
	{
  	boolean eventMonitor = TestExecutionUtil.isEventMonitor(currentTest);

  	if (eventMonitor && runEventMonitorInSeparateThread())
  	{
  		// Marked skipped in this loop because the monitor is started through exec rather than by
  		// super.doLoop.
  		currentTestSkipped = true;
  		if (exec != null)
  			exec.runEventMonitor(data, currentTest);
  	}
  	else
  	{
  		super.doLoop();
  	}
	}
	
	/**
	 * Whether doLoop hands an event monitor to the sequential execution
	 * instead of running it in this loop.
	 * 
	 * @return true unless a single test is being run
	 */
	private boolean runEventMonitorInSeparateThread()
	{
		return !singleTest;
	}

	@Override
	public void setup() throws InterruptedException
	{
		super.setup();
		if (exec != null && !delayEventMonitorReset())
			exec.resetListeners();
	}

	@Override
	public void tearDown() throws InterruptedException
	{
		if (!delayEventMonitorReset())
			tearDownEventMonitors();
	}
	
	@SuppressWarnings("deprecation")
	public void tearDownEventMonitors() throws InterruptedException
	{
		// end all running event monitors and notify listeners that
		// the batch processing is complete
		final TestBatchContext tbc = data.getContext();
		final TestSummary testSummary = data.getSummary();
		// Starts as an empty list, so both loops below do nothing when there is no exec.
		List<Test> monitorTests = new Vector<Test>();
		if (exec != null)
			monitorTests = exec.getMonitorTest();
		for (final Test monitorTest : monitorTests)
		{
			if (!LoadTestStatusIndicator.isLoadTesting())
				if (monitorTest != null)
					TestExecutionUtil.testExecutionDone(tbc, suite, testSummary, monitorTest);
		}
		if (monitorTests != null && !monitorTests.isEmpty())
		{
			Thread.sleep(3000);
			for (final Test monitorTest : monitorTests)
				suite.notifyObservers(monitorTest, 1, tbc);
		}
		
		if (delayEventMonitorReset() && exec != null)
			exec.resetListeners();
	}

	private boolean delayEventMonitorReset()
	{
		// Example: a fixed-iteration run of the whole suite delays the reset, so setup skips it
		// and tearDownEventMonitors does it last; when a single test runs, the reset happens in
		// setup.
		if (fixedIteration && !singleTest)
			return true;
		return false;
	}
	
	@Override
	protected boolean shouldStopRunningAllTests(final TestBatchContext tbc)
	{
		return TestExecutionUtil.shouldStopRunningAllTests(suite, tbc);
	}
}
