package com.ellelia.tool;

import com.ellelia.api.Context;
import com.ellelia.data.DataRetrievedKey;
import com.ellelia.data.DataRetrievedRecorder;
import com.ellelia.data.DataRow;
import com.ellelia.data.DataRowReference;
import com.ellelia.data.DataSource;
import com.ellelia.data.DataSourceException;
import com.ellelia.data.DataSourcePosition;
import com.ellelia.data.DataSourceUser;
import com.ellelia.data.DataSourceUtil;
import com.ellelia.data.Interpreter;
import com.ellelia.data.MultiDataRowReference;
import com.ellelia.data.MultiPosition;
import com.ellelia.data.PartitionInfoProvider;
import com.ellelia.data.SimpleMultiPosition;
import com.ellelia.preferences.AppPreferenceProvider;
import com.ellelia.reporting.Test;
import com.ellelia.util.EmptyIterator;
import com.ellelia.util.MessageStrategy;
import com.ellelia.util.criteria.CriteriaParserFactory;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

/**
 * This is the top level batch context. It holds all data sources.
 */
public class TopBatchContext extends BatchContext {
  
  /**
   * Keyed by data source name in a TreeMap, so every walk over the positions runs in ascending
   * name order. One position is held per name.
   */
  private Map<String, DataSourcePosition> positionsMap;
  private Map<String, String> virtualValues;
  private Map<String, Object> virtualObjects;
  private Vector<DataSource> dataSourcesToRefresh;
  private List<DataSource> _possibleDataSources;

  private boolean _supportMultipleThreads = false;
  
  private ThreadLocal<DataRetrievedRecorder> _dataRetrievedRecorderThreadLocal;
  
  private DataRetrievedRecorder _dataRetrievedRecorder;
  
  private boolean isRefreshing = false;
  private boolean isUsingAllDataSources = false;
  
  private int loadTestMode = 0;

  private boolean forceDisableVerificationMode = false;
  
  /**
   * Create an instance.
   */
  protected TopBatchContext(boolean isRecursive, Test test) {
    super(isRecursive, test, null);
  }

  /**
   * Create an instance, optionally checking for recursive data sources.
   */
  public static TopBatchContext create(DataSourceUser theUser, Usable usable, boolean isRecursive,
      com.ellelia.reporting.Test test) throws DataSourceException {
    TopBatchContext top = new TopBatchContext(isRecursive, test);
    // The flag is true only while the user and usable add their data sources, so getIsRefreshing
    // reports true during that step. It is cleared before refreshDataSources runs, so it reads
    // false during the refresh itself.
    top.isRefreshing = true; 
    top.init(theUser, usable);
    top.isRefreshing = false;
    top.refreshDataSources();
    return top;
  }
  
  /**
   * Create a TopBatchContext initialized with the datasources
   * from the User and Usable but without refreshing
   * them. 
   * 
   * Do not use this for runtime, this is meant for when
   * you need a DataSource specified but you don't care about
   * its data.
   * 
   * @param theUser the User
   * @param usable the Usable
   * @param isRecursive the recursive flag
   * @param test the parent test
   * @return TopBatchContext not refreshed
   */
  public static TopBatchContext createWithoutRefresh(DataSourceUser theUser,
    Usable usable, boolean isRecursive, Test test) {
    
    // Neither the data sources nor the positions are refreshed or reset here, so the rows they
    // report are whatever the sources already held.
    TopBatchContext top = new TopBatchContext(isRecursive, test);
    top.init(theUser, usable);
    return top;
  }
  
  private void init(DataSourceUser theUser, Usable usable) {
    if (theUser != null) {
      theUser.addDataSources(this);
    }
    if (usable instanceof DataSourceUser) {
      ((DataSourceUser) usable).addDataSources(this);
    }
  }
  
