/*
 * A toolbar action with the FileSave icon that saves the console's current result window.
 */
package webtool.app;

import com.ellelia.gui.ResultWindow;
import com.ellelia.gui.Saveable;
import com.ellelia.gui.ToolBarAction;

import java.awt.event.ActionEvent;

import webtool.gui.WebtoolConsole;

/**
 * Saves what the console shows in front, when it can be saved.
 */
public class SaveFileAction extends ToolBarAction
{
    private static final long serialVersionUID = 1L;
    private static final String NL_ICON = "FileSave"; //$NON-NLS-1$

    public SaveFileAction()
    {
        super(NL_ICON);
    }

    public void actionPerformed(ActionEvent e)
    {
        WebtoolConsole console = WebtoolApp.getWebtoolApp().getWebtoolConsole();
        if (console == null)
            return;
        ResultWindow win = console.getResultWindow();
        // Windows that are not Saveable, or whose allowSave returns false, are left alone, just as
        // nothing happens when there is no console.
        if (win instanceof Saveable && ((Saveable) win).allowSave())
            ((Saveable) win).save();
    }
}
