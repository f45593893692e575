package webtool.app;

import com.ellelia.gui.ToolBarAction;

import java.awt.event.ActionEvent;

/**
 * Opens files: from the file chooser, or the file named by the "open" script command.
 */
public class OpenAction extends ToolBarAction
{
    private static final long serialVersionUID = 1L;
    private static final String NL_ICON = "FileOpen"; //$NON-NLS-1$

    public OpenAction()
    {
        super(NL_ICON);
    }

    public void actionPerformed(ActionEvent e)
    {
        WebtoolApp.getWebtoolApp().open(e);
    }
}
