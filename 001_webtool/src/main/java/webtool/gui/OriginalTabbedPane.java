package webtool.gui;

import com.ellelia.gui.ConsoleComponent;

import java.awt.Component;

import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

import webtool.project.WebProject;

/**
 * The tabs of the original console layout. Besides the tabs that plug-ins add, it holds the
 * project tab, which shows the project tree.
 */
public class OriginalTabbedPane extends JTabbedPane
{
    private static final long serialVersionUID = 1L;

    private final WebtoolConsole console;
    private final OriginalConsoleManager manager;

    public OriginalTabbedPane(WebtoolConsole console, OriginalConsoleManager manager)
    {
        super(JTabbedPane.BOTTOM);
        this.console = console;
        this.manager = manager;
    }

    /**
     * @return the scroll pane of the project tab, or null if there is none
     */
    public JScrollPane getProjectTab()
    {
        int idx = indexOfTab(TabsInterface.STR_PROJECT);
        if (idx < 0)
            return null;
        Component c = getComponentAt(idx);
        return c instanceof JScrollPane ? (JScrollPane) c : null;
    }

    /**
     * @return the project tree, or null if there is no project tab
     */
    public SiteTree getSiteTree()
    {
        JScrollPane scroll = getProjectTab();
        if (scroll == null)
            return null;
        Component c = scroll.getViewport().getView();
        return c instanceof SiteTree ? (SiteTree) c : null;
    }

    /**
     * Selects the tab with the title, if there is one.
     */
    public void setSelectedComponent(String name)
    {
        int idx = indexOfTab(name);
        if (idx >= 0)
            setSelectedIndex(idx);
    }

    /**
     * Removes the project tab.
     */
    public void closeProject()
    {
        if (indexOfTab(TabsInterface.STR_PROJECT) >= 0)
            manager.removeTab(TabsInterface.STR_PROJECT);
    }

    /**
     * Shows the project in the project tab, in place of the one shown before.
     *
     * @param selectSiteTab whether to bring the project tab to the front
     */
    public void addSiteTab(WebProject project, boolean selectSiteTab)
    {
        SiteTree old = getSiteTree();
        if (old == null || old.getProject() != project) {
            closeProject();
            SiteTree tree = new SiteTree(project);
            tree.setCellRenderer(new SiteTreeCellRenderer(this));
            JScrollPane scroll = new JScrollPane(tree);
            manager.insertTab(new ConsoleComponent(TabsInterface.STR_PROJECT, null, scroll, TabsInterface.STR_PROJECT));
        }
        if (selectSiteTab)
            setSelectedComponent(TabsInterface.STR_PROJECT);
        console.updateProjectMenu();
    }

    /**
     * Redraws the project tree.
     */
    public void updateTrees()
    {
        SiteTree tree = getSiteTree();
        if (tree != null)
            tree.updateUI();
    }
}
