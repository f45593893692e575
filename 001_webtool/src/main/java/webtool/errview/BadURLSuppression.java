package webtool.errview;

/**
 * Hides BadURL errors: those about one URL, or all of them.
 */
public class BadURLSuppression extends URLSuppression
{
    public BadURLSuppression()
    {
    }

    public BadURLSuppression(BadURL error, int type)
    {
        super(error, error.url, type);
    }

    protected boolean isOfKind(ErrorContext e)
    {
        return e instanceof BadURL;
    }

    protected String getURL(ErrorContext e)
    {
        return ((BadURL)e).url;
    }
}
