/*
 * Runs a nested set of execution loops held on a stack, with the root loop pushed at construction.
 * Each loop call sets up the top loop and pops loops that cannot run again. It then runs one pass
 * of the top loop and, if that loop is a factory able to create a child, pushes the child and
 * recurses into it. Popping a loop sends loopComplete to a factory parent that is now on top. With
 * a private context set, the report of each pass, when there is one, records the engine run time
 * taken before the pass.
 */
package webtool.test.execution;

import com.ellelia.simulator.PrivateContextContainer;
import com.ellelia.simulator.api.Engine;
import com.ellelia.simulator.api.PrivateContext;

import java.util.Stack;

import webtool.report.loadtest.TestReport;

public class CompositeExecutionLoop implements ExecutionLoop, PrivateContextContainer
{
	public CompositeExecutionLoop( ExecutionLoop loop )
	{
		stack.push( loop );
	}

	@Override
	public void setPrivateContext( PrivateContext context )
	{
		this.context = context;
	}

	public PrivateContext getPrivateContext()
	{
		return context;
	}

	private long getRelativeStartTime()
	{
		long startTime = -1;
		// Within an engine private context, the start time is the current engine run time; otherwise -1.
		if( context != null ) {
			final Engine engine = (Engine)context.get( "engine" );
			startTime = engine.getRunTimeMs();
		}
		return startTime;
	}

	private void assignRelativeStartTime( long startTime, TestReport report )
	{
		// A negative start time means it was not specified and is left unset.
		if( startTime >= 0 && report != null && context != null ) {
			report.setRelativeStartTime( startTime );
		}
	}

	@Override
	public void loop( ExecutionLoopContext context ) throws InterruptedException
	{
		setup();

		if( canLoop() ) {
			ExecutionLoop loop = stack.peek();

			final long startTime = getRelativeStartTime();

			try {
				// The start time is assigned in finally so the report gets it even when the pass
				// throws.
				loop.loop( context );
			} finally {
				final TestReportHelper helper = loop.getReportHelper();
				assignRelativeStartTime( startTime, helper.getReport() );
			}

			if( loop instanceof ExecutionLoopFactory ) {
				if( ( (ExecutionLoopFactory)loop ).canCreateLoop() ) {
					stack.push( ( (ExecutionLoopFactory)loop ).createLoop() );
					loop( context );
				}
			} else {
				// Non-factory loops are torn down here, right after their last pass; factory loops
				// are torn down later, when preparePop finds them exhausted.
				if( !( loop.canLoop() ) ) {
					loop.tearDown();
				}
			}
		}
	}

	@Override
	public TestReportHelper getReportHelper()
	{
		TestReportHelper helper = new NullTestReportHelper();
		if( !( stack.empty() ) ) {
			ExecutionLoop loop = stack.peek();
			if( loop != null ) {
				helper = loop.getReportHelper();
			}
		}
		return helper;
	}

	@Override
	public boolean canLoop() throws InterruptedException
	{
		if( stack.empty() ) {
			return false;
		} else if( preparePop() ) {
			doPop();
			// Recurses so several exhausted levels unwind in one call: a finished test loop is
			// popped, its parent factory gets loopComplete, and if that parent can no longer loop
			// it is popped too.
			return canLoop();
		} else {
			return true;
		}
	}

	@Override
	public boolean isSetup()
	{
		return true;
	}

	@Override
	public void setup() throws InterruptedException
	{
		if( !( stack.empty() ) ) {
			ExecutionLoop loop = stack.peek();
			if( !( loop.isSetup() ) ) {
				loop.setup();
			}
		}
	}

	@Override
	public void tearDown()
	{
		// noop
	}

	private boolean preparePop() throws InterruptedException
	{
		boolean popPrepared = false;

		if( !( stack.empty() ) ) {
			ExecutionLoop loop = stack.peek();
			if( !( loop.canLoop() ) ) {
				if( loop instanceof ExecutionLoopFactory ) {
					loop.tearDown();
				}
				popPrepared = true;
			}
		}

		return popPrepared;
	}

	private void doPop() throws InterruptedException
	{
		stack.pop();
		if( !( stack.empty() ) ) {
			ExecutionLoop loop = stack.peek();
			if( loop instanceof ExecutionLoopFactory ) {
				( (ExecutionLoopFactory)loop ).loopComplete();
			}
		}
	}

	private Stack<ExecutionLoop> stack = new Stack<>();

	private PrivateContext context;
}
