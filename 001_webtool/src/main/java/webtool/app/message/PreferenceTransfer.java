/*
 * Carries preferences between two applications inside one counted byte block. The sending side
 * serializes its app's preferences into the block. The receiving side keeps a stream over that
 * block until doRequest reads it into its own preferences, applies them and answers Ready. If
 * reading fails, it answers Reject with the exception text instead. readExternal must therefore
 * run before doRequest.
 */
package webtool.app.message;

import com.ellelia.util.AppLogger;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolPreferences;

/**
 * Hands the sender's preferences to the receiver, which reads them into its own preferences and
 * applies them.
 */
public class PreferenceTransfer extends WebtoolMessage implements WebtoolRequest
{
    /**
     * writeExternal writes from this, so the sending side must build the message with the app
     * constructor.
     */
    private transient WebtoolPreferences preferences;
    /**
     * Stream over the received block, held from readExternal until doRequest consumes and closes
     * it.
     */
    private transient SerializationInput received;

    public PreferenceTransfer()
    {
    }

    public PreferenceTransfer(WebtoolApp app)
    {
        preferences = app.getWebtoolPreferences();
    }

    protected void writeExternal(SerializationOutput out) throws IOException
    {
        // Preferences go into a separate buffer so they travel as counted bytes inside the
        // connection's stream.
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        SerializationOutput oo = openBlock(buffer);
        try {
            preferences.writeOn(oo);
            oo.flush();
        } finally {
            oo.close();
        }
        writeBlock(out, buffer);
    }

    protected void readExternal(SerializationInput in) throws IOException
    {
        received = readBlock(in);
    }

    public WebtoolMessage doRequest(WebtoolApp app)
    {
        try {
            // Reads into the receiver's existing preferences object; any failure here skips
            // applying.
            app.getWebtoolPreferences().readFrom(received);
            received.close();
        } catch (Exception e) {
            AppLogger.logException(e);
            return new Reject(e.toString());
        }
        // Reached only after a successful read and close.
        app.applyPreferences();
        return new Ready();
    }
}
