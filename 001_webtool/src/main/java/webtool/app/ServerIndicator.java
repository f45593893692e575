package webtool.app;

import java.awt.Component;

import javax.swing.JLabel;

import webtool.gui.StatusIndicator;

/**
 * A status bar indicator shown while the application serves as a remote agent: it shows the
 * server's port state, busy while a controller is being served.
 */
public class ServerIndicator implements StatusIndicator
{
    private static final String NL_IDLE = "o"; //$NON-NLS-1$
    private static final String NL_BUSY = "*"; //$NON-NLS-1$

    private final WebtoolApp app;
    private final JLabel label = new JLabel(NL_IDLE);

    public ServerIndicator(WebtoolApp app)
    {
        this.app = app;
    }

    public boolean isVisible()
    {
        return app.isServer();
    }

    public Component getLabel()
    {
        label.setText(WebtoolServer.isBusy() ? NL_BUSY : NL_IDLE);
        return label;
    }
}
