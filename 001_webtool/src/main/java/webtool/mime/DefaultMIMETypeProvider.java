package webtool.mime;

/**
 * A tool that works on one kind of content, and gives the MIME type of that content to inputs
 * that have none.
 */
public interface DefaultMIMETypeProvider
{
    /**
     * @return the MIME type this tool expects by default
     */
    MIMEType getDefaultMIMEType();
}
