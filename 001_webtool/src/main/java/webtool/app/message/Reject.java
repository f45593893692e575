/*
 * Carries a refusal reason as one UTF string. toString adds the reason after the simple class
 * name, for example "Reject: no project", or gives just "Reject" when the reason is empty.
 */
package webtool.app.message;

import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;

import java.io.IOException;

/**
 * Refuses a request, with the reason for refusing it.
 */
public class Reject extends WebtoolMessage
{
    private String reason = ""; //$NON-NLS-1$

    public Reject()
    {
    }

    public Reject(String reason)
    {
        // Null becomes empty, so writeExternal and toString never see null.
        this.reason = reason == null ? "" : reason; //$NON-NLS-1$
    }

    public String getReason()
    {
        return reason;
    }

    protected void writeExternal(SerializationOutput out) throws IOException
    {
        out.writeUTF(reason, "reason"); //$NON-NLS-1$
    }

    protected void readExternal(SerializationInput in) throws IOException
    {
        reason = in.readUTF("reason"); //$NON-NLS-1$
    }

    public String toString()
    {
        return reason.length() == 0 ? super.toString() : super.toString() + ": " + reason; //$NON-NLS-1$
    }
}