  /**
   * Create an instance.
   */
  public static TopBatchContext create(DataSourceUser theUser, Usable usable)
      throws DataSourceException {
    return TopBatchContext.create(theUser, usable, false, null);
  }

  /**
   * Create an instance.
   */
  public static TopBatchContext create() {
    return new TopBatchContext(false, null);
  }

  /**
   * Add a possible data source to this context.
   */
  public final void addPossibleDataSource(DataSource source) {
    // Created on first add, so getPossibleDataSources returns null until a source has been added.
    if (_possibleDataSources == null) {
      _possibleDataSources = new Vector<DataSource>();
    }
    // Duplicates are judged by equals, so adding the same source again is ignored.
    if (!_possibleDataSources.contains(source)) {
      _possibleDataSources.add(source);
    }
  }

  /**
   * Get the possible data sources.
   */
  public final List<DataSource> getPossibleDataSources() {
    return _possibleDataSources;
  }

  /**
   * Add a data source to this top level object. Each data source and its
   * associated data source position will be held by this object.
   * 
   * @param source
   *            the data source.
   * @return the associated data source position.
   */
  public final DataSourcePosition addDataSource(DataSource source) {
    // A writable source is replaced by the context's writable source of the same name, when one
    // exists. getWritableDataSource returns null in this class, so the swap happens only when that
    // method is overridden.
    if (source.isWritable()) {
      DataSource wds = getWritableDataSource(source.getName());
      if (wds != null) {
        source = wds;
      }
    }
    if (dataSourcesToRefresh == null) {
      dataSourcesToRefresh = new Vector<DataSource>();
    }
    // The same source can be added more than once. getDataSourcesToRefresh drops the repeats, so
    // each source is still refreshed only once.
    dataSourcesToRefresh.add(source);
    DataSourcePosition pos = null;
    if (positionsMap == null) {
      positionsMap = new TreeMap<String, DataSourcePosition>();
    } else {
      // The position is shared by name. A later source with a name already present gets the
      // existing position back, and no new position is created for it.
      pos = (DataSourcePosition) positionsMap.get(source.getName());
    }
    if (pos == null) {
      pos = source.createDataSourcePosition();
      positionsMap.put(source.getName(), pos);
    }
    return pos;
  }

  /**
   * Get the multiposition for all encountered data source.
   */
  public MultiPosition getMultiPosition() {
    if (positionsMap == null) {
      // With no data sources added, the result is an empty multiposition rather than null.
      return new MultiPosition(null);
    }

    DataSourcePosition[] pos = (DataSourcePosition[]) getPositionValues()
        .toArray(new DataSourcePosition[0]);

    MultiPosition ret = new MultiPosition(pos);
    // getUseSimpleIteration is false in this class, so the combinatorial MultiPosition is returned
    // unless a subclass enables simple iteration.
    if (getUseSimpleIteration()) {
      ret = new SimpleMultiPosition(pos);
    }

    return ret;
  }

  /**
   * Get only those positions utilized by the specified user.
   * 
   * @param user
   *            the DataSourceUser instance which has either a File or a
   *            DataSourceName for batching, depending on the implementation.
   * 
   * @return all relevant DataSourcePositions.
   */
  public MultiPosition getMultiPosition(DataSourceUser user) {
    if (positionsMap == null) {
      // Same empty result as getMultiPosition() when nothing has been added.
      return new MultiPosition(null);
    }
    Vector<DataSourcePosition> v = new Vector<DataSourcePosition>();
    Iterator<DataSourcePosition> it = getPositionValues().iterator();
    while (it.hasNext()) {
      DataSourcePosition pos = (DataSourcePosition) it.next();
      if (DataSourceUtil.usesDataSource(pos.getName(), user)) {
        v.add(pos);
      }
    }
    DataSourcePosition[] pos = (DataSourcePosition[]) v
        .toArray(new DataSourcePosition[0]);

    return new MultiPosition(pos);
  }

