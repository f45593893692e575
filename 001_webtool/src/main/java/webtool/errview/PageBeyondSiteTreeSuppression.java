package webtool.errview;

/**
 * Hides PageBeyondSiteTree errors: those about one URL, or all of them.
 */
public class PageBeyondSiteTreeSuppression extends URLSuppression
{
    public PageBeyondSiteTreeSuppression()
    {
    }

    public PageBeyondSiteTreeSuppression(PageBeyondSiteTree error, int type)
    {
        super(error, error.getURL(), type);
    }

    protected boolean isOfKind(ErrorContext e)
    {
        return e instanceof PageBeyondSiteTree;
    }

    protected String getURL(ErrorContext e)
    {
        return ((PageBeyondSiteTree)e).getURL();
    }
}
