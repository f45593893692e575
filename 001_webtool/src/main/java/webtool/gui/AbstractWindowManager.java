package webtool.gui;

import com.ellelia.gui.ResultWindow;
import com.ellelia.gui.ResultWindowManager;
import com.ellelia.gui.ResultWindowUser;

/**
 * Keeps the console's result windows and the one shown in front; a console layout says how a
 * window is shown.
 */
public abstract class AbstractWindowManager
{
    protected final WebtoolConsole console;
    /** the console's result windows */
    protected final ResultWindowManager rwm;
    /** the window shown in front */
    private ResultWindow current;

    public AbstractWindowManager(WebtoolConsole console)
    {
        this.console = console;
        this.rwm = new ResultWindowManager(console);
    }

    /**
     * @return the window shown in front, or null
     */
    public ResultWindow getResultWindow()
    {
        return current;
    }

    /**
     * @return the window of the tool, made when asked for and missing
     */
    public ResultWindow getResultWindow(ResultWindowUser tool, boolean create)
    {
        return rwm.getWindow(tool, create);
    }

    public ResultWindowManager getResultWindowManager()
    {
        return rwm;
    }

    public void setResultWindow(ResultWindow win)
    {
        current = win;
    }

    /**
     * Shows the window in the console.
     */
    public abstract void showResultWindow(ResultWindow win);

    /**
     * Shows the title of the window in front.
     */
    public abstract void updateTitle();
}
