/*
 * Keeps a single configuration window for a console and carries out the ConfigurationWindowManager
 * calls by handing them to that window. The window is made once in the constructor and every later
 * call works on it. registerConfigurationWindow puts it among the console's result windows so that
 * showConfiguration() can bring it forward through the console.
 */
package webtool.gui;

import com.ellelia.gui.ResultWindowManager;

import javax.swing.JComponent;

/**
 * The configuration window of a console, kept among its result windows.
 */
public class ConfigurationWindowManagerImpl implements ConfigurationWindowManager
{
    private final WebtoolConsole console;
    private final ConfigurationWindow window;

    public ConfigurationWindowManagerImpl(WebtoolConsole console)
    {
        this.console = console;
        this.window = new ConfigurationWindow(console);
    }

    public ConfigurationWindow getConfigurationWindow()
    {
        return window;
    }

    /**
     * Adds the configuration window to the result windows, unless it is there already.
     */
    public void registerConfigurationWindow(ResultWindowManager rwm)
    {
        // A null ID means the window has not been added yet, so repeated calls add it only once.
        if (rwm.getID(window) == null)
            rwm.addWindow(ConfigurationWindow.class, window);
    }

    public void showConfiguration()
    {
        console.showResults(window);
    }

    public void showConfiguration(Configuration configuration, boolean doApply)
    {
        // The configuration's title, panel and owner are unpacked, and doApply is passed on to the
        // window.
        window.setComponent(configuration.getTitle(), configuration.getComponent(),
            configuration.getOwner(), doApply);
    }

    public JComponent getCurrentConfiguration()
    {
        Object owner = window.getOwner();
        // An owner that is null or is the window itself counts as no configuration being shown, so
        // callers get null rather than the window's placeholder component.
        if (owner == null || owner == window)
            return null;
        return window.getComponent();
    }

    public void closeConfiguration(Object owner)
    {
        // A configuration belonging to a different owner is left open.
        if (window.matches(owner))
            window.clear();
    }

    public void closeConfiguration()
    {
        window.clear();
    }

    public void applyConfigurationChanges()
    {
        window.apply();
    }
}
