/*
 * Runs one test of a suite across its data source positions, as a child created by
 * IndividuallyRunnableLoop. It works on a copy of the execution data so it can swap in a
 * test-specific batch context at setup, and it folds its success back into the original at
 * teardown. Each child loop it creates is limited to this test. Test run loops among those
 * children are kept so suiteComplete can tear down their event monitors.
 */
package webtool.test.execution;

import com.ellelia.data.DataSource;
import com.ellelia.event.TestEvent;
import com.ellelia.tool.Tool;
import com.ellelia.xtest.common.text.UString;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import webtool.loadtest.sim.component.soatest.TestSuiteLoadTestOptions;
import webtool.test.Test;
import webtool.test.TestBatchContext;
import webtool.test.TestSuite;
import webtool.test.ToolTest;

public class DataSourceIRLoop extends DataSourceLoop
{
	public DataSourceIRLoop( ExecutionData data, TestSuiteStrategy exec, Test test )
	{
		super( new ExecutionData( data ), exec );
		origData = data;
		this.suite = exec.testSuite;
		this.test = test;
		testLoops = new Vector<TestRunLoop>();
	}

	@Override
	public void setup() throws InterruptedException
	{
		// The context must be replaced before super.setup, which reads the multi-position from the
		// data's current context.
		initTestBatchContext();
		super.setup();
	}

	private void initTestBatchContext()
	{
		TestBatchContext parent = data.getContext();
		TestBatchContext tbc =
			 TestBatchContext.createFromWithoutRefresh( parent, test, parent.isDataSourceIterator() );
		data.setContext( tbc );
	}

	@Override
	public ExecutionLoop createLoop()
	{
		// When the test iterates positions, an event with code 11 and the scenario iteration
		// description is reported before each child is created, unless the description is empty.
		if( checkUsesPosition() ) {
			TestBatchContext tbs = data.getContext();
			if( tbs != null && test != null ) {
				String iteration = tbs.getScenarioIterationDescription(
					 test instanceof ToolTest ? ( (ToolTest)test ).getTool() : tbs.getTool() );
				if( UString.isNonEmptyString( iteration ) ) {
					tbs.report( new TestEvent(
						 11, test.getTestIdentifierData(), 0, iteration ) );
				}
			}
		}

		ExecutionLoop loop = super.createLoop();
		if( loop instanceof AbstractTestRunLoop ) {
			( (AbstractTestRunLoop)loop ).setRunSingleTest( test );
			if( loop instanceof TestRunLoop ) {
				testLoops.add( (TestRunLoop)loop );
			}
		}

		return loop;
	}

	@Override
	protected Iterator<DataSource> getDataSources()
	{
		return suite.getDataSources();
	}

	@Override
	protected boolean getUseDataSourceAutoStop()
	{
		TestSuiteLoadTestOptions options = suite.getLoadTestOptions();
		return options.getUseDataSourceAutoStop();
	}

	@Override
	protected boolean isTestDataSourceIterator()
	{
		// False only when the suite runs subgroups as a group and is also a child of a run-all
		// group; every other combination gives true.
		if( (suite.runSubGroupsAsGroup() && !suite.isChildOfRunAllGroup()) || !suite.runSubGroupsAsGroup() ) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected boolean checkUsesPosition()
	{
		boolean ret = false;
		// Only tool tests can iterate positions: true when the test's input or its tool uses a
		// data source.
		if( this.test instanceof ToolTest ) {
			Tool tool = ( (ToolTest)this.test ).getTool();
			ret = ( (ToolTest)this.test ).isInputUsingDataSource() || isToolDataSourceIterator( tool );
		}
		return ret;
	}

	public void suiteComplete() throws InterruptedException
	{
		for( Iterator<TestRunLoop> iter = testLoops.iterator(); iter.hasNext(); ) {
			TestRunLoop testLoop = iter.next();
			testLoop.tearDownEventMonitors();
		}
		testLoops.clear();
	}

	@Override
	public void tearDown() throws InterruptedException
	{
		super.tearDown();
		origData.updateSuccess( this.data.isSuccess() );
	}

	private ExecutionData origData;
	private TestSuite suite;
	private Test test;
	private List<TestRunLoop> testLoops;
}