  /**
   * Get the positions in ascending order, except that positions of data
   * sources used only once are placed before all others.
   */
  private Vector<DataSourcePosition> getPositionValues() {
    // Each use-once-only source is inserted at index 0, so those sources end up in reverse name
    // order. Example: A, B (use-once), C (use-once) walk in as A, B, C and come out as C, B, A.
    Vector<DataSourcePosition> ret = new Vector<DataSourcePosition>();
    Iterator<DataSourcePosition> it = positionsMap.values().iterator();
    while (it.hasNext()) {
      DataSourcePosition dsp = (DataSourcePosition) it.next();
      // place use-once-only datasources at beginning rather than end
      if (dsp.getDataSource().isUseOnceOnly()) {
        ret.insertElementAt(dsp, 0);
      } else {
        ret.add(dsp);
      }
    }
    return ret;
  }

  /**
   * Copy all of the positions from this into the argument.
   */
  public void copyPositionValues(TopBatchContext copyTo) {
    // Entries already in copyTo under the same name are overwritten. Because the positions are
    // shared, moving one in either context moves it in both.
    if (positionsMap != null) {
      Iterator<Map.Entry<String, DataSourcePosition>> entries = positionsMap.entrySet().iterator();
      while (entries.hasNext()) {
        Map.Entry<String, DataSourcePosition> entry = entries.next();
        if (copyTo.positionsMap == null) {
          copyTo.positionsMap = new TreeMap<String, DataSourcePosition>();
        }
        // copy the reference to the datasourceposition, not a copy
        copyTo.positionsMap.put(entry.getKey(), entry.getValue());
      }
    }
  }

  /**
   * Get the data source position for a given data source name.
   */
  public DataSourcePosition getPosition(String name) {
    // A null name returns null here instead of reaching TreeMap.get, which rejects null keys under
    // natural ordering.
    if ((positionsMap == null) || (name == null)) {
      return null;
    }
    return (DataSourcePosition) positionsMap.get(name);
  }

  private Iterator<DataSource> getDataSourcesToRefresh() {
    return getDataSourcesToRefresh(dataSourcesToRefresh);
  }
  
  /**
   * Flattens each source into its primitive sources, which come first, followed by the source
   * itself. Each appears once, at its first place. Example: X with primitives P and Q, then Y with
   * primitive P, gives P, Q, X, Y.
   */
  public static Iterator<DataSource> getDataSourcesToRefresh
    (Collection<DataSource> dataSources) {
    
    Vector<DataSource> values = new Vector<DataSource>();
    if (dataSources != null) {
      Iterator<DataSource> it = dataSources.iterator();
      while (it.hasNext()) {
        DataSource source = (DataSource) it.next();
        Collection<DataSource> c = source.getPrimitiveDataSources();
        if (c != null) {
          Iterator<DataSource> it2 = c.iterator();
          while (it2.hasNext()) {
            DataSource ds = (DataSource) it2.next();
            if (!values.contains(ds)) {
              values.add(ds);
            }
          }
        }
        if (!values.contains(source)) {
          values.add(source);
        }
      }
    }
    return values.iterator();
  }

  /**
   * Iterate across the referenced data sources to force them to refresh
   * first.
   * 
   * Put into a separate method because it's recursive.
   */
  private void refreshReferencedDataSources(DataSource source,
  Interpreter interpreter, Vector<DataSource> refreshed) throws DataSourceException {
    // The refreshed list both stops repeat refreshes and ends the recursion when sources reference
    // each other in a cycle. References are followed depth first.
    Set<DataSource> referencedSources = interpreter.getReferencedDataSources(source);
    Iterator<DataSource> refed = referencedSources.iterator();
    while (refed.hasNext()) {
      DataSource referenced = (DataSource) refed.next();

      // only refresh each source once
      if (!refreshed.contains(referenced)) {
        referenced.refresh();
        refreshed.add(referenced);
        refreshReferencedDataSources(referenced, interpreter, refreshed);
      }
    }
  }

