package webtool.gui;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;

/**
 * A label that looks like a link and runs an action when clicked (while it is enabled).
 */
public class RunnableLinkLabel extends JLabel
{
    private static final long serialVersionUID = 1L;
    private static final String NL_LINK_FORMAT = "<html><u>%s</u></html>"; //$NON-NLS-1$

    private final Runnable action;

    public RunnableLinkLabel(String text, Runnable action)
    {
        super(String.format(NL_LINK_FORMAT, text));
        this.action = action;
        setForeground(Color.BLUE);
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (isEnabled())
                    run();
            }
        });
    }

    /**
     * Runs the action of the link.
     */
    public void run()
    {
        if (action != null)
            action.run();
    }

    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        setCursor(Cursor.getPredefinedCursor(enabled ? Cursor.HAND_CURSOR : Cursor.DEFAULT_CURSOR));
    }
}
