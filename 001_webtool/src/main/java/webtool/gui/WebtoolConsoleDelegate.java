package webtool.gui;

import com.ellelia.gui.ConsoleComponent;
import com.ellelia.gui.Editor;
import com.ellelia.gui.ResultWindow;
import com.ellelia.gui.ResultWindowManager;
import com.ellelia.gui.ResultWindowUser;

import java.awt.Component;
import java.util.Iterator;

import javax.swing.JComponent;
import javax.swing.event.ChangeListener;

/**
 * The layout of the console's contents (its tabs, result windows, configuration window, file
 * viewer and message log), to which the console hands on what concerns them. There is the
 * original layout and the docking layout.
 */
public interface WebtoolConsoleDelegate extends ConsoleComponentManager
{
    /**
     * @return the component that the console shows in its centre
     */
    JComponent getShowableComponent();

    /**
     * Called once the console around the delegate is built.
     */
    void setReady(boolean ready);

    Component getSelectedComponent();

    void showTab(String name);

    void addTabChangeListener(ChangeListener listener);

    ResultWindow getResultWindow();

    ResultWindow getResultWindow(ResultWindowUser tool, boolean create);

    void showResultWindow(ResultWindow win);

    void updateTitle();

    MessageLog getMessageLog();

    void saveWindowGeometry();

    ResultWindowManager getResultWindowManager();

    void addPanelContentsChangedListener(PanelContentsListener listener);

    void insertTab(ConsoleComponent component);

    void removeTab(String name);

    ConsoleComponent getTab(String name);

    Iterator tabIterator();

    FileViewer getFileViewer();

    void showConfiguration();

    void showConfiguration(Configuration configuration, boolean doApply);

    JComponent getCurrentConfiguration();

    void closeConfiguration(Object owner);

    void closeConfiguration();

    void applyConfigurationChanges();

    /**
     * Frees what the layout holds when the console closes.
     */
    void cleanup();

    /**
     * @return the contents of the console, for printing
     */
    JComponent getConsoleContents();

    Editor getCurrentEditor();
}
