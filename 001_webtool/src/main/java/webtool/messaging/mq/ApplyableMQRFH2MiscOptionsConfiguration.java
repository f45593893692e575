/*
 * Keeps a single MQRFH2 option, whether to transform the message, and persists it as a versioned
 * record after the superclass state.
 */
package webtool.messaging.mq;

import com.ellelia.gui.AbstractApplyableConfiguration;
import com.ellelia.util.Branch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.awt.Component;
import java.io.IOException;

import webtool.messaging.MessagingConstants;

public class ApplyableMQRFH2MiscOptionsConfiguration extends AbstractApplyableConfiguration
{
    private static final int VERSION = 1;
    private static final String MQRFH2_MISC_OPTIONS = MessagingConstants.get("mqrfh2.misc.options");
    /**
     * Defaults to false and stays false until the setter or readExternal changes it.
     */
    private boolean _transformMessage = false;

    public ApplyableMQRFH2MiscOptionsConfiguration()
    {
        init(MQRFH2_MISC_OPTIONS);
    }

    public boolean getTransformMessage()
    {
        return _transformMessage;
    }

    public void setTransformMessage(boolean transformMessage)
    {
        _transformMessage = transformMessage;
    }

    @Override
    public void writeExternal(SerializationOutput out) throws IOException
    {
        out.writeByteVersion(VERSION);
        super.writeExternal(out);
        // The key string must match the one readExternal reads with; the value comes after the
        // version byte and the superclass state.
        out.writeBoolean(_transformMessage, "transformMessage");
    }

    @Override
    public void readExternal(SerializationInput in) throws IOException, ClassNotFoundException
    {
        int version = in.readByteVersion();
        // Only version 1 is accepted; any other byte throws before the superclass state is read.
        if(version > VERSION || version < VERSION)
        {
            throw new UnsupportedVersion(version);
        }
        super.readExternal(in);
        switch(version) {
            case 1:
                _transformMessage = in.readBoolean("transformMessage");
                break;
            default:
                throw new UnsupportedVersion(version);
        }
    }

    public Component createControl(Branch parent)
    {
        return null;
    }
}
