/*
 * Base for loops that step through data source positions and create one child test loop per
 * position through a TestLoopFactory. Setup decides whether positions are used. If they are not,
 * the loop runs exactly once; otherwise it runs while the multi-position has a next position. The
 * position advances in loopComplete after each child finishes, or on the next pass when the
 * previous position was skipped. Subclasses supply the data sources reset on each pass, the
 * auto-stop option and whether the test iterates.
 */
package webtool.test.execution;

import com.ellelia.data.DataSource;
import com.ellelia.data.DataSourceException;
import com.ellelia.data.MultiPosition;
import com.ellelia.simulator.SimInterrupt;
import com.ellelia.tool.Tool;

import java.util.Iterator;

import webtool.test.TestBatchContext;
import webtool.util.LoadTestStatusIndicator;

public abstract class DataSourceLoop implements ExecutionLoop, ExecutionLoopFactory
{

	protected DataSourceLoop( ExecutionData data, TestLoopFactory factory )
	{
		this.data = data;
		this.factory = factory;
		this.hasNextPosition = true;
		this.isSetup = false;
		this.usesPosition = false;
		this.isLoadTesting = true;
		this.loopedOnce = false;
		this.canCreateLoop = true;
	}

	@Override
	public void loop( ExecutionLoopContext context )
	{
		// canCreateLoop still holds the answer from the previous pass; when that position was
		// skipped, no child ran to trigger loopComplete, so the position is advanced here instead.
		loopedOnce = true;
		if( !canCreateLoop ) {
			loopComplete();
		}
		resetPerIteration();
	}

	protected abstract Iterator<DataSource> getDataSources();

	private void resetPerIteration()
	{
		Iterator<DataSource> it = getDataSources();
		TestBatchContext tbc = data.getContext();
		while( it.hasNext() ) {
			DataSource ds = it.next();
			if( ds.getResetPerIteration() ) {
				tbc.resetStandardAppendModeWritableDataSource( ds );
			}
		}
	}

	@Override
	public TestReportHelper getReportHelper()
	{
		return new NullTestReportHelper();
	}

	@Override
	public boolean canLoop()
	{
		// Without positions the loop runs once; with positions it runs until an advance reports no
		// next position.
		boolean canLoop = !loopedOnce;
		if( usesPosition ) {
			canLoop = hasNextPosition();
		}
		return canLoop;
	}

	@Override
	public boolean isSetup()
	{
		return isSetup;
	}

	protected boolean checkUsesPosition()
	{
		if( data.getContext().isDataSourceIterator()
			 && isTestDataSourceIterator()
			 && !LoadTestStatusIndicator.isLoadTestingTestMode() ) // not in load testing test mode
		{
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void setup() throws InterruptedException
	{
		usesPosition = checkUsesPosition();
		isLoadTesting = LoadTestStatusIndicator.isLoadTesting();
		if( usesPosition ) {
			TestBatchContext testBatchContext = data.getContext();
			position = testBatchContext.getMultiPosition();
			// Under load testing the position is initialised and locked, and tearDown later
			// unlocks it; otherwise it is only rewound to the start.
			if( isLoadTesting ) {
				try {
					// lock accessed data sources
					position.init( 2 );
				} catch( DataSourceException e ) {
					// Only condition 1 with auto-stop enabled stops the run by throwing
					// SimInterrupt; any other failure is recorded on the batch context and setup
					// carries on.
					if( 1 == e.getCondition()
						 && this.getUseDataSourceAutoStop() ) {
						throw new SimInterrupt( e.getDataSourceName(), e.getMessage() );
					} else {
						data.getContext().setDataSourceException( e );
					}
				}
			} else {
				position.reset();
			}
		}
		isSetup = true;
	}

	@Override
	public void tearDown() throws InterruptedException
	{
		if( usesPosition ) {
			position.unlock();
		}
	}

	@Override
	public boolean canCreateLoop()
	{
		canCreateLoop = true;
		// A position is filtered through shouldRun only outside load testing; in every other case
		// a child is always created.
		if( usesPosition && !isLoadTesting ) {
			canCreateLoop = data.getContext().shouldRun( position );
		}
		return canCreateLoop;
	}

	@Override
	public ExecutionLoop createLoop()
	{
		return factory.createTestLoop( data );
	}

	@Override
	public void loopComplete()
	{
		if( usesPosition ) {
			try {
				advancePosition( isLoadTesting );
			} catch( DataSourceException e ) {
				data.getContext().setDataSourceException( e );
			}
		}
	}

	protected boolean hasNextPosition()
	{
		return hasNextPosition;
	}

	protected abstract boolean isTestDataSourceIterator();

	protected boolean isToolDataSourceIterator( Tool tool )
	{
		TestBatchContext tbc = data.getContext();
		if( !( tool.isUsingDataSource() ) && !tool.isUsingDataSourceVariable( tbc ) ) {
			return false;
		} else {
			return true;
		}
	}

	private void advancePosition( boolean loadTesting ) throws DataSourceException
	{
		if( loadTesting ) {
			this.hasNextPosition = position.advance( 2 );
		} else {
			this.hasNextPosition = position.advance();
		}
	}

	protected abstract boolean getUseDataSourceAutoStop();

	protected ExecutionData data;
	private TestLoopFactory factory;
	private boolean isSetup;
	private boolean usesPosition;
	private boolean isLoadTesting;
	private boolean loopedOnce;
	private boolean canCreateLoop;
	private MultiPosition position = null;
	private boolean hasNextPosition = true;

}
