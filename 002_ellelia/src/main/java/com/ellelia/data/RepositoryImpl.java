/*
 * Exposes a data repository as a data source by pairing a repository configuration with a data set
 * name. setRepository builds and connects the repository from a variable-resolved copy of the
 * configuration. readData checks that connection and wraps it in a RepositoryData stored in the
 * data field, which column, key and row lookups fill on demand. Positions are found through a
 * cache, then an exact record match, then the data set's criteria. Serialization writes a version
 * byte, superclass state, the raw data set name and the configuration. Reading rebuilds that
 * configuration and reconnects.
 */
package com.ellelia.data;

import com.ellelia.data.repository.DataRepositoryFactory;
import com.ellelia.data.repository.IDataRecord;
import com.ellelia.data.repository.IDataRepository;
import com.ellelia.data.repository.IDataRepositoryConfiguration;
import com.ellelia.data.repository.IDataSetRecord;
import com.ellelia.data.repository.IRecordType;
import com.ellelia.data.repository.RepositoryException;
import com.ellelia.data.repository.RepositoryUpdateException;
import com.ellelia.util.AppLogger;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.VariableResolver;
import com.ellelia.util.VariableResolverUtil;
import com.ellelia.util.criteria.CriteriaParserFactory;
import com.ellelia.util.resources.ResourceVisitor;
import com.ellelia.xtest.common.text.UString;

