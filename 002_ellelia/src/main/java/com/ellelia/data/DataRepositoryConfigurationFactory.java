/*
 * Caches repository configurations by id in a concurrent map and loads them lazily from the
 * repository preference provider. A lookup by id checks the cache first, then reads the
 * "repo_type" preference and that type's preference keys, and publishes the result with
 * putIfAbsent. A lookup by name scans the cached configurations, then loads each uncached id in
 * turn. Creating or deleting a configuration updates both the cache and the preference store,
 * while clear empties only the cache.
 */
package com.ellelia.data;

import com.ellelia.data.repository.DataRepositoryType;
import com.ellelia.data.repository.IDataRepositoryConfiguration;
import com.ellelia.data.repository.orient.OrientDataRepositoryConfiguration;
import com.ellelia.gui.GuiConstants;
import com.ellelia.preferences.AppPreferenceProvider;
import com.ellelia.preferences.RepositoryPreferenceProvider;
import com.ellelia.xtest.common.text.UString;
import com.ellelia.xtest.common.ui.UniqueIdGenerator;

import java.io.IOException;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public final class DataRepositoryConfigurationFactory
{
  private final static DataRepositoryConfigurationFactory INSTANCE = new DataRepositoryConfigurationFactory();
  
  private final ConcurrentMap<String, IDataRepositoryConfiguration> _configs =
    new ConcurrentHashMap<String, IDataRepositoryConfiguration>();
  
  /**
   * gets the instance of the DataRepositoryFactory
   * 
   * @return the instance of the factory
   */
  public static DataRepositoryConfigurationFactory get()
  {
    return INSTANCE;
  }
  
  private DataRepositoryConfigurationFactory()
  {
    // do nothing
  }
  
  
  /**
   * clear any loaded configurations
   */
  public void clear()
  {
    _configs.clear();
  }
  
  /**
   * A blank name returns null, as does a name that matches no configuration. Every uncached id
   * loaded during the scan stays cached even if its name does not match, and an IOException from
   * loading any id ends the scan.
   */
  public IDataRepositoryConfiguration getRepositoryByName(String name) throws IOException
  {
    if (UString.isEmptyStringTrimmed(name))
    {
      return null;
    }
    for (IDataRepositoryConfiguration config : _configs.values())
    {
      if (name.equals(config.getName()))
      {
        return config;
      }
    }
    final RepositoryPreferenceProvider preferences = AppPreferenceProvider.getRepositoryPreferenceProvider();
    final Collection<String> ids = preferences.getRepositoryIds();
    for (String id : ids)
    {
      if (_configs.containsKey(id))
      {
        // already checked these before
        continue;
      }
      IDataRepositoryConfiguration repo = getRepositoryConfiguration(id);
      if (repo != null && name.equals(repo.getName()))
      {
        return repo;
      }
    }
    return null;
  }
  
  /**
   * retrieve an existing or a new repository configuration
   * 
   * @return the configured repository
   * 
   * @throws IOException if unable to find the associated store
   */
  public IDataRepositoryConfiguration getRepositoryConfiguration(String id) throws IOException
  {
    // Returns null for an empty id. Otherwise the cache is consulted before any preference is
    // read, so a configuration is built from preferences at most once per cache entry.
    if (UString.isEmptyString(id))
    {
      return null;
    }
    IDataRepositoryConfiguration config = _configs.get(id);
    if (config != null)
    {
      // already have it loaded, just return it
      return config;
    }
    final RepositoryPreferenceProvider preferences = AppPreferenceProvider.getRepositoryPreferenceProvider();
    final String sType = preferences.getRepositoryPreference(id,
        "repo_type"); //$NON-NLS-1$
    // A missing or blank type preference means ORIENT. Other values are upper-cased before the
    // enum lookup, so "orient" maps to ORIENT, while a value that names no constant makes valueOf
    // throw IllegalArgumentException.
    DataRepositoryType type = DataRepositoryType.ORIENT;
    if (!UString.isEmptyStringTrimmed(sType))
    {
      type = DataRepositoryType.valueOf(sType.toUpperCase());
    }
    switch (type)
    {
      case ORIENT:
        config = new OrientDataRepositoryConfiguration();
        break;
      default:
        return null;
    }
    Map<String, String> repositoryPreferences = preferences.getRepositoryPreferences(id, config.getPreferenceKeys());
    // An id with no stored preferences fails with IOException, and nothing is cached for it.
    if (repositoryPreferences == null || repositoryPreferences.isEmpty())
    {
      throw new IOException(GuiConstants.get("data.repo.no.preference.store"));
    }
    config.setPreferences(repositoryPreferences);
    final String newId = id;
    config.setId(newId);
    // If another thread cached this id first, its instance is returned and this one is dropped, so
    // all callers share one configuration per id.
    IDataRepositoryConfiguration absent = _configs.putIfAbsent(newId, config);
    if (absent != null)
    {
      return absent;
    }
    return config;
  }
  
  public IDataRepositoryConfiguration createRepositoryConfiguration(DataRepositoryType type)
  {
    // The id is a generated unique value wrapped as "repo_" plus that value plus "_".
    String id = "repo_" + UniqueIdGenerator.constructUniqueId() + "_"; //$NON-NLS-1$//$NON-NLS-2$
    IDataRepositoryConfiguration config = null;
    switch (type)
    {
      case ORIENT:
        config = new OrientDataRepositoryConfiguration();
        break;
      default:
        throw new RuntimeException("Unsupported repository type: " + type); //$NON-NLS-1$
    }
    config.setId(id);
    // Preferences are written only when this new instance is the one that got cached.
    IDataRepositoryConfiguration absent = _configs.putIfAbsent(id, config);
    if (absent != null)
    {
      return absent;
    }
    AppPreferenceProvider.getRepositoryPreferenceProvider().setRepositoryPreferences(id, config.getPreferences());
    return config;
  }
  
  /**
   * The configuration's own id and preference keys select what is removed from the store.
   */
  public void deleteRepository(IDataRepositoryConfiguration delete)
  {
    _configs.remove(delete.getId());
    AppPreferenceProvider.getRepositoryPreferenceProvider().deleteRepository(delete.getId(),
        delete.getPreferenceKeys());
  }
}
