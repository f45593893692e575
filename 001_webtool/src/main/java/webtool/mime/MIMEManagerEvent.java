package webtool.mime;

import java.util.EventObject;

/**
 * Tells a MIMEManager listener which MIME type changed and how (MIMEManager.MIME_ADDED,
 * MIME_REMOVED, MIME_ALL_REMOVED or MIME_MODIFIED).
 */
public class MIMEManagerEvent extends EventObject
{
    private static final long serialVersionUID = 1L;

    private final int reason;

    public MIMEManagerEvent(MIMEType mime, int reason)
    {
        super(mime);
        this.reason = reason;
    }

    /**
     * @return the type that changed
     */
    public MIMEType getMIME()
    {
        return (MIMEType)getSource();
    }

    /**
     * @return the kind of change, one of the MIMEManager.MIME_ constants
     */
    public int getReason()
    {
        return reason;
    }
}
