/*
 * Shows the service pack version and its release features in an Install/Cancel dialog. Only when
 * Install is chosen does it download and install the pack from spUrl, with the default timeouts.
 * Outcomes are reported through the logger: a success note, or an error note with the exception's
 * message. For I/O errors that note also carries the exception's class name, and every error is
 * logged.
 */
package webtool.app.update;

import com.ellelia.app.App;
import com.ellelia.util.AppLogger;

import java.awt.Component;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JOptionPane;

import webtool.app.WebtoolConstants;

/**
 * Offers a new service pack to the user, with its release notes, and installs it when the user
 * agrees.
 */
public class ServicePackUpdateDialog {

    /**
     * Holds only a static method, so no instances are made.
     */
    private ServicePackUpdateDialog() {
    }

    public static void showDialog(Component parent, ServicePackParser parser, String spUrl) {
        StringBuffer msg = new StringBuffer(WebtoolConstants.get("updates.available"));
        try {
            msg.append(": ").append(parser.getSpVersion()); //$NON-NLS-1$
            Vector features = parser.getReleaseFeatureDescriptions();
            for (int i = 0; i < features.size(); i++) {
                msg.append("\n - ").append(features.elementAt(i)); //$NON-NLS-1$
            }
        } catch (SPDescriptorException e) {
            // A bad descriptor only shortens the message; the offer is still shown.
            AppLogger.logException(e);
        }
        String install = WebtoolConstants.get("install");
        String cancel = WebtoolConstants.get("cancel");
        int choice = JOptionPane.showOptionDialog(parent, msg.toString(), App.getAppName(),
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null,
                new Object[] { install, cancel }, install);
        // Index 0 is Install; Cancel (1) and closing the dialog (-1) both leave without updating.
        if (choice != 0) {
            return;
        }
        try {
            UpdateUtil.doUpdate(parser, spUrl, UpdateUtil.defaultConnectTimeout, UpdateUtil.defaultReadTimeout);
            AppLogger.showMessage(WebtoolConstants.get("service.pack.was.downloaded", App.getAppName()));
        } catch (SPDescriptorException e) {
            // The empty string fills the class-name slot that the I/O case uses.
            AppLogger.showMessage(WebtoolConstants.get("error.occurred.during.update", e.getMessage(), "")); //$NON-NLS-1$
            AppLogger.logException(e);
        } catch (IOException e) {
            AppLogger.showMessage(WebtoolConstants.get("error.occurred.during.update",
                    e.getMessage(), e.getClass().getName()));
            AppLogger.logException(e);
        }
    }
}
