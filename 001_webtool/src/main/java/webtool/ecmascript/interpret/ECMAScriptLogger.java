/*
 * A lazily made single instance sends page script errors to one error view among the console's
 * result windows. The console finds that window by the ID from getResultWindowID and, when asked
 * to create it, calls createResultWindow. report may create the view, but remove never does. Both
 * return false when there is no app, no console, or the window under the ID is no ErrorView.
 */
package webtool.ecmascript.interpret;

import com.ellelia.gui.Console;
import com.ellelia.gui.ResultWindow;
import com.ellelia.gui.ResultWindowUser;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.errview.ErrorContext;
import webtool.errview.ErrorOutput;
import webtool.errview.ErrorView;
import webtool.gui.WebtoolConsole;

/**
 * Where the errors of page scripts go when they are shown: one error view of the console,
 * titled JavaScript, shared by all who run scripts.
 */
public final class ECMAScriptLogger
    implements ErrorOutput, ResultWindowUser
{
    private static final String NL_RESULT_ID = "ECMAScriptLogger";

    private static ECMAScriptLogger instance = null;

    private ECMAScriptLogger()
    {
    }

    /**
     * @return the logger
     */
    public static synchronized ECMAScriptLogger get()
    {
        if (instance == null)
            instance = new ECMAScriptLogger();
        return instance;
    }

    /**
     * create tells the console whether to make the window when it does not exist yet.
     */
    private ErrorView getView(boolean create)
    {
        WebtoolApp app = WebtoolApp.getWebtoolApp();
        WebtoolConsole console = (app != null) ? app.getWebtoolConsole() : null;
        if (console == null)
            return null;
        ResultWindow window = console.getResultWindow(this, create);
        // A window of another type under this ID counts as no view.
        return (window instanceof ErrorView) ? (ErrorView) window : null;
    }

    public boolean report(ErrorContext error)
    {
        ErrorView view = getView(true);
        return view != null && view.report(error);
    }

    public boolean remove(ErrorContext error)
    {
        ErrorView view = getView(false);
        // With no view yet, nothing was reported, so there is nothing to remove.
        return view != null && view.remove(error);
    }

    public ResultWindow createResultWindow(Console console)
    {
        return new ErrorView(WebtoolConstants.get("javascript2"));
    }

    public Object getResultWindowID()
    {
        return NL_RESULT_ID;
    }
}
