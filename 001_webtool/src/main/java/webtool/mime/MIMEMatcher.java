package webtool.mime;

/**
 * Chooses MIME types, e.g. the ones a tool accepts (see MIMEManager.getManagerKeys).
 */
public interface MIMEMatcher
{
    /**
     * @return true if the type is wanted
     */
    boolean accept(MIMEType type);
}
