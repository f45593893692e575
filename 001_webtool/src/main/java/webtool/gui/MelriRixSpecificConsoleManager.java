package webtool.gui;

import com.ellelia.tool.Usable;

import javax.swing.JScrollPane;

import webtool.path.PathTree;
import webtool.project.WebProject;

/**
 * The parts of a console layout that only site testing uses: the project (site) tree and the
 * path tree.
 */
public interface MelriRixSpecificConsoleManager
{
    void showPathTree();

    PathTree getPathTree();

    void refreshCurrentlyVisibleTree();

    JScrollPane getProjectTab();

    SiteTree getSiteTree();

    void closeProject();

    void addSiteTab(WebProject project, boolean selectSiteTab);

    void showSiteTree();

    /**
     * @return what the selected tree stands for (the project or its paths), or null
     */
    Usable getDefaultUsable();

    void updateTrees();
}
