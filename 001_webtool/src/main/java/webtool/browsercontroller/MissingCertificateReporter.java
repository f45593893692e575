package webtool.browsercontroller;

import com.ellelia.app.App;
import com.ellelia.util.AppLogger;

/**
 * Detect reporting of missing certificate from the browser. No matter how unlikely, we
 * want this to be reported.
 */
public class MissingCertificateReporter extends BrowserEventAdapter {
    /** Do not report this more than once. */
    private boolean reported = false;

	/**
	 * Computed once when the class loads. reportError matches with equals, so callers must pass
	 * this exact string; ProxyEventHandler does.
	 */
	public static final String STR_NO_CERT = BrowserControllerConstants.get(
			"no.certificate.installed", new String[] { App.getAppName() }); //$NON-NLS-1$
    public static final String STR_NO_CERT_DETAIL = BrowserControllerConstants
			.get("no.certificate.installed.detail", new String[] { App.getAppName() }); //$NON-NLS-1$

    public void reportError(String message, String detail, boolean displayModal, String location,
            int lineNumber) {
    		// Only the missing-certificate message is acted on, and only once per instance. Every
    		// other error is ignored. A null message throws NullPointerException.
    		if (message.equals(STR_NO_CERT) && !reported) {
            AppLogger.showMessage(message, 2);
            reported = true;
    		} 
    }
}
