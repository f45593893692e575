/*
 * Context handed to a method tool while it runs, linking the tool to its parent context and its
 * batch run. Plain get, put, clear and key listing go to the top batch context when there is one.
 * The project variants climb the parent chain to the outermost TestSuite, and name, type and
 * containing-key lookups defer to the parent. getValue reads a data source column from a parent
 * row provider first, then from the top batch position, then from virtual values, and reports a
 * missing column or data source as an error.
 */
package webtool.scripting;

import com.ellelia.api.Context;
import com.ellelia.api.TestSuiteVariable;
import com.ellelia.data.DataRow;
import com.ellelia.data.DataRowProvider;
import com.ellelia.data.DataSource;
import com.ellelia.data.DataSourceException;
import com.ellelia.data.DataSourceOwner;
import com.ellelia.data.DataSourcePosition;
import com.ellelia.reporting.Test;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.OutputProvider;
import com.ellelia.tool.Tool;
import com.ellelia.tool.ToolUtil;
import com.ellelia.tool.TopBatchContext;
import com.ellelia.util.AppLogger;
import com.ellelia.util.Branch;
import com.ellelia.util.BranchUtil;

import java.io.IOException;
import java.util.Iterator;

import webtool.errview.MiscError;
import webtool.test.TestSuite;
import webtool.tool.ErrorOutputBatchContext;
import webtool.util.LoadTestStatusIndicator;

