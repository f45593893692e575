package webtool.gui;

import com.ellelia.file.RecentFilesProvider;
import com.ellelia.swing.SwingUtil;
import com.ellelia.tool.Tool;
import com.ellelia.util.AppLogger;
import com.ellelia.util.ExtensionFileFilter;
import com.ellelia.util.ThreadUtil;

import java.util.Iterator;
import java.util.Vector;

import javax.swing.SwingUtilities;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.project.ProjectCreator;

/**
 * Asks for the project that a tool is to run on: a recent or existing project file, or a new
 * project made from a URL.
 */
public class ProjectWizard extends PrepareWizard
{
    private static final long serialVersionUID = 1L;
    private static final String STR_PROJECT = WebtoolConstants.get("project");
    private static final String STR_PROJECT_FILES = WebtoolConstants.get("project.files");
    private static final String NL_WKJ = "wkj"; //$NON-NLS-1$
    private static final String NL_SITE = "site"; //$NON-NLS-1$

    public ProjectWizard(String title, boolean addNew)
    {
        super(title, STR_PROJECT, addNew);
    }

    public Vector getRecentFileProviders()
    {
        Vector ret = new Vector();
        for (Iterator<Object> it = WebtoolApp.getWebtoolApp().getFeatures(); it.hasNext();) {
            Object o = it.next();
            if (o instanceof RecentFilesProvider
                && ((RecentFilesProvider) o).getType() == RecentFilesProvider.projectType)
                ret.add(o);
        }
        return ret;
    }

    public Vector getFileFilters()
    {
        Vector ret = new Vector();
        ret.add(new ExtensionFileFilter(new String[] { NL_WKJ, NL_SITE }, STR_PROJECT_FILES));
        return ret;
    }

    public Vector getFileCreators()
    {
        Vector ret = new Vector();
        ret.add(new ProjectCreator(false));
        return ret;
    }

    /**
     * @return what the wizard chose, or null if it was cancelled
     */
    public Object getTarget()
    {
        return target;
    }

    /**
     * Asks for the project that the tool is to run on, and waits for the answer.
     *
     * @param addNew whether a new project may be made
     * @return the project (or file) chosen, or null if the user cancelled
     */
    public static Object getTarget(Tool tool, final boolean addNew)
    {
        final String title = tool == null ? STR_PROJECT : tool.getName();
        final ProjectWizard[] wizard = new ProjectWizard[1];
        Runnable show = new Runnable() {
            public void run() {
                wizard[0] = new ProjectWizard(title, addNew);
                wizard[0].attachTool(null);
                wizard[0].doit();
                wizard[0].setVisible(true);
            }
        };
        if (SwingUtilities.isEventDispatchThread()) {
            show.run();
        } else {
            try {
                SwingUtil.invokeAndWait(show);
            } catch (Exception e) {
                AppLogger.logException(e);
                return null;
            }
            while (wizard[0] != null && !wizard[0].isDone())
                ThreadUtil.sleep(500);
        }
        return wizard[0] == null ? null : wizard[0].getTarget();
    }
}
