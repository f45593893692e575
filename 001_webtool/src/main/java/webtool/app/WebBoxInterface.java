package webtool.app;

/**
 * The connection to a team server ("box") that shares projects and preferences, found through
 * AppFeatureProvider.
 */
public interface WebBoxInterface
{
    /**
     * Connects to the server.
     */
    void connect(String host, int port, String user, String password);

    boolean isConnected();

    /**
     * @return true if the server answers
     */
    boolean ping();

    /**
     * @return true if the user may edit the shared preferences
     */
    boolean isAdministrator();

    /**
     * Imports a project from the server.
     */
    void importProject();

    /**
     * Exports the open project to the server.
     */
    void exportProject();

    /**
     * Edits the shared preferences kept on the server.
     */
    void editPreferences();
}
