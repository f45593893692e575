/*
 * An expected message for JSON content that puts a one-byte version in front of the fields
 * serialized by AbstractExpectedMessage. writeExternal writes VERSION first and then the parent's
 * data. readExternal must read that byte before anything else, reject values outside 1 to VERSION,
 * and only then let the parent read the rest. equals adds a type check before deferring to the
 * parent comparison.
 */
package webtool.ecmascript.json.messaging;

import com.ellelia.util.Branch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

import webtool.mime.MIMEType;
import webtool.tool.AbstractExpectedMessage;
import webtool.traffic.Message;

public class ExpectedJSONMessage extends AbstractExpectedMessage {
    /***************************************************************************
     * Fields
     **************************************************************************/
    /** Serialization version. */
    private static final int VERSION = 1;

    /***************************************************************************
     * Constructors
     **************************************************************************/
    public ExpectedJSONMessage() {
    }

    public ExpectedJSONMessage(Message jsonMessage) {
        super(jsonMessage);
    }

    public ExpectedJSONMessage(final Branch parentBranch) {
        super(parentBranch);
    }

    /***************************************************************************
     * AbstractExpectedMessage
     **************************************************************************/
    /** {@inheritDoc} */
    @Override
    protected MIMEType getMimeType() {
        // Fixes the MIME type that AbstractExpectedMessage uses for this message kind to JSON
        // text.
        return MIMEType.TEXT_JSON;
    }

    /***************************************************************************
     * Serialization
     **************************************************************************/
    /**
     * compare with a given object
     * @return boolean
     */
    @Override
    public boolean equals(final Object obj) {
        if(obj == this) {
            return true;
        } else if(!(obj instanceof ExpectedJSONMessage)) {
            return false;
        }
        return super.equals(obj);
    }
    
    /** {@inheritDoc} */
    @Override
    protected void writeExternal(final SerializationOutput out)
                                                         throws IOException {
        // The version byte must come before the parent's fields, because readExternal reads in
        // that same order.
        out.writeByteVersion(VERSION);
        super.writeExternal(out);
    }

    /** {@inheritDoc} */
    @Override
    protected void readExternal(final SerializationInput in)
                                                        throws IOException,
                                                               ClassNotFoundException {
        final byte version = in.readByteVersion();
        // With VERSION 1, a stored byte of 0 or 2 throws UnsupportedVersion before any parent data
        // is consumed.
        if(version < 1 || version > VERSION) {
            throw new UnsupportedVersion(version);
        }
        super.readExternal(in);
        // Every accepted version, only 1 here, needs no extra reading after the parent's fields.
        switch(version) {
        case 1:
        default:
            break;
        }
    }
}
