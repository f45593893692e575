package webtool.app;

import com.ellelia.gui.TextResultWindow;
import com.ellelia.net.FTPEcho;

/**
 * Shows the conversation of FTP connections (commands and replies) in a text window of the
 * console.
 */
public class FTPEchoer implements FTPEcho
{
    private static final String NL_CONNECT = "open "; //$NON-NLS-1$
    private static final String NL_DISCONNECT = "close"; //$NON-NLS-1$
    private static final String NL_NEWLINE = "\n"; //$NON-NLS-1$

    private final TextResultWindow window;

    public FTPEchoer(TextResultWindow window)
    {
        this.window = window;
    }

    public TextResultWindow getWindow()
    {
        return window;
    }

    public void connect(String host)
    {
        output(NL_CONNECT + host);
    }

    public void disconnect()
    {
        output(NL_DISCONNECT);
    }

    public void output(String text)
    {
        if (text == null)
            return;
        window.append(text.endsWith(NL_NEWLINE) ? text : text + NL_NEWLINE);
    }
}
