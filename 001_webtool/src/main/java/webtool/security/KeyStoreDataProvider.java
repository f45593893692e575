package webtool.security;

import java.security.KeyStoreException;
import java.util.SortedSet;

/**
 * Implemented by objects that use key stores and can reach the KeyStoreData objects visible to
 * them (usually through the nearest {@link KeyStoreDataOwner} of their branch).
 */
public interface KeyStoreDataProvider extends KeyStoreDataUser
{
  /**
   * Adds the given KeyStoreData to the owner visible to this provider.
   * @param data the KeyStoreData to add
   */
  void addKeyStoreData(KeyStoreData data);

  /**
   * @return the names of the KeyStoreData objects visible to this provider, or null when there
   * is no owner
   */
  SortedSet<String> getKeyStoreDatas();

  /**
   * @param name the name of a KeyStoreData
   * @return the KeyStoreData with the given name
   * @throws KeyStoreException if no such key store can be found
   */
  KeyStoreData getKeyStoreData(String name) throws KeyStoreException;
}
