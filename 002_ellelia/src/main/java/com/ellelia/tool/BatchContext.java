package com.ellelia.tool;

import com.ellelia.api.Context;
import com.ellelia.api.IEvent;
import com.ellelia.data.AttackingDataRowReference;
import com.ellelia.data.ControlKey;
import com.ellelia.data.DataRetrievedKey;
import com.ellelia.data.DataRow;
import com.ellelia.data.DataRowProvider;
import com.ellelia.data.DataRowReference;
import com.ellelia.data.DataSource;
import com.ellelia.data.DataSourceException;
import com.ellelia.data.DataSourcePosition;
import com.ellelia.data.DataSourceUtil;
import com.ellelia.data.DataValue;
import com.ellelia.data.Interpreter;
import com.ellelia.data.MultiDataRowReference;
import com.ellelia.data.VirtualDataSourceOwner;
import com.ellelia.data.VirtualValuesProvider;
import com.ellelia.event.EventLoggerProvider;
import com.ellelia.file.FileUtil;
import com.ellelia.preferences.AppPreferenceProvider;
import com.ellelia.reporting.Test;
import com.ellelia.reporting.TestGroup;
import com.ellelia.util.AppLogger;
import com.ellelia.util.StringUtil;
import com.ellelia.util.Util;

import java.io.File;
import java.rmi.Remote;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

/**
 * A node in a chain of contexts linked through parent. Variables, data retrieved and data source
 * positions are read from the TopBatchContext at the root, so every context in one tree sees the
 * same ones. Fatal errors and tested usables are kept per node and read through the ancestors.
 */
public class BatchContext implements IBatchContext {
	private static final String NO_DATA_SOURCE_DETAIL_MESSAGE = ToolConstants.get("no.data.source.detail.message");
	protected boolean isRecursive;
	protected Tool tool;
	protected TestGroup group;
	protected Test test;
	protected int limit;
	protected BatchContext parent;
	protected Context parentContext;
	protected boolean hasFatalErrors = false;
	protected Map<String, Object> contextMap;
	protected Vector<ToolUsable> testedUsables;
	protected BatchUsable batch;
	protected AbstractSerializableOutputObject _parentOutputObject; // output object handed down to child contexts
	protected AbstractSerializableOutputObject _outputObject; // output object taken over from the parent context
	protected boolean debugPerformance = false;

	public BatchContext(boolean isRecursive, Context parentContext, Test test,
	                    BatchContext parent, Tool tool) {
		this.parentContext = parentContext;
		this.parent = parent;
		this.isRecursive = isRecursive;
		this.tool = tool;
		// Starts unlimited. Any negative limit means no limit.
		this.limit = -1;
		_setTest(test);
		// Must run after parent is assigned, because it reads the parent's output object.
		copyParentOutputProvider();
	}
	
	/**
	 * Used for a root context: parent, parentContext and the inherited output object all stay
	 * null.
	 */
	protected BatchContext(boolean isRecursive, Test test, Tool tool) {
		this.parent = null;
		this.isRecursive = isRecursive;
		this.tool = tool;
		this.limit = -1;
		_setTest(test);
	}
	
	private void copyParentOutputProvider() {
		// The parent's output object is copied only here, so setting it on the parent later does
		// not reach children that already exist.
		if(this.parent == null || this.parent._parentOutputObject == null) {
			return;
		}
		
		this._outputObject = this.parent._parentOutputObject;
	}
	
	@Override
	public BatchContext getParent() {
		return parent;
	}
	
	/**
	 * Get the topmost parent BatchContext of all the ancestor contexts below it.
	 * 
	 * @return the ancestor BatchContext
	 */
	@Override
	public TopBatchContext getTopBatchContext() {
		BatchContext bc = this;
		
		// find the ancestor context (highest level context in this batch context's hierarchy)
		while(bc.getParent()!=null) {
			bc = bc.getParent();
		}
		
		// The root must be a TopBatchContext, otherwise this cast throws ClassCastException.
		return (TopBatchContext)bc;
	}

	/**
	 * Unlocks the data source positions of the top context.
	 */
	public void unlock() {
		getTopBatchContext().unlock();
	}
	
	public TopBatchContext getFirstTopBatchContext() {
		BatchContext bc = this;
		
		// find the nearest TopBatchContext, starting with this context
		while(!(bc instanceof TopBatchContext)) {
			bc = bc.getParent();
		}
		
		return (TopBatchContext)bc;
	}

	public boolean hasFatalErrors() {
		return hasFatalErrors;
	}

	/**
	 * Marks this context and every ancestor up to the root; descendants are not touched.
	 */
	public void setHasFatalErrors() {
		hasFatalErrors = true;
		if (parent != null)
			parent.setHasFatalErrors();
	}

	/**
	 * Clears this context and all ancestors, so an error a sibling recorded on a shared parent is
	 * cleared too.
	 */
	public void clearErrors() {
        hasFatalErrors = false;
        if(parent != null)
        	parent.clearErrors();
	}

