/*
 * Hosts the console's panels inside an InfoNode docking RootWindow, using named views from the
 * DockingViewManager plus transient views created on demand for inserted tabs and result windows.
 * Construction loads a saved layout or builds the factory's default, then attaches listeners that
 * veto, redirect or mirror close and focus events. The focused view and the last focused tab title
 * are kept here and feed getConsoleContents, getSelectedComponent and getCurrentEditor. The
 * current result window and configuration state are forwarded to a DockingWindowManager, while
 * showResult and windowClosing map each ResultWindow to a view. cleanup closes the views and saves
 * the layout that the next construction loads.
 */
package webtool.gui.docking;

import com.ellelia.app.App;
import com.ellelia.gui.ConsoleComponent;
import com.ellelia.gui.Editor;
import com.ellelia.gui.NeedToRefresh;
import com.ellelia.gui.Redrawable;
import com.ellelia.gui.ResultWindow;
import com.ellelia.gui.ResultWindowListener;
import com.ellelia.gui.ResultWindowManager;
import com.ellelia.gui.ResultWindowUser;
import com.ellelia.gui.ToolControlProvider;
import com.ellelia.util.AppFeatureProvider;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeListener;

import net.infonode.docking.DockingWindow;
import net.infonode.docking.DockingWindowAdapter;
import net.infonode.docking.OperationAbortedException;
import net.infonode.docking.RootWindow;
import net.infonode.docking.TabWindow;
import net.infonode.docking.View;
import net.infonode.docking.util.DockingUtil;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.app.WebtoolPreferences;
import webtool.editor.EditorViewer;
import webtool.errview.ErrorView;
import webtool.gui.Configuration;
import webtool.gui.ConfigurationWindow;
import webtool.gui.ConsoleTestManager;
import webtool.gui.FileViewer;
import webtool.gui.MessageLog;
import webtool.gui.MultipleConsoleLayout;
import webtool.gui.PanelContentsListener;
import webtool.gui.WebtoolConsole;
import webtool.gui.WebtoolConsoleDelegate;

/**
 * One instance serves as console delegate, multi-console layout and result window listener, so
 * layout requests and result-window close notifications reach the same view bookkeeping.
 */
public class DockingConsoleManager implements WebtoolConsoleDelegate, DockingViewConstants, MultipleConsoleLayout, ResultWindowListener
{
    
    /**
     * Resolved once when the class loads; it is the hideable name toggled on the console when the
     * "Files" view closes.
     */
    private static final String STR_FILE_VIEWER = WebtoolConstants.get("file.viewer"); //$NON-NLS-1$
    /**
     * Icon name passed to App.getAppIcon for every view createView builds for a result window.
     */
    private static final String NL_RESULT_WINDOW_ICON = "multibrowseritem"; //$NON-NLS-1$

    private WebtoolApp app;
    private WebtoolConsole console;
    private DockingWindowManager windowManager;
    private MessageLog messageLog;
    private FileViewer fileViewer;
    private DockingViewManager viewManager;
    private DockingLayoutFactory factory;
    private RootWindow rootWindow;
    /**
     * Views added through insertTab, without duplicates; only views in this list update lastTab,
     * and tabIterator walks it.
     */
    private Vector tabs;
    /**
     * Gates makeMessageLogVisible: until setReady(true) is called, requests to show or hide the
     * message log are ignored.
     */
    private boolean ready = false;
    /**
     * Last view reported focused by the root window or picked by showTab; while it is null,
     * getConsoleContents and getCurrentEditor yield null.
     */
    private transient View focusedView;
    /**
     * Title of the last focused view that is also in tabs; getSelectedComponent looks it up by
     * name through getTab.
     */
    private transient String lastTab;

    /**
     * Order matters: the view manager must exist with the message log attached, and factory must
     * be assigned, before initializeRootWindow reads views and calls the factory.
     */
    protected DockingConsoleManager(WebtoolApp app, WebtoolConsole console, DockingLayoutFactory factory) {
        this.app = app;
        this.console = console;
        this.windowManager = new DockingWindowManager(console, this);
        this.messageLog = new MessageLog(console, app);
        this.fileViewer = new FileViewer(app, this);
        this.viewManager = new DockingViewManager(factory.getViews(), factory.getIcons());
        this.viewManager.setMessageLog(messageLog);
        this.factory = factory;
        this.tabs = new Vector();
        initializeRootWindow();
    }

