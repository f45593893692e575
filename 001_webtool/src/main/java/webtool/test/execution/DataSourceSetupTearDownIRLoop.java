/*
 * Runs a single test over data source positions, using a copy of the execution data with a
 * test-specific batch context and folding its success back into the original at teardown. Whether
 * positions are iterated depends only on the test: it must be a tool test whose input or tool uses
 * a data source. It resets no data sources per pass and never auto-stops.
 */
package webtool.test.execution;

import com.ellelia.data.DataSource;
import com.ellelia.tool.Tool;
import com.ellelia.util.EmptyIterator;
import com.ellelia.util.Util;

import java.util.Iterator;

import webtool.test.Test;
import webtool.test.TestBatchContext;
import webtool.test.ToolTest;

public class DataSourceSetupTearDownIRLoop extends DataSourceLoop
{
	protected DataSourceSetupTearDownIRLoop( ExecutionData data, SetupTearDownStrategy exec, Test test )
	{
		super( new ExecutionData( data ), exec );
		origData = data;
		this.test = test;
	}

	@Override
	public void setup() throws InterruptedException
	{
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
		// Each child is limited to this test; a child that is not an AbstractTestRunLoop is only
		// logged as a warning and is still returned.
		ExecutionLoop loop = super.createLoop();
		if( loop instanceof AbstractTestRunLoop ) {
			( (AbstractTestRunLoop)loop ).setRunSingleTest( test );
		} else {
			Logger.getLogger()
				 .warn(
					 new StringBuilder( "expected SetupTeardownTestRunLoop: " ).append( Util.debug( loop ) )
						  .toString() );
		}
		return loop;
	}

	@Override
	protected Iterator<DataSource> getDataSources()
	{
		return new EmptyIterator();
	}

	@Override
	protected boolean getUseDataSourceAutoStop()
	{
		return false;
	}

	@Override
	protected boolean isTestDataSourceIterator()
	{
		return false;
	}

	@Override
	protected boolean checkUsesPosition()
	{
		boolean ret = false;
		if( this.test instanceof ToolTest ) {
			Tool tool = ( (ToolTest)this.test ).getTool();
			ret = ( (ToolTest)this.test ).isInputUsingDataSource() || isToolDataSourceIterator( tool );
		}
		return ret;
	}

	@Override
	public void tearDown() throws InterruptedException
	{
		super.tearDown();
		// updateSuccess ANDs the flags, so a failed copy marks the original as failed.
		origData.updateSuccess( this.data.isSuccess() );
	}

	private Test test;
	private ExecutionData origData;
}
