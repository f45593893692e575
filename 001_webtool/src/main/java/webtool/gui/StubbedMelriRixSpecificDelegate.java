package webtool.gui;

import com.ellelia.tool.Usable;

import javax.swing.JScrollPane;

import webtool.path.PathTree;
import webtool.project.WebProject;

/**
 * The site testing parts of the console for applications that have none: there are no site or
 * path trees, so there is nothing to show, refresh or close.
 */
public class StubbedMelriRixSpecificDelegate implements MelriRixSpecificDelegate
{
    public void showPathTree() {}

    public PathTree getPathTree() { return null; }

    public void refreshCurrentlyVisibleTree() {}

    public JScrollPane getProjectTab() { return null; }

    public SiteTree getSiteTree() { return null; }

    public void closeProject() {}

    public void addSiteTab(WebProject project, boolean selectSiteTab) {}

    public void showSiteTree() {}

    public Usable getDefaultUsable() { return null; }

    public void updateTrees() {}

    public void closeProjectWindows() {}
}
