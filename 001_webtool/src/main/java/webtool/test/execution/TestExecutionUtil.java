package webtool.test.execution;

import com.ellelia.util.AppLogger;

import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import webtool.diff.RegressionOptions;
import webtool.test.Test;
import webtool.test.TestBatchContext;
import webtool.test.TestExecutionListener;
import webtool.test.TestExecutor;
import webtool.test.TestResult;
import webtool.test.TestSuite;
import webtool.test.TestSummary;
import webtool.test.ToolTest;
import webtool.test.ToolTestSummary;

/**
 * Helpers shared by the execution loops and strategies of test suites: the flags handed to
 * child tests, concurrent runs, skipped tests, and the event monitors (tool tests whose tool
 * listens to the run's events while the other tests run).
 */
public final class TestExecutionUtil
{
    /** The key under which a batch context keeps its execution listeners. */
    public static final String NL_TEST_EXECUTION_LISTENER = "TEST_EXECUTION_LISTENER";

    /** The only setup flag that is handed on from a test to its children. */
    private static final int CHILD_FLAGS = 0x20;

    /** Grade of a skipped test, for the execution listeners. */
    private static final int SKIPPED_GRADE = 3;

    /** How long the end of the run waits for an event monitor to finish, in milliseconds. */
    private static final long MONITOR_FINISH_TIMEOUT = 30000;
    private static final long MONITOR_POLL_INTERVAL = 100;

    private static final String NL_MONITOR_THREAD = "Event monitor: ";
    private static final String NL_TEST_THREAD = "Test: ";

    private TestExecutionUtil()
    {
    }

    /**
     * @return the flags a test hands to the tests it runs
     */
    public static int updateFlags(int flags)
    {
        return flags & CHILD_FLAGS;
    }

    /**
     * @return true when the root suite of the test reports every iteration of a test (over
     *         data source rows) as a test of its own
     */
    public static boolean checkIterationOption(Test test)
    {
        if (test == null) {
            return false;
        }
        TestSuite top = test.getTopTestSuite();
        return top != null && top.getAdvancedExecutionOptions() != null
               && top.getAdvancedExecutionOptions().getShowAllIterations();
    }

    /**
     * @return true when the run is a penetration test run
     */
    public static boolean isPenTesting(ExecutionData data)
    {
        return data != null && data.getContext() != null && data.getContext().isPenTesting();
    }

    /**
     * Tells the executor that the run enters the suite.
     */
    public static void enterTestSuite(TestSuite suite, TestExecutor executor) throws InterruptedException
    {
        if (executor != null) {
            executor.enterTestSuite(suite);
        }
    }

