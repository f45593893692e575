package wizard.node;

/**
 * Told when a dictionary has been loaded or reloaded.
 */
public interface DictionaryListener {

    void loadedDictionary(NodeDictionary dictionary);
}