public class MethodToolContext extends ErrorOutputBatchContext
		implements com.ellelia.api.MethodToolContext {
	/**
	 * Type string returned by getContextType and matched in getContext.
	 */
	private static final String NL_METHOD_TOOL = "MethodTool";
	public MethodToolContext(MethodTool tool, Context parentContext,
			boolean isRecursive, Test test, BatchContext parentBatchContext)
			throws InterruptedException {
		super(isRecursive, parentContext, test, parentBatchContext, tool, tool);
	}
	public MethodTool getMethodTool() {
		// The cast holds because the only constructor accepts a MethodTool.
		return (MethodTool) tool;
	}
	public Context getParentContext() {
		return parentContext;
	}
	public String getContextType() {
		return NL_METHOD_TOOL;
	}
	public String getContextName() {
		return tool.getName();
	}
	/**
	 * Climbs from the tool while the parent is a tool or output provider, then searches from the
	 * highest branch in that run; e.g. a tool under output provider P under a test searches from
	 * P.
	 */
	public Tool findTool(String name) {
		Branch branch = tool;
		Branch parent = branch.getParentBranch();
		while (parent instanceof Tool || parent instanceof OutputProvider) {
			branch = parent;
			parent = branch.getParentBranch();
		}
		return ToolUtil.getNamedTool(branch, name);
	}
	public Context getContextContaining(String name) {
		return parentContext.getContextContaining(name);
	}
	public Context getNamedContext(String name) {
		// Unlike DefaultContext, this calls the parent without a null check, so a parent context
		// is required.
		if (name.equals(getContextName())) {
			return this;
		}
		return parentContext.getNamedContext(name);
	}
	public Context getContext(String type) {
		if (type.equals(getContextType())) {
			return this;
		}
		return parentContext.getContext(type);
	}
	/**
	 * A parent that supplies data rows answers directly, without any error reporting; a null row
	 * is logged and the lookup falls through to the batch position.
	 */
	public String getValue(String dataSourceName, String columnName, boolean reportError) throws DataSourceException {
		if (parentContext instanceof DataRowProvider) {
			DataRowProvider provider = (DataRowProvider) parentContext;
			DataRow row = provider.getDataRow(dataSourceName);
			if (row != null) {
				return row.getValue(columnName);
			} else {
				// Shouldn't occur
				final String NL_UNEXPECTED_NULL = "Unexpected null row!";
				AppLogger.firewall(NL_UNEXPECTED_NULL);
			}			
		}
		String ret = null;
		DataSourcePosition pos = 
		       getTopBatchContext().getPosition( dataSourceName );
		if (pos != null) {
			try {
				ret = pos.getValue(columnName);
			} catch (DataSourceException dse) {
				//
				// A request for non-existant column value, see if it is
				// virtual
				// We will generate an error below if the column doesnt exist
				//
				ret = getTopBatchContext().getVirtualValue(columnName, this);
			}
			// ret can be null from either the column lookup or the virtual lookup; a null data
			// source is treated like a writable one and returns without a report.
			if (ret == null && reportError) {
				// if the data source is writable and no value has been written - 
				// in this case dont report error
				DataSource ds = pos.getDataSource();
				if(ds == null || ds.isWritable()){
					return ret;
				}
				final String message = ScriptingConstants.get(
						"no.column.found.compound", new Object[]{columnName});
				final String detail = ScriptingConstants.get("no.column.found.detail");
				report(MiscError.create(null, -1,
						message, null, detail, null), true);
			}
		} else {
			// Check for the GenDataSource
			if (reportError && !"Generated Data Source".equals(dataSourceName) 
			    && !"".equals(dataSourceName) && dataSourceName != null) {
				final String message = ScriptingConstants.get(
						"no.data.source.found.compound", new Object[]{dataSourceName});
				final String detail = ScriptingConstants.get("no.data.source.found.detail");
				report(MiscError.create(null, -1,
						message, null, detail, null), true);
			}
			// Virtual values are tried even after a missing data source is reported, so a virtual
			// column can still yield a value.
			ret = getTopBatchContext().getVirtualValue(columnName, this);
		}
		return ret;
	}

	public String getValue(String dataSourceName, String columnName) throws DataSourceException {
		// The two-argument form always reports missing columns and data sources.
		return getValue(dataSourceName, columnName, true);
	}
	/**
	 * Without a top batch context, clears the outermost TestSuite ancestor found by the same climb
	 * the project get and put use.
	 */
	public void clear() {
		TopBatchContext top = getTopBatchContext();
		if (top != null) {
			top.clear();
		} else {
			Context context = parentContext;
			Context parent = parentContext.getParentContext();
        		while ((!(context instanceof TestSuite) || parent instanceof TestSuite) && context != null) {
        			context = context.getParentContext();
        			if (context == null) {
        				break;
        			}
        			parent = context.getParentContext();
        		} 
        		if(context != null)
        			context.clear();
		}
	}
	/**
	 * Reads only from the top batch context, so values are shared across the batch run; with no
	 * top batch context it returns null and never consults the parent.
	 */
	public Object get(String key) {
		Object ret = null;
		final TopBatchContext top = getTopBatchContext();
		if (top != null) {
			ret = top.get(key);
		}
		return ret;
	}
	/**
	 * Same climb as clear; when no suite is found, falls back to the batch-scoped get.
	 */
	public Object get(String key, boolean fromProject) {
		if (fromProject) {
			Context context = parentContext;
			Context parent = parentContext.getParentContext();
        		while ((!(context instanceof TestSuite) || parent instanceof TestSuite) && context != null) {
        			context = context.getParentContext();
        			if (context == null) {
        				break;
        			}
        			parent = context.getParentContext();
        		} 
        		if(context != null)
        			return context.get(key);
		}
		return this.get(key);
	}
	/**
	 * Without a top batch context the value is discarded and null is returned.
	 */
	public Object put(String key, Object value) {
		Object ret = null;
		TopBatchContext top = getTopBatchContext();
		if (top != null) {
			ret = top.put(key, value);
		}
		return ret;
	}
	public Object put(String key, Object value, boolean inProject) {
		if (inProject) {
			Context context = parentContext;
			Context parent = parentContext.getParentContext();
        		while ((!(context instanceof TestSuite) || parent instanceof TestSuite) && context != null) {
        			context = context.getParentContext();
        			if (context == null) {
        				break;
        			}
        			parent = context.getParentContext();
        		} 
        		if(context != null)
        			return context.put(key, value);
		}
		return this.put(key, value);
	}
	/**
	 * Falls back to the parent's keys when there is no top batch context.
	 */
	public Iterator<String> getKeys() {
		TopBatchContext top = getTopBatchContext();
		if (top != null) {
			return top.getKeys();
		}
		return parentContext.getKeys();
	}
	
	/**
	 * Asks BranchUtil for a DataSourceOwner branch starting from the tool, resolves the name there
	 * and registers the source with the top batch context; returns null when there is no owner or
	 * the name does not resolve.
	 */
	public DataSourcePosition addDataSource (String name) throws IOException {
		   DataSourcePosition result = null;
                   Branch contextOwner = tool;
		   DataSourceOwner owner = (DataSourceOwner) BranchUtil.getBranch(contextOwner, DataSourceOwner.class);
		   if (owner != null) {
		      DataSource source = owner.resolveDataSource(name);
		   	 if (source != null) 
		   	    result = (getTopBatchContext().addDataSource(source));
		   }
		   return result;
	}
	
        /** @deprecated */
	@Deprecated
	public TestSuiteVariable getVariable(String name) {
		// Passes this context as the scope for the lookup.
		return getVariable(name, this);
	}

	/**
	 * The superclass write always runs; the data source itself is written only outside load
	 * testing and only when the name resolves.
	 */
	public void writeValue(String dataSourceName, String columnName, String value) throws DataSourceException{
		super.writeValue(dataSourceName, columnName, value);
		if(!LoadTestStatusIndicator.isLoadTesting()){
			DataSource ds = resolveDataSource(dataSourceName);
			if(ds != null){
				ds.writeValue(columnName, value);
			}
		}
	}

}
