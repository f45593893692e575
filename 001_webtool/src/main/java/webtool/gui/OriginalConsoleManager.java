/*
 * Builds and manages the main console layout. A tabbed pane, holding trees such as the site tree
 * and path tree, sits to the left of a main panel in a horizontal split, and a message log can sit
 * below them in a vertical split. Which containers reach the console's content pane depends on
 * whether any tab exists and whether the log is visible. changeLayout rebuilds that arrangement
 * and stores and restores divider positions in preferences, but only after setReady(true). Tabs
 * are found by title. Replacing the main panel's contents through refreshConsoleContents notifies
 * registered PanelContentsListeners.
 */
package webtool.gui;

import com.ellelia.app.App;
import com.ellelia.gui.ConsoleComponent;
import com.ellelia.gui.Editor;
import com.ellelia.swing.SwingUtil;
import com.ellelia.swing.TabIterator;
import com.ellelia.tool.Usable;
import com.ellelia.util.AppLogger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.Iterator;
import java.util.Random;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.event.ChangeListener;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.app.WebtoolPreferences;
import webtool.editor.Edit;
import webtool.path.PathTab;
import webtool.path.PathTree;
import webtool.project.WebProject;

public class OriginalConsoleManager implements TabsInterface, ConsoleManager, MelriRixSpecificConsoleManager {

    private final static String CANT_FIND_MESSAGE = WebtoolConstants.get("can.t.find.the");

    /**
     * Until set true, makeTabsVisible and makeMessageLogVisible do nothing, so inserting or
     * removing tabs does not rearrange the content pane.
     */
    private boolean ready = false;

    private OriginalTabbedPane tabPane;

    private MessageLog messageLog;

    private JSplitPane runningPane;

    private JSplitPane splitPane;

    private JPanel mainPanel;

    /**
     * The single component currently in the centre of mainPanel. It is tracked so the next
     * refreshConsoleContents can remove it.
     */
    private JComponent consoleContents = null;

    private FileViewer fileViewer;

    /**
     * Created lazily on the first addPanelContentsChangedListener; null means nobody is listening.
     */
    private Vector panelContentsChangedListeners = null;

    private WebtoolApp app;

    private WebtoolConsole console;

    public OriginalConsoleManager(WebtoolApp app, WebtoolConsole console) {
        this.app = app;
        this.console = console;

        tabPane = new OriginalTabbedPane(console, this);

        try {
            // A background image is only attempted when the GUI preference asks for one. The
            // finally block guarantees mainPanel exists after an IOException, a missing URL, or
            // the preference being off.
            if (app.getPreferences().getGUIPreferences().getUseBackgroundImage()) {
                URL url = getRandomBackgroundImageURL();
                if (url != null) {
                    final Image image = ImageIO.read(url);
                    mainPanel = new JPanel(new BorderLayout()) {
                        protected void paintComponent(Graphics g) {
                            super.paintComponent(g);
                            if (image instanceof BufferedImage) {
                                BufferedImage bimage = (BufferedImage) image;
                                // The image is centred in the panel. Example: a 400x300 image on
                                // an 800x600 panel is drawn at (200, 150).
                                g.drawImage(bimage, (getWidth() - bimage.getWidth()) / 2, (getHeight() - bimage.getHeight()) / 2, this);
                            } else {
                                g.drawImage(image, 0, 0, this);
                            }
                        }
                    };
                } else {
                    AppLogger.firewall("Failed to read background image: " + url);
                }
            }
        } catch (IOException e) {
            AppLogger.logException(e);
        } finally {
            if (mainPanel == null) {
                mainPanel = new JPanel(new BorderLayout());
            }
        }

        // Neither split pane is placed in the console here; getShowableComponent and changeLayout
        // decide which one is shown.
        splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, tabPane, mainPanel);
        splitPane.setDividerLocation(app.getPreferences().getSplitPaneDivider());

        messageLog = new MessageLog(console, app);
        runningPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        // A resize weight of 1.0 gives all extra height to the top component, so the message log
        // keeps its height when the window grows.
        runningPane.setResizeWeight(1.0);
        runningPane.setBottomComponent(messageLog.getComponent());

