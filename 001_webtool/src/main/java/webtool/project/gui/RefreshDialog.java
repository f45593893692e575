package webtool.project.gui;

import javax.swing.JOptionPane;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.site.WebSite;

/**
 * Asks the user to confirm the refreshing of sites from their servers.
 */
public final class RefreshDialog
{
    private static final String STR_REFRESH = WebtoolConstants.get("refresh");

    private RefreshDialog()
    {
    }

    /**
     * @param site the site to refresh; null for all the sites of the project
     * @return true if the user agreed
     */
    public static boolean getRefreshDialog(WebSite site)
    {
        WebtoolApp app = WebtoolApp.getWebtoolApp();
        String what = site == null ? String.valueOf(app.getProject()) : site.toString();
        return JOptionPane.showConfirmDialog(app.getWebtoolConsole(), STR_REFRESH + ": " + what + "?", //$NON-NLS-1$ //$NON-NLS-2$
            STR_REFRESH, JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION;
    }
}
