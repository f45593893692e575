package webtool.security;

import java.util.SortedSet;

/**
 * Implemented by objects that hold KeyStoreData objects for the branches below them.
 */
public interface KeyStoreDataOwner
{
  /**
   * Adds a KeyStoreData to this owner.
   * @param data the KeyStoreData to add
   */
  void addKeyStoreData(KeyStoreData data);

  /**
   * @return the names of every KeyStoreData this owner can resolve, sorted
   */
  SortedSet<String> getKeyStoreDataNames();

  /**
   * Finds the KeyStoreData with the given name, or the closest one when no name is given.
   * @param name the name of a KeyStoreData, may be null
   * @return the KeyStoreData found, or null
   */
  KeyStoreData findBestKeyStoreData(String name);
}