        doFileViewer();
    }

    private void doFileViewer() {
        fileViewer = new FileViewer(app, this);
        // 2 is the file viewer visibility item
        fileViewer.setVisible(app.getWebtoolPreferences().isItemVisible(2));
    }

    public FileViewer getFileViewer() {
        return fileViewer;
    }

    /**
     * @return mainPanel or splitPane, wrapped in runningPane when the
     *         message log is visible
     */
    public JComponent getShowableComponent() {
        JComponent top;
        // Without tabs, the bare main panel is used instead of the split pane. When the log is
        // visible, the chosen component is wrapped as the top of runningPane. Preferred size from
        // preferences is applied to whichever container ends up outermost.
        if (tabPane.getTabCount() == 0) {
            top = mainPanel;
        } else {
            top = splitPane;
        }

        if (messageLog.isVisible()) {
            runningPane.setTopComponent(top);
            runningPane.setDividerLocation(app.getWebtoolPreferences().getMessageLogDivider());
            top = runningPane;
        }
        top.setPreferredSize(new Dimension(app.getPreferences().getSplitPaneWidth(), app.getPreferences().getSplitPaneHeight()));
        return top;
    }

    /**
     * Requests focus for path tree if one exists or else create new one.
     */
    public void showPathTree() {
        try {
            // Runs on the Swing thread and waits for it to finish. An interruption while waiting
            // is ignored.
            SwingUtil.invokeAndWait(new Runnable() {
                public void run() {
                    int idx = tabPane.indexOfTab(TabsInterface.STR_PATHS);
                    // With no Paths tab, a new path tree is displayed only when a project is open;
                    // otherwise nothing happens.
                    if (idx < 0) {
                        WebProject project = app.getProject();
                        if (project != null) {
                            // create new path tree
                            PathTree.display(project);
                            console.updateProjectMenu();
                        }
                    } else {
                        tabPane.setSelectedIndex(idx);
                    }
                }
            });
        } catch (java.lang.reflect.InvocationTargetException e) {
            AppLogger.logException(e);
        } catch (InterruptedException e) {
        }
    }

    /**
     * Returns PathTree an application.
     * 
     * @return PathTree if there is associated one tab in the tabbed pane.
     *         Otherwise it returns null
     */
    public PathTree getPathTree() {
        for (int i = 0; i < tabPane.getTabCount(); i++) {
            if (tabPane.getTitleAt(i).equals(TabsInterface.STR_PATHS)) {
                // The Paths tab is expected to hold a JScrollPane whose view is a PathTree; any
                // other content makes these casts throw.
                JScrollPane scroll = (JScrollPane) tabPane.getComponentAt(i);
                if (scroll != null) {
                    return (PathTree) scroll.getViewport().getView();
                }
            }
        }
        return null;
    }

    private void changeLayout(boolean tabPaneVisible, boolean messageLogVisible) {
        WebtoolPreferences pref = app.getWebtoolPreferences();
        Container contentPane = console.getContentPane();
        // All three containers are first detached from wherever they sit. The divider location of
        // each split pane that was showing is saved at that point, and one of four arrangements is
        // then rebuilt.
        contentPane.invalidate();
        Container parent = mainPanel.getParent();
        if (parent != null) {
            parent.remove(mainPanel);
        }
        parent = splitPane.getParent();
        if (parent != null) {
            pref.setSplitPaneDivider(splitPane.getDividerLocation());
            parent.remove(splitPane);
        }
        parent = runningPane.getParent();
        if (parent != null) {
            pref.setMessageLogDivider(runningPane.getDividerLocation());
            parent.remove(runningPane);
        }
        if (tabPaneVisible && messageLogVisible) {
            splitPane.setRightComponent(mainPanel);
            runningPane.setTopComponent(splitPane);
            contentPane.add("Center", runningPane);
        } else if (!tabPaneVisible && messageLogVisible) {
            runningPane.setTopComponent(mainPanel);
            contentPane.add("Center", runningPane);
        } else if (tabPaneVisible && !messageLogVisible) {
            splitPane.setRightComponent(mainPanel);
            contentPane.add("Center", splitPane);
        } else {
            contentPane.add("Center", mainPanel);
        }
        contentPane.validate();
        // Dividers are restored after validate, so the split panes have their size when the saved
        // positions are applied.
        if (tabPaneVisible) {
            splitPane.setDividerLocation(pref.getSplitPaneDivider());
        }
        if (messageLogVisible) {
            runningPane.setDividerLocation(pref.getMessageLogDivider());
        }
    }

    public void saveWindowGeometry() {
        WebtoolPreferences prefs = app.getWebtoolPreferences();

        // When maximized, the window position and size are not saved, only the log divider.
        // Otherwise the location is saved along with the size of the outermost container currently
        // shown.
        if (console.isMaximized()) {
            if (messageLog.isVisible()) {
                prefs.setMessageLogDivider(runningPane.getDividerLocation());
            }
        } else {
            prefs.setConsoleX(console.getLocation().x);
            prefs.setConsoleY(console.getLocation().y);
            if (messageLog.isVisible()) {
                prefs.setSplitPaneWidth(runningPane.getSize().width);
                prefs.setSplitPaneHeight(runningPane.getSize().height);
                prefs.setMessageLogDivider(runningPane.getDividerLocation());
            } else if (tabPane.getTabCount() == 0) {
                prefs.setSplitPaneWidth(mainPanel.getSize().width);
                prefs.setSplitPaneHeight(mainPanel.getSize().height);
            } else {
                prefs.setSplitPaneWidth(splitPane.getSize().width);
                prefs.setSplitPaneHeight(splitPane.getSize().height);
            }
        }

        // The split divider is saved only while tabs exist, since only then is splitPane shown.
        if (tabPane.getTabCount() > 0) {
            prefs.setSplitPaneDivider(splitPane.getDividerLocation());
        }

        prefs.setVisibility(messageLog);
    }

    public void refreshCurrentlyVisibleTree() {
        SwingUtil.invokeSoonest(new Runnable() {
            public void run() {
                // The project tab takes precedence: when it is showing, the site tree is refreshed
                // from its root. Otherwise a selected path tab refreshes the path tree.
                if (getProjectTab() != null && getProjectTab().isShowing()) {
                    console.refreshSiteTree(getSiteTree().getModel().getRoot());
                } else if (getSelectedComponent() instanceof PathTab) {
                    JTree tree = getPathTree();
                    if (tree != null) {
                        SiteTreeUtil.refreshTree(console, tree, tree.getModel().getRoot());
                    }
                }
            }
        });
    }

    public JScrollPane getProjectTab() {
        return tabPane.getProjectTab();
    }

    public SiteTree getSiteTree() {
        return tabPane.getSiteTree();
    }

    public Component getSelectedComponent() {
        return tabPane.getSelectedComponent();
    }

    public ConsoleComponent getTab(String name) {
        // Returns the first tab with a matching title, wrapped in a new ConsoleComponent with no
        // icon and empty tips, or null when none matches.
        ConsoleComponent ret = null;
        for (int i = 0; i < tabPane.getTabCount(); i++) {
            if (tabPane.getTitleAt(i).equals(name)) {
                ret = new ConsoleComponent(name, null, tabPane.getComponentAt(i), "");
                break;
            }
        }
        return ret;
    }

    public Iterator checkAllTabs(String name) {
        Vector v = new Vector();
        // Collects every tab with the given title; the iterator is empty when none match.
        for (int i = 0; i < tabPane.getTabCount(); i++) {
            if (tabPane.getTitleAt(i).equals(name)) {
                v.addElement(tabPane.getComponentAt(i));
            }
        }
        return v.iterator();
    }

    public void insertTab(ConsoleComponent cc) {
        // TabsOrder decides the insertion position. When the first tab arrives, the layout
        // switches to include the tab pane.
        int index = TabsOrder.getIndex(cc.getName(), tabPane);
        tabPane.insertTab(cc.getName(), cc.getIcon(), cc.getComponent(), cc.getTips(), index);
        if (tabPane.getTabCount() == 1) {
            makeTabsVisible(true);
        }
    }

    public void removeTab(String key) {
        int index = tabPane.indexOfTab(key);
        if (index != -1) {
            tabPane.remove(index);
            // Removing the last tab switches the layout back to the main panel alone. An unknown
            // key is ignored.
            if (tabPane.getTabCount() == 0) {
                makeTabsVisible(false);
            } else {
                tabPane.revalidate();
            }
            if (WebtoolApp.isMelriRix()) {
                console.updateProjectMenu();
            }
        }
    }

    void makeTabsVisible(boolean visible) {
        if (ready) {
            changeLayout(visible, messageLog.isVisible());
        }
    }

    public void makeMessageLogVisible(boolean visible) {
        if (ready) {
            changeLayout(tabPane.getTabCount() > 0, visible);
        }
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public void showTab(String name) {
        // Must be called on the Swing thread.
        SwingUtil.assertSwingThread();
        tabPane.setSelectedComponent(name);
        tabPane.revalidate();
    }

    public void addTabChangeListener(ChangeListener listener) {
        tabPane.addChangeListener(listener);
    }

    public void closeProject() {
        tabPane.closeProject();
    }

    public void addSiteTab(WebProject project, boolean selectSiteTab) {
        tabPane.addSiteTab(project, selectSiteTab);
    }

    /**
     * Requests focus for project tree if one exists or else do nothing.
     * 
     */
    public void showSiteTree() {
        try {
            SwingUtil.invokeAndWait(new Runnable() {
                public void run() {
                    int idx = tabPane.indexOfTab(TabsInterface.STR_PROJECT);
                    if (idx < 0) {
                        // site tree tab should be always present in order to
                        // execute this line
                        AppLogger.firewall(CANT_FIND_MESSAGE);
                    } else {
                        tabPane.setSelectedIndex(idx);
                    }
                }
            });
        } catch (java.lang.reflect.InvocationTargetException e) {
            AppLogger.logException(e);
        } catch (InterruptedException e) {
        }
    }

    /**
     * A scroll pane is unwrapped to its view. A PathTree yields the open project's paths, or null
     * without a project; a SiteTree yields the project itself; anything else yields null.
     */
    public Usable getDefaultUsable() {
        Component c = tabPane.getSelectedComponent();
        if (c instanceof JScrollPane) {
            c = ((JScrollPane) c).getViewport().getView();
        }
        if (c instanceof PathTree) {
            WebProject project = app.getProject();
            if (project != null) {
                return project.getPaths();
            }
        }
        if (c instanceof SiteTree) {
            return app.getProject();
        }
        return null;
    }

    public Iterator tabIterator() {
        return new TabIterator(tabPane);
    }

    public void updateTrees() {
        // updateUI reinstalls each tree's UI delegate from the current look and feel.
        tabPane.updateTrees();
        PathTree pathTree = getPathTree();
        if (pathTree != null) {
            pathTree.updateUI();
        }
        if (fileViewer != null) {
            fileViewer.getTree().updateUI();
        }
    }

    public JComponent getConsoleContents() {
        return consoleContents;
    }

    public void refreshConsoleContents(JComponent c) {
        // Passing null just clears the main panel. Listeners are still notified, with a null
        // component.
        if (consoleContents != null) {
            mainPanel.remove(consoleContents);
        }
        consoleContents = c;
        if (c != null) {
            mainPanel.add("Center", c);
        }
        mainPanel.revalidate();
        mainPanel.repaint();
        PanelContentsChangedEvent evt = new PanelContentsChangedEvent(c);
        firePanelContentsChangedEvent(evt);
    }

    public MessageLog getMessageLog() {
        return messageLog;
    }

    public void addPanelContentsChangedListener(PanelContentsListener p) {
        if (panelContentsChangedListeners == null) {
            panelContentsChangedListeners = new Vector(1, 1);
        }
        panelContentsChangedListeners.addElement(p);
    }

    private void firePanelContentsChangedEvent(PanelContentsChangedEvent evt) {
        // A null event is rejected. Listeners are called in the order they were added.
        if (evt == null) {
            throw new IllegalArgumentException();
        }
        if (panelContentsChangedListeners == null) {
            return;
        }
        Iterator it = panelContentsChangedListeners.iterator();
        while (it.hasNext()) {
            ((PanelContentsListener) it.next()).panelContentsChanged(evt);
        }
    }

    private static URL getRandomBackgroundImageURL() {
        // The generator is seeded from the current time, and num is 1 to 4. A '0' is prefixed
        // below 10, so num 3 gives "background-03.png", which is looked up in the application's
        // image resources.
        Random rnd = new Random(System.currentTimeMillis());
        int num = rnd.nextInt(4) + 1; // include 4
        String imagePrefix = "background-";
        String imgFileName = imagePrefix;
        if (num < 10) {
            imgFileName = imgFileName + '0';
        }

        String imageSuffix = ".png";
        imgFileName = imgFileName + num + imageSuffix;
        return App.getApp().getImageResource().getResourceURL(imgFileName);
    }

    public void cleanup() {
    }

    public Editor getCurrentEditor() {
        // The editor is the application's Edit feature, cast to Edit.
        return (Edit) app.getFeature(webtool.editor.Edit.class);
    }
}
