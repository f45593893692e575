package webtool.gui;

import com.ellelia.util.AppLogger;

import javax.swing.JOptionPane;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.path.BrowserItem;
import webtool.project.WebProject;
import webtool.site.StaticItem;

/**
 * Asks for the URL of a link to add to a path. The part of the URL after '?' becomes the
 * arguments of the link; the rest must name a page of the project.
 */
public final class SpecifyLinkDialog
{
    private static final String STR_ADD_PATH = WebtoolConstants.get("add.path");
    private static final String STR_URL = WebtoolConstants.get("url");

    private SpecifyLinkDialog()
    {
    }

    /**
     * @param item the path item the link starts from, or null for a new path
     * @param newPath whether the link starts a new path
     * @return the link, or null if the user cancelled or the page is not in the project
     */
    public static AddedLink specifyLink(WebProject project, BrowserItem item, boolean newPath)
    {
        if (project == null)
            return null;
        WebtoolApp app = WebtoolApp.getWebtoolApp();
        String url = JOptionPane.showInputDialog(app.getWebtoolConsole(), STR_URL, STR_ADD_PATH,
            JOptionPane.QUESTION_MESSAGE);
        if (url == null || url.trim().length() == 0)
            return null;
        url = url.trim();
        String arg = null;
        int idx = url.indexOf('?');
        if (idx >= 0) {
            arg = url.substring(idx + 1);
            url = url.substring(0, idx);
        }
        StaticItem si = project.lookupItem(url);
        if (si == null) {
            AppLogger.showMessage(WebtoolConstants.get("unable.to.find.compound", url));
            return null;
        }
        return new AddedLink(si, arg);
    }
}
