package webtool.gui;

import com.ellelia.gui.ConsoleComponent;
import com.ellelia.gui.Editor;

import java.awt.Component;
import java.util.Iterator;

import javax.swing.JComponent;
import javax.swing.event.ChangeListener;

/**
 * Lays out the console's contents: its tabs, its main panel (which shows the result or
 * configuration window in front), the file viewer and the message log.
 */
public interface ConsoleManager extends ConsoleComponentManager
{
    FileViewer getFileViewer();

    JComponent getShowableComponent();

    void saveWindowGeometry();

    Component getSelectedComponent();

    ConsoleComponent getTab(String name);

    void insertTab(ConsoleComponent cc);

    void removeTab(String key);

    void makeMessageLogVisible(boolean visible);

    void setReady(boolean ready);

    void showTab(String name);

    void addTabChangeListener(ChangeListener listener);

    Iterator tabIterator();

    /**
     * @return the component shown in the main panel
     */
    JComponent getConsoleContents();

    /**
     * Shows the component in the main panel.
     */
    void refreshConsoleContents(JComponent c);

    MessageLog getMessageLog();

    void addPanelContentsChangedListener(PanelContentsListener p);

    void cleanup();

    Editor getCurrentEditor();
}