  /**
   * Refresh all data sources.
   */
  public void refreshDataSources() throws DataSourceException {
    // With no data sources added there is nothing to refresh, and nothing is reset.
    if (positionsMap != null) {
      
      Vector<DataSource> refreshed = new Vector<DataSource>();
      
      
      Vector<DataSource> originalDataSources = new Vector<DataSource>();

      // Step one refreshes every added source and its primitives. They are also marked as
      // refreshed so the reference walk below skips them.
      Iterator<DataSource> it = getDataSourcesToRefresh();
      while (it.hasNext()) {
        DataSource source = (DataSource) it.next();
        source.refresh();
        originalDataSources.add(source);
        refreshed.add(source);
      }

      // the data sources just refreshed may reference other
      // data sources that need refreshing too
      Interpreter interpreter = new Interpreter(AppPreferenceProvider
          .getSystemPropertiesPreferenceProvider().getClassLoader());
      // References are followed only after all the added sources have refreshed, so each
      // referenced source is refreshed once, after the sources that point to it.
      it = originalDataSources.iterator();
      while (it.hasNext()) {
        DataSource source = (DataSource) it.next();
        refreshReferencedDataSources(source, interpreter, refreshed);
      }
      // Positions are reset only after every source has refreshed, so they start from the fresh
      // data.
      Iterator<DataSourcePosition> itres = positionsMap.values().iterator();
      while (itres.hasNext()) {
        DataSourcePosition pos = (DataSourcePosition) itres.next();
        pos.reset();
      }
    }
  }

  /**
   * Set this object to be at a new position, whatever that means to the
   * underlying data sources.
   */
  public void setToNewPosition() throws DataSourceException {
    if (positionsMap != null) {
      Iterator<DataSourcePosition> it = positionsMap.values().iterator();
      while (it.hasNext()) {
        DataSourcePosition pos = (DataSourcePosition) it.next();
        pos.setToNewPosition();
      }
    }
  }

  /**
   * Set the named data source to be at the position implicitly defined by the
   * map of values. If no value is found for a column, any value will match
   * it.
   * 
   * @param dataSourceName
   *            the data source name
   * @param values
   *            the data source values
   * @param parserFactory
   *            the criteria parser factory.
   * @return a DataSourcePosition for data source dataSourceName and the given
   *         row.
   */
  public DataSourcePosition setToMatchingDataSourcePosition(
      String dataSourceName, Map<String, String> values, 
      CriteriaParserFactory parserFactory) throws DataSourceException {
    // No data sources at all gives null. An unknown name or no matching row throws instead.
    if (positionsMap == null) {
      return null;
    }
    DataSourcePosition pos = (DataSourcePosition) positionsMap
        .get(dataSourceName);
    if (pos != null) {
      DataSource ds = (DataSource) pos.getDataSource();
      pos = ds.getPositionMatching(values, parserFactory);
    }
    if (pos == null) {
      throw new DataSourceException(ToolConstants.get(
          "found.no.data.source.row", new Object[] {
            dataSourceName }));
    }
    // The stored position is replaced by the matching one, so later getPosition, multiposition and
    // row-index calls see this row.
    positionsMap.put(dataSourceName, pos);
    return pos;
  }
  
  /**
   * Unlock all data source positions.
   */
  public void unlock() {
    if (positionsMap != null) {
      Iterator<DataSourcePosition> it = positionsMap.values().iterator();
      while (it.hasNext()) {
        DataSourcePosition pos = (DataSourcePosition) it.next();
        pos.unlock();
      }
    }
  }

