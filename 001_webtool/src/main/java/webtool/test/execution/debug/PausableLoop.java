package webtool.test.execution.debug;

import webtool.test.debug.Breakpoint;
import webtool.test.execution.ExecutionLoop;
import webtool.test.execution.ExecutionLoopContext;
import webtool.test.execution.ExecutionLoopFactory;
import webtool.test.execution.TestReportHelper;

/**
 * Wraps the execution loop of a test that has a breakpoint: the run halts before the test's
 * first loop, or after its last one, until the user resumes it. Everything else is left to the
 * wrapped loop; when that loop creates nested loops (a suite), so does this one.
 */
public class PausableLoop implements ExecutionLoop, ExecutionLoopFactory
{
    private final ExecutionLoop loop;
    private final Breakpoint breakpoint;
    private boolean pausedBefore = false;
    private boolean pausedAfter = false;
    private boolean tornDown = false;

    public PausableLoop(ExecutionLoop loop, Breakpoint breakpoint)
    {
        this.loop = loop;
        this.breakpoint = breakpoint;
    }

    private void pause()
    {
        breakpoint.getBreakpointRunner().run();
    }

    public boolean isSetup()
    {
        return loop.isSetup();
    }

    public void setup() throws InterruptedException
    {
        loop.setup();
    }

    public boolean canLoop() throws InterruptedException
    {
        return loop.canLoop();
    }

    /**
     * Halts before the first loop when the breakpoint stops before the test.
     */
    public void loop(ExecutionLoopContext context) throws InterruptedException
    {
        if (breakpoint.stopBefore() && !pausedBefore) {
            pausedBefore = true;
            pause();
        }
        loop.loop(context);
    }

    /**
     * Halts after the test when the breakpoint stops after it, then tears the wrapped loop down,
     * once.
     */
    public void tearDown() throws InterruptedException
    {
        if (tornDown) {
            return;
        }
        tornDown = true;
        if (breakpoint.stopAfter() && !pausedAfter) {
            pausedAfter = true;
            pause();
        }
        loop.tearDown();
    }

    public TestReportHelper getReportHelper()
    {
        return loop.getReportHelper();
    }

    public boolean canCreateLoop()
    {
        return (loop instanceof ExecutionLoopFactory) && ((ExecutionLoopFactory) loop).canCreateLoop();
    }

    public ExecutionLoop createLoop()
    {
        return ((ExecutionLoopFactory) loop).createLoop();
    }

    public void loopComplete() throws InterruptedException
    {
        if (loop instanceof ExecutionLoopFactory) {
            ((ExecutionLoopFactory) loop).loopComplete();
        }
    }
}