	public boolean isRecursive() {
		return isRecursive;
	}

	public TestGroup getGroup() {
		return group;
	}

	public Test getTest() {
		return test;
	}

	public void setLimit(int n) {
		this.limit = n;
	}

	/**
	 * Only 0 counts as exceeded; negative values mean unlimited.
	 */
	public boolean limitIsExceeded() {
		if (this.limit == 0)
			return true;
		return false;
	}

	/**
	 * Consumes one use of the limit. With a limit of 2 this returns true twice and then false; a
	 * negative limit always returns true and is never changed.
	 */
	public boolean testLimit() {
		if (this.limit == 0)
			return false;
		if (this.limit > 0)
			this.limit--;
		return true;
	}

	final public void setGroup(TestGroup group) {
		this.group = group;
	}

	// called from constructor
	private final void _setTest(Test test) {
		this.test = test;
		if (this.test != null){
			setGroup(test.getGroup());
		}
	}

	public void setTest(Test test) {
		_setTest(test);
	}
	
	/**
	 * Reports a fatal error by showing its message.
	 *
	 * @param t The Throwable to report.
	 */
	@Override
	public void reportFatalError(Throwable t) {
		AppLogger.showMessage(Util.getMessage(t));
	}
	
	/**
	 * Return the batch context's tool.
	 *
	 * @return the tool for the batch context.
	 */
	@Override
	public Tool getTool() {
		return this.tool;
	}

	@Override
	public void clear() {
		// The map belongs to the top context, so this empties the variables of the whole tree.
		Map<String, Object> treeMap = getTopBatchContext().contextMap;

		if(treeMap != null)
			treeMap.clear();
	}

	@Override
	public Object get(String key) {
		Map<String, Object> treeMap = getTopBatchContext().contextMap;
		Object ret = null;

		if(treeMap != null)
			ret = treeMap.get(key);

		return ret;
	}

	/**
	 * Retrieve a variable from the context.
	 *
	 * @param key The key to retrieve the variable by.
	 * @param fromProject Ignored; the variable is looked up as by {@link #get(String)}.
	 *
	 * @return The variable corresponding to the passed key, or null if none was found.
	 */
	@Override
	public Object get(String key, boolean fromProject) {
		// the project scope is not distinguished here,
		// so we just use get()
		return get(key);
	}

	/**
	 * Puts a variable into the Context.
	 *
	 * @param key The key to store the variable by.
	 * @param value The variable; null removes the variable.
	 *
	 * @return Previous value of this variable, or null if none was found.
	 */
	@Override
	public Object put(String key, Object value) {
		Map<String, Object> treeMap = getTopBatchContext().contextMap;
		// The map is created on the first put, through the top context.
		if(treeMap == null)
		treeMap = getTopBatchContext().createContext();

		Object result = null;
		// A null value removes the key and returns what was stored, so null values are never put
		// into the map.
		if(value == null){
			result = treeMap.get(key);
			treeMap.remove(key);
		}
		else
			result = treeMap.put(key, value);

		return result;
	}

	/**
	 * Puts a variable into the Context.
	 *
	 * @param key The key to store the variable by.
	 * @param value The variable.
	 * @param inProject Ignored; the variable is stored as by {@link #put(String, Object)}.
	 *
	 * @return Previous value of this variable, or null if none was found.
	 */
	@Override
	public Object put(String key, Object value, boolean inProject) {
		// the project scope is not distinguished here,
		// so we just use put()
		return put(key, value);
	}

	/**
	 * Retrieves the context with specified name. The name is usually the name of
	 * the class implementing <code>Context</code> interface. If there is no context
	 * with specified name, null is returned.
	 *
	 * @param type The name of the context
	 * @return The context
	 */
	@Override
	public Context getContext(String type) {
		return getNamedContext(type);
	}

	/**
	 * Retrieves the context that contains the given variable.  If this context
	 * does not contain the variable, the parent contexts will be searched.
	 *
	 * @param name The name of the variable
	 * @return The context that contains the variable
	 */
	@Override
	public Context getContextContaining(String name) {
		// get reads the map shared through the top context, so a hit always returns this context
		// rather than an ancestor.
		Object obj = get(name);
		if(obj != null)
			return this;
		else if(parent != null)
			return parent.getContextContaining(name);
		else
			return null;
	}


	/**
	 * Gets the name of this context, which is the simple class name.
	 *
	 * @return The name of this context.
	 */
	@Override
	public String getContextName() {
		// For a class a.b.Outer$Inner, toString gives "class a.b.Outer$Inner" and this returns
		// "Outer$Inner".
		String className = getClass().toString();
		return className.substring(className.lastIndexOf(".")+1); // return the class name, without the package name
	}

	/**
	 * Gets the type of this context, which is the same as its name.
	 *
	 * @return The name of this context.
	 */
	@Override
	public String getContextType() {
		return getContextName();
	}

