package webtool.gui;

/**
 * What the console asks about the site testing parts of its layout. For the other applications
 * these parts do not exist.
 */
public interface MelriRixSpecificDelegate extends MelriRixSpecificConsoleManager
{
    /**
     * Closes the result windows that show the closed project.
     */
    void closeProjectWindows();
}
