/*
 * Runs a suite one test at a time. As a factory it creates a DataSourceIRLoop for the test at the
 * current index, and loopComplete, sent when that child is popped, moves on to the next test. Its
 * own passes and setup do nothing. Teardown calls suiteComplete on every child created so far,
 * then forgets them.
 */
package webtool.test.execution;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import webtool.test.TestSuite;

public class IndividuallyRunnableLoop implements ExecutionLoop, ExecutionLoopFactory
{
	public IndividuallyRunnableLoop( ExecutionData data, TestSuiteStrategy exec )
	{
		this.data = data;
		this.exec = exec;
		this.suite = exec.testSuite;
		this.index = 0;
		this.loops = new Vector<DataSourceIRLoop>();
	}
	
	@Override
	public boolean canLoop() throws InterruptedException
	{
		// With three tests, children are made for indexes 0, 1 and 2; after the third completes
		// the index is 3 and looping stops.
		if( index < suite.testsSize() ) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public TestReportHelper getReportHelper()
	{
		return new NullTestReportHelper();
	}

	@Override
	public boolean isSetup()
	{
		return true;
	}

	@Override
	public void loop( ExecutionLoopContext context ) throws InterruptedException
	{
		return;
	}

	@Override
	public void setup() throws InterruptedException
	{
		return;
	}

	@Override
	public void tearDown() throws InterruptedException
	{
		for( Iterator<DataSourceIRLoop> iter = loops.iterator(); iter.hasNext(); ) {
			DataSourceIRLoop loop = iter.next();
			loop.suiteComplete();
		}
		loops.clear();
	}

	@Override
	public boolean canCreateLoop()
	{
		return true;
	}

	@Override
	public ExecutionLoop createLoop()
	{
		DataSourceIRLoop loop = new DataSourceIRLoop( this.data, this.exec, suite.getTest( index ) );
		loops.add( loop );
		return loop;
	}

	@Override
	public void loopComplete() throws InterruptedException
	{
		index++;
	}
	
	private List<DataSourceIRLoop> loops;
	private ExecutionData data;
	private TestSuite suite;
	private TestSuiteStrategy exec;
	private int index;
}