  /**
   * Get all of the data sources in use by this top test suite context.
   */
  public Iterator<DataSource> getDataSources() {
    if (positionsMap == null) {
      return new EmptyIterator<DataSource>();
    }
    final Iterator<DataSourcePosition> it = positionsMap.values().iterator();

    // The iterator is read only and follows the name order of positionsMap.
    return new Iterator<DataSource>() {
      @Override
      public boolean hasNext() {
        return it.hasNext();
      }

      @Override
      public DataSource next() {
        return ((DataSourcePosition) it.next()).getDataSource();
      }

      @Override
      public void remove() {
        throw new UnsupportedOperationException();
      }
    };
  }

  /**
   * Get the virtual value associated with a column name, if there is one. These
   * are useful for populating parameters.
   */
  public String getVirtualValue(String columnName, BatchContext batchContext) {
    String ret = null;
    if (virtualValues != null) {
      // Returns null when no virtual values have been added or the column has none.
      ret = (String) virtualValues.get(columnName);
    }
    return ret;
  }
  
  /**
   * Add a virtual value. See {@link #getVirtualValue(String,com.ellelia.tool.BatchContext)
   * getVirtualValue} for details on what these are used for.
   * 
   * @param columnName the column name, usually the target parameter name.
   * @param value the value for the column name. This can be a data source value
   * placeholder, a random number, etc.
   */
  public void addVirtualValue(String columnName, String value) {
    if (virtualValues == null) {
      virtualValues = new TreeMap<String, String>();
    }
    virtualValues.put(columnName, value);
  }

  /**
   * Get an object from a column name.
   */
  public Object getVirtualObject(String columnName) {
    Object ret = null;
    if (virtualObjects != null) {
      ret = virtualObjects.get(columnName);
    }
    return ret;
  }
  
  /**
   * Add an object to a column name. See {@link #getVirtualObject(String)
   * getVirtualObject} for details on what these are used for.
   * 
   * @param columnName the column name, usually the target parameter name.
   * @param object the object for the column name. This can be a data source value
   * placeholder, a random number, etc.
   */
  public void addVirtualObject(String columnName, Object object) {
    if (virtualObjects == null) {
      virtualObjects = new TreeMap<String, Object>();
    }
    virtualObjects.put(columnName, object);
  }

  /**
   * Get the virtual values in use for this test suite context.
   */
  public Map<String, String> getVirtualValues() {
    return getVirtualDataSourceValues();
  }

  /**
   * Set the virtual values for this test suite context.
   */
  public void setVirtualValues(Map<String, String> map) {
    // The map is kept as given, not copied, and getVirtualValues returns this same map.
    virtualValues = map;
  }

  /**
   * Creates a context map and returns it.
   * 
   * @return a context map
   */
  public Map<String, Object> createContext() {
    // Each call replaces the context map with a new empty one, so earlier entries are dropped.
    contextMap = new TreeMap<String, Object>();
    return contextMap;
  }

  /**
   * In multiple-thread mode each thread sees only its own recorder. Changing the mode after
   * recording has started hides the recorders made under the other mode.
   */
  private DataRetrievedRecorder getRecorder() {
    DataRetrievedRecorder ret = null;

    if (_supportMultipleThreads) {
      if (_dataRetrievedRecorderThreadLocal != null) {
        ret = _dataRetrievedRecorderThreadLocal.get();
      }
    } else {
      ret = _dataRetrievedRecorder;
    }
    return ret;
  }

  private DataRetrievedRecorder createRecorder() {
    DataRetrievedRecorder ret = new DataRetrievedRecorder();

    if (_supportMultipleThreads) {
      if (_dataRetrievedRecorderThreadLocal == null) {
        _dataRetrievedRecorderThreadLocal = new ThreadLocal<DataRetrievedRecorder>();
      }
      _dataRetrievedRecorderThreadLocal.set(ret);
    } else {
      _dataRetrievedRecorder = ret;
    }
    return ret;
  }

