package webtool.security;

import com.ellelia.tool.TopBatchContext;

import java.security.KeyStoreException;
import java.util.Iterator;
import java.util.SortedSet;

/**
 * Data source helpers for the users of key stores: the values of a key store (paths, aliases,
 * passwords) can come from a data source, which then counts as a data source of the tool.
 */
public class KeyStoreDataUtil
{
  private KeyStoreDataUtil()
  {
  }

  /**
   * Adds to the context the data sources of the key stores the provider uses.
   */
  public static void addDataSources(KeyStoreDataProvider provider, TopBatchContext context)
  {
    SortedSet<String> names = provider.getKeyStoreDatas();
    if (names == null) {
      return;
    }
    for (Iterator<String> it = names.iterator(); it.hasNext();) {
      String name = it.next();
      if (provider.usesKeyStoreData(name)) {
        KeyStoreData data = find(provider, name);
        if (data != null) {
          data.addDataSources(context);
        }
      }
    }
  }

  /**
   * @param provider the user of the key store
   * @param keyStoreDataName the name of a key store, may be null
   * @return the data source the named key store takes values from, or null when it takes none
   */
  public static String getDataSourceName(KeyStoreDataProvider provider, String keyStoreDataName)
  {
    if (keyStoreDataName == null) {
      return null;
    }
    KeyStoreData data = find(provider, keyStoreDataName);
    if (data != null && data.isUsingDataSource()) {
      return data.getDataSourceName();
    }
    return null;
  }

  private static KeyStoreData find(KeyStoreDataProvider provider, String name)
  {
    try {
      return provider.getKeyStoreData(name);
    } catch (KeyStoreException e) {
      return null;
    }
  }
}
