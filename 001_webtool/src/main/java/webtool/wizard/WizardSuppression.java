/*
 * Suppresses a wizard error when the parent's check passes and the error's suppression string for
 * the stored type equals the stored value. The type chooses which text of the error is compared
 * and which description is shown. When the suppression is made from an error, the value is taken
 * from that error. The stored state is written as a version byte, then the parent's state, then
 * the type and value, and readExternal reads them back in that order.
 */
package webtool.wizard;

import java.io.IOException;

import com.ellelia.util.AppLogger;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;

import webtool.app.WebtoolConstants;
import webtool.errview.ErrorContext;
import webtool.errview.SuppressFile;

/**
 * Suppresses wizard errors of one rule (type 0), one message (1), one header (2) or one
 * severity (3), in the suppression's file or everywhere.
 */
public class WizardSuppression extends SuppressFile {

    private static final int VERSION = 1;
    private static final String NL_UNEXPECTED_TYPE = "Unexpected type";

    protected int type;
    protected String value;

    public WizardSuppression() {
    }

    public WizardSuppression(WizardError error, int type) {
        this(error.getSuppressionString(type), type);
    }

    public WizardSuppression(String value, int type) {
        this.value = value;
        this.type = type;
        // A type outside 0 to 3 is logged but still kept; getBaseDescription then returns the bare
        // value.
        if (type < 0 || type > 3) {
            AppLogger.firewall(NL_UNEXPECTED_TYPE);
        }
    }

    /** The text naming what a suppression of this type and value suppresses. */
    public static String getBaseDescription(int type, String value) {
        switch (type) {
            case 0:
                return WebtoolConstants.get("violations.of.rule.compound", value);
            case 1:
                return WebtoolConstants.get("violations.with.message.compound", value);
            case 2:
                return WebtoolConstants.get("violations.with.header.compound", value);
            case 3:
                return WebtoolConstants.get("violations.with.severity.compound", value);
            default:
                return value;
        }
    }

    public boolean _suppress(ErrorContext e) {
        // Errors that are not WizardErrors are never suppressed, and the string comparison runs
        // only after the parent's check passes.
        if (!(e instanceof WizardError)) {
            return false;
        }
        if (!super._suppress(e)) {
            return false;
        }
        return StringUtil.equals(value, ((WizardError)e).getSuppressionString(type));
    }

    public String getDescription() {
        return WebtoolConstants.get("all.compound", getBaseDescription(type, value));
    }

    protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
        int version = in.readByteVersion();
        // Only version 1 is accepted; any other version throws before the parent's state is read.
        if (version < 1 || version > VERSION) {
            throw new UnsupportedVersion(version);
        }
        super.readExternal(in);
        type = in.readInt("type");
        value = in.readUTF("value");
    }

    protected void writeExternal(SerializationOutput out) throws IOException {
        out.writeByteVersion(VERSION);
        super.writeExternal(out);
        out.writeInt(type, "type");
        // A null value is stored as an empty string, so it reads back as empty.
        out.writeUTF(value == null ? "" : value, "value");
    }
}
