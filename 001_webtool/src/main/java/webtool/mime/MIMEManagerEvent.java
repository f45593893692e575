package webtool.mime;

/**
 * Tells a MIMEManager listener which MIME type changed and how (MIMEManager.MIME_ADDED,
 * MIME_REMOVED, MIME_ALL_REMOVED or MIME_MODIFIED).
 */
public class MIMEManagerEvent
{
    /** The type that changed; null when all types were removed. */
    private final MIMEType mime;

    private final int reason;

    public MIMEManagerEvent(MIMEType mime, int reason)
    {
        this.mime = mime;
        this.reason = reason;
    }

    /**
     * @return the type that changed
     */
    public MIMEType getMIME()
    {
        return mime;
    }

    /**
     * @return the kind of change, one of the MIMEManager.MIME_ constants
     */
    public int getReason()
    {
        return reason;
    }
}
