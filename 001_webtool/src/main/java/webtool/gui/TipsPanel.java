/*
 * Loads the tips page of the application's online help into a read-only editor pane inside a
 * scroll pane. If there is no help, the page has no URL, or loading fails, the panel still appears
 * with an empty pane and does not throw.
 */
package webtool.gui;

import com.ellelia.help.OnlineHelp;
import com.ellelia.util.AppLogger;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import webtool.app.WebtoolApp;

/**
 * Shows the tips page of the online help.
 */
public class TipsPanel extends JPanel
{
    private static final long serialVersionUID = 1L;
    private static final String NL_TIPS_PAGE = "tips.htm"; //$NON-NLS-1$

    private final JEditorPane pane = new JEditorPane();

    public TipsPanel()
    {
        super(new BorderLayout());
        pane.setEditable(false);
        OnlineHelp help = WebtoolApp.getWebtoolApp().getHelp();
        // Checking help for null keeps the panel usable in an application without online help. A
        // null URL then skips loading.
        URL url = help == null ? null : help.getFileURL(NL_TIPS_PAGE);
        if (url != null) {
            try {
                // Errors from setPage are logged and swallowed, so an unreadable page leaves a
                // blank panel and the dialog still opens.
                pane.setPage(url);
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
        JScrollPane scroll = new JScrollPane(pane);
        scroll.setPreferredSize(new Dimension(480, 320));
        add(scroll, BorderLayout.CENTER);
    }
}