    /**
     * A null result from RootWindowSerializer.load means no saved layout could be used, so the
     * factory's default layout is built instead.
     */
    private void initializeRootWindow() {
        rootWindow = RootWindowSerializer.load(viewManager);
        if (rootWindow == null) {
            rootWindow = factory.createDefaultLayout(viewManager);
        }
        // The Messages view is given the log component on every start, whether the layout was
        // loaded or freshly built.
        viewManager.getView("Messages").setComponent(messageLog.getComponent()); //$NON-NLS-1$

        // Set root window preferences
        rootWindow.getRootWindowProperties().addSuperObject(factory.createRootWindowProperties(viewManager));
        // Width and height come from the stored split pane size, which saveWindowGeometry writes
        // from the root window's size.
        rootWindow.setPreferredSize(new Dimension(app.getPreferences().getSplitPaneWidth(), app.getPreferences().getSplitPaneHeight()));

        // Listeners are attached before closeAll clears the views; afterwards only Project
        // Configuration, and Messages when the log is visible, are docked back.
        registerListeners();
        viewManager.closeAll();

        // The file viewer's visibility is restored from a stored preference item.
        fileViewer.setVisible(app.getWebtoolPreferences().isItemVisible(2));
        if (messageLog.isVisible()) {
            DockingUtil.addWindow(viewManager.getView("Messages"), rootWindow); //$NON-NLS-1$
        }
        DockingUtil.addWindow(viewManager.getView("Project Configuration"), rootWindow); //$NON-NLS-1$
    }

    /**
     * Focusing views not in tabs, such as Messages, leaves lastTab unchanged.
     */
    private void setLastTab(View view) {
        if (tabs.contains(view)) lastTab = view.getTitle();
    }

    private void registerListeners() {
        rootWindow.addListener(new DockingWindowAdapter() {
            // A null new view means focus left all views; the previous focusedView is kept, but
            // the console title is still refreshed.
            public void viewFocusChanged(View oldView, View newView) {
                // Treat focus change as selection event
                if (newView != null) {
                    focusedView = newView;
                    setLastTab(focusedView);
                }
                console.updateTitle();
            }

            // Closing an undocked window docks it back and aborts the close, so a floating window
            // returns to the layout instead of disappearing.
            public void windowClosing(DockingWindow window) throws OperationAbortedException {
                if (window.isUndocked()) {
                    window.dock();
                    throw new OperationAbortedException();
                }
            }
        });

        viewManager.getView("Project Configuration").addListener(new DockingWindowAdapter() { //$NON-NLS-1$
            // Focusing Project Configuration makes the console's own result window the current
            // one.
            public void viewFocusChanged(View oldView, View newView) {
                if (newView == viewManager.getView("Project Configuration")) { //$NON-NLS-1$
                    setResultWindow(getResultWindowManager().getWindow(console));
                }
            }
        });

        viewManager.getView("Tests").addListener(new DockingWindowAdapter() { //$NON-NLS-1$
            // The close is vetoed while the app is locked or when the test manager refuses to
            // close open suites; otherwise Test Results closes along with Tests.
            public void windowClosing(DockingWindow window) throws OperationAbortedException {
                ConsoleTestManager consoleManager = (ConsoleTestManager)AppFeatureProvider.getAppFeature(ConsoleTestManager.class);
                if (App.isAppLocked() || (consoleManager != null && !consoleManager.closeOpenTestSuites())) {
                    throw new OperationAbortedException();
                }
                viewManager.getView("Test Results").close(); //$NON-NLS-1$
            }
        });

        // Closing Messages or Files toggles the matching hideable item on the console, so the
        // console's visibility state follows the docking layout.
        registerToggleListener("Messages", "Messages"); //$NON-NLS-1$ //$NON-NLS-2$
        registerToggleListener("Files", STR_FILE_VIEWER); //$NON-NLS-1$

        // Lets the factory attach its own listeners after the standard ones are in place.
        factory.registerListeners(this);
    }

    /**
     * The listener never vetoes the close; it only calls console.toggle each time the view's
     * windowClosing event fires.
     */
    protected void registerToggleListener(String viewName, final String hideableName) {
        viewManager.getView(viewName).addListener(new DockingWindowAdapter() {
            public void windowClosing(DockingWindow window) throws OperationAbortedException {
                console.toggle(hideableName);
            }
        });
    }

    public void addPanelContentsChangedListener(PanelContentsListener listener) {
        // Not applicable
    }

    /**
     * Returns null when nothing has been focused yet or when the focused view's component is not a
     * JComponent.
     */
    public JComponent getConsoleContents() {
        JComponent ret = null;
        if (focusedView != null && focusedView.getComponent() instanceof JComponent) ret = (JComponent)focusedView.getComponent();

        return ret;
    }

    public FileViewer getFileViewer() {
        return fileViewer;
    }