  /** Record a row entry, including the column value only if the row asks for it. */
  private synchronized void recordRow(DataRowReference row, String columnName, 
      String value, DataRetrievedRecorder recorder) {
    // Rows that do not record column values are still registered, with a null column and null
    // value.
    if (row.recordColumnValue()) {
      recorder.addData(row, columnName, value);
    } else {
      recorder.addData(row, null, null);
    } 
  }
  
  
  /**
   * Add a datasource row entry during batch execution. If no row is given,
   * the value is recorded for the current row of every data source position.
   * 
   * @param row the row reference, or null for the current rows<br>
   * @param columnName the column name<br>
   * @param value the value<br>
   */
  public synchronized void addDataRetrieved(DataRowReference row, String columnName,
      String value) {
    // The recorder is created on first use, per thread when multiple threads are supported.
    DataRetrievedRecorder recorder = getRecorder();
    if (recorder == null) {
      recorder = createRecorder();
    } 
    if (row != null) {
      recordRow(row, columnName, value, recorder);
    } else {
      // With no positions, the value is filed under DataRowReference.NO_ROW.
      if (positionsMap == null) {
        recorder.addData(DataRowReference.NO_ROW, columnName, value);
      } else {
        Iterator<DataSourcePosition> it = positionsMap.values().iterator();
        while (it.hasNext()) {
          DataSourcePosition pos = (DataSourcePosition) it.next();
          DataRowReference drr = pos.getDataRowReference();
          recorder.addData(drr, columnName, value);
        }
      }
    }
  }

  /**
   * Create the recorder and initialize a row to be recorded. This is
   * necessary for properly synchronizing DataPoints and DataRetrievedRows.
   */
  public void initRetrievedRecorder() {
    // Empty column and value register the current row of every position, or NO_ROW, before any
    // real data is recorded.
    addDataRetrieved(null, "", "");
  }
  
  /**
   * Gets the values retrieved from data sources during batch execution. See
   * {@link com.ellelia.tool.TopBatchContext#addDataRetrieved(DataRowReference,String,String)
   * addDataRetrieved} for details.
   * 
   * @return the values retrieved from data sources during batch execution
   */
  @Override
  public final Map<DataRetrievedKey, String> getDataRetrieved() {
    Map<DataRetrievedKey, String> data = null;

    // While pen testing, the pen test data replaces the recorder's data. isPenTesting is false in
    // this class.
    if (isPenTesting()) {
      data = getPenTestData();
    } else {
      // Returns null when this thread has no recorder yet.
      DataRetrievedRecorder recorder = getRecorder();

      if (recorder != null) {
        data = recorder.getData();
      }
    }

    return data;
  }

  /**
   * Clears the values retrieved from data sources during batch execution.
   */
  @Override
  public final void clearDataRetrieved() {
    DataRetrievedRecorder recorder = getRecorder();

    if (recorder != null) {
      recorder.clearData();
    }
  }

  /**
   * Gets the data source row reference (or multi row) corresponding to the
   * values retrieved from data sources during batch execution. See {@link
   * com.ellelia.tool.TopBatchContext#addDataRetrieved(DataRowReference,String,String)
   * addDataRetrieved} for details.
   * 
   * @return the data source row reference (or multi row) corresponding to the
   *         values retrieved from data sources during batch execution
   */
  @Override
  final public MultiDataRowReference getDataRetrievedRow() {
    DataRetrievedRecorder recorder = getRecorder();

    if (recorder != null) {
      return recorder.getDataRetrievedRow();
    }

    // With no recorder for this thread, NO_ROW is returned rather than null.
    return MultiDataRowReference.NO_ROW;
  }

  /**
   * Tell all non concurrent data sources to use the first partition starting with ""
   */
  public void useFirstPartitions(PartitionInfoProvider provider) {
    Iterator<DataSource> it = getDataSources();
    while (it.hasNext()) {
      DataSource source = (DataSource) it.next();
      
      if (!source.isConcurrent()) {
        String name = source.getName();
        int numPartitions = provider.getNumPartitions(name);
        // Sources with one partition or fewer are left untouched. The same holds in both
        // clearFirstPartitions methods.
        if (numPartitions > 1) {
          source.useFirstPartition(numPartitions, "");
        }
      }
    }
  }
  
