/*
 * Suppresses cleanup infos and errors whose file test in the superclass passes and whose message
 * equals the stored one. The message is taken from the error at construction, or read back from a
 * versioned stream. Serialization writes a version byte, then the superclass data, then the
 * message; reading follows the same order.
 */
package webtool.html.cleanup;

import com.ellelia.util.AppLogger;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

import webtool.app.WebtoolConstants;
import webtool.errview.ErrorContext;
import webtool.errview.SuppressFile;

public class HTMLCleanupSuppression extends SuppressFile
{
    public HTMLCleanupSuppression() {
    }

    public HTMLCleanupSuppression(CleanupInfo error, int type) {
        message = error.getMessage();
        // The type argument is only checked for being negative; it is not stored.
        if (type < 0) {
            AppLogger.firewall(NL_UNEXPECTED_TYPE);
        }
    }

    public HTMLCleanupSuppression(CleanupError error, int type) {
        message = error.getMessage();
        if (type < 0) {
            AppLogger.firewall(NL_UNEXPECTED_TYPE);
        }
    }

    /**
	 * Suppresses cleanup infos and errors that match the file and carry the same message.
	 */
    @Override
    public boolean _suppress(ErrorContext e) {
        // Any other error kind is rejected before the superclass check runs.
        if (!(e instanceof CleanupInfo) && !(e instanceof CleanupError)) {
            return false;
        }

        if (!super._suppress(e)) {
            return false;
        }

        // The message must match the stored message exactly, via StringUtil.equals.
        if (StringUtil.equals(message, e.getMessage())) {
            return true;
        } else {
            return false;
        }
    }

    /**
	 * Gets the description attribute of the HTMLCleanupSuppression object.
	 * 
	 * @return The description value.
	 */
    @Override
    public String getDescription() {
        return WebtoolConstants.get("suppress.all.violations.compound", message);
    }

    @Override
    protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException
    {
        // The version is checked before super.readExternal, so an unsupported stream fails before
        // any state is read.
        int version = in.readByteVersion();

        if (version > VERSION || version < 1) {
            throw new UnsupportedVersion(version);
        }
        super.readExternal(in);
        // With VERSION at 1, the range check above already admits only 1, so the default branch
        // cannot be reached.
        switch (version) {
        case 1:
            message = in.readUTF("message");
            break;
        default:
            throw new java.io.IOException();
        }
    }

    @Override
    protected void writeExternal(SerializationOutput out) throws IOException
    {
        // The write order must match readExternal: version, superclass data, message.
        out.writeByteVersion(VERSION);
        super.writeExternal(out);
        out.writeUTF(message, "message");
    }

    private static final String NL_UNEXPECTED_TYPE = "Unexpected type";

    private static final int VERSION = 1;

    protected String message;
}
