/*
 * Describes an error found while checking an XML signature, adding a message to the location data
 * kept by ErrorContext. A factory builds the item reference from a File or a WebItemReference, and
 * errors of this kind sort by message. Serialization writes a one-byte version, then the base
 * fields, then the message, and reading expects that same order.
 */
package webtool.xml.signature;

import com.ellelia.file.StrCacheWriter;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;

import java.io.File;
import java.io.IOException;

import webtool.app.WebtoolConstants;
import webtool.errview.ErrorContext;
import webtool.errview.ErrorContextLoader;
import webtool.errview.ErrorContextSourceRange;
import webtool.site.FileReference;
import webtool.site.WebItemReference;
import webtool.suppress.Suppression;

public class SignatureError extends ErrorContext {

    private static final String STR_XMLSIGNATURE_ERRORS = WebtoolConstants.get("xmlsignature.errors");
    private static final String STR_UNSUPPORTED_SIGNATURE_ERROR_VERSION = WebtoolConstants.get("unsupported.signatureerror.version");
    /**
     * Written first by writeExternal; readExternal rejects any stored version above this one.
     */
    private static final byte VERSION = 1;
    protected String message;

    /** Constructor for Serializable design pattern, do not use */
    public SignatureError() {
    }

    public SignatureError(WebItemReference ref, int line, String message) {
        super(ref, new ErrorContextSourceRange(line), 0L);
        this.message = message;
    }

    /**
     * Creates a SignatureError object, using simple parameters.
     * 
     * @param specific Object containing information specific to the particular
     * type of error.
     * @return SignatureError object.
     */    
    public static SignatureError createSignatureError(Object specific, int line, String message)
{
        if (specific instanceof File) {
            return new SignatureError(new FileReference((File)specific), line, message);
        } else if (specific instanceof WebItemReference) {
            return new SignatureError((WebItemReference)specific, line, message);
        }
        // Any other value, null included, gives an error with no item reference.
        return new SignatureError(null, line, message);
    }

    public String getMessage() {
        return message;
    }

    public int getID() {
        return XMLERROR_ID;
    }

    public int compareTo(ErrorContext e) {
        if (false == e instanceof SignatureError ) {
            // Errors of another kind are ordered by ID difference alone, taken as the other's ID
            // minus this one's.
            return e.getID() - this.getID();
        }
        SignatureError me = (SignatureError)e;
        // The -1 default covers the case where only this message is null, so a null message sorts
        // before a non-null one.
        int ret = -1;
        if (me.message == null) {
            if (message == null) {
                ret = 0;
            } else {
                ret = 1;
            }
        } else {
            if (message != null) {
                // Both messages are present here, and the comparison runs in reverse: for this "a"
                // and other "b", "b".compareTo("a") is positive, so "a" sorts after "b".
                ret = me.message.compareTo(message);
            }
        }
        return ret;
    }

    public String getHelp() {
        return "notvalid.htm";
    }

    public String getLabel() {
        return STR_XMLSIGNATURE_ERRORS;
    }

    public Suppression createSuppression(int generator) {
        return new SignatureSuppression(this, generator == 0);
    }

    // Serializable

    protected void readExternal(ErrorContextLoader loader, SerializationInput in) 
                                        throws IOException, ClassNotFoundException {
        byte version = in.readByteVersion();
        // Newer formats fail before any base fields are consumed.
        if (version > VERSION) {
            throw new IOException();
        }
        super.readExternal(loader, in);
        switch (version) {
            case VERSION:
                message = loader.readUTF(in);
                break;
            // Versions below VERSION reach here only after the base fields have been read.
            default:
                throw new IOException(STR_UNSUPPORTED_SIGNATURE_ERROR_VERSION + " " + version);
        }
    }

    protected void writeExternal(SerializationOutput out, StrCacheWriter scw) throws IOException {
        out.writeByteVersion(VERSION);
        super.writeExternal(out, scw);
        // The message goes through the string cache writer, matching loader.readUTF on the read
        // side.
        scw.write(out, message);
    }

    public void copyFrom(ErrorContext error) {
        // Only the message is copied, and the cast throws ClassCastException for any other error
        // type.
        message = ((SignatureError)error).message;
    }

}
