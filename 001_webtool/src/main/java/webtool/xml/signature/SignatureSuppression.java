/*
 * Suppression rule for signature errors, persisted with an int version written ahead of the base
 * file-suppression state.
 */
package webtool.xml.signature;

import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;

import java.io.IOException;

import webtool.errview.ErrorContext;
import webtool.errview.SuppressFile;

public class SignatureSuppression extends SuppressFile {

    private static final int VERSION = 1;
    protected String message;

    /** Constructor for Serializable design pattern, do not use */
    public SignatureSuppression() {
    }

    public SignatureSuppression(SignatureError error, boolean scm) {
    }

    /**
     * Errors of any other type return false without reaching the base check.
     */
    public boolean _suppress(ErrorContext e) {
        if (false == e instanceof SignatureError) {
            return false;
        }
        super._suppress(e);
        return false;
    }

    public String getDescription() {
        return null;
    }

    // Serializable
    
    protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
        // Versions above 1 fail before base state is read; versions below 1 fail after it, in the
        // default branch.
        int version = in.readIntVersion();
        if (version > VERSION) {
            throw new IOException();
        }
        super.readExternal(in);
        switch (version) {
            case VERSION:
                break;
            default:
                throw new IOException();
        }
    }
    
    /**
     * Writes the version first, matching the order in which readExternal reads.
     */
    protected void writeExternal(SerializationOutput out) throws IOException {
        out.writeIntVersion(VERSION);
        super.writeExternal(out);
    }
    
}
