/*
 * Forwards each site-testing call to the wrapped console delegate when that delegate also
 * implements MelriRixSpecificConsoleManager; otherwise void calls do nothing and getters return
 * null, so callers can ask for the project and path trees under any console layout. The type check
 * is made afresh on each call through manager(). closeProjectWindows does not depend on that
 * check: it goes through the delegate's result window manager and closes the error views that
 * report they are ready to close.
 */
package webtool.gui;

import com.ellelia.gui.ResultWindow;
import com.ellelia.gui.ResultWindowManager;
import com.ellelia.tool.Usable;

import java.util.Iterator;
import java.util.Vector;

import javax.swing.JScrollPane;

import webtool.errview.ErrorView;
import webtool.path.PathTree;
import webtool.project.WebProject;

/**
 * The site testing parts of the console, handed on to the console layout when it has them.
 */
public class MelriRixSpecificDelegateImpl implements MelriRixSpecificDelegate
{
    private final WebtoolConsoleDelegate delegate;

    public MelriRixSpecificDelegateImpl(WebtoolConsoleDelegate delegate)
    {
        this.delegate = delegate;
    }

    /**
     * Returns the delegate itself, cast to the site-testing interface, or null when the layout
     * lacks those parts; every forwarding method checks for this null before calling through.
     */
    private MelriRixSpecificConsoleManager manager()
    {
        return delegate instanceof MelriRixSpecificConsoleManager ? (MelriRixSpecificConsoleManager) delegate : null;
    }

    public void showPathTree()
    {
        if (manager() != null)
            manager().showPathTree();
    }

    public PathTree getPathTree()
    {
        return manager() == null ? null : manager().getPathTree();
    }

    public void refreshCurrentlyVisibleTree()
    {
        if (manager() != null)
            manager().refreshCurrentlyVisibleTree();
    }

    public JScrollPane getProjectTab()
    {
        return manager() == null ? null : manager().getProjectTab();
    }

    public SiteTree getSiteTree()
    {
        return manager() == null ? null : manager().getSiteTree();
    }

    public void closeProject()
    {
        if (manager() != null)
            manager().closeProject();
    }

    public void addSiteTab(WebProject project, boolean selectSiteTab)
    {
        if (manager() != null)
            manager().addSiteTab(project, selectSiteTab);
    }

    public void showSiteTree()
    {
        if (manager() != null)
            manager().showSiteTree();
    }

    public Usable getDefaultUsable()
    {
        return manager() == null ? null : manager().getDefaultUsable();
    }

    public void updateTrees()
    {
        if (manager() != null)
            manager().updateTrees();
    }

    /**
     * Closes the error views of the closed project, when they may be closed.
     */
    public void closeProjectWindows()
    {
        ResultWindowManager rwm = delegate.getResultWindowManager();
        if (rwm == null)
            return;
        // Windows are gathered first and closed in a second loop, so that no window is closed
        // while the manager's iterator is still walking its windows.
        Vector<ResultWindow> close = new Vector<ResultWindow>();
        for (Iterator<ResultWindow> it = rwm.iterator(); it.hasNext();) {
            ResultWindow win = it.next();
            // Only ErrorView windows count, and only those whose isReadyToClose returns true;
            // every other result window stays open.
            if (win instanceof ErrorView && win.isReadyToClose())
                close.add(win);
        }
        for (ResultWindow win : close)
            win.close();
    }
}
