/*
 * A toolbar action with the Customize icon; triggering it asks the running WebtoolApp to show its
 * preferences dialog.
 */
package webtool.app;

import com.ellelia.gui.ToolBarAction;

import java.awt.event.ActionEvent;

/**
 * Opens the preferences dialog.
 */
public class CustomizeAction extends ToolBarAction
{
    private static final long serialVersionUID = 1L;
    private static final String NL_ICON = "Customize"; //$NON-NLS-1$

    public CustomizeAction()
    {
        super(NL_ICON);
    }

    public void actionPerformed(ActionEvent e)
    {
        WebtoolApp.getWebtoolApp().showPreferencesDialog();
    }
}
