package webtool.app.update;

import com.ellelia.app.App;
import com.ellelia.util.AppLogger;

import javax.swing.JOptionPane;

/**
 * The result of a check for updates. Codes: 0 no update, 1 a new product version, 2 a new
 * service pack, 10 the installed product is newer than the site's, 11 the installed service pack
 * is newer than the site's, -1 the site's descriptor is bad, -2 the check failed, -3 the check
 * was cancelled.
 */
public class UpdateStatus {

    private final int code;
    private final String userMessage;
    private final Throwable exception;
    private ServicePackParser parser;
    private String spUrl;

    public UpdateStatus(int code, String userMessage, Throwable exception) {
        this.code = code;
        this.userMessage = userMessage;
        this.exception = exception;
    }

    public int getCode() {
        return code;
    }

    /**
     * @return true if the check failed or the site's descriptor is bad
     */
    public boolean isError() {
        return code < 0 && code != -3;
    }

    /**
     * @return the message for the user, followed by the message of the exception if there was one
     */
    public String getUserMessage() {
        if (exception != null && exception.getMessage() != null) {
            return userMessage == null ? exception.getMessage() : userMessage + "\n" + exception.getMessage(); //$NON-NLS-1$
        }
        return userMessage;
    }

    public Throwable getException() {
        return exception;
    }

    /**
     * @return the descriptor of the update site, for codes 1 and 2
     */
    public ServicePackParser getParser() {
        return parser;
    }

    public void setParser(ServicePackParser parser) {
        this.parser = parser;
    }

    /**
     * @return the address of the service pack, for code 2
     */
    public String getSpUrl() {
        return spUrl;
    }

    public void setUpdateUrl(String spUrl) {
        this.spUrl = spUrl;
    }

    /**
     * Shows the message to the user: in a dialog over the console when asked for and a console is
     * shown, otherwise through the logger.
     */
    public void showMessageDialog(boolean dialog) {
        String message = getUserMessage();
        if (message == null) {
            return;
        }
        if (dialog && App.getAppConsole() != null) {
            int type = code < 0 ? JOptionPane.ERROR_MESSAGE : JOptionPane.INFORMATION_MESSAGE;
            JOptionPane.showMessageDialog(App.getAppConsole(), message, App.getAppName(), type);
        } else {
            AppLogger.showMessage(message);
        }
        if (exception != null) {
            AppLogger.logException(exception);
        }
    }

    public String toString() {
        return code + ": " + getUserMessage(); //$NON-NLS-1$
    }
}