	/**
	 * Returns an iterator of all String keys of objects stored in this context.
	 *
	 * @return An iterator of all String keys of objects stored in this context,
	 * or null if nothing was stored yet.
	 */
	@Override
	public Iterator<String> getKeys() {
		// The iterator runs over the live key set of the shared map, not over a copy.
		Map<String, Object> treeMap = getTopBatchContext().contextMap;

		if(treeMap != null)
			return treeMap.keySet().iterator();
		else
			return null;
	}

	/**
	 * Retrieve the named context.
	 *
	 * @param name Name of the context to retrieve.
	 *
	 * @return This context if <code>name</code> is equal to its context name,
	 * otherwise the named context of the parent.
	 * Returns <code>null</code> if there is no context by the specified name.
	 */
	@Override
	public Context getNamedContext(String name){
		// Compared with the simple class name, so a subclass is found by its own name, not by
		// BatchContext.
		if (StringUtil.equals(name, getContextName()))
			return this;
		if ( parent != null )
			return parent.getNamedContext( name );
		else
			return null;
	}

	/**
	 * This method is equivalent to a call to {@link #getParent()}.
	 *
	 * @return The parent scope
	 *
	 * @see #getParent()
	 */
	@Override
	public Context getParentContext() {
		return getParent();
	}

	/**
	 * Tracks the ToolUsable and keeps the first BatchUsable given to this context.
	 *
	 * @param usable The ToolUsable to be tracked.
	 * @param batch the parent <code>BatchUsable</code>.
	 * 
	 * @return true - specified ToolUsable was not already being tracked,
	 * <br>false - specified ToolUsable was previously being tracked.
	 */
	public boolean trackUsable(ToolUsable usable, BatchUsable batch) {
		boolean addedNew = false;
		if (testedUsables == null)
			testedUsables = new Vector<ToolUsable>();
		
		// Duplicates are detected by equals and only at this level; an ancestor may track the same
		// usable.
		if (testedUsables.contains(usable) == false) {
			testedUsables.add(usable);
			addedNew = true;
		}
		if (this.batch == null)
			this.batch = batch;
		return addedNew;
	}

	/**
	 * Retrieves the ToolUsable objects tracked in this context and its parent contexts.
	 *
	 * Note:  The method returns a newly created Vector; modifying it has no effect
	 * on the contents of the batch context.
	 *
	 * @return The ToolUsable objects in the batch context, if any.
	 *
	 * @see BatchContext#trackUsable(ToolUsable, BatchUsable)
	 */
	public Vector<ToolUsable> getTestedUsables() {
		// Ancestors' usables come first, from the root down to this context. The same usable can
		// appear more than once if several levels track it.
		Vector<ToolUsable> v = new Vector<ToolUsable>();
		if (parent != null)
			v = parent.getTestedUsables();
		if (testedUsables != null){
			for(ToolUsable usable : testedUsables) {
					v.add(usable);
			}
			return v;
		}else
			return v;
	}

	/**
	 * Retrieves the BatchUsable of this context or, if none, of the nearest
	 * ancestor context.
	 *
	 * @return The parent BatchUsable, if any.
	 * 
	 * @see BatchContext#trackUsable(ToolUsable, BatchUsable)
	 */
	public BatchUsable getBatch() {
		// A context without its own batch falls back to the nearest ancestor that has one.
		if(parent != null && batch == null)
			return parent.getBatch();
		else
			return batch;
	}
	
	public Map<DataRetrievedKey, String> getDataRetrieved() {
		return this.getTopBatchContext().getDataRetrieved();
	}
	
	public MultiDataRowReference getDataRetrievedRow() {
		return this.getTopBatchContext().getDataRetrievedRow();
	}
	
	public void clearDataRetrieved() {
		this.getTopBatchContext().clearDataRetrieved();
	}
	
	/**
	 * A missing data source is logged and returned as null.
	 */
	public DataSource resolveDataSource(String dataSourceName) {
		DataSource ret = DataSourceUtil.resolveDataSource(dataSourceName, this.getTool());
		if (ret == null) {
            String NL_CANT_FIND_DATA_SOURCE = "Can't find Data Source ";
			AppLogger.firewall( new StringBuilder().append(NL_CANT_FIND_DATA_SOURCE).append(dataSourceName).toString() );
		}
		return ret;
	}
	
	/**
	 * Writes <code>value</code> into the writable <code>DataSource</code> with name
	 * <code>dataSourceName</code> under the column <code>columnName</code>.
	 *
	 * @param dataSourceName The name of the <code>DataSource</code> to write to.
	 * @param columnName The name of the column to use for the value.
	 * @param value The value to write.
	 * @throws DataSourceException if an error occurs during the write.
	 */
	public void writeValue(String dataSourceName, String columnName, String value) throws DataSourceException {
		// Nothing is written when the top context has no writable data source by that name.
		DataSource wds = this.getTopBatchContext().getWritableDataSource(dataSourceName);
		if (wds != null)
			wds.writeValue(columnName, value);
	}
	