    public MessageLog getMessageLog() {
        return messageLog;
    }

    /**
     * Prefers the last focused tab; otherwise falls back to the Tests view if it is currently
     * docked (has a window parent), and returns null if neither applies. The component's name is
     * overwritten so callers can tell which panel it came from.
     */
    public Component getSelectedComponent() {
        Component ret = null;
        ConsoleComponent tab = getTab(lastTab);
        if (tab != null) {
            ret = tab.getComponent();
            ret.setName(tab.getName());
        } else {
            View view = viewManager.getView("Tests"); //$NON-NLS-1$
            if (view.getWindowParent() != null) {
                ret = view.getComponent();
                ret.setName("Tests"); //$NON-NLS-1$
            }
        }
        return ret;
    }

    public JComponent getShowableComponent() {
        // The preferred size is re-read from preferences each time before the root window is
        // handed out.
        rootWindow.setPreferredSize(new Dimension(app.getPreferences().getSplitPaneWidth(), app.getPreferences().getSplitPaneHeight()));
        return rootWindow;
    }

    public void saveWindowGeometry() {
        WebtoolPreferences prefs = app.getWebtoolPreferences();
        // Geometry is stored only when the console is not maximized, so a maximized size never
        // overwrites the normal size.
        if (!console.isMaximized()) {
            prefs.setConsoleX(console.getLocation().x);
            prefs.setConsoleY(console.getLocation().y);
            prefs.setSplitPaneWidth(rootWindow.getSize().width);
            prefs.setSplitPaneHeight(rootWindow.getSize().height);
        }
    }

    public void setReady(boolean ready)
    {
        this.ready = ready;
    }

    public void addTabChangeListener(ChangeListener listener) {}

    /**
     * Consults only named views from getView, and only while they are docked; each call returns a
     * new ConsoleComponent with a null icon and an empty last field.
     */
    public ConsoleComponent getTab(String name) {
        ConsoleComponent ret = null;
        View view = viewManager.getView(name);
        if (view != null && view.getWindowParent() != null) {
            return new ConsoleComponent(name, null, view.getComponent(), "");
        }
        return ret;
    }

    /**
     * Three cases: a named view gets its component reset, an existing transient view is refocused,
     * and any other name gets a new transient view whose closing removes the tab again.
     */
    public void insertTab(final ConsoleComponent cc) {
        View view = viewManager.getView(cc.getName());
        if (view != null) {
            resetView(view, cc.getComponent());
        } else if (viewManager.getTransientView(cc.getName()) != null) {
            // This tab is a transient view
            view = viewManager.getTransientView(cc.getName());
            view.restoreFocus();
        } else {
            // This is a new transient view representing a tab component
            view = new View(cc.getName(), cc.getIcon(), cc.getComponent());
            view.addListener(new DockingWindowAdapter() {
                public void windowClosed(DockingWindow window) {
                    removeTab(cc.getName());
                }
            });

            viewManager.addTransientView(cc.getName(), view);
            // The placeholder view is restored only so its tab window can be found and the new
            // view placed beside it, then closed again.
            View existingView = viewManager.getView("Tab Placeholder"); //$NON-NLS-1$
            existingView.restore();
            addNeighborView(existingView, view);
            existingView.close();
        }
        if (!tabs.contains(view)) tabs.add(view);
    }

    /**
     * Named views are kept but emptied with glue and closed, while transient views are closed and
     * unregistered; if neither exists, removing null from tabs changes nothing.
     */
    public void removeTab(String name) {
        View view = viewManager.getView(name);
        if (view != null) {
            view.setComponent(Box.createGlue());
            view.close();
        } else {
            view = viewManager.getTransientView(name);
            if (view != null) {
                viewManager.closeTransientView(view);
                viewManager.removeTransientView(name);
            }
        }
        tabs.remove(view);
    }

    /**
     * Named views are looked up first, then transient ones; an unknown name does nothing.
     */
    public void showTab(String name) {
        View view = viewManager.getView(name);
        if (view == null) {
            view = viewManager.getTransientView(name);
        }

        if (view != null) {
            // Treat this as a selection event
            focusedView = view;
            setLastTab(view);
            view.restoreFocus();
        }
    }

    public Iterator tabIterator() {
        return new DockingTabIterator(this, tabs);
    }

