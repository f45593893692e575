package webtool.app;

import com.ellelia.gui.ToolBarAction;

import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.Vector;

import webtool.gui.FileCreator;
import webtool.gui.NewFileWizard;

/**
 * Opens the new file wizard, offering the file creators that the plug-ins provide.
 */
public class NewFileAction extends ToolBarAction
{
    private static final long serialVersionUID = 1L;
    private static final String NL_ICON = "FileNew"; //$NON-NLS-1$

    public NewFileAction()
    {
        super(NL_ICON);
    }

    public void actionPerformed(ActionEvent e)
    {
        final WebtoolApp app = WebtoolApp.getWebtoolApp();
        final Vector<FileCreator> creators = new Vector<FileCreator>();
        for (Iterator<Object> it = app.getFeatures(); it.hasNext();) {
            Object o = it.next();
            if (o instanceof FileCreator)
                creators.add((FileCreator) o);
        }
        // The wizard waits for the user, so it must not run on the Swing thread.
        new Thread(new Runnable() {
            public void run() {
                NewFileWizard.create(app.getWebtoolConsole(), creators);
            }
        }).start();
    }
}
