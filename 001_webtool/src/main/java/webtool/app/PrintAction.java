/*
 * A toolbar action with the Print icon that passes printing on to the application's console.
 */
package webtool.app;

import com.ellelia.gui.ToolBarAction;

import java.awt.event.ActionEvent;

import webtool.gui.WebtoolConsole;

/**
 * Prints what the console shows, after a preview.
 */
public class PrintAction extends ToolBarAction
{
    private static final long serialVersionUID = 1L;
    private static final String NL_ICON = "Print"; //$NON-NLS-1$

    public PrintAction()
    {
        super(NL_ICON);
    }

    public void actionPerformed(ActionEvent e)
    {
        WebtoolConsole console = WebtoolApp.getWebtoolApp().getWebtoolConsole();
        // Does nothing while the application has no console.
        if (console != null)
            console.printContents(true);
    }
}