	/**
	 * Returns the default <code>DataSource</code> name for the <code>BatchContext</code>.
	 * Utilizes the tool's data source name, otherwise returns null.
	 *
	 * @return The default <code>DataSource</code> name for the <code>BatchContext.</code>
	 */
	protected String getDefaultDataSourceName() {
		String dataSourceName = null;
		if (this.tool != null) {
			dataSourceName = this.tool.getDataSourceName();
		}
		return dataSourceName;
	}

	@Override
	public final String getDataSourceValueAsString(String columnName) throws DataSourceException {
		// Relies on getDataSourceValue never returning null, which holds here because getDataValue
		// throws on a miss.
		return (getDataSourceValue(columnName)).getValueAsString();
	}
		
	@Override
	public DataValue getDataSourceValue(String columnName) throws DataSourceException {
		// A null data source name selects the tool's data source.
		return getDataValue(columnName, null);
		
	}
	
	@Override
	public String getValue(String dataSourceName, String columnName) throws DataSourceException {
		return getDataValue(columnName, dataSourceName).getValueAsString();
	}
	
    protected DataSourcePosition getCurrentDataSourcePosition(TopBatchContext tbc, String dsName) {
    	return tbc.getPosition(dsName);
	}

    private void throwDataSourceException(String columnName) throws DataSourceException {
		Object[] obj = {columnName};
		throw new DataSourceException(ToolConstants.get("no.data.source.column.named", obj), true, NO_DATA_SOURCE_DETAIL_MESSAGE);
    }
    
    /**
     * Looks a column up in three places and stops at the first hit: a "name: column" prefix naming
     * a data source, then the data row of the previous context, then the given or default data
     * source. Each hit is recorded in the top context's data retrieved. A miss returns null rather
     * than throwing; only a null column throws.
     */
    public DataValue getDataSourceValue(String columnName, String dataSourceName, TopBatchContext tbc)throws DataSourceException {
    	
    	if(columnName == null){
    		this.throwDataSourceException(columnName);
    	}
    	    	
		DataValue ret = null; 
		DataRowReference row = DataRowReference.NO_ROW; // initially there is no reference
        
		// first check for virtual name with DS name prefix
        if (columnName != null && columnName.indexOf(": ")!=-1) {
        	int index = columnName.indexOf(": ");
        	String dsName = columnName.substring(0, index);
        	// For "Books: Title" the index is 5, dsName is "Books" and the column is "Title";
        	// adding 2 skips the colon and the space.
        	String newColumnName = columnName.substring(index + 2);
        	DataSourcePosition pos = this.getCurrentDataSourcePosition(tbc, dsName);
    		if (pos != null) {
    			try {
    				// this could throw a DataException
    				row = pos.getDataRowReference();
    				ret = pos.getDataValue(newColumnName);
    			} catch (DataSourceException e) {
    				// just ignore and let it fall through
    			}
   				if (ret != null) {
       				tbc.addDataRetrieved(row, newColumnName, ret.getValueForKey());
   				}
    		}
    	}

        // check the data row of the previous context
        if (ret == null) {
        	// getValueTryingCache then reads the previous row under the tool's data source name.
        	ret = getValueTryingCache(columnName, null); // null, not dataSourceName
        	if (ret != null) {
        		// The row is null because the value came from another context's data row, not from
        		// a position of the top context.
        		tbc.addDataRetrieved(null, columnName, ret.getValueForKey());
        	}
        }
        
        // now try the given or default data source
        if (ret == null){
        	String dsName = dataSourceName;
        	if (dsName == null) {
        		dsName = this.getDefaultDataSourceName();
        	}

            DataSourcePosition position;
    		position = this.getCurrentDataSourcePosition(tbc, dsName);
    		if (position != null) {
    			try {
    				// this could throw a DataException
    				row = position.getDataRowReference();
    				ret = position.getDataValue(columnName);
    				if (ret != null) {
    	        		tbc.addDataRetrieved(row, columnName, ret.getValueForKey());
    				}
    			} catch (DataSourceException e) {
    				// just ignore and let it fall through
    			}
    		}
        }
         
        return ret;

    }
    