import java.io.IOException;
import java.text.ParseException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class RepositoryImpl extends DataSourceImpl
{
  /**
   * Format version written by writeExternal; readExternal accepts 1 up to this value, and version
   * 1 streams carry an extra selectedClass string.
   */
  private static int VERSION = 2;

  /**
   * Keeps the configuration exactly as given; the live repository is built from a
   * variable-resolved copy instead.
   */
  private IDataRepositoryConfiguration _config = null;
  private String _dataSetName = null;
  /**
   * Created only by setRepository, and readData, getCorrelationColumnNames and getPositionMatching
   * call it directly, so setRepository must run before them.
   */
  private IDataRepository _repo;

  public RepositoryImpl()
  {
    super();
  }

  public void setRepository(IDataRepositoryConfiguration config)
  {
    _config = config;

    // Disconnects the previous repository before the field is replaced, so its connection is
    // released rather than dropped.
    if (_repo != null)
    {
      _repo.disconnect();
    }

    VariableResolver resolver = VariableResolverUtil.getVariableResolver(this);

    // If variable resolution throws, this unresolved configuration is still used, so a repository
    // is always created.
    IDataRepositoryConfiguration resolvedConfig = _config;

    try
    {
      resolvedConfig = config.copyWithVariablesResolved(resolver, this);
    }
    catch (ParseException e)
    {
      Logger.getLogger().warn("Failed to resolve environment variables for data repository connection configuration in data source", e);
    }

    _repo = DataRepositoryFactory.createRepository(resolvedConfig);

    // A failed connect is only logged and _repo stays assigned; the failure shows up again when
    // readData calls checkConnection.
    try
    {
      _repo.connect();
    }
    catch (RepositoryUpdateException e)
    {
      Logger.getLogger().error(e.getMessage(), e);
    }
  }

  public IDataRepositoryConfiguration getConfig()
  {
    return _config;
  }

  public IDataRepository getRepository()
  {
    return _repo;
  }

  /**
   * Resolves variables on every call; if parsing fails it returns the raw name. Other methods of
   * this class use the unresolved _dataSetName only to test it for content or to save it.
   */
  public String getDataSetName()
  {
    try
    {
      VariableResolver resolver = VariableResolverUtil.getVariableResolver(this);

      String ret = VariableResolverUtil.resolve(_dataSetName, resolver, this);

      return ret;
    }
    catch (ParseException e)
    {
      Logger.getLogger().warn("Failed to resolve environment variables for data repository connection configuration in data source", e);
    }

    // Reached only when resolution threw, so the caller gets the raw, unresolved name.
    return _dataSetName;
  }

  public void setDataSetName(String dataSetName)
  {
    _dataSetName = dataSetName;
  }

  @Override
  public void accept(ResourceVisitor visitor)
  {
    return;
  }

  @Override
  public String getType()
  {
    return DataSourceTypeConstants.REPOSITORY;
  }

  @Override
  protected Data readData(RowSpecifier specifier) throws DataSourceException
  {
    try
    {
      // Verifies the connection before building data; both repository exception types are turned
      // into DataSourceException.
      _repo.checkConnection();
    }
    catch (RepositoryException e)
    {
      throw new DataSourceException(e);
    }
    catch (RepositoryUpdateException e)
    {
      throw new DataSourceException(e.getMessage(), e);
    }

    // The new RepositoryData is kept in the data field, so later column, key and row lookups reuse
    // it instead of reading again.
    data = new RepositoryData(this, specifier);

    return data;
  }

  @Override
  public DataSourceImpl createCopy()
  {
    RepositoryImpl copy = new RepositoryImpl();

    return copy;
  }

  @Override
  public List<String> getColumnNames()
  {
    // Reads lazily when nothing has been read yet or the current data reports no columns; on
    // failure this returns null, while getKeyNames returns an empty list.
    if ((this.data == null) || (this.data.getColumnNames().isEmpty()))
    {
      try
      {
        readData(null);
      }
      catch (DataSourceException e)
      {
        AppLogger.logException(e);
        return null;
      }
    }

    return super.getColumnNames();
  }

  @Override
  public List<String> getCorrelationColumnNames() throws DataSourceException
  {
    // With no data set name no repository call is made; the test uses the raw name, while the
    // lookup below uses the resolved one.
    if (UString.isEmptyString(_dataSetName))
    {
      return Collections.emptyList();
    }
    try
    {
      IRecordType dataSetClass = _repo.getDataSetRecordType(getDataSetName());
      if (dataSetClass == null)
      {
        return Collections.emptyList();
      }
      return dataSetClass.getFields();
    }
    catch (RepositoryException e)
    {
      throw new DataSourceException(e);
    }
  }

  /**
   * Finds the {@link DataSourcePosition} that is mapped to using the <tt>values</tt>
   * @param values the literal values to map to a data source position
   * @param parserFactory converters for each column's value based on that column's criteria.
   * @return the data source position or null if it wasn't found
   * @throws DataSourceException
   */
  @Override
  public DataSourcePosition getPositionMatching(DataSource source,
                                                Map<String, String> values,
                                                CriteriaParserFactory parserFactory)
          throws DataSourceException
  {
    if (!StringUtil.hasContent(_dataSetName))
    {
      return null;
    }

    // The cache key is built from all entries of values, so a repeated lookup with the same values
    // returns the cached position without querying the repository.
    String key = LRUCache.getKey(values.entrySet());
    RepositoryDataSourcePosition position = (RepositoryDataSourcePosition) cache.get(key);
    if (position != null)
    {
      return position;
    }

    try
    {
      // If exact match found use it
      IDataSetRecord dataSetRecord = _repo.getDataSetRecord(getDataSetName(), values);
      if (dataSetRecord != null)
      {
        // An exact record becomes a one-row position at index 0 and is cached under the key; the
        // criteria path hands the same key on to matchToCriteria.
        position = new RepositoryDataSourcePosition(new RepositoryDataRow(source, 0, dataSetRecord), source);
        cache.put(key, position);
        return position;
      }
      else
      {
        // Check for matching data sets
        List<IDataSetRecord> criteria = _repo.getDataSetCriteria(getDataSetName());
        // A data set with no criteria records means no position can be matched, reported as null.
        if (criteria == null || criteria.isEmpty())
        {
          return null;
        }
        position = new RepositoryDataSourcePosition(criteria, source);
        // Use the matched to position or continue to find the nearest match.
        return matchToCriteria(source, position, values, parserFactory, key);
      }

    }
    catch (RepositoryException e)
    {
      throw new DataSourceException(e);
    }
  }

  @Override
  protected String getDataSourcePositionKey(DataSourcePosition pos, String key) throws DataSourceException
  {
    try
    {
      // pos must be a RepositoryDataSourcePosition; any other position type fails here with a
      // ClassCastException.
      return ((RepositoryDataSourcePosition) pos).getKeyValue(key);
    }
    catch (RepositoryException e)
    {
      throw new DataSourceException(e);
    }
  }

  /**
   * Used for testing.
   */
  DataRow createDataRowJunit(DataSource source, int row)
  {
    return createDataRow(source, row);
  }

  @Override
  protected DataRow createDataRow(DataSource source, int row)
  {
    // Returns null both when no data set name is set and when reading fails, after logging the
    // failure.
    if (UString.isEmptyString(_dataSetName))
    {
      return null;
    }

    try
    {
      if (this.data == null)
      {
        readData(null);
      }

      // The record is looked up by the source's name and the row index, and the row also gets the
      // key list of the current RepositoryData.
      IDataRecord dataRecord = ((RepositoryData) this.data).getDataRecord(source.getName(), row);

      return new RepositoryDataRow(source, row, dataRecord, ((RepositoryData) this.data).getKeys());
    }
    catch (DataSourceException e)
    {
      AppLogger.logException(e);
      return null;
    }
  }

  @Override
  public DataSourcePosition createDataSourcePosition(DataSource source)
  {
    // The multi-row option selects a multi-row position; otherwise the position starts at the
    // source's first data row, which must be a RepositoryDataRow.
    if ((advancedOptions != null) && advancedOptions.doMultiRow())
    {
      return new MultiRowDataSourcePosition(source);
    }
    else
    {
      return new RepositoryDataSourcePosition((RepositoryDataRow) source.getFirstDataRow(), source);
    }
  }

  @Override
  protected void readExternal(SerializationInput in)
          throws IOException, ClassNotFoundException
  {
    // The version byte is read before the superclass state, matching the order writeExternal uses.
    int version = in.readByteVersion();
    if (version > VERSION || version < 1)
    {
      throw new UnsupportedVersion(version);
    }

    super.readExternal(in);
    switch (version)
    {
      case 2:
      case 1:
        // Version 1 streams hold an extra selectedClass string, which is read and discarded so the
        // following fields line up.
        if (version < 2)
        {
          in.readString("selectedClass");
        }
        _dataSetName = in.readString("dataSetName");
        in.startClass();
        String className = in.readClassName();

        // With an empty class name, _config is left unchanged and no repository is created.
        if (StringUtil.hasContent(className))
        {
          // The configuration class is loaded by name and built with its no-argument constructor;
          // if it cannot be instantiated, the error is reported as UnsupportedVersion.
          Class<IDataRepositoryConfiguration> config = (Class<IDataRepositoryConfiguration>) Class.forName(className);

          try
          {
            _config = config.newInstance();
          }
          catch (InstantiationException e)
          {
            throw new UnsupportedVersion(version);
          }
          catch (IllegalAccessException e)
          {
            throw new UnsupportedVersion(version);
          }

          _config.readExternal(in);

          // A registered configuration with the same id or name replaces the deserialized one, and
          // setRepository then resolves it and connects.
          IDataRepositoryConfiguration repository = getRepository(_config.getId());
          if (repository != null)
          {
            _config = repository;
          }

          setRepository(_config);
        }

        in.endClass();
        break;

      default:
        throw new UnsupportedVersion(version);
    }
  }

  /**
   * Looks up a registered configuration by id first, then by the name of the current _config;
   * returns null when the id is empty or neither lookup matches.
   */
  private IDataRepositoryConfiguration getRepository(String id) throws IOException
  {
    if (!StringUtil.hasContent(id))
    {
      return null;
    }

    IDataRepositoryConfiguration prefs = DataRepositoryConfigurationFactory.get().getRepositoryConfiguration(id);
    if (prefs != null)
    {
      return prefs;
    }

    String name = _config.getName();
    if (!StringUtil.hasContent(name))
    {
      return null;
    }

    return DataRepositoryConfigurationFactory.get().getRepositoryByName(name);
  }

  @Override
  protected void writeExternal(SerializationOutput out)
          throws IOException
  {
    // Writes the version, the superclass state and the raw data set name, then the configuration
    // between class markers only when one is set.
    out.writeByteVersion(VERSION);
    super.writeExternal(out);
    out.writeString(_dataSetName, "dataSetName");
    if (_config != null)
    {
      out.startClass(_config);
      out.writeClassName();
      _config.writeExternal(out);
      out.endClass();
    }
  }

  public List<String> getKeyNames()
  {
    // Uses the same lazy read as getColumnNames, but returns an empty list if reading fails.
    if ((this.data == null) || (this.data.getColumnNames().isEmpty()))
    {
      try
      {
        readData(null);
      }
      catch (DataSourceException e)
      {
        AppLogger.logException(e);
        return Collections.emptyList();
      }
    }

    return ((RepositoryData) this.data).getKeyNames();

  }
}
