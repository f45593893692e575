/*
 * A data source loop that resets no data sources and never auto-stops; because the test never
 * counts as an iterator, checkUsesPosition is false and the loop runs exactly once.
 */
package webtool.test.execution;

import com.ellelia.data.DataSource;
import com.ellelia.util.EmptyIterator;

import java.util.Iterator;

public class DataSourceSetupTearDownLoop extends DataSourceLoop
{
	protected DataSourceSetupTearDownLoop( ExecutionData data, SetupTearDownStrategy exec )
	{
		super( data, exec );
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
}
