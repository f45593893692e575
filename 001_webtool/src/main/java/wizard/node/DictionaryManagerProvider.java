package wizard.node;

/**
 * Gives access to the application's dictionary manager.
 */
public interface DictionaryManagerProvider {

    DictionaryManager getDictionaryManager();
}
