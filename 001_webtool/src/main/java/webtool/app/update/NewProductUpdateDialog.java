/*
 * Builds one informational message from the parser: application name, installed and offered
 * versions, one " - " line per release feature, then a download address. It shows this in a plain
 * dialog; a descriptor error still shows whatever text was built, followed by the error message.
 */
package webtool.app.update;

import com.ellelia.app.App;
import com.ellelia.util.AppLogger;

import java.awt.Component;
import java.util.Vector;

import javax.swing.JOptionPane;

import webtool.app.WebtoolConstants;

/**
 * Tells the user that a new version of the product is available, with its release notes and the
 * address to download it from.
 */
public class NewProductUpdateDialog {

    /**
     * Holds only a static method, so no instances are made.
     */
    private NewProductUpdateDialog() {
    }

    public static void showDialog(Component parent, ServicePackParser parser) {
        StringBuffer msg = new StringBuffer();
        try {
            Object[] args = { App.getAppName(), UpdateUtil.getLocalProductVersion(), parser.getProductVersion() };
            msg.append(WebtoolConstants.get("new.version.available.compound", args));
            Vector features = parser.getReleaseFeatureDescriptions();
            for (int i = 0; i < features.size(); i++) {
                msg.append("\n - ").append(features.elementAt(i)); //$NON-NLS-1$
            }
            // The download address is preferred; the details address is the fallback when it is
            // null or empty.
            String url = parser.getProductDownloadUrl();
            if (url == null || url.length() == 0) {
                url = parser.getProductDetailsUrl();
            }
            // When both addresses are null or empty, no address line is added.
            if (url != null && url.length() > 0) {
                msg.append("\n\n").append(url); //$NON-NLS-1$
            }
        } catch (SPDescriptorException e) {
            AppLogger.logException(e);
            // The error text is appended to whatever was already built, and the dialog still
            // shows.
            msg.append(e.getMessage());
        }
        JOptionPane.showMessageDialog(parent, msg.toString(), App.getAppName(),
                JOptionPane.INFORMATION_MESSAGE);
    }
}
