/*
 * Toolbar action that opens the home page given to its constructor in the application's help
 * viewer.
 */
package webtool.app;

import com.ellelia.gui.ToolBarAction;
import com.ellelia.help.NSOnlineHelp;
import com.ellelia.help.OnlineHelp;

import java.awt.event.ActionEvent;

/**
 * Shows the product's home page in the help browser.
 */
public class WebHelpAction extends ToolBarAction
{
    private static final long serialVersionUID = 1L;
    private static final String NL_ICON = "Help"; //$NON-NLS-1$

    private final String homePage;

    public WebHelpAction(String homePage)
    {
        super(NL_ICON);
        this.homePage = homePage;
    }

    public void actionPerformed(ActionEvent e)
    {
        OnlineHelp help = WebtoolApp.getWebtoolApp().getHelp();
        // Only an NSOnlineHelp can show a URL; with any other help object, or none, the click does
        // nothing.
        if (help instanceof NSOnlineHelp)
            ((NSOnlineHelp) help).showURL(homePage);
    }
}
