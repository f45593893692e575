/*
 * Lazily creates one shared factory and keeps one DynamicDataManagerImpl per database connection
 * URL, creating it on first request and returning the same instance afterwards. resetAllProviders
 * asks every stored manager to reset.
 */
package com.ellelia.stub.db.sql;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class DynamicDataManagerFactory {
  private static DynamicDataManagerFactory _INSTANCE;
  private final Map<String, DynamicDataManager> _providers = new HashMap<String, DynamicDataManager>();

  private DynamicDataManagerFactory() {

  }

  /**
   * URLs are compared with String equals, so two URLs that differ only in case get separate
   * managers.
   */
  public static final DynamicDataManager getDataManager(String databaseConnectionURL) {
    if (_INSTANCE == null) {
      _INSTANCE = new DynamicDataManagerFactory();
    }
    DynamicDataManager manager = _INSTANCE._providers.get(databaseConnectionURL);
    if (manager == null) {
      Logger.getLogger().debug(
          "Creating new DynamicDataManger for URL: " + databaseConnectionURL);
      manager = new DynamicDataManagerImpl(databaseConnectionURL);
      _INSTANCE._providers.put(databaseConnectionURL, manager);
    }
    return manager;
  }

  /**
   * Does nothing if no manager has been requested yet; after reset the managers stay in the map
   * and are reused.
   */
  public static void resetAllProviders() {
    if (_INSTANCE != null) {
      Set<Map.Entry<String, DynamicDataManager>> managers = _INSTANCE._providers.entrySet();
      for (Map.Entry<String, DynamicDataManager> managerEntry : managers) {
        DynamicDataManager manager = managerEntry.getValue();
        if (manager != null) {
          manager.reset();
        }
      }
    }
  }
}
