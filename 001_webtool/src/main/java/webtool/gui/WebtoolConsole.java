/*
 * The main application window: a Console frame whose content pane is swapped for a gradient panel,
 * then filled with a toolbar, a status bar and the component of a delegate chosen by
 * WebtoolConsoleDelegateFactory. Most public methods forward to one of these collaborators: the
 * delegate owns tabs, result windows, configuration panels and the message log; a second MelriRix
 * delegate, built on the first, serves project, site and path trees; the menu manager and toolbar
 * manager handle menus and location text. Two pieces of state are shared across methods: the
 * lockPanelContents counter, which makes showResults and showConfiguration ignore requests while
 * nonzero, and the static postponedMessages collector, which buffers delayPost messages until
 * showIt first displays the window and then becomes null.
 */
package webtool.gui;

import com.ellelia.app.App;
import com.ellelia.app.Lockable;
import com.ellelia.file.FileProvider;
import com.ellelia.gui.Console;
import com.ellelia.gui.ConsoleComponent;
import com.ellelia.gui.Editor;
import com.ellelia.gui.GradientPanel;
import com.ellelia.gui.Hideable;
import com.ellelia.gui.ResultWindow;
import com.ellelia.gui.ResultWindowManager;
import com.ellelia.gui.ResultWindowUser;
import com.ellelia.gui.TabManager;
import com.ellelia.help.HelpCallback;
import com.ellelia.help.HelpProvider;
import com.ellelia.swing.SwingUtil;
import com.ellelia.tool.Tool;
import com.ellelia.tool.Usable;
import com.ellelia.tool.UsableProvider;
import com.ellelia.tool.UsableUtil;
import com.ellelia.util.AppFeatureProvider;
import com.ellelia.util.AppLogger;
import com.ellelia.util.BaseLocation;
import com.ellelia.util.BasicMessage;
import com.ellelia.util.Message;
import com.ellelia.util.MessageCollector;
import com.ellelia.util.StringUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.LayoutManager;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ContainerEvent;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeListener;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.app.WebtoolPreferences;
import webtool.app.update.UpdateStatusIndicator;
import webtool.editor.Edit;
import webtool.gui.welcome.WelcomeWizard;
import webtool.gui.welcome.WelcomeWizardManager;
import webtool.path.PathTree;
import webtool.project.WebProject;
import webtool.site.IdentifiableErrorSource;
import webtool.site.WebItem;

/**
 * Title:        WebTool
 * Description: Application framework.
 */
