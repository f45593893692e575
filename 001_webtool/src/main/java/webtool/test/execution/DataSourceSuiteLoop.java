/*
 * Iterates a whole test suite over its data source positions, taking the data sources to reset and
 * the auto-stop option from the suite. After each base pass it reports an event with code 10 and
 * the full iteration description for the batch test. The event is skipped when the description is
 * empty.
 */
package webtool.test.execution;

import com.ellelia.data.DataSource;
import com.ellelia.event.TestEvent;
import com.ellelia.event.TestIdentifierData;
import com.ellelia.xtest.common.text.UString;

import java.util.Iterator;

import webtool.loadtest.sim.component.soatest.TestSuiteLoadTestOptions;
import webtool.test.TestBatchContext;
import webtool.test.TestSuite;

public class DataSourceSuiteLoop extends DataSourceLoop
{
	public DataSourceSuiteLoop( ExecutionData data, TestSuiteStrategy exec )
	{
		super( data, exec );
		this.testSuite = exec.testSuite;
	}

	@Override
	public void loop( ExecutionLoopContext context )
	{
		super.loop( context );
		TestBatchContext tbs = data.getContext();
		if( tbs != null ) {
			TestIdentifierData testIdentifierData = tbs.getBatchTest().getTestIdentifierData();
			String iteration = tbs.getFullIterationDescription();
			if( UString.isNonEmptyString( iteration ) ) {
				tbs.report( new TestEvent( 10,
					 testIdentifierData, 0, iteration ) );
			}
		}
	}

	@Override
	protected Iterator<DataSource> getDataSources()
	{
		return testSuite.getDataSources();
	}

	@Override
	protected boolean isTestDataSourceIterator()
	{
		// True unless the suite both runs subgroups as a group and is a child of a run-all group.
		if( (this.testSuite.runSubGroupsAsGroup() && !this.testSuite.isChildOfRunAllGroup()) || !this.testSuite.runSubGroupsAsGroup() ) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected boolean getUseDataSourceAutoStop()
	{
		TestSuiteLoadTestOptions options = testSuite.getLoadTestOptions();
		return options.getUseDataSourceAutoStop();
	}

	private TestSuite testSuite;
}
