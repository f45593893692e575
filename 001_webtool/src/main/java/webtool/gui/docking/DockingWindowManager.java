package webtool.gui.docking;

import com.ellelia.gui.ResultWindow;

import javax.swing.JComponent;

import webtool.gui.AbstractWindowManager;
import webtool.gui.Configuration;
import webtool.gui.ConfigurationWindowManager;
import webtool.gui.ConfigurationWindowManagerImpl;
import webtool.gui.WebtoolConsole;

/**
 * Manages app windows for the DockingConsoleWindow.
 */
public class DockingWindowManager extends AbstractWindowManager implements ConfigurationWindowManager {

    private ConfigurationWindowManagerImpl cwm;
    private DockingConsoleManager consoleManager;

    /**
     * Creates a new <code>DockingWindowManager</code> instance.
     *
     * @param console a <code>WebtoolConsole</code> value
     */
    public DockingWindowManager(WebtoolConsole console, DockingConsoleManager consoleManager) {

        // rwm is inherited and available only after this call, so the listener registration must
        // follow it.
        super(console);

        this.consoleManager= consoleManager;
        // Configuration windows are delegated to cwm, built on the same console.
        this.cwm= new ConfigurationWindowManagerImpl(console);

        // consoleManager receives result window events from the inherited rwm.
        rwm.addResultWindowListener(consoleManager);

    }

    /**
     * Shows this project configuration.
     */
    public void showConfiguration() {
        // The configuration window is registered with rwm on every show, before it is displayed.
        this.cwm.registerConfigurationWindow(rwm);
        this.cwm.showConfiguration();
    }

    /**
     * Returns the component container of the JPanel components for the current configuration.
     * @return javax.swing.JComponent or null if there is no current configuration
     */
    public JComponent getCurrentConfiguration() {
        return this.cwm.getCurrentConfiguration();
    }

    /**
     * Closes the configuration window for <code>owner</code>.
     * @param owner a <code>Object</code> value
     */
    public void closeConfiguration(Object owner) {
        this.cwm.closeConfiguration(owner);
    }

    /**
     * Closes the configuration.
     */
    public void closeConfiguration() {
        this.cwm.closeConfiguration();
    }

  
    /**
     * Shows the specified configuration.
     *
     * @param configuration a <code>Configuration</code> value
     * @param doApply a value indicating if Apply action is to be enabled
     */
    public void showConfiguration(Configuration configuration, boolean doApply) {
        this.cwm.showConfiguration(configuration, doApply);
    }

   
    public void applyConfigurationChanges() {
        this.cwm.applyConfigurationChanges();
    }

    public void showResultWindow(ResultWindow win) {
        // A null window skips the raise but is still passed to showResult.
        if (win != null) {
            this.rwm.raise(win);
        }

        this.consoleManager.showResult(win);
    }

    /**
     * Title updates are delegated entirely to the console manager.
     */
    public void updateTitle() {
        consoleManager.updateTitle();
    }
}
