/*
 * Holds the state handed down the loop tree: mode, address provider, flags, batch context,
 * summary, semaphore wrapper, group, executor, a success flag and a report hierarchy. The shorter
 * constructors chain to the private one, which defaults wrapper, group and executor to null and
 * success to true, and creates a new hierarchy. Loops copy an instance so they can replace the
 * copy's context and later merge its success back.
 */
package webtool.test.execution;

import com.ellelia.net.InetAddressProvider;
import com.ellelia.reporting.TestGroup;
import com.ellelia.simulator.api.ExecutionMode;

import webtool.report.loadtest.ITestReportHierarchyNode;
import webtool.test.TestBatchContext;
import webtool.test.TestExecutor;
import webtool.test.TestSummary;

public class ExecutionData
{
	public ExecutionData(
		 ExecutionMode mode,
		 InetAddressProvider inetAddressProvider,
		 int flags,
		 TestBatchContext tbc,
		 TestSummary summary )
	{
		this( mode, inetAddressProvider, flags, tbc, summary, null, null, null );
	}

	public ExecutionData(
		 ExecutionMode mode,
		 InetAddressProvider inetAddressProvider,
		 int flags,
		 TestBatchContext tbc,
		 TestSummary summary,
		 SemaphoreWrapper wrapper,
		 TestGroup group,
		 TestExecutor executor )
	{
		this( mode, inetAddressProvider, flags, tbc, summary, wrapper, group, executor, true );
	}

	public ExecutionData(
		 ExecutionMode mode,
		 InetAddressProvider inetAddressProvider,
		 int flags,
		 TestBatchContext tbc,
		 TestSummary summary,
		 SemaphoreWrapper wrapper,
		 TestGroup group,
		 TestExecutor executor,
		 boolean success )
	{
		// Only this path creates a new report hierarchy; the copy constructor passes the other
		// instance's hierarchy, so a copy and its source refer to the same hierarchy object.
		this( mode, inetAddressProvider, flags, tbc, summary, wrapper, group, executor, success, new TestReportHierarchy<ITestReportHierarchyNode>() );
	}

	private ExecutionData(
		 ExecutionMode mode,
		 InetAddressProvider inetAddressProvider,
		 int flags,
		 TestBatchContext tbc,
		 TestSummary summary,
		 SemaphoreWrapper wrapper,
		 TestGroup group,
		 TestExecutor executor,
		 boolean success,
		 TestReportHierarchy<ITestReportHierarchyNode> hierarchy )
	{
		this.mode = mode;
		this.inetAddressProvider = inetAddressProvider;
		this.flags = flags;
		this.tbc = tbc;
		this.summary = summary;
		this.wrapper = wrapper;
		this.group = group;
		this.executor = executor;
		this.success = success;
		this.reportHierarchy = hierarchy;
	}

	public ExecutionData( ExecutionData other )
	{
		// Copies field by field: the context, summary and other referenced objects are shared,
		// while the fields themselves can be reassigned independently.
		this(
			 other.getMode(),
			 other.getInetAddressProvider(),
			 other.getFlags(),
			 other.getContext(),
			 other.getSummary(),
			 other.getWrapper(),
			 other.getGroup(),
			 other.getExecutor(),
			 other.isSuccess(),
			 other.getTestReportHierarchy() );
	}

	public ExecutionMode getMode()
	{
		return mode;
	}

	public void setMode( ExecutionMode mode )
	{
		this.mode = mode;
	}

	public InetAddressProvider getInetAddressProvider()
	{
		return inetAddressProvider;
	}

	public void setInetAddressProvider( InetAddressProvider inetAddressProvider )
	{
		this.inetAddressProvider = inetAddressProvider;
	}

	public int getFlags()
	{
		return flags;
	}

	public void setFlags( int flags )
	{
		this.flags = flags;
	}

	public TestBatchContext getContext()
	{
		return tbc;
	}

	/**
	 * Replacing the context changes only this instance; copies made earlier keep the context they
	 * copied.
	 */
	public void setContext( TestBatchContext tbc )
	{
		this.tbc = tbc;
	}

	public TestSummary getSummary()
	{
		return summary;
	}

	public void setSummary( TestSummary summary )
	{
		this.summary = summary;
	}

	public TestExecutor getExecutor()
	{
		return executor;
	}

	public TestGroup getGroup()
	{
		return group;
	}

	public void setGroup( TestGroup group )
	{
		this.group = group;
	}

	public SemaphoreWrapper getWrapper()
	{
		return wrapper;
	}

	public void setWrapper( SemaphoreWrapper wrapper )
	{
		this.wrapper = wrapper;
	}

	public boolean isSuccess()
	{
		return success;
	}

	public void updateSuccess( boolean success )
	{
		// Success can only go from true to false: true combined with false gives false, and a
		// later true leaves it false.
		this.success = this.success && success;
	}
	
	public TestReportHierarchy<ITestReportHierarchyNode> getTestReportHierarchy()
	{
		return this.reportHierarchy;
	}
	
	private ExecutionMode mode;
	private InetAddressProvider inetAddressProvider;
	private int flags;
	private TestBatchContext tbc;
	private TestSummary summary;
	private SemaphoreWrapper wrapper;
	private TestGroup group;
	private TestExecutor executor;
	private boolean success;
	/**
	 * Set only through a constructor; there is no setter.
	 */
	private TestReportHierarchy<ITestReportHierarchyNode> reportHierarchy;
}
