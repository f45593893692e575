package webtool.test.wizard;

import com.ellelia.data.DataSource;
import com.ellelia.data.ToolControlDataSourceUser;
import com.ellelia.data.VirtualDataSourceOwner;
import com.ellelia.gui.WizardModelState;
import com.ellelia.stub.message.IDynamicMessageBuilder;
import com.ellelia.stub.message.IDynamicMessageBuilderFactory;
import com.ellelia.tool.Tool;
import com.ellelia.util.AppLogger;
import com.ellelia.util.Branch;
import com.ellelia.util.BranchUtil;
import com.ellelia.util.CopyFailedException;
import com.ellelia.util.CopyUtil;

import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import webtool.test.Test;
import webtool.test.TestConstants;
import webtool.test.ToolTest;
import webtool.xml.builder.XMLBuilder;
import webtool.xml.builder.XMLBuilderProvider;
import webtool.xml.builder.XMLBuilderProviderProvider;

/**
 * Wizard state for configuring the dynamic messages of a test.
 */
public class StubParameterizationWizardState
	extends WizardModelState
	implements ToolControlDataSourceUser, Branch
{
	private Test _test;
	private XMLBuilder _xmlBuilderUnion;

	/**
	 * @param previousState The state that preceeds this state in the wizard.
	 */
	public StubParameterizationWizardState(WizardModelState previousState, Test test)
	{
		super(previousState);
		_test = test;
	}

	/**
	 * @see com.ellelia.gui.WizardModelState#getName()
	 */
	public String getName()
	{
		return TestConstants.get("configure.dynamic.messages");
	}

	/**
	 * @see com.ellelia.gui.WizardModelState#getDescription()
	 */
	public String getDescription()
	{
		return TestConstants.get("configure.dynamic.messages.description", _test.getName());
	}

	/**
	 * @see com.ellelia.gui.WizardModelState#canFinish()
	 */
	public boolean canFinish()
	{
		return true;
	}

	/**
	 * @see com.ellelia.gui.WizardModelState#hasNext()
	 */
	public boolean hasNext()
	{
		return !getNextStates().isEmpty();
	}

	/**
	 * @see com.ellelia.gui.WizardModelState#getNext()
	 */
	public WizardModelState getNext()
	{
		// Returns the first of the next states, or null when there are none.
		return hasNext() ? (WizardModelState)getNextStates().firstElement() : null;
	}

	public String getHelpContextId()
	{
		return null;
	}

	/**
	 * The XMLBuilder to use when generating the dynamic messages.
	 *  
	 * @return XMLBuilder The XMLBuilder to use when generating the dynamic messages.
	 */
	public XMLBuilder getXMLBuilder()
	{
		// The merged builder is built once and cached, so later calls return the same instance. A
		// null result is not cached, so a missing builder is looked up again on each call.
		if (_xmlBuilderUnion == null)
		{
			if (_test instanceof ToolTest)
			{
				Tool tool = ((ToolTest)_test).getTool();
				if (tool instanceof XMLBuilderProviderProvider)
				{
					((XMLBuilderProviderProvider)tool).initXMLBuilder();
					XMLBuilderProvider xmlBuilderProvider = ((XMLBuilderProviderProvider)tool).getXMLBuilderProvider();
					_xmlBuilderUnion = xmlBuilderProvider.getXMLBuilder();
				}
				
				// If message wizard XML exists we need to get the
				// dynamic messages that have been defined there.
				if (_xmlBuilderUnion != null && tool instanceof IDynamicMessageBuilderFactory)
				{
					IDynamicMessageBuilder builder = ((IDynamicMessageBuilderFactory)tool).createDynamicMessageBuilder();
					try
					{
						// Messages are merged into a copy, which leaves the provider's own builder
						// unchanged. If the copy fails, the exception is logged and the unmerged
						// builder is cached and returned.
						XMLBuilder copy = (XMLBuilder)CopyUtil.copy(_xmlBuilderUnion);
						builder.mergeMessages(copy);
						_xmlBuilderUnion = copy;
					}
					catch (CopyFailedException e)
					{
						AppLogger.logException(e);
					}
				}
			}
		}
		return _xmlBuilderUnion;
	}

	/**
	 * @see com.ellelia.util.Branch#getParentBranch()
	 */
	public Branch getParentBranch()
	{
		if (_test instanceof ToolTest)
		{
			// For a ToolTest the parent branch is its tool, even when that tool is null. Any other
			// test is its own parent.
			return ((ToolTest)_test).getTool();
		}
		return _test;
	}

	/**
	 * @see com.ellelia.data.ToolControlDataSourceUser#isDataSourceAvailable()
	 */
	public boolean isDataSourceAvailable()
	{
		boolean ret = false;
		if (_test instanceof ToolTest)
		{
			Tool tool = ((ToolTest)_test).getTool();
			if (tool != null)
			{
				// Column names are consulted only when the tool reports no data source of its own.
				// In every case the tool must also accept a data source.
				ret = tool.isDataSourceAvailable();
				if (!ret)
				{
					List<String> v = getColumnNames();
					ret = v != null && v.size() > 0;
				}
				ret = tool.canAcceptDataSource() && ret;
			}
		}
		return ret;
	}

	public DataSource getDataSource()
	{
		return null;
	}

	public List<String> getColumnNames()
	{
		// Standard names come first and virtual names are appended after them. The standard list
		// is empty here, so the result holds only virtual names unless a subclass overrides it.
		Vector<String> columnNames = getStandardDataSourceColumnNames();
		getVirtualColumnNames(columnNames);
		return columnNames;
	}

	/**
	 * Get the virtual column names that can be used in data source correlations.
	 *  
	 * @return List The virtual column names for this data source correlation.
	 */
	public List<String> getVirtualColumnNames()
	{
		List<String> columnNames = new LinkedList<String>();
		getVirtualColumnNames(columnNames);
		return columnNames;
	}

	/**
	 * Append the virtual column names that can be used during a data source correlation.
	 *  
	 * @param columnNames The list of column names.
	 */
	private void getVirtualColumnNames(List<String> columnNames)
	{
		if (_test instanceof ToolTest)
		{
			Tool tool = ((ToolTest)_test).getTool();
			// Searches for a VirtualDataSourceOwner starting from the tool. Nothing is appended
			// when none is found or when it has no additional names.
			VirtualDataSourceOwner dsOwner = (VirtualDataSourceOwner)BranchUtil.getBranch(
					tool,
					VirtualDataSourceOwner.class);
			if (dsOwner != null)
			{
				Vector<String> additionalColumnNames = dsOwner.getAdditionalColumnNames();
				if (additionalColumnNames != null)
				{
					columnNames.addAll(additionalColumnNames);
				}
			}
		}
	}

	public List<String> getDataSourceCorrelationColumnNames()
	{
		return getColumnNames();
	}

	public Vector<String> getStandardDataSourceColumnNames()
	{
		return new Vector<String>();
	}

	public Test getTest()
	{
		return _test;
	}

	public void buildMessages(XMLBuilder xmlBuilder)
	{
		if (_test instanceof ToolTest)
		{
			Tool tool = ((ToolTest)_test).getTool();
			if (tool instanceof IDynamicMessageBuilderFactory)
			{
				// A new dynamic message builder is created on every call. Nothing happens for
				// non-ToolTest tests or for tools that are not builder factories.
				IDynamicMessageBuilder builder = ((IDynamicMessageBuilderFactory)tool).createDynamicMessageBuilder();
				builder.buildMessages(xmlBuilder);
			}
		}
	}
}
