package webtool.gui;

import com.ellelia.gui.Hideable;
import com.ellelia.gui.TextResultWindow;
import com.ellelia.swing.SwingUtil;

import java.awt.Component;

import javax.swing.JTextArea;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.app.WebtoolPreferences;

/**
 * The console's message log: the messages posted by the application, one a line. It can be
 * hidden; its visibility is kept in the preferences.
 */
public class MessageLog extends TextResultWindow implements Hideable
{
    private static final String STR_MESSAGES = WebtoolConstants.get("messages");

    private final WebtoolConsole console;
    private boolean visible;

    public MessageLog(WebtoolConsole console, WebtoolApp app)
    {
        super(STR_MESSAGES);
        this.console = console;
        WebtoolPreferences prefs = app.getWebtoolPreferences();
        visible = prefs == null || prefs.isItemVisible(WebtoolPreferences.MESSAGE_LOG);
        allowDelete(false);
    }

    /**
     * Adds a message as a line of its own and shows it.
     */
    public void postMessage(String msg)
    {
        if (msg == null)
            return;
        append(msg.endsWith("\n") ? msg : msg + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
        showLastLine();
    }

    /**
     * Scrolls to the last line.
     */
    public void showLastLine()
    {
        SwingUtil.invokeSoonest(new Runnable() {
            public void run() {
                JTextArea area = getTextArea();
                area.setCaretPosition(area.getDocument().getLength());
            }
        });
    }

    /**
     * @return the component that shows the log
     */
    public Component createControl()
    {
        return getComponent();
    }

    public WebtoolConsole getConsole()
    {
        return console;
    }

    public boolean isVisible()
    {
        return visible;
    }

    public void setVisible(boolean visible)
    {
        this.visible = visible;
        getComponent().setVisible(visible);
        if (getComponent().getParent() != null)
            getComponent().getParent().validate();
    }

    public boolean disableHideable()
    {
        return false;
    }

    public int getIndex()
    {
        return WebtoolPreferences.MESSAGE_LOG;
    }
}
