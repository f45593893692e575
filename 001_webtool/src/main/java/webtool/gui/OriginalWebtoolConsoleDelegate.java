/*
 * Builds the original console layout from three helpers and forwards to them: an
 * OriginalConsoleManager for tabs, the message log, the file viewer and the site-testing trees; a
 * window manager for result windows; and a ConfigurationWindowManagerImpl for the configuration
 * window. Almost every method is a single call to one of them. The window manager is defined here,
 * so that showing a result window raises it in the result window manager if registered there,
 * makes it the current window and places its component in the console manager's main panel.
 * Showing the configuration first registers the configuration window with that result window
 * manager.
 */
package webtool.gui;

import com.ellelia.gui.ConsoleComponent;
import com.ellelia.gui.Editor;
import com.ellelia.gui.ResultWindow;
import com.ellelia.gui.ResultWindowManager;
import com.ellelia.gui.ResultWindowUser;
import com.ellelia.tool.Usable;

import java.awt.Component;
import java.util.Iterator;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeListener;

import webtool.app.WebtoolApp;
import webtool.path.PathTree;
import webtool.project.WebProject;

/**
 * The original layout of the console: tabs on the left, the window in front (a result window or
 * the configuration window) in the main panel on the right, and the message log below.
 */
public class OriginalWebtoolConsoleDelegate
    implements WebtoolConsoleDelegate, MultipleConsoleLayout, MelriRixSpecificConsoleManager
{
    private final WebtoolApp app;
    private final WebtoolConsole console;
    private final OriginalConsoleManager consoleManager;
    private final AbstractWindowManager windowManager;
    private final ConfigurationWindowManagerImpl cwm;

    public OriginalWebtoolConsoleDelegate(WebtoolApp app, WebtoolConsole console)
    {
        this.app = app;
        this.console = console;
        // Tabs, the message log, the file viewer, window geometry, cleanup and every site-testing
        // call go to this manager.
        this.consoleManager = new OriginalConsoleManager(app, console);
        this.windowManager = new AbstractWindowManager(console) {
            public void showResultWindow(ResultWindow win)
            {
                if (win == null)
                    return;
                // A window the result window manager does not know (getID returns null) is not
                // raised, but it is still made current and shown.
                if (rwm.getID(win) != null)
                    rwm.raise(win);
                setResultWindow(win);
                // The console manager puts the window's component into the main panel, so the
                // panel shows this window.
                consoleManager.refreshConsoleContents(win.getComponent());
            }

            public void updateTitle()
            {
                // The console shows the application's title; the window in front shows its own.
            }
        };
        // The configuration window manager works on the console directly; it is tied to the result
        // windows only when showConfiguration registers it.
        this.cwm = new ConfigurationWindowManagerImpl(console);
    }

    public JComponent getShowableComponent() { return consoleManager.getShowableComponent(); }

    public void setReady(boolean ready) { consoleManager.setReady(ready); }

    public Component getSelectedComponent() { return consoleManager.getSelectedComponent(); }

    public void showTab(String name) { consoleManager.showTab(name); }

    public void addTabChangeListener(ChangeListener listener) { consoleManager.addTabChangeListener(listener); }

    public ResultWindow getResultWindow() { return windowManager.getResultWindow(); }

    public ResultWindow getResultWindow(ResultWindowUser tool, boolean create) { return windowManager.getResultWindow(tool, create); }

    public void showResultWindow(ResultWindow win) { windowManager.showResultWindow(win); }

    public void updateTitle() { windowManager.updateTitle(); }

    public MessageLog getMessageLog() { return consoleManager.getMessageLog(); }

    public void saveWindowGeometry() { consoleManager.saveWindowGeometry(); }

    public ResultWindowManager getResultWindowManager() { return windowManager.getResultWindowManager(); }

    public void addPanelContentsChangedListener(PanelContentsListener listener) { consoleManager.addPanelContentsChangedListener(listener); }

    public void insertTab(ConsoleComponent component) { consoleManager.insertTab(component); }

    public void removeTab(String name) { consoleManager.removeTab(name); }

    public ConsoleComponent getTab(String name) { return consoleManager.getTab(name); }

    public Iterator tabIterator() { return consoleManager.tabIterator(); }

    public FileViewer getFileViewer() { return consoleManager.getFileViewer(); }

    public void showConfiguration()
    {
        // Registration runs on every call, before the window is shown, so the configuration window
        // is known to the same result window manager that getResultWindowManager returns.
        cwm.registerConfigurationWindow(windowManager.getResultWindowManager());
        cwm.showConfiguration();
    }

    public void showConfiguration(Configuration configuration, boolean doApply) { cwm.showConfiguration(configuration, doApply); }

    public JComponent getCurrentConfiguration() { return cwm.getCurrentConfiguration(); }

    public void closeConfiguration(Object owner) { cwm.closeConfiguration(owner); }

    public void closeConfiguration() { cwm.closeConfiguration(); }

    public void applyConfigurationChanges() { cwm.applyConfigurationChanges(); }

    /**
     * Only the console manager is cleaned up here; the window manager and the configuration window
     * manager get no call.
     */
    public void cleanup() { consoleManager.cleanup(); }

    public JComponent getConsoleContents() { return consoleManager.getConsoleContents(); }

    public Editor getCurrentEditor() { return consoleManager.getCurrentEditor(); }

    public void makeMessageLogVisible(boolean visible) { consoleManager.makeMessageLogVisible(visible); }

    public void showPathTree() { consoleManager.showPathTree(); }

    public PathTree getPathTree() { return consoleManager.getPathTree(); }

    public void refreshCurrentlyVisibleTree() { consoleManager.refreshCurrentlyVisibleTree(); }

    public JScrollPane getProjectTab() { return consoleManager.getProjectTab(); }

    public SiteTree getSiteTree() { return consoleManager.getSiteTree(); }

    public void closeProject() { consoleManager.closeProject(); }

    public void addSiteTab(WebProject project, boolean selectSiteTab) { consoleManager.addSiteTab(project, selectSiteTab); }

    public void showSiteTree() { consoleManager.showSiteTree(); }

    public Usable getDefaultUsable() { return consoleManager.getDefaultUsable(); }

    public void updateTrees() { consoleManager.updateTrees(); }

    public WebtoolApp getApp() { return app; }

    public WebtoolConsole getConsole() { return console; }
}
