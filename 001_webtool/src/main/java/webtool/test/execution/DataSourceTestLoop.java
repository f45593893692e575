/*
 * Iterates a single test over data source positions using the batch context captured at
 * construction. On every pass that uses positions it reports an event with code 11 and the full
 * iteration description. Whether positions are used also depends on the parent suite and the
 * standalone flag.
 */
package webtool.test.execution;

import com.ellelia.data.DataSource;
import com.ellelia.event.TestEvent;
import com.ellelia.tool.Tool;

import java.util.Iterator;
import java.util.Vector;

import webtool.test.Test;
import webtool.test.TestBatchContext;
import webtool.test.TestSuite;
import webtool.test.ToolTest;

public class DataSourceTestLoop extends DataSourceLoop
{
	public DataSourceTestLoop( ExecutionData data, TestLoopFactory factory, Test test, boolean standalone )
	{
		super( data, factory );
		// Captured once, so later setContext calls on the data do not change the context this loop
		// uses.
		tbc = data.getContext();
		this.test = test;
		this.standalone = standalone;
	}

	@Override
	public void loop( ExecutionLoopContext context )
	{
		super.loop( context );
		if( tbc != null && checkUsesPosition() ) {
			String iteration = tbc.getFullIterationDescription();
			tbc.report( new TestEvent( 11,
				 test.getTestIdentifierData(), 0, iteration ) );
		}
	}

	@Override
	protected Iterator<DataSource> getDataSources()
	{
		Iterator<DataSource> ret = null;
		if( this.tbc != null ) {
			ret = this.tbc.getDataSources();
		} else {
			ret = new Vector<DataSource>().iterator();
		}
		return ret;
	}

	@Override
	protected boolean getUseDataSourceAutoStop()
	{
		return false;
	}
	
	@Override
	protected boolean isTestDataSourceIterator()
	{
		return this.tbc.isDataSourceIterator();
	}

	@Override
	protected boolean checkUsesPosition()
	{
		boolean ret = super.checkUsesPosition();
		final TestSuite suite = this.test.getParentTestSuite();
		// For example, a parent suite that iterates data sources and runs concurrently turns
		// positions off unless this loop is standalone.
		ret = ret && (suite == null || !suite.isDataSourceIterator() || !(suite.getRunConcurrently()) || this.standalone);
		// For a parent suite that does not iterate, a tool test's own data source use replaces the
		// result computed above.
		if( suite != null && !suite.isDataSourceIterator() && this.test instanceof ToolTest ) {
			Tool tool = ( (ToolTest)this.test ).getTool();
			ret = ( (ToolTest)this.test ).isInputUsingDataSource() || isToolDataSourceIterator( tool );
		}
		return ret;
	}

	private boolean standalone;
	private TestBatchContext tbc;
	private Test test;
}
