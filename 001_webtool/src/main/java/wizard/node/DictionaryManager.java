package wizard.node;

/**
 * Keeps the dictionary listeners and tells them of newly loaded dictionaries.
 */
public interface DictionaryManager {

    void addListener(DictionaryListener listener);

    void removeListener(DictionaryListener listener);

    void loadedDictionary(NodeDictionary dictionary);

    /**
     * The dictionary shown in the selected tab, or null.
     */
    NodeDictionary getSelectedDictionary();
}
