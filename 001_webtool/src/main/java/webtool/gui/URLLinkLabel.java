/*
 * A link label whose click action opens its URL in the system web browser through
 * java.awt.Desktop. Where browsing is not supported, the URL text is shown in a message instead,
 * and any failure is logged.
 */
package webtool.gui;

import com.ellelia.util.AppLogger;

import java.awt.Desktop;
import java.net.URL;

/**
 * A link label that opens a page (such as a help page) in the system's web browser.
 */
public class URLLinkLabel extends RunnableLinkLabel
{
    private static final long serialVersionUID = 1L;

    private final URL url;

    public URLLinkLabel(String text, final URL url)
    {
        // The Runnable captures the constructor's url parameter, and open is static, because
        // neither the field nor any instance method can be used before super() returns.
        super(text, new Runnable() {
            public void run() {
                open(url);
            }
        });
        this.url = url;
        if (url != null)
            setToolTipText(url.toExternalForm());
    }

    public URL getURL()
    {
        return url;
    }

    private static void open(URL url)
    {
        if (url == null)
            return;
        try {
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
                Desktop.getDesktop().browse(url.toURI());
            else
                AppLogger.showMessage(url.toExternalForm());
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }
}
