package webtool.errview;

/**
 * Hides PageBeyondRoot errors: those about one URL, or all of them.
 */
public class PageBeyondRootSuppression extends URLSuppression
{
    public PageBeyondRootSuppression()
    {
    }

    public PageBeyondRootSuppression(PageBeyondRoot error, int type)
    {
        super(error, error.getURL(), type);
    }

    protected boolean isOfKind(ErrorContext e)
    {
        return e instanceof PageBeyondRoot;
    }

    protected String getURL(ErrorContext e)
    {
        return ((PageBeyondRoot)e).getURL();
    }
}