    /**
     * Looks up the value in the data sources first, then in the virtual values and
     * virtual objects of the top context, then in the parent context.
     *
     * @param columnName column name
     * @param dataSourceName data source name (if null the default data source name is used)
     * @return DataValue data value
	* @throws DataSourceException if the value was not found.
     */
    protected final DataValue getDataValue(String columnName, String dataSourceName) throws DataSourceException {
    	// Unlike the three-argument getDataSourceValue, this never returns null: a value missing
    	// from every source throws.
    	if(columnName == null){
    		this.throwDataSourceException(columnName);
    	}
    	
        boolean addedDataRetrieved = false;  
        TopBatchContext tbc = this.getTopBatchContext();

        DataValue ret = this.getDataSourceValue(columnName, dataSourceName, tbc);
        
        if (ret != null) {
        	// getDataSourceValue already recorded this hit in data retrieved.
        	addedDataRetrieved = true;
        }
        
        // next, check the virtual names list
        if (ret == null) {
        	// Fallbacks after the data sources, in order: virtual values, then virtual objects of
        	// the top context, then values and objects reached through the parent context. Objects
        	// become strings through toString.
        	String value = tbc.getVirtualValue(columnName, this);
        	if (value != null) {
        		ret = new DataValue(value);
        	}
        	if (ret != null) {
        		tbc.addDataRetrieved(null, columnName, ret.getValueForKey());
        		addedDataRetrieved = true;
        	}
        }

        if (ret == null) {
        	Object obj = tbc.getVirtualObject(columnName);
        	if (obj != null) {
        		ret = new DataValue(obj.toString());
        	}
        	if (ret != null) {
        		tbc.addDataRetrieved(null, columnName, ret.getValueForKey());
        		addedDataRetrieved = true;
        	}
        }
                
        // next, check the parent context
        if (ret == null && this.parentContext != null) {
        	String value = this.getValueFromContext(columnName);
        	if (value != null) {
        		ret = new DataValue(value);
        	}
        	if (ret != null) {
        		tbc.addDataRetrieved(null, columnName, ret.getValueForKey());
        		addedDataRetrieved = true;
        	}
        	if (ret == null) {
        		Object obj = this.getVirtualObjectFromContext(columnName);
        		if (obj != null) {
        			ret = new DataValue(obj.toString());
        		}
        		if (ret != null) {
        			tbc.addDataRetrieved(null, columnName, ret.getValueForKey());
        			addedDataRetrieved = true;
        		}
        	}
        }
        
        // throw an exception if the value was not found
        if (ret == null) {
    		this.throwDataSourceException(columnName);
        }
        
        // internal error, we should have added the column name above
        else if (!addedDataRetrieved) {
        	// log the error
            String NL_DID_NOT_ADD_DATA_RETRIEVED = "Did not add Data Retrieved!";
			AppLogger.firewall( NL_DID_NOT_ADD_DATA_RETRIEVED );
            
            // add in the data with a null value since we were unable to get an actual one
            tbc.addDataRetrieved(null, columnName, null);
        }
           
        return ret;
       	
    }
    
    /**
     * Retrieve a value from the data row of the previous context, if that context
     * is a DataRowProvider. If no data source name is given, the tool's data source name is used.
     * 	
     * @param column column name within the data row
     * @param dsName name of the data source
     * @return DataValue data value
     */
    private DataValue getValueTryingCache(String column, String dsName) {

		DataValue retValue = null;

		Context previous = getPreviousContext();
		// Only a previous context that provides data rows is consulted; any other previous context
		// yields null.
		if (previous instanceof DataRowProvider) {
			DataRowProvider provider = (DataRowProvider) previous;

			if (this.tool != null) {
				String dataSourceName = dsName;
				if (dsName == null) {
					dataSourceName = this.tool.getDataSourceName(); 
				}

				// A missing column is logged and treated as no value, so the caller moves on to
				// its next source.
				try {
					retValue = this.getValue(provider.getDataRow(dataSourceName), column);

				}
				catch (DataSourceException dse) {
					// If no such column in data row, not necessarily an error. Log the exception.
					AppLogger.logException(dse);
				}
			}
			else { // tool is null
				// If virtual data notation, no data source name will be specified, 
				// which is fine if the 'previous' data row still handles it, else this is an error!
				if (column == null || column.indexOf(": ") == -1) {
	                String NL_DATA_SRC_NULL_TOOL = "Could not get Data Source Name, tool was null";
					AppLogger.firewall( NL_DATA_SRC_NULL_TOOL );
               }
			}
		}
		return retValue;
	}
	
    /**
     * Get a value from the passed in data row
     * @param dataRow <code>DataRow</code>
     * @param column column name 
     * @return DataValue data value
     * @throws DataSourceException
     */
    private DataValue getValue(DataRow dataRow, String column) throws DataSourceException {
    	
		if(dataRow != null) {
    		return dataRow.getDataValue(column);
    	}

    	else {
            String NL_UNEXPECTED_NULL_DATA = "Unexpected null data row!";
    		AppLogger.firewall( NL_UNEXPECTED_NULL_DATA );
    		return null;
    	}
    }

