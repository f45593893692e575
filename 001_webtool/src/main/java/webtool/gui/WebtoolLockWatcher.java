package webtool.gui;

import com.ellelia.gui.LockWatcher;
import com.ellelia.tool.ToolUsable;

import webtool.app.WebtoolApp;

/**
 * Shows the progress of the job that holds the application's lock in the console's status bar:
 * the job's name, the item being worked on and how much of the work is done.
 */
public class WebtoolLockWatcher implements LockWatcher
{
    private final String name;
    private boolean visible = false;
    private int value = 0;
    private int maximum = 0;
    private String unit;
    private String message;

    public WebtoolLockWatcher(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    /**
     * Shows or hides the progress in the status bar.
     */
    public void setVisible(boolean visible)
    {
        this.visible = visible;
        WebtoolStatusBar bar = getStatusBar();
        if (bar == null)
            return;
        if (visible) {
            show();
        } else {
            bar.clearProgress();
            bar.setMessage(null);
        }
    }

    public boolean isVisible()
    {
        return visible;
    }

    /**
     * Shows the item being worked on.
     */
    public void update(ToolUsable usable)
    {
        if (usable != null)
            showMessage(usable.toString());
    }

    /**
     * Sets how much of the work is done.
     */
    public void setProgressBar(int value, int max)
    {
        this.value = value;
        this.maximum = max;
        show();
    }

    /**
     * Starts counting units of work.
     *
     * @param unit what is counted (shown with the count)
     * @param max the number of units to do
     */
    public void setMaximum(String unit, int max)
    {
        this.unit = unit;
        this.maximum = max;
        this.value = 0;
        show();
    }

    public void setProgressBarMaximum(int max)
    {
        this.maximum = max;
        show();
    }

    /**
     * Counts one more unit of work done.
     */
    public void incrementProgress()
    {
        value++;
        show();
    }

    /**
     * Shows a message in the status bar, when there is a console.
     */
    public void showMessage(String msg)
    {
        message = msg;
        WebtoolStatusBar bar = getStatusBar();
        if (bar != null)
            bar.setMessage(msg);
    }

    /**
     * Shows a message at a level of detail; messages above the normal level (0) only go to the
     * status bar while progress is shown.
     */
    public void showMessage(String msg, int level)
    {
        if (level <= 0 || visible)
            showMessage(msg);
    }

    public String getMessage()
    {
        return message;
    }

    private void show()
    {
        if (!visible)
            return;
        WebtoolStatusBar bar = getStatusBar();
        if (bar != null) {
            String text = name;
            if (unit != null && maximum > 0)
                text = name + " (" + value + "/" + maximum + " " + unit + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            bar.setProgress(text, value, maximum);
        }
    }

    private static WebtoolStatusBar getStatusBar()
    {
        WebtoolApp app = WebtoolApp.getWebtoolApp();
        if (app == null || app.getWebtoolConsole() == null)
            return null;
        return app.getWebtoolConsole().getStatusBar();
    }

    public String toString()
    {
        return name;
    }
}