public final class WebtoolConsole extends Console
    implements HelpCallback, TabManager, Lockable
{
    public static boolean enableLocalPaths = false; // TODO: Make into a runtime option
    public static boolean ideIntegration   = false;

    private WebtoolApp app;
    /**
     * Nesting counter, not a flag: showResults and showConfiguration return early while it is
     * nonzero. Two increments followed by one decrement leave it at 1, so the panels stay locked
     * until the matching second decrement.
     */
    private int lockPanelContents = 0;
    private WebtoolStatusBar statusBar;
    private WebtoolConsoleDelegate delegate;
    private ToolBarManager toolBarManager;
    private WebtoolConsoleMenuManager menuManager;
    private WebtoolConsolePrinter printer;
    /**
     * Filled lazily by getViewer from the app's Edit feature.
     */
    private Tool viewer;
    /**
     * Returned by the getContentPane override, so every later getContentPane().add call in this
     * class lands here, not in the frame's own root content pane.
     */
    protected GradientPanel contentPanel;
    /**
     * Created by the factory on top of delegate; project, site-tree and path-tree requests go
     * through it.
     */
    private MelriRixSpecificDelegate melririxDelegate;
    /**
     * Static, so it is shared by all instances. It stays non-null until showIt's deferred run
     * shows its contents and sets it to null; delayPost and removeIfPostponed test that null to
     * know whether the console has been shown.
     */
    private static MessageCollector postponedMessages = new MessageCollector();

    public WebtoolConsole(WebtoolApp thisApp)
    {
        super(thisApp, thisApp.getTitle());
        // super.getContentPane() is called explicitly because the override would return
        // contentPanel, which is still null at this point.
        super.getContentPane().setLayout(new BorderLayout());
        contentPanel = new OpaqueGradientPanel(new BorderLayout());
        // From here on, getContentPane() resolves to contentPanel, so the toolbar, status bar and
        // delegate component below are all added to the gradient panel.
        super.getContentPane().add(contentPanel, BorderLayout.CENTER);
        app = thisApp;
        menuManager = new WebtoolConsoleMenuManager(this);
        printer = new WebtoolConsolePrinter(this);
        // The menu manager and printer exist before the delegate. The MelriRix delegate is built on
        // top of the delegate, so it must come after it.
        delegate = WebtoolConsoleDelegateFactory.getDelegate(app, this);
        melririxDelegate = WebtoolConsoleDelegateFactory.getMelriRixDelegate(delegate, app);
        // Clicking the window's close button does not hide or dispose the frame itself; closing is
        // left to the closing method and the Console superclass.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        toolBarManager = new ToolBarManager(app, this);
        getContentPane().add(BorderLayout.NORTH, toolBarManager.getToolBarPanel());
        // Sets the statusBar field, which refreshStatusBar, post, closeProject and many other
        // methods dereference without a null check, so this must run before anything can call
        // them.
        initStatusBar();
        menuManager.fillMenu();
        // The delegate's component fills the CENTER of contentPanel's BorderLayout, between the
        // toolbar in NORTH and the status bar in SOUTH.
        getContentPane().add(BorderLayout.CENTER, delegate.getShowableComponent());
        initUndoListeners();
        // The delegate is marked ready only once the layout, menus and key bindings exist.
        delegate.setReady(true);
        // Runs last, so any Mac menu extensions are applied to a fully built console.
        handleLoadTestOnMacOS(thisApp);
    }

    /**
     * Before the constructor assigns contentPanel this returns null, which is why the constructor
     * itself uses super.getContentPane() first.
     */
    @Override
    public Container getContentPane()
    {
        return contentPanel;
    }

    public void showIt()
    {
        // pack runs first so getSize returns the packed size, which the deferred code uses to
        // centre the window.
        pack();
        final Dimension scrSize = Toolkit.getDefaultToolkit().getScreenSize();
        final Dimension consoleSize = getSize();
        // Positioning, showing and the postponed messages are deferred to the Swing event thread;
        // the sizes are captured as finals beforehand so the Runnable can use them.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run()
            {
                if(app.getWebtoolPreferences().isConsoleMaximized())
                {
                    maximize();
                }
                else
                {
                    int X = app.getPreferences().getConsoleX();
                    int Y = app.getPreferences().getConsoleY();
                    // A stored coordinate of zero or less counts as unset and the window is
                    // centred on that axis. Example: screen width 1920 and console width 1000 give
                    // X = (1920 - 1000) / 2 = 460.
                    X = X <= 0 ? (scrSize.width - consoleSize.width)  / 2 : X;
                    Y = Y <= 0 ? (scrSize.height - consoleSize.height) / 2 : Y;
                    setLocation(X, Y);
                }
                show();
                // showWelcomeDialog queues the wizard with another invokeLater, so the dialog
                // opens after the frame has become visible.
                showWelcomeDialog();

                // Messages gathered by delayPost before this point are shown together in one
                // message; nulling the collector switches delayPost to showing messages at once.
                if(postponedMessages != null && postponedMessages.size() > 0)
                {
                    AppLogger.showMessage(postponedMessages.getMessagesAsString());
                    postponedMessages = null;
                }
            }
        });
    }

    private void showWelcomeDialog()
    {
        // The welcome wizard is an optional app feature; nothing happens when the feature is
        // absent, has no wizard, or the wizard declines to show.
        WelcomeWizardManager manager = (WelcomeWizardManager)AppFeatureProvider.getAppFeature(WelcomeWizardManager.class);
        if (manager != null) {
            final WelcomeWizard wizard = manager.getWelcomeWizard();
            if (wizard != null && wizard.shouldShowWizard()) {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        wizard.showDialog(WebtoolConsole.this);
                    }
                });
            }
        }
    }

    private void initUndoListeners()
    {
        // Ctrl+Z and Ctrl+Y are bound on the delegate's component with
        // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, so they fire whenever focus is anywhere inside it
        // and go to the app-wide invoker's undo and redo.
        final String NL_CTRL_Z = "control Z";
        final String NL_CTRL_Y = "control Y";
        delegate.getShowableComponent().registerKeyboardAction(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                App.getApp().getInvoker().undo();
            }
        }, KeyStroke.getKeyStroke(NL_CTRL_Z), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

        delegate.getShowableComponent().registerKeyboardAction(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                App.getApp().getInvoker().redo();
            }
        }, KeyStroke.getKeyStroke(NL_CTRL_Y), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    }

    public Component getSelectedTab()
    {
        return delegate.getSelectedComponent();
    }

    public void showTab(String name)
    {
        delegate.showTab(name);
    }

    public void addTabChangeListener(ChangeListener listener)
    {
        delegate.addTabChangeListener(listener);
    }

    public JScrollPane getProjectTab()
    {
        return melririxDelegate.getProjectTab();
    }

    public WebtoolConsoleMenuManager getMenuManager()
    {
        return menuManager;
    }

    // HelpCallback Implmentation

    public String getID()
    {
        // Help ID lookup: the selected tab supplies its own page when it is a HelpProvider; if it
        // is not, or it returns null, the result falls back to "index.html".
        String result = null;
        Component selectedComponent = delegate.getSelectedComponent();
        if(selectedComponent instanceof HelpProvider)
        {
            result = ((HelpProvider)selectedComponent).getHelp();
        }
        if (result == null)
        {
            result = "index.html";
        }
        return result;
    }
    // End of HelpCallback Implmentation

    public void setProjectActions(boolean value)
    {
        menuManager.setProjectActions(value);
    }

    /**
     * Close the currently open site
     */
    public final void closeProject()
    {
        // Order of shutdown: title refresh, then the delegate closes the project, the status bar
        // is updated with a null project, and finally the project's windows are closed.
        updateTitle();
        melririxDelegate.closeProject();
        statusBar.updateProject(null, true);
        melririxDelegate.closeProjectWindows();
    }

    public JMenu getFileMenu()
    {
        return menuManager.getFileMenu();
    }

    public SiteTree getSiteTree()
    {
        return melririxDelegate.getSiteTree();
    }

    public void refreshSiteTree(Object node)
    {
        SiteTreeUtil.refreshTree(this, getSiteTree(), node);
    }

    public void removeNode(WebItem item)
    {
        // Removing the tree node also closes any configuration panel opened for the same item.
        SiteTreeUtil.removeNode(getSiteTree(), item);
        closeConfiguration(item);
    }

    public void refreshNode(WebItem item)
    {
        SiteTreeUtil.refreshNode(this, getSiteTree(), item);
    }

    public void refreshNodeSlow(WebItem item)
    {
        SiteTreeUtil.refreshNodeSlow(this, getSiteTree(), item);
    }

    public final void connectProject(final WebProject project)
    {
        connectProject(project, true);
    }

    public final void connectProject(final WebProject project, final boolean selectSiteTab)
    {
        // The UI work is handed to SwingUtil.invokeSoonest; project and selectSiteTab are final so
        // the Runnable can capture them.
        SwingUtil.invokeSoonest(new Runnable()
        {
            @Override
            public void run()
            {
                updateTitle();
                addSiteTab(project, selectSiteTab);
                statusBar.updateProject(project, true);
            }
        });
    }

    public void addHelp(JMenuItem item)
    {
        menuManager.addHelp(item);
    }

    public void printContents(boolean showPreview)
    {
        printer.printContents(showPreview);
    }

    private void initStatusBar()
    {
        // The status bar is registered as an app feature and placed in SOUTH; its visibility comes
        // from the stored preferences, and saveWindowGeometry writes it back through
        // setVisibility.
        statusBar = new WebtoolStatusBar(this);
        app.addFeature(statusBar);
        getContentPane().add(BorderLayout.SOUTH, statusBar);
        statusBar.setVisible(app.getWebtoolPreferences().isItemVisible(1));
    }

    public void addSiteTab(WebProject project)
    {
        addSiteTab(project, true);
    }

    public void addSiteTab(WebProject project, boolean selectSiteTab)
    {
        melririxDelegate.addSiteTab(project, selectSiteTab);
    }

    @Override
    public ResultWindow getResultWindow(ResultWindowUser tool, boolean create)
    {
    	return delegate.getResultWindow(tool, create);
    }

    @Override
    public ResultWindow getResultWindow()
    {
    	return delegate.getResultWindow();
    }

    public void showPathTree()
    {
        melririxDelegate.showPathTree();
    }

    public void showSiteTree()
    {
        melririxDelegate.showSiteTree();
    }

    @Override
    public void showResults(ResultWindow win)
    {
        // Ignored while panel contents are locked; in that case the status bar and title are not
        // refreshed either.
        if(lockPanelContents != 0)
        {
            return;
        }
    	delegate.showResultWindow(win);
        refreshStatusBar();
        updateTitle();
    }

    public String getLocationFromToolBar()
    {
        return toolBarManager.getLocationFromToolBar();
    }

    public void setLocation(String text)
    {
        toolBarManager.setLocation(text);
    }

    /**
     * Resolution order: unwrap a JScrollPane to its view, ask that view if it is a UsableProvider,
     * and only if this yields null build a Usable from the toolbar's location text. Example: a
     * scroll pane around a provider that returns null, with text in the toolbar, ends in
     * UsableUtil.createUsable(text); with no text the result is null.
     */
    public Usable getSelectedUsable()
    {
        Component c = delegate.getSelectedComponent();

        Usable usable = null;

        if (c instanceof JScrollPane) {
            c = ((JScrollPane)c).getViewport().getView();
        }

        if (c instanceof UsableProvider) {
            usable = ((UsableProvider)c).getSelectedUsable();
        }

        // as a last resort we make a site usable
        if (usable == null) {
            String text = getLocationFromToolBar();
            if (text != null) {
                usable = UsableUtil.createUsable(text);
            }
        }
        return usable; 

    }

    public Usable getDefaultUsable()
    {
        return melririxDelegate.getDefaultUsable();
    }

    public PathTree getPathTree()
    {
        return melririxDelegate.getPathTree();
    }

    /**
     * Update the title information for the console.
     */
    @Override
    public void updateTitle()
    {
        String title = app.getTitle();
        // The frame title is set only when it differs from the app title, while the delegate's
        // updateTitle runs on every call.
        if (!getTitle().equals(title))
        {
            setTitle(title);
        }
        delegate.updateTitle();
    }

    public void refreshStatusBar()
    {
        // Indicator refresh is deferred and done only once the frame is realized; the project
        // shown in the status bar is updated immediately either way.
        if(isRealized())
        {
            SwingUtil.invokeSoonest(new Runnable()
            {
                @Override
                public void run()
                {
                    statusBar.updateIndicators();
                }
            });
        }
        statusBar.updateProject(app.getProject(), false);
    }

    @Override
    public void post(String s, Integer type, boolean log)
    {
        // Any non-null type clears the status bar text first. Logged messages are removed from the
        // postponed collector so showIt's popup does not repeat them, and are added to the
        // delegate's message log before the superclass handles the post.
        if(type != null)
        {
            clearStatusBar();
        }
        if (log) {
        	removeIfPostponed(s);
            delegate.getMessageLog().postMessage(s);
        }
        super.post(s, type, log);
    }

    private void removeIfPostponed(String s)
    {
        if (postponedMessages != null && postponedMessages.size() > 0) {
        	// Removal uses a new BasicMessage wrapping the same text, so the collector has to
        	// match it by equality against the stored message.
        	postponedMessages.remove(new BasicMessage(s));
        }
    }

    public void clearStatusBar()
    {
        statusBar.setMessage(null);
    }

    public void removeStatusBarText(String msg)
	{
		// Clears the text only if the status bar still shows exactly msg, so a different message
		// set meanwhile is left in place.
		if (StringUtil.equals(statusBar.getMessage(), msg))
		{
			statusBar.setMessage(null);
		}
	}

    public int getSelection()
    {
        return statusBar.getSelection();
    }

    public void saveWindowGeometry()
    {
        // Saves the delegate's and the toolbar's layout, then records whether the status bar is
        // visible.
        delegate.saveWindowGeometry();
        toolBarManager.saveWindowGeometry();
        WebtoolPreferences prefs = app.getWebtoolPreferences();
        prefs.setVisibility(statusBar);
    }

    @Override
    public ResultWindowManager getResultWindowManager()
    {
        return delegate.getResultWindowManager();
    }

    public void addPanelContentsChangedListener(PanelContentsListener p)
    {
        delegate.addPanelContentsChangedListener(p);
    }

    public void addIndicator(StatusIndicator indicator)
    {
        statusBar.addIndicator(indicator);
    }

    public void addIndicator(StatusIndicator indicator, int pos)
    {
        statusBar.addIndicator(indicator, pos);
    }

    public void addHideable(Hideable hideable)
    {
        menuManager.addHideable(hideable);
    }

    public void removeHideable(Hideable hideable)
    {
        menuManager.removeHideable(hideable);
    }

    public void removeIndicator(StatusIndicator indicator)
    {
        statusBar.removeIndicator(indicator);
    }

    public void closeReport(ResultWindow window)
    {
        window.close();
    }

    public void insertTab(ConsoleComponent component)
    {
        delegate.insertTab(component);
    }

    @Override
    public void removeTab(String key)
    {
        delegate.removeTab(key);
    }

    public void updateProjectMenu()
    {
        menuManager.updateProjectMenu();
    }

    public ConsoleComponent getTab(String name)
    {
        return delegate.getTab(name);
    }

    public java.util.Iterator tabIterator()
    {
        return delegate.tabIterator();
    }

    public void setStatusBarText(String msg)
    {
        statusBar.setMessage(msg);
    }

    public FileViewer getFileViewer()
    {
        return delegate.getFileViewer();
    }

    public void addRecentSiteToMenu(BaseLocation newFile)
    {
        WebtoolPreferences pref = app.getWebtoolPreferences();
        pref.addRecentSite(newFile);
    }

    public void clearToolResultWindows()
    {
        // Walks every tool known to the app and clears its result window; tools without one are
        // skipped.
        java.util.Iterator it = app.getTools();
        while(it.hasNext())
        {
            Tool tool = (Tool)it.next();
            ResultWindow win = tool.getResultWindow();
            if(win != null)
            {
                win.clear();
            }
        }
    }

    @Override
    public String toString()
    {
        return getTitle();
    }

    public void logFile(File file) {
        delegate.getFileViewer().update(file);
    }

    public Tool getViewer()
    {
        // The Edit feature is fetched on first use and cached; while the lookup returns null it is
        // repeated on each call.
        if(viewer == null)
        {
            viewer = (Tool)app.getFeature(Edit.class);
        }
        return viewer;
    }

    public WebtoolToolBar getToolBar()
    {
        return toolBarManager.getToolBar();
    }

    public WebtoolStatusBar getStatusBar()
    {
        return statusBar;
    }

    public void refreshCurrentlyVisibleTree()
    {
        // Only delegates that are MelriRixSpecificConsoleManager support this; for any other
        // delegate the call does nothing.
        if(delegate instanceof MelriRixSpecificConsoleManager) {
            ((MelriRixSpecificConsoleManager)delegate).refreshCurrentlyVisibleTree();
        }
    }

    public WebtoolApp getApp()
    {
        return app;
    }

    public Iterator getOpenFiles()
    {
        // Files come first from result windows, then from tabs, skipping providers whose file is
        // null; a file offered by both a window and a tab is listed once for each.
        Vector files = new Vector();
        Iterator iter = getResultWindowManager().iterator();
        while (iter.hasNext())
        {
            Object next = iter.next();
            if (next instanceof FileProvider)
            {
                File nextFile = ((FileProvider)next).getFile();
                if (nextFile != null) {
                    files.add(nextFile);
                }
            }
        }
        iter = tabIterator();
        while (iter.hasNext())
        {
            Object next = iter.next();
            if (next instanceof FileProvider)
            {
                File nextFile = ((FileProvider)next).getFile();
                if (nextFile != null) {
                    files.add(nextFile);
                }
            }
        }
        return files.iterator();
    }

    public MessageLog getMessageLog(boolean show) {
        MessageLog messageLog = getMessageLog();
        // The visibility check keeps an already visible log from being toggled when show is true.
        if(show && !messageLog.isVisible()) {
            toggle(messageLog);
        }
        return messageLog;
    }

    public void showConfiguration()
    {
        delegate.showConfiguration();
    }

    public void showConfiguration(Configuration configuration)
    {
        showConfiguration(configuration, true);
    }

    public void showConfiguration(Configuration configuration, boolean doApply)
    {
        // Requests are dropped while panel contents are locked; otherwise the delegate loads the
        // configuration and the no-argument showConfiguration then brings the panel into view.
        if(lockPanelContents != 0)
        {
            return;
        }
        delegate.showConfiguration(configuration, doApply);
        showConfiguration();
    }

    public JComponent getCurrentConfiguration()
    {
        return delegate.getCurrentConfiguration();
    }

    public void closeConfiguration(Object target)
    {
        delegate.closeConfiguration(target);
    }

    public void closeConfiguration()
    {
        delegate.closeConfiguration();
    }

    /**
     * Applies changes to current configuration. If WebtoolConsole is not created, does nothing.
     */
    public static void applyChanges()
    {
        // Static entry point: does nothing when the app console is not shown or the console has
        // not been created yet.
        if (App.showAppConsole()) {
            WebtoolConsole console =
                WebtoolApp.getWebtoolApp().getWebtoolConsole();
            if (console != null) {
                console.applyConfigurationChanges();
            }
        }
    }

    /**
     * Applies changes in currently displayed configuration.
     */
    private void applyConfigurationChanges()
    {
        delegate.applyConfigurationChanges();
    }

    @Override
    public void lock()
    {
        // A configuration panel wrapped in a scroll pane is unwrapped to its view; the panel is
        // locked only if it is Lockable, while the menus are always switched to read-only. unlock
        // mirrors these steps.
        Component c = getCurrentConfiguration();
        if (c instanceof JScrollPane) {
            c = ((JScrollPane)c).getViewport().getView();
        }
        if (c instanceof Lockable)
        {
            ((Lockable)c).lock();
        }
        setReadOnly(true);
    }

    @Override
    public void unlock()
    {
        Component c = getCurrentConfiguration();
        if (c instanceof JScrollPane) {
            c = ((JScrollPane)c).getViewport().getView();
        }
        if (c instanceof Lockable)
        {
            ((Lockable)c).unlock();
        }
        setReadOnly(false);
    }

    public boolean isMaximized() {
        // Only the MAXIMIZED_BOTH state counts; a window maximized on one axis only returns false.
        if (getExtendedState() == Frame.MAXIMIZED_BOTH) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void closing()
    {
        super.closing();
        // In embedded mode the message log and status bar text are also cleared after the
        // superclass's closing work.
        if (app.isEmbedded()) {
            delegate.getMessageLog().clear();
            clearStatusBar();
        }
    }

    @Override
    public void setVisible(boolean b) {
        super.setVisible(b);
        // Delegate cleanup follows every visibility change, whether the window is being shown or
        // hidden.
        delegate.cleanup();
    }
    
    /**
     * Before showIt has run, messages are only queued; afterwards each one is wrapped in its own
     * collector so it is formatted the same way and shown immediately.
     */
    public static void delayPost(Message m)
    {
        if (postponedMessages == null) {
            // The console is already shown, so the message is displayed at once.
            MessageCollector collector = new MessageCollector();
            collector.post(m);
            AppLogger.showMessage(collector.getMessagesAsString());
            return;
        }
        postponedMessages.post(m);
    }

    public void identifyPage(IdentifiableErrorSource page, boolean showNode)
    {
        // A page with no actual source leads to a refresh of whichever tree is visible; otherwise
        // the source is highlighted in its container on the event thread, and sources without a
        // container are ignored.
        IdentifiableErrorSource theSource = page.getActualSource();
        if(theSource == null)
        {
            refreshCurrentlyVisibleTree();
        }
        else
        {
            final IdentifiableErrorSourceContainer tree = theSource.getContainer();
            if(tree != null)
            {
                SwingUtil.invokeSoonest(new Runnable() {
                    @Override
                    public void run()
                    {
                        tree.highlightItem(theSource, showNode);
                    }
                });
            }
        }
    }

    public void updateTrees()
    {
        melririxDelegate.updateTrees();
    }

    public void siteMayHaveChanged()
    {
        WebProject project = app.getProject();
        // The status bar is updated even when no project is open; with a project, its "component"
        // data is cleared and the site tree is refreshed with a null node.
        statusBar.updateProject(project, false);
        if(project != null)
        {
            project.clearData("component");
            refreshSiteTree(null);
        }
    }

    /**
     * Returns the status bar indicator with the given key (WebtoolConstants.STATUS_UPDATE),
     * adding it to the status bar first if it is not there yet; null for an unknown key.
     */
    public StatusIndicator getStatusIndicator(String key)
    {
        if (!WebtoolConstants.STATUS_UPDATE.equals(key))
            return null;
        // Reuses an existing update indicator if one is present, so repeated calls add at most
        // one: the first call creates and adds it, later calls return the same instance.
        for (java.util.Iterator<StatusIndicator> it = statusBar.getIndicators(); it.hasNext();) {
            StatusIndicator indicator = it.next();
            if (indicator instanceof UpdateStatusIndicator)
                return indicator;
        }
        StatusIndicator indicator = new UpdateStatusIndicator(app);
        statusBar.addIndicator(indicator);
        return indicator;
    }

    public void setUpdatesAvailable(boolean available)
    {
        // True reuses the single update indicator; false clears any existing one.
        if(available)
        {
            // The cast holds because getStatusIndicator returns an UpdateStatusIndicator for the
            // STATUS_UPDATE key, either the existing one or a newly added one.
            UpdateStatusIndicator indicator = (UpdateStatusIndicator)getStatusIndicator(WebtoolConstants.STATUS_UPDATE);
            indicator.indicateUpdates(available);
        }
        else
        {
            // The false branch never creates an indicator; it only resets those already in the
            // status bar.
            for (Iterator<StatusIndicator> it = statusBar.getIndicators(); it.hasNext();) {
                StatusIndicator indicator = it.next();
                if (indicator instanceof UpdateStatusIndicator)
                    ((UpdateStatusIndicator)indicator).indicateUpdates(false);
            }
        }
    }

    void makeMessageLogVisible(boolean visible) {
        // Only a MultipleConsoleLayout delegate can change the message log's visibility; for any
        // other delegate the call is reported through AppLogger.firewall and nothing changes.
        if(delegate instanceof MultipleConsoleLayout) {
            ((MultipleConsoleLayout)delegate).makeMessageLogVisible(visible);
        } else {
            AppLogger.firewall("Should not be calling this!!!");
        }
    }

    protected int getInsertPosition(JMenu newMenu) {
        // New menus go two places before the end of menu. Example: with 7 menus the insert index
        // is 5, so the last two menus stay at the end.
        return menu.getMenuCount() - 2;
    }

    /**
     * Callers must pair each increment with decremenetLockPanelContents; see lockPanelContents.
     */
    protected void incrementLockPanelContents(){
        ++lockPanelContents;
    }

    protected void decremenetLockPanelContents(){
        --lockPanelContents;
    }

    MessageLog getMessageLog() {
        return delegate.getMessageLog();
    }

    private void maximize() {
        setExtendedState(Frame.MAXIMIZED_BOTH);
    }

    private void setReadOnly(boolean b) {
        menuManager.setReadOnly(b);
    }
    
    // Gradient panel that only handles container events concerning itself.
    private class OpaqueGradientPanel extends GradientPanel {
        
        public OpaqueGradientPanel(LayoutManager layout) {
            super(layout);
        }

        @Override
        public void componentAdded(ContainerEvent e) {
            // Events fired by other containers are dropped before they reach GradientPanel's
            // handling.
            Component comp = e.getComponent();
            if(comp == this) {
                super.componentAdded(e);
            }
        }        
    }

	public JComponent getConsoleContents() {
        return delegate.getConsoleContents();
    }

    public Editor getCurrentEditor() {
        return delegate.getCurrentEditor();
    }

    public static void initToolBarConfiguration(WebtoolPreferences preferences)
    {
        // The default toolbar layout is stored only when the saved configuration is empty, so a
        // user's existing setup is kept.
        if(preferences.getToolBarConfiguration().isEmpty()) {
            preferences.setToolBarConfiguration(WebtoolToolBar.getDefaultToolBar());
        }
    }

    /**
     * Runs only when WebtoolApp.isELT() is true and the os.name property starts with "Mac"; it
     * then loads MacWebtoolConsoleUtil by name and calls its init(WebtoolApp) method.
     */
    private void handleLoadTestOnMacOS(WebtoolApp thisApp)
    {
        if(WebtoolApp.isELT()) {
            //check for mac
            String NL_OS_NAME = "os.name";
            String osName = System.getProperty(NL_OS_NAME);
            String NL_MAC = "Mac";
            if(osName.startsWith(NL_MAC)) {
                try {
                    //add on mac menu extensions
                    String NL_CLASS_NAME = "webtool.gui.MacWebtoolConsoleUtil";
                    // Loading by name means this class has no compile-time reference to the Mac
                    // helper; if it is missing, the ClassNotFoundException is logged and
                    // construction carries on.
                    Class macUtilClass = Class.forName(NL_CLASS_NAME);
                    if(macUtilClass != null) {
                        String NL_INIT = "init";
                        Method init = macUtilClass.getDeclaredMethod(NL_INIT, new Class[]{WebtoolApp.class});
                        // The class object is passed as the receiver, which Method.invoke ignores
                        // when init is static.
                        init.invoke(macUtilClass, new Object[] {thisApp});
                    }
                } catch (ClassNotFoundException e) {
                    // Each failure, including any other Throwable, is only logged, so a failing
                    // Mac extension never stops the console from being built.
                    AppLogger.logException(e);
                } catch (IllegalArgumentException e) {
                    AppLogger.logException(e);
                } catch (IllegalAccessException e) {
                    AppLogger.logException(e);
                } catch (InvocationTargetException e) {
                    AppLogger.logException(e);
                } catch (NoSuchMethodException e) {
                    AppLogger.logException(e);
                } catch (SecurityException e) {
                    AppLogger.logException(e);
                } catch (Throwable t) {
                    AppLogger.logException(t);
                }
            }
        }
    }
}