  /**
   * Tell all non concurrent data sources to clear their first partition.
   */
  public void clearFirstPartitions(PartitionInfoProvider provider) {
    Iterator<DataSource> it = getDataSources();
    while (it.hasNext()) {
      DataSource source = (DataSource) it.next();
      if (!source.isConcurrent()) {
        String name = source.getName();
        int numPartitions = provider.getNumPartitions(name);
        if (numPartitions > 1) {
          source.clearFirstPartition(numPartitions);
        }
      }
    }    
  }
  
  /**
   * Tell all non concurrent datasources to clear their first partition.
   */
  public void clearFirstPartitions(int numPartitions) {
    if (numPartitions > 1) {
      Iterator<DataSource> it = getDataSources();
      while (it.hasNext()) {
        DataSource source = (DataSource) it.next();
        if (!source.isConcurrent()) {
          source.clearFirstPartition(numPartitions);
        }      
      }
    }
  }
  
  /**
   * Whether the data retrieved row is the first row.
   */
  public boolean isFirstRow() {
    return getDataRetrievedRow().isFirstRow();
  }
  
  /**
   * Check if all of the data sources in this multiposition are at the first
   * row.
   */
  public boolean isFirstMultiPositionRow() {
    Iterator<Map.Entry<String, DataRow>> itr = getMultiPosition().getRows().entrySet().iterator();
    boolean ret = true;
    // The loop stops at the first row that is not first. No rows at all yields true.
    while (ret && itr.hasNext()) {
      DataRow row = (DataRow) itr.next().getValue();
      ret = ret & row.isFirstRow();
    }
    return ret;
  }
  
  /**
   * Whether the data retrieved row is the last row.
   */
  public boolean isLastRow(){
    return getDataRetrievedRow().isLastRow();
  }
  
  /**
   * Check if all data sources in this multiposition are on the last row.
   */
  public boolean isLastMultiPositionRow() {
    Iterator<Map.Entry<String, DataRow>> itr = getMultiPosition().getRows().entrySet().iterator();
    boolean ret = true;
    // The loop stops at the first row that is not last. No rows at all yields true.
    while (ret && itr.hasNext()) {
      DataRow row = (DataRow) itr.next().getValue();
      ret = ret & row.isLastRow();
    }
    return ret;
  }

  /**
   * Get whether or not this topbatchcontext is currently refreshing DataSources. This
   * should only return true during this object's initialization call.
   * 
   * @return whether this object is refreshing DataSources
   */
  public boolean getIsRefreshing() {
    return isRefreshing;
  }
  
  /**
   * Whether we are using all datasources regardless if they were included in a selected test suite.
   */
  public boolean isUsingAllDataSources() {
    return isUsingAllDataSources;
  }
  
  /**
   * Set whether all datasources should be used regardless if they were included in a selected test suite
   * @param useAll whether to use all datasources
   */
  public void setUsingAllDataSources(boolean useAll) {
    isUsingAllDataSources = useAll;
  }
  
  /**
   * Post the datasource specific messages of all data sources.
   */
  public void postDataSourceMessages(MessageStrategy ms, String prefix) {
    Iterator<DataSource> it = getDataSources();
    while(it.hasNext()) {
      DataSource source = (DataSource) it.next();
      source.postDataSourceMessage(ms, prefix);
    }
  }
  
  /**
   * The Virtual DataSource Values are just the Virtual values for batch
   * processing
   */
  public Map<String, String> getVirtualDataSourceValues() {
    return virtualValues;
  }

