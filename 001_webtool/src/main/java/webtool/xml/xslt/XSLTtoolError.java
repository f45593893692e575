package webtool.xml.xslt;

import com.ellelia.file.StrCacheWriter;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

import webtool.app.WebtoolConstants;
import webtool.errview.ErrorContext;
import webtool.errview.ErrorContextLoader;
import webtool.errview.ErrorContextSourceRange;
import webtool.site.WebItemReference;

/**
 * Error context information collected from the XSLT transformer
 */
public class XSLTtoolError extends webtool.errview.ErrorContext {

    private static final String STR_XSLT_WARNINGS = WebtoolConstants.get("xslt.warnings");
    private static final String STR_XSLT_ERRORS = WebtoolConstants.get("xslt.errors");

    /**
     * readExternal rejects any stream newer than this; raise it whenever the writeExternal layout
     * changes.
     */
    private static final byte VERSION = 2;

    protected boolean isWarning = false;
    protected String message;

    /**
     * Creates error context
     */
    public XSLTtoolError() {
    }

    /**
     * Creates error context based on received attributes
     * @param ref web item reference
     * @param line line number
     * @param message error message
     * @param isWarning true if warning, false if error
     */
    public XSLTtoolError(WebItemReference ref, int line, String message, boolean isWarning) {
        // The source range holds only a line number.
        super(ref, new ErrorContextSourceRange(line), 0L);
        this.message = message;
        this.isWarning = isWarning;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public int getID() {
        return XMLERROR_ID;
    }

    /**
     * Compares this object with the specified object for order.
     * @param e  the Object to be compared with.
     * @return   a negative integer, zero, or a positive integer as this object 
     *           is less than, equal to, or greater than the specified object.
     */
    @Override
    public int compareTo(final ErrorContext e) {
        if (!(e instanceof XSLTtoolError)) {
            // Errors of other types are ordered by ID, argument minus this.
            return e.getID() - this.getID();
        }
        XSLTtoolError me = (XSLTtoolError) e;
        int ret = -1;
        // Errors sort before warnings, whatever their messages.
        if (me.isWarning != this.isWarning) {
            if (this.isWarning) {
                return 1;
            }
            return -1;
        }
        // Messages sort in descending order: this "a" against e "b" gives "b".compareTo("a") > 0.
        if (me.message == null) {
            if (this.message == null) {
                ret = 0;
            }
        } else if (this.message != null) {
            ret = me.message.compareTo(this.message);
        } else {
            ret = 1;
        }
        return ret;
    }

    @Override
    public String getHelp() {
        return ("notvalid.htm");
    }

    @Override
    public String getLabel() {
        if (isWarning) {
            return STR_XSLT_WARNINGS;
        }
        return STR_XSLT_ERRORS;
    }

    @Override
    protected void readExternal(ErrorContextLoader loader, SerializationInput in)
        throws IOException, ClassNotFoundException {
        // The version is checked before super reads, so a newer stream fails without consuming the
        // base fields.
        byte version = in.readByteVersion();
        if (version > VERSION) throw new UnsupportedVersion(version);
        super.readExternal(loader, in);
        // version 1 has no warning flag
        switch (version) {
            case 1:
                break;
            case 2:
                isWarning = in.readBoolean("isWarning");
                break;
            default:
                throw new UnsupportedVersion(version);
        }
        // Older streams load as errors, never as warnings.
        if (version < 2) {
            isWarning = false;
        }
        message = loader.readUTF(in);
    }

    @Override
    protected void writeExternal(SerializationOutput out, StrCacheWriter scw)
        throws IOException {
        // Write order (version, base fields, flag, message) must match the read order in
        // readExternal.
        out.writeByteVersion(VERSION);
        super.writeExternal(out, scw);
        out.writeBoolean(isWarning, "isWarning");
        scw.write(out, message);
    }

    @Override
    public void copyFrom(ErrorContext error) {
        // Only the fields of this class are copied; the cast throws ClassCastException for any
        // other error type.
        isWarning = ((XSLTtoolError) error).isWarning;
        message = ((XSLTtoolError) error).message;
    }

}
