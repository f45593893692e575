package webtool.app.message;

import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;

import java.io.IOException;

import webtool.app.WebtoolApp;

/**
 * Opens a conversation; it carries the compatibility version of the sender, which must match
 * the receiver's.
 */
public class Hello extends WebtoolMessage
{
    private String version = ""; //$NON-NLS-1$

    public Hello()
    {
    }

    public Hello(WebtoolApp app)
    {
        version = app.getCompatibilityVersion();
    }

    public String getVersion()
    {
        return version;
    }

    protected void writeExternal(SerializationOutput out) throws IOException
    {
        out.writeUTF(version, "version"); //$NON-NLS-1$
    }

    protected void readExternal(SerializationInput in) throws IOException
    {
        version = in.readUTF("version"); //$NON-NLS-1$
    }

    public String toString()
    {
        return super.toString() + " " + version; //$NON-NLS-1$
    }
}
