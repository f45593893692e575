package webtool.gui.docking;

import webtool.app.WebtoolApp;
import webtool.gui.WebtoolConsole;

/**
 * Factory class for creation of {@link DockingConsoleManager} instances.
 *
 */
public class DockingConsoleManagerFactory {
    /**
     * Factory method for creating a {@link DockingConsoleManager}.
     *
     * @param app The {@link WebtoolApp} object.
     * @param console The {@link WebtoolConsole} that will use this
     * {@link DockingConsoleManager}.
     */
    public static DockingConsoleManager createDockingConsoleManager(WebtoolApp app, WebtoolConsole console) {
        // Only the exact name "MelriRix" gets its own layout. Any other name, including a different
        // case, gets the SOATest layout.
        DockingLayoutFactory layout = null;
        if (app.getName().equals("MelriRix")) {
            layout = new MelriRixDockingLayoutFactory();
        } else {
            layout = new SOATestDockingLayoutFactory();
        }
        return new DockingConsoleManager(app, console, layout);
    }
}
