package webtool.mime;

/**
 * An object that knows the MIME type of its content.
 */
public interface MIMEProvider
{
    /**
     * @return the MIME type of this object's content
     */
    MIMEType getMIMEType();
}