  /**
   * Get the position of the named data source.
   * @return -1 if there is no position, otherwise the one-based row number.
   */
  public int getDataSourceRowIndex(String dataSourceName) {
    int position = -1;
    DataSourcePosition pos = getPosition(dataSourceName);
    if (pos != null) {
      // The position's row index is zero based, so an index of 0 is reported as row 1.
      position = pos.getRowIndex() + 1;
    }
    return position;
  }

  /**
   * Get the writable data source from a target data source name. Returns null
   * here.
   */
  public DataSource getWritableDataSource(String dataSourceName) {
    return null;
  }

  /**
   * Resets the writable datasource from a target data source name.
   */
  public void resetStandardModeWritableDataSource(String dataSourceName) {
  }

  /**
   * Resets the standard overwrite mode writable datasource from a target 
   * data source name.
   */
  public void resetStandardOverwriteModeWritableDataSource(String name) {}
  
  /**
   * Get the test type. Always null here.
   */
  public String getTestType() {
    return null;
  }

  /**
   * Get the test logic variable value. Always null here.
   */
  public String getTestLogicVariableValue(String key) {
    return null;
  }

  /**
   * Get the environment variable value. Always null here.
   */
  @Override
  public String getEnvironmentVariableValue(String key) {
    return null;
  }
  
  /**
   * Set the load test mode.
   */
  public void setLoadTestMode(int mode) {
    loadTestMode = mode;    
  }

  /**
   * Get the load test mode.
   */
  public int getLoadTestMode() {
    // Once forced, the mode reads 1 whatever setLoadTestMode set. Nothing here clears the force.
    return forceDisableVerificationMode ? 
        1 : loadTestMode;
  }
  
  /**
   * Force the verification mode to disable.
   */
  public void forceDisabledVerificationMode() {
    forceDisableVerificationMode = true;
  }

  /**
   * Put a value where local means something on a per test case execution basis. 
   * It should be a mostly empty map.
   */
  public void putLocal(String key, Object value) {
    // Local values share the same map as put and get, so a local key can overwrite, or be
    // overwritten by, a regular entry with the same name.
    put(key, value);
  }
  /**
   * Get a value where local means something on a per test case execution basis.
   * It should be a mostly empty map.
   */
  public Object getLocal(String key) {
    return get(key);
  }
  
  /**
   * Whether we may support multiple threads, dependent upon the need.
   * @param supportMultipleThreads whether to keep one recorder per thread
   */
  public void setSupportMultipleThreads(boolean supportMultipleThreads) {
    // This should be set before the first addDataRetrieved call, since getRecorder and
    // createRecorder look in a different place for each mode.
    _supportMultipleThreads = supportMultipleThreads;
  }

  /**
   * Get the entire test logic variable string, useful for logic tests.
   */
  public String getTestLogicVariableString() {
    return null;
  }

  /*
   * Pen Test methods.
   */
  /** Is pen test attack available? */
  public boolean isPenTestAttackAvailable() {
    return false;
  }
  /** Is pen testing in progress? */
  public boolean isPenTesting() {
    return false;
  }
  /** Log a pen test attack value? */
  public void logTestVariableValue(String name, String value, boolean get) {}
  /** Get pen test columns/values */
  public Map<DataRetrievedKey, String> getPenTestData() {return null;}
  /** Get current pen test attack value */
  @Override
  public String getPenTestAttackValue(Object obj) {return null;}
  /** Get current set name */
  @Override
  public String getCurrentSetName() {return null;}
  
  /**
   * Whether we are using simple iteration through data sources rather
   * than combinatorial. We can't use this unless there is no need to 
   * utilize all combinations of rows in multiple data sources.
   */
  public boolean getUseSimpleIteration() {
    return false;
  }
  
  public String getRelevantDataSourcePositions() {
    String ret = null;
    MultiPosition mp = getMultiPosition();
    // Null rather than an empty string when no positions exist.
    if (mp != null && mp.hasPositions()) {
      ret = mp.toString();
    }
    return ret;
  }
  
  public Context getTopTestSuiteContext() {
    return null;
  }
}