    /**
     * Configuration and error windows go into fixed named views; any other window uses a transient
     * view keyed by its result window manager ID, or its title when it has no ID, so two ID-less
     * windows with the same title share one view.
     */
    public void showResult(ResultWindow win) {
        View view = null;

        if (win instanceof ConfigurationWindow) {
            view = viewManager.getView("Project Configuration"); //$NON-NLS-1$
            resetView(view, win.getComponent());
        } else if (win instanceof ErrorView) {
            view = viewManager.getView("Test Results"); //$NON-NLS-1$
            resetView(view, win.getComponent());
            // Showing test results also redraws or refreshes the configuration panel, which may
            // depend on them.
            refreshConfigPanel();
        } else if (win != null) {
            Object key = console.getResultWindowManager().getID(win);
            if (key == null) key = win.getTitle();
            view = viewManager.getTransientView(key);
            if (view == null) {
                view = createView(win);
                viewManager.addTransientView(key, view);
                // New result views join the tab group holding Project Configuration, or the root
                // window if that view is not in a tab window.
                addNeighborView(viewManager.getView("Project Configuration"), view); //$NON-NLS-1$
            } else {
                resetView(view, win.getComponent());
            }
        }
        if (view != null) {
            // The configuration view is only selected within its tab window; other views get
            // focus, which fires their focus listeners and updates the current result window.
            if (win instanceof ConfigurationWindow) {
                TabWindow window = DockingUtil.getTabWindowFor(view);
                if (window != null) {
                    window.setSelectedTab(window.getChildWindowIndex(view));
                }
            } else {
                // Treat this as a selection event
                view.restoreFocus();
            }
        }
    }

    /**
     * The view's listeners keep the current result window in step with it: focus raises and
     * selects the window, showing selects it, and hiding clears the selection only if this window
     * is the current one.
     */
    private View createView(final ResultWindow win) {
        final View view = new View(win.getTitle(), App.getAppIcon(NL_RESULT_WINDOW_ICON), win.getComponent());
        view.addListener(new DockingWindowAdapter() {
            public void viewFocusChanged(View oldView, View newView) {
                if (view == newView) {
                    getResultWindowManager().raise(win);
                    setResultWindow(win);
                }
            }

            public void windowShown(DockingWindow window) {
                setResultWindow(win);
            }

            public void windowHidden(DockingWindow window) {
                if (win.equals(getResultWindow())) {
                    setResultWindow(null);
                }
            }

            public void windowClosing(DockingWindow window) throws OperationAbortedException {
                // Closing is vetoed when the app is locked, when an editor refuses to close its
                // current file, or when the window reports it is not ready; otherwise the
                // selection is cleared and the window closed.
                boolean canClose = !App.isAppLocked();
                if (win instanceof EditorViewer) {
                    canClose &= ((EditorViewer)win).getEditorComponent().closeCurrentFile();
                } else {
                    canClose &= win.isReadyToClose();
                }
                if (canClose) {
                    setResultWindow(null);
                    win.close();
                } else {
                    throw new OperationAbortedException();
                }
            }
        });
        return view;
    }

    /**
     * Falls back to docking the new view directly in the root window when the existing view is not
     * inside a tab window.
     */
    private void addNeighborView(View existingView, View newView) {
        TabWindow window = DockingUtil.getTabWindowFor(existingView);
        if (window != null) {
            window.addTab(newView);
        } else {
            DockingUtil.addWindow(newView, rootWindow);
        }
    }

    /**
     * Unwraps nested scroll panes and a tool control provider, then either redraws the component
     * or, if it reports needing a refresh, asks the test manager to refresh its selection.
     */
    private void refreshConfigPanel() {
        Component comp = viewManager.getView("Project Configuration").getComponent(); //$NON-NLS-1$
        if (comp instanceof JScrollPane) {
            comp = getViewFromScrollPane((JScrollPane)comp);
        }
        if (comp instanceof ToolControlProvider) {
            comp = ((ToolControlProvider)comp).getToolControl();
        }
        if (comp instanceof Redrawable) {
            ((Redrawable)comp).redraw();
        } else if (comp instanceof NeedToRefresh) {
            NeedToRefresh needy = (NeedToRefresh)comp;
            if (needy.needToRefresh()) {
                ConsoleTestManager manager = (ConsoleTestManager)AppFeatureProvider.getAppFeature(ConsoleTestManager.class);
                if (manager != null) {
                    manager.refreshSelection();
                }
            }
        }
    }

    /**
     * Recurses so that a scroll pane nested inside another scroll pane still yields its innermost
     * view.
     */
    private Component getViewFromScrollPane(JScrollPane jsp) {
        Component view = jsp.getViewport().getView();
        if (view instanceof JScrollPane) {
            view = getViewFromScrollPane((JScrollPane)view);
        }
        return view;
    }