	/**
	 * getValueFromContext
	 * @param columnName String representing the column name
	 * @return String value
	 */
	private String getValueFromContext(String columnName) {
		String ret = null;
		TreeMap<String, String> map = null;
		// Reads the data source map of the parent context's own parent. If the parent context is a
		// VirtualValuesProvider, its answer replaces the map value, null included.
		Context pc = this.parentContext.getParentContext();
		if (pc instanceof VirtualDataSourceOwner) {
			VirtualDataSourceOwner vdso = (VirtualDataSourceOwner)pc;
			map = vdso.getDataSourceMap();
		}
		if (map != null) {
			ret = map.get(columnName);
		}
		// cannot be else
		if (this.parentContext instanceof VirtualValuesProvider) {
			VirtualValuesProvider vp = (VirtualValuesProvider)this.parentContext;
			ret = vp.getVirtualValue(columnName);	
		}			
		return ret;
	}
	
	    /**
	     * getVirtualObjectFromContext
	     * @param columnName String representing column name
	     * @return Object obj
	     */
	    private Object getVirtualObjectFromContext(String columnName) {
	    	Object ret = null;
	    	TreeMap<String, ?> map = null;
	    	// Only virtual objects owned by the parent context's parent are read, not those of the
	    	// parent context itself.
	    	Context pc = this.parentContext.getParentContext();
	    	if (pc instanceof VirtualDataSourceOwner) {
	    		VirtualDataSourceOwner vdso = (VirtualDataSourceOwner)pc;
	    		map = vdso.getVirtualObjectsMap();
	    	}
	    	if (map != null) {
	    		ret = map.get(columnName);
	    	}
	    	return ret;
	    }
	    
	/* 
	 * Gets the value interpreted with the system class loader.
	 * @param dataSourceName The data source to read from.
	 * @param columnName The key name to look for.
	 * @return The interpreted value.
	 * @throws DataSourceException if no value was found.
	 */
	public Object getInterpretedValue(String dataSourceName, String columnName) throws DataSourceException {
		// When the top context has a position for dataSourceName, its value is used and the
		// virtual names are skipped. Otherwise virtual objects are tried before virtual values.
		// Either way the lookup is recorded, even when the value is null. The parent-context
		// fallbacks run only while the value is still null.
		Object ret = null;
		TopBatchContext tbc = this.getTopBatchContext();
		DataRowReference row = DataRowReference.NO_ROW;
    	
		// first get the value from a single data source
		DataSourcePosition pos = this.getCurrentDataSourcePosition(tbc, dataSourceName);
		if (pos != null) {
			// use the system preferences class loader
			ret =  pos.getInterpretedValue(new Interpreter(AppPreferenceProvider.getSystemPropertiesPreferenceProvider().getClassLoader()), columnName);
			row = pos.getDataRowReference();
			tbc.addDataRetrieved(row, columnName, this.formatInterpretedValue(ret));
		}
		
		// no value from single data source, so get the value from the global virtual names
		else {
			ret = tbc.getVirtualObject(columnName);
    		if (ret == null) {
    			ret = tbc.getVirtualValue(columnName, this);
    		}
			tbc.addDataRetrieved(null, columnName, this.formatInterpretedValue(ret));
		}
		
		// might be resolved from parent context of this usable
    	if ( ret == null && this.parentContext != null) {
            // get the value from the naming context, if context is virtual data source owner
    		ret = this.getVirtualObjectFromContext(columnName);
    		if (ret == null) {
    			ret = this.getValueFromContext(columnName);
    		}
    	}
		
		// throw an exception if we could not get the value
		if (ret == null) {
			this.throwDataSourceException(columnName);
		}
		
		return ret;
	}

	/**
	 * Format the interpreted value to a human-readable string.
	 * 
	 * @param value the value to format.
	 * 
	 * @return the formatted value.
	 */
	private String formatInterpretedValue(Object value) {
		// Null yields null, so a missing value is recorded as null.
		String formated = null;
		if (value instanceof Remote) {
			// remote objects are shown by their identity hash code
			formated = String.valueOf(System.identityHashCode(value));
		}
		else if (value != null) {
			formated = value.toString();
		}
		return formated;
	}
	
	/**
     * Returns the current <code>DataSourcePosition</code> of the tool's data source.
     *
     * @return the <code>DataSourcePosition</code>
     */
    @Override
    public DataSourcePosition getDataSourcePosition() {
        // Without a tool, the top context is asked for the position of a null name.
        String dataSourceName = this.tool != null ? this.tool.getDataSourceName():null;
        return this.getTopBatchContext().getPosition(dataSourceName);
    }

	public AttackingDataRowReference getAttackingDataRowReference() {
		MultiDataRowReference multiRef = this.getDataRetrievedRow();
		
		String dsName = null;
		// look for the attacking data source in the top context
		TopBatchContext top = this.getTopBatchContext();
		// The first attacking data source found wins. The reference stored for it in the data
		// retrieved row must be an AttackingDataRowReference, or the cast throws
		// ClassCastException.
		Iterator<DataSource> it = top.getDataSources();
		while (it.hasNext()) {
			DataSource source = it.next();
			if (source.isAttacking()) {
				dsName = source.getName();
				break;
			}
		}
		// get the DataRowReference from the multi reference using the AttackingDataSource name
		if (dsName != null) {
			return (AttackingDataRowReference)multiRef.get(dsName);
		}
		else {
			return null;
		}
	}
	
