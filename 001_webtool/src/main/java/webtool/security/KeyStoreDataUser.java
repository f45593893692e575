package webtool.security;

/**
 * Implemented by objects that refer to a {@link KeyStoreData} by name, so that they can follow
 * a rename and answer whether they use a given key store.
 */
public interface KeyStoreDataUser
{
  /**
   * Called when the KeyStoreData named <code>oldName</code> is renamed to <code>newName</code>.
   * @param oldName the former name
   * @param newName the new name
   */
  void keyStoreDataNameChanged(String oldName, String newName);

  /**
   * @param name the name of a KeyStoreData
   * @return true if this object uses the KeyStoreData with the given name
   */
  boolean usesKeyStoreData(String name);
}
