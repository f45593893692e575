package webtool.app;

import com.ellelia.app.App;
import com.ellelia.app.Lock;
import com.ellelia.gui.ToolBarAction;

import java.awt.event.ActionEvent;

/**
 * Stops the job that holds the application's lock. It is enabled only while the application is
 * locked.
 */
public class StopAction extends ToolBarAction
{
    private static final long serialVersionUID = 1L;
    private static final String NL_ICON = "Stop"; //$NON-NLS-1$

    public StopAction()
    {
        super(NL_ICON);
    }

    public void actionPerformed(ActionEvent e)
    {
        Lock lock = App.getApp().getLock();
        if (lock != null)
            lock.interrupt();
    }
}