    /**
     * Adds a listener to the execution listeners of the batch context; null is ignored.
     */
    @SuppressWarnings("unchecked")
    public static void addTestExecutionListener(TestBatchContext tbc, TestExecutionListener listener)
    {
        if (tbc == null || listener == null) {
            return;
        }
        List<TestExecutionListener> listeners = (List<TestExecutionListener>) tbc.get(NL_TEST_EXECUTION_LISTENER);
        if (listeners == null) {
            listeners = new Vector<TestExecutionListener>();
            tbc.put(NL_TEST_EXECUTION_LISTENER, listeners);
        }
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @SuppressWarnings("unchecked")
    private static void removeTestExecutionListener(TestBatchContext tbc, TestExecutionListener listener)
    {
        if (tbc == null || listener == null) {
            return;
        }
        List<TestExecutionListener> listeners = (List<TestExecutionListener>) tbc.get(NL_TEST_EXECUTION_LISTENER);
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    /**
     * @return true for a tool test whose tool listens to the events of the run
     */
    public static boolean isEventMonitor(Test test)
    {
        return test instanceof ToolTest && ((ToolTest) test).getTool() instanceof TestExecutionListener;
    }

    /**
     * Gives a tool test that is not run a summary that records it as skipped, and tells the
     * execution listeners so.
     */
    public static ToolTestSummary createToolTestSummaryForSkippedTest(TestExecutor executor, ToolTest test,
                                                                      TestBatchContext tbc, TestSummary parentSummary)
    {
        List<TestExecutionListener> listeners = (executor != null)
            ? executor.getExecutionListener()
            : new Vector<TestExecutionListener>();
        ToolTestSummary summary = (ToolTestSummary) test.createTestSummary(tbc, parentSummary, listeners);
        summary.addResult(TestResult.SKIPPED);
        summary.endTest(test.getTestIdentifierData(), SKIPPED_GRADE, null);
        return summary;
    }

    /**
     * Records a tool test that is not run as skipped, in its summary and with the executor.
     */
    public static void addSkippedResult(TestExecutor executor, ToolTest test, TestBatchContext tbc,
                                        TestSummary parentSummary) throws InterruptedException
    {
        createToolTestSummaryForSkippedTest(executor, test, tbc, parentSummary);
        if (executor != null) {
            executor.addResult(test, TestResult.SKIPPED, tbc);
        }
    }

    /**
     * @return true when the suite stops at a fatal error and the run has one
     */
    public static boolean shouldStopRunningAllTests(TestSuite suite, TestBatchContext tbc)
    {
        return suite != null && tbc != null && suite.getAbortOnFatalError() && tbc.hasFatalErrors();
    }

    /**
     * Starts the threads (null slots are skipped), waits for all of them, and then throws the
     * first interruption any of them met.
     */
    public static void runConcurrentThreads(Thread[] threads, AtomicReference<InterruptedException> interruptedException)
        throws InterruptedException
    {
        for (Thread thread : threads) {
            if (thread != null) {
                thread.start();
            }
        }
        try {
            for (Thread thread : threads) {
                if (thread != null) {
                    thread.join();
                }
            }
        } catch (InterruptedException e) {
            for (Thread thread : threads) {
                if (thread != null) {
                    thread.interrupt();
                }
            }
            throw e;
        }
        InterruptedException e = interruptedException.get();
        if (e != null) {
            throw e;
        }
    }

    /**
     * @return a thread (not started) that runs the test of the suite, counting a failure in
     *         failureCount and keeping an interruption in interruptedException
     */
    public static Thread getConcurrentThread(final TestSuite suite, final Test test, final ExecutionData data,
                                             final AtomicInteger failureCount,
                                             final AtomicReference<InterruptedException> interruptedException)
    {
        return new Thread(NL_TEST_THREAD + test.getName()) {
            public void run() {
                try {
                    boolean success = test.run(data.getGroup(), data.getExecutor(), updateFlags(data.getFlags()),
                                               null, data.getContext(), data.getSummary());
                    if (!success) {
                        failureCount.incrementAndGet();
                    }
                } catch (InterruptedException e) {
                    interruptedException.compareAndSet(null, e);
                }
            }
        };
    }

    /**
     * @return a thread (not started) that makes the regression controls of the test
     */
    public static Thread getCreateRegressionControlThread(final TestExecutor executor, final RegressionOptions regOptions,
                                                          final int flags, final TestBatchContext tbc,
                                                          final TestSummary summary, final Test test,
                                                          final AtomicInteger failureCount,
                                                          final AtomicReference<InterruptedException> interruptedException)
    {
        return new Thread(NL_TEST_THREAD + test.getName()) {
            public void run() {
                try {
                    if (!test.createRegressionControl(executor, regOptions, updateFlags(flags), tbc, summary)) {
                        failureCount.incrementAndGet();
                    }
                } catch (InterruptedException e) {
                    interruptedException.compareAndSet(null, e);
                }
            }
        };
    }

    /**
     * Starts an event monitor: its tool hears the events of the run from now on, and the test
     * runs on a thread of its own until the run tells it that execution is done.
     */
    public static void startEventMonitor(final ExecutionData data, TestSuite suite, final ToolTest test)
    {
        final TestBatchContext tbc = data.getContext();
        addTestExecutionListener(tbc, (TestExecutionListener) test.getTool());
        Thread thread = new Thread(NL_MONITOR_THREAD + test.getName()) {
            public void run() {
                try {
                    test.run(data.getGroup(), data.getExecutor(), updateFlags(data.getFlags()), null, tbc,
                             data.getSummary());
                } catch (InterruptedException e) {
                    AppLogger.logException(e);
                }
            }
        };
        thread.start();
    }

    /**
     * Starts an event monitor whose regression controls are made from what it records.
     */
    public static void startEventMonitorRegressionControl(final ToolTest test, final TestBatchContext tbc,
                                                          final TestExecutor executor, final RegressionOptions regOptions,
                                                          final int flags, final TestSummary summary, int failed)
    {
        addTestExecutionListener(tbc, (TestExecutionListener) test.getTool());
        Thread thread = new Thread(NL_MONITOR_THREAD + test.getName()) {
            public void run() {
                try {
                    test.createRegressionControl(executor, regOptions, updateFlags(flags), tbc, summary);
                } catch (InterruptedException e) {
                    AppLogger.logException(e);
                }
            }
        };
        thread.start();
    }

    /**
     * Tells an event monitor that the run is done, waits (for a while) until it has finished,
     * and takes it off the run's listeners.
     */
    public static void testExecutionDone(TestBatchContext tbc, TestSuite suite, TestSummary summary, Test monitorTest)
        throws InterruptedException
    {
        if (!isEventMonitor(monitorTest)) {
            return;
        }
        TestExecutionListener listener = (TestExecutionListener) ((ToolTest) monitorTest).getTool();
        listener.testExecutionDone(summary);
        long waited = 0;
        while (!listener.isFinished() && waited < MONITOR_FINISH_TIMEOUT) {
            Thread.sleep(MONITOR_POLL_INTERVAL);
            waited += MONITOR_POLL_INTERVAL;
        }
        removeTestExecutionListener(tbc, listener);
    }
}