    public void makeMessageLogVisible(boolean visible)
    {
        // Before setReady(true) this method does nothing, so the docked layout is left as
        // initializeRootWindow set it.
        if (ready) {
            View view = viewManager.getView("Messages"); //$NON-NLS-1$
            if (visible) {
                DockingUtil.addWindow(view, rootWindow);
            } else {
                view.close();
            }
        }
    }

    /**
     * Views are closed before the layout is saved; the saved layout is what initializeRootWindow
     * loads on the next start.
     */
    public void cleanup() {
        viewManager.closeAll();
        RootWindowSerializer.save(rootWindow);
    }

    /**
     * Mirrors showResult's mapping: the configuration view is emptied but kept, the results view
     * closed, and other windows' transient views closed and unregistered by the same ID-or-title
     * key.
     */
    public void windowClosing(ResultWindow win) {
        if (win instanceof ConfigurationWindow) {
            viewManager.getView("Project Configuration").setComponent(Box.createGlue()); //$NON-NLS-1$
        } else if (win instanceof ErrorView) {
            viewManager.getView("Test Results").close(); //$NON-NLS-1$
        } else {
            Object key = console.getResultWindowManager().getID(win);
            if (key == null) key = win.getTitle();
            View view = viewManager.getTransientView(key);
            if (view != null) {
                viewManager.closeTransientView(view);
                viewManager.removeTransientView(key);
            }
        }
    }

    /**
     * The component is replaced only when the view's first child is a Container that is empty or
     * the new component differs; for example, reshowing the same component in a non-empty view
     * skips the replacement. The view is docked into the root window in every non-null case.
     */
    private void resetView(View view, Component component) {
        if (view != null) {
            Container contents = null;
            if (view.getComponent(0) instanceof Container) {
                contents = (Container) view.getComponent(0);
            }
            if (contents != null && (contents.getComponentCount() < 1 || component != view.getComponent())) {
                view.setComponent(component);
                view.validate();
                view.repaint();
            }
            DockingUtil.addWindow(view, rootWindow);
        }
    }

    /**
     * The transient view is looked up by the current window's manager ID and its title updated to
     * match the window.
     */
    public void updateTitle() {
        ResultWindow win = getResultWindow();
        if (win != null) {
            Object key = getResultWindowManager().getID(win);
            View view = viewManager.getTransientView(key);
            if (view != null) {
                view.getViewProperties().setTitle(win.getTitle());
            }
        }
    }

    public ResultWindow getResultWindow() {
        return windowManager.getResultWindow();
    }

    public ResultWindow getResultWindow(ResultWindowUser tool, boolean create) {
        return windowManager.getResultWindow(tool, create);
    }

    public ResultWindowManager getResultWindowManager() {
        return windowManager.getResultWindowManager();
    }

    public void setResultWindow(ResultWindow win) {
        windowManager.setResultWindow(win);
    }

    /**
     * Shows the window through the window manager, then also makes it the current result window.
     */
    public void showResultWindow(ResultWindow win) {
        windowManager.showResultWindow(win);
        windowManager.setResultWindow(win);
    }

    public void applyConfigurationChanges() {
        windowManager.applyConfigurationChanges();
    }

    public void closeConfiguration() {
        windowManager.closeConfiguration();
    }

    public void closeConfiguration(Object owner) {
        windowManager.closeConfiguration(owner);
    }

    public JComponent getCurrentConfiguration() {
        return windowManager.getCurrentConfiguration();
    }

    public void showConfiguration() {
        windowManager.showConfiguration();
    }

    public void showConfiguration(Configuration configuration, boolean doApply)
    {
        windowManager.showConfiguration(configuration, doApply);
    }


    /**
     * Searches the focused view's component, so the result is null until some view has been
     * focused.
     */
    public Editor getCurrentEditor() {
        return findEditor(getConsoleContents());
    }

    /**
     * Depth-first search: a scroll pane yields its viewport view, a tabbed pane only its selected
     * tab, a panel its children in order with the first match winning; other container types are
     * not searched.
     */
    private Editor findEditor(Component comp) {
        Editor editor = null;
        if (comp instanceof Editor){
            editor = (Editor)comp;
        } else if (comp instanceof JScrollPane) {
            Component c = ((JScrollPane)comp).getViewport().getView();
            editor = findEditor(c);
        } else if (comp instanceof JTabbedPane) {
            Component c = ((JTabbedPane)comp).getSelectedComponent();
            editor = findEditor(c);
        } else if (comp instanceof JPanel) {
            Component[] c = ((JPanel)comp).getComponents();

            for (int i = 0; i < c.length; i++) {
                editor = findEditor(c[i]);
                if (editor != null) {
                    return editor;
                }
            }
        }

        return editor;
    }

}
