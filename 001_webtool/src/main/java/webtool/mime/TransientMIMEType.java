package webtool.mime;

/**
 * A MIME type that marks a state of an item (failed, untested, restricted) rather than its
 * content. It has no file extensions and is not kept by the MIMEManager.
 */
public class TransientMIMEType extends MIMEType
{
    private static final long serialVersionUID = 1L;

    public TransientMIMEType(String type)
    {
        super(type, new String[0]);
    }

    public boolean isTransient()
    {
        return true;
    }
}
