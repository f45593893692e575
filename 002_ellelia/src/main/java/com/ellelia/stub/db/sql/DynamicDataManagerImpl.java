/*
 * Caches value providers keyed by maps of SQL parameter names to values. When a column is looked
 * up and the cached provider has no value, it scans recorded query results for a query whose
 * parameters match. Any value found there is stored in the cached provider. The public getValue
 * and setValue methods take flat name/value string arrays, turn them into maps, and go through the
 * private getDynamicValueProvider, which creates providers on demand. The list-based lookup only
 * reads the cache. The inner processor is passed to the reader's merge and keeps the first
 * matching result set.
 */
package com.ellelia.stub.db.sql;

import com.ellelia.stub.db.RecordedDataProcessor;
import com.ellelia.stub.db.RecordedDataReader;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DynamicDataManagerImpl implements DynamicDataManager {

  /**
   * Keys are compared by map content, so a map such as {id=5} built anywhere finds the same
   * provider.
   */
  private Map<Map<String, String>, ValueProvider> _providers;
  private RecordedDataReader _reader;

  public DynamicDataManagerImpl(String databaseConnectionURL) {
    _providers = new HashMap<Map<String, String>, ValueProvider>();
    _reader = new RecordedDataReader(databaseConnectionURL);
  }

  @Override
  public ValueProvider getDynamicValueProvider(List<SqlParameterValue> parameters) {
    Map<String, String> parameterMap = createParameterMap(parameters);

    ValueProvider provider = _providers.get(parameterMap);
    // When the full set of parameters misses, each parameter alone is tried as a one-entry key, in
    // list order. For parameters id=5 and type=A, a provider stored under {type=A} is found when
    // none is under {id=5, type=A} or {id=5}. Returns null when nothing matches.
    if (provider == null) {
      Iterator i = parameters.iterator();
      while (i.hasNext()) {
        final SqlParameterValue parameter = (SqlParameterValue) i.next();
        parameterMap = new HashMap<String, String>() {

          {
            put(parameter.getParameterName(), parameter.getValue());
          }
        };
        provider = _providers.get(parameterMap);
        if (provider != null) {
          break;
        }
      }
    }
    return provider;
  }

  @Override
  public String getValue(String column, String... parameters) {
    return getValue(column, new String[]{}, parameters);
  }

  @Override
  public String getValue(String column, String[] correlation, String... parameters) {
    // Names and values alternate, so an odd count means a name without a value. A null array
    // passes this check and gives an empty map.
    if (parameters != null && parameters.length % 2 != 0) {
      Logger.getLogger().warn("Invalid number of key/value pairs in parameters.  Must be an even number");
      return null;
    }

    if (correlation != null && correlation.length % 2 != 0) {
      Logger.getLogger().warn("Invalid number of key/value pairs in row correlations.  Must be an even number");
      return null;
    }

    String value = null;
    Map<String, String> parameterMap = createParameterMap(parameters);
    Map<String, String> correlationMap = createParameterMap(correlation);
    // The correlation map is used only when a provider is created here; an existing provider for
    // these parameters keeps the correlation it was made with.
    ValueProvider provider = getDynamicValueProvider(parameterMap, correlationMap);
    value = provider.getValue(column);
    if (value == null) {
      Logger.getLogger().debug(
          "First time looking up dynamic value.  Loading from file for column: " + column
              + " and params: " + parameterMap);
      // On a cache miss, the reader's merge is given this processor, which keeps the first result
      // set whose parameters match. A value found there is stored in the provider, so later
      // lookups for the same column and parameters skip the scan.
      DynamicValueDataProcessor processor = new DynamicValueDataProcessor(parameterMap);
      _reader.merge(processor);
      ValueProvider resultSetData = processor.getResultSetData();
      if (resultSetData != null) {
        value = resultSetData.getValue(column);
      } else {
        Logger.getLogger().debug(
            "Could not find a result set file for column: " + column + " and params: "
                + parameterMap);
      }
      if (value != null) {
        provider.setValue(column, value);
      } else {
        Logger.getLogger().debug(
            "Could not find a value for column: " + column + " and params: " + parameterMap);
      }
    }
    return value;
  }

  @Override
  public void setValue(String column, String value, String... parameters) {
    setValue(column, value, new String[]{}, parameters);
  }

  @Override
  public void setValue(String column, String value, String[] correlation, String... parameters) {
    if (parameters != null && parameters.length % 2 != 0) {
      Logger.getLogger().warn("Invalid number of key/value pairs in parameters.  Must be an even number");
      return;
    }

    if (correlation != null && correlation.length % 2 != 0) {
      Logger.getLogger().warn("Invalid number of key/value pairs in row correlations.  Must be an even number");
      return;
    }

    Map<String, String> parameterMap = createParameterMap(parameters);
    Map<String, String> correlationMap = createParameterMap(correlation);
    // Writes only to the cached provider, creating it if needed; recorded result files are not
    // read.
    ValueProvider provider = getDynamicValueProvider(parameterMap, correlationMap);
    provider.setValue(column, value);
  }

  private Map<String, String> createParameterMap(List<SqlParameterValue> parameters) {
    Map<String, String> parameterMap = new HashMap<String, String>();
    for (SqlParameterValue parameter : parameters) {
      parameterMap.put(parameter.getParameterName(), parameter.getValue());
    }
    return parameterMap;
  }

  private Map<String, String> createParameterMap(String[] parameters) {
    Map<String, String> parameterMap = new HashMap<String, String>();
    if (parameters != null) {
      // Pairs are read two at a time, so {"id","5","type","A"} gives {id=5, type=A}. A repeated
      // name keeps its last value.
      for (int i = 0; i < parameters.length; i += 2) {
        parameterMap.put(parameters[i], parameters[i + 1]);
      }
    }
    return parameterMap;
  }

  private ValueProvider getDynamicValueProvider(Map<String, String> parameterMap,
      Map<String, String> correlationMap) {
    ValueProvider provider = _providers.get(parameterMap);
    if (provider == null) {
      Logger.getLogger().debug(
          "Creating a new dynamic value provider for params: " + parameterMap);
      provider = new DynamicValueProvider(correlationMap);
      _providers.put(parameterMap, provider);
    }
    return provider;
  }

  // Javadoc from super class
  @Override
  public void reset() {
    // Each key map is emptied and each provider reset before the cache itself is cleared.
    Set<Map.Entry<Map<String, String>, ValueProvider>> providers = _providers.entrySet();
    for (Map.Entry<Map<String, String>, ValueProvider> provider : providers) {
      Map<String, String> parameters = provider.getKey();
      parameters.clear();
      ValueProvider vp = provider.getValue();
      vp.reset();
    }
    _providers.clear();
  }

  private class DynamicValueDataProcessor implements RecordedDataProcessor {

    private ValueProvider _resultSetdata;
    private Map<String, String> _parameters;

    private DynamicValueDataProcessor(Map<String, String> parameters) {
      _parameters = parameters;
    }

    // Javadoc from super class
    @Override
    public void reset() {}

    // Javadoc from super class
    @Override
    public void mergeResultData(String query, SqlQueryResultProvider provider) {
      // Once a result set has been captured, later calls return at once, so the first matching
      // query wins.
      if (_resultSetdata != null) {
        // once we've found a valid result set, we need to stop the processor
        // ignore future result sets
        return;
      }
      SqlParser parser = new SqlParser(query);
      SqlParserOutput output = parser.parse();
      List<SqlParameterValue> parameters = output.getParameterValues();
      Iterator i = null;
      Map<String, String> parameterMap = createParameterMap(parameters);
      try {
        // A query matches when its full parameter map equals the requested one. Failing that, it
        // matches when any single parameter, as a one-entry map, equals it.
        if (parameterMap.equals(_parameters)) {
          _resultSetdata = provider.getResultSetData();
          return;
        }
        i = parameters.iterator();
        while (i.hasNext()) {
          final SqlParameterValue parameter = (SqlParameterValue) i.next();
          parameterMap = new HashMap<String, String>() {

            {
              put(parameter.getParameterName(), parameter.getValue());
            }
          };
          if (parameterMap.equals(_parameters)) {
            _resultSetdata = provider.getResultSetData();
            return;
          }
        }
      } catch (IOException e) {
        // A read failure is only logged; _resultSetdata stays null, so a later query may still
        // match.
        Logger.getLogger().error(e);
      }
    }

    /**
     * Null until a matching query has been merged, and also when no match was found.
     */
    private ValueProvider getResultSetData() {
      return _resultSetdata;
    }
  }
}
