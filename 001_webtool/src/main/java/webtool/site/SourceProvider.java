package webtool.site;

/**
 * A tool input that knows the reference its errors are to be reported against.
 */
public interface SourceProvider
{
    WebItemReference getSourceReference();
}
