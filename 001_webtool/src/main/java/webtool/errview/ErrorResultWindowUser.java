package webtool.errview;

import com.ellelia.gui.Console;
import com.ellelia.gui.ResultWindow;

/**
 * Asks the result window manager for an error view with a given title, for messages reported
 * to a view by name when no such view is open yet.
 */
public class ErrorResultWindowUser implements ErrorViewUser
{
    private final String title;

    public ErrorResultWindowUser(String title)
    {
        this.title = title;
    }

    public Object getResultWindowID()
    {
        return title;
    }

    public ResultWindow createResultWindow(Console console)
    {
        return createErrorView(console);
    }

    public ErrorView createErrorView(Console console)
    {
        return new ErrorView(title);
    }
}