	/**
	 * checks if was using an attack data source
	 * @return true if an attacking data row reference exists
	 */
	public boolean isUsingAttackDataSource() {
		// quick call to get reference, null means no attack data source being used
		if (this.getAttackingDataRowReference() != null) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Generate a control key for the current constructed message (e.g. SOAP or HTTP)
	 *  
	 * @return the control key
	 */
	public ControlKey createControlKey(){
		// Built from the data retrieved held by the top context, so it reflects lookups made
		// anywhere in this tree since the last clearDataRetrieved.
		ControlKey ck = new ControlKey(this.getDataRetrieved(), this.getDataRetrievedRow(), null); 
		
		ck.setDefaultMappingStrategy(2);  // change default mapping strategy for control keys
		
		TopBatchContext top = this.getTopBatchContext();
		// in penetration testing mode without an available attack, use keys only
		ck.setKeysOnly(top.isPenTesting() && !top.isPenTestAttackAvailable());
		
		return ck;
	}

	// does nothing by default
	public void writeGRS(TestGroup group){
	}
	
	/**
	 * getPreviousContext 
	 * @return the parent context given to this context
	 */
	@Override
	public Context getPreviousContext() {
		return parentContext;
	}
	
	/**
	 * Begin a time measurement within a context, if performance debugging is on.
	 * @param name identifier for the result log entry.
	 */
	public final void beginTimeMeasurement(String name){
		// Does nothing unless debugPerformance is true. The recording is done by the top context's
		// two-argument overload, which is empty in this class.
		if (this.debugPerformance) {
			String toolName = this.tool != null ? this.tool.getName() : "";
			this.getTopBatchContext().beginTimeMeasurement(name, toolName);
		}
	}
	
	protected void beginTimeMeasurement(String name, String toolName) {
		
	}
	
	/**
	 *  <p>End a time measurement within a context, if performance debugging is on.
	 *  @param name identifier for the result log entry.
	 */
	public final void endTimeMeasurement(String name){
		if (this.debugPerformance) {
			String toolName = this.tool != null ? this.tool.getName() : "";
			this.getTopBatchContext().endTimeMeasurement(name, toolName);
		}
	}

	protected void endTimeMeasurement(String name, String toolName) {
	}
	
    /**
     * Returns the system-generated value for this token.
     *
     * @param arg the token used in the pen test
	 *
     * @return The value that was generated
     */
	@Override
	public String getPenTestAttackValue(Object arg) {
		TopBatchContext tbc = this.getTopBatchContext();
		return tbc.getPenTestAttackValue(arg);
	}
	
	/**
	 * Returns the name of the current row set in effect.
	 * @return the current set name
	 */
	public String getCurrentSetName() {
		return this.getTopBatchContext().getCurrentSetName();
	}
	
	/**
	 * Returns the environment variable from the top context
	 * 
	 * @param name the name of the variable
	 * @return the value
	 */
	@Override
	public String getEnvironmentVariableValue(String name) {
		String ret = null;
		// The search starts at the parent, so this context is never its own answer, and the
		// nearest TopBatchContext ancestor is used rather than the root. With none, the miss is
		// logged and null is returned.
		BatchContext parent = this.getParent();
		while (parent != null && !(parent instanceof TopBatchContext)) {
			parent = parent.getParent();
		}
		if (parent instanceof TopBatchContext) {
			ret = ((TopBatchContext)parent).getEnvironmentVariableValue(name);
		}
		else {
			String NL_DID_NOT_FIND_TOP_BATCH_CONTEXT = "Did not find TopBatchContext";
			AppLogger.firewall( NL_DID_NOT_FIND_TOP_BATCH_CONTEXT );
		}
		return ret;
	}
	
	/**
	 * Not supported here; logs an internal error instead of reporting the message.
	 *
	 * @param message Message to append to the error output.
	 *
	 * @see Context#report(String)
	 */
	@Override
	public void report(String message) {
        String NL_SCRIPT_NOT_USING_ERROR_OUTPUT = "Why is script not using ErrorOutputBatchContext?";
        AppLogger.firewall(NL_SCRIPT_NOT_USING_ERROR_OUTPUT);
	}

	/**
	 * Log an event using the default EventLogger
	 *
	 * @param event event to log
	 *
	 * @see Context#report(IEvent)
	 */
	@Override
	public final void report(IEvent event) {
		EventLoggerProvider.getEventLogger().log(event, this);
	}

	/**
	 * Log an event using the default EventLogger
	 *
	 * @param message event message
	 * @param type event type
	 *
	 * @see Context#report(IEvent)
	 */
	@Override
	public final void reportEvent(String message, String type) {
		EventLoggerProvider.getEventLogger().log(message, type, this);
	}
	
	/**
	 * Set the parent submitter output object
	 * 
	 * @param object The parent output object
	 */
	public void setParentOutputObject(AbstractSerializableOutputObject object) {
		this._parentOutputObject = object;
	}
	
	/**
	 * Returns the output object taken over from the parent context,
	 * or null if there is none.
	 * @return the output object
	 */
	public AbstractSerializableOutputObject getAbstractSerializableOutputObject(){
		return _outputObject;
	}

	/**
	 * Returns the value of the test suite variable with the given name.
	 * Returns <code>null</code> if the variable was not found.
	 * @param variableName The name of the variable.
	 * @return A String representation of the value.
	 */
	@Override
	public final String getValue(String variableName) {
		String ret = null;
		// The variable comes from the nearest TestSuiteVariableBatchContext, starting with this
		// context; null when there is none.
		BatchContextTestSuiteVariable var = this.getVariable(variableName, this);
		if ( var != null ) {
			ret = var.getValue(this);
		}
		return ret;
	}

	/**
	 * Sets the value of the test suite variable with the given name.
	 * @param variableName The name of the variable.
	 * @param value The new String representation of the value.
	 * @return True if the variable was set, false if the variable was not found.
	 */
	@Override
	public final boolean setValue(String variableName, String value) {
		boolean ret = false;
		BatchContextTestSuiteVariable var = this.getVariable(variableName, this);
		if ( var != null ) {
			ret = true;
			var.setValue(value, null);
		}
		return ret;
	}

	/**
	 * Search for a variable in the nearest TestSuiteVariableBatchContext of the
	 * context hierarchy.
	 * 
	 * @param name
	 *            the variable name.
	 * @param context
	 *            the BatchContext to start the search from.
	 * @return The variable, or null if not found.
	 */
	protected final BatchContextTestSuiteVariable getVariable(String name, BatchContext context) {
		BatchContextTestSuiteVariable ret = null;
		BatchContext parent = context;
		// Unlike getEnvironmentVariableValue, this search includes the starting context itself.
		while (parent != null && !(parent instanceof TestSuiteVariableBatchContext)) {
			parent = parent.getParent();
		}
		if (parent instanceof TestSuiteVariableBatchContext) {
			ret = ((TestSuiteVariableBatchContext)parent).getVariable(name);
		}
		else {
			AppLogger.firewall("Did not find TestBatchContext");
		}
		return ret;
	}

	/**
	 * Create a file from the name, resolving a relative path against the
	 * base file of the tool.
	 * 
	 * @param fileName name of the file from which to get the absolute path.
	 * @return the file created from the absolute path name.
	 */
	@Override
	public final File getAbsolutePathFile(String fileName) {
        return FileUtil.getFileFromString(fileName, FileUtil.getBaseFile(this.getTool()));
	}
	
	/**
	 * Get the virtual data source values of the top context.
	 * @return The values, or null if there are none.
	 */
	@Override
	public final Map<String, String> getGeneratedDataSourceValues(){
		Map<String, String> values = null;
		TopBatchContext top = getTopBatchContext();
		if ( top != null )
			values = top.getVirtualDataSourceValues();
		return values;
	}

	/**
	 * Get the row index within the data source of the tool.
	 * 
	 * @return the row index for the data source identified by the <code>Tool</code>
	 */
	@Override
	public final int getDataSourceRowIndex() {
		int position = -1;
		
		TopBatchContext top = getTopBatchContext();
		if ( top != null )
			position = top.getDataSourceRowIndex(this.tool.getDataSourceName());
		return position;
	}
	
	/**
	 * <p>This is a convenience routine for getting a typed ancestor or self reference.</p>
	 * 
	 * <p>If the supplied <code>BatchContext</code> is null, null is returned.</p>
	 * 
	 * <p>If the supplied <code>BatchContext</code> is of the specified type, then that object
	 * is returned.</p>
	 * 
	 * <p>If the type cannot be found in the supplied ancestors, null is returned.</p>
	 * 
	 * @param bc the starting <code>BatchContext</code>.
	 * @param targetClass the target <code>Class</code> of the desired ancestor or self object.
	 * 
	 * @return the <code>BatchContext</code> of the appropriate type, or null if not found.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T getAncestorOrSelfBatchContextOfType(BatchContext bc, Class<T> targetClass) {
		// Walks up through getParent until a class assignable to targetClass is found, so a
		// subclass of the target matches. The recursion makes one call per ancestor.
		T result = null;
		// make sure we have an instance
		if (bc != null) {
			// see if this one is a match
			if (targetClass.isAssignableFrom(bc.getClass())) {
				// condition checked
				result = (T) bc;
			}
			else {
				// recursively check ancestors
				result = getAncestorOrSelfBatchContextOfType(bc.getParent(), targetClass);
			}
		}
		return result;
	}
	
}
