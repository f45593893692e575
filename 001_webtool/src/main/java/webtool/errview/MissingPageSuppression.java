package webtool.errview;

/**
 * Hides MissingPage errors: those about one URL, or all of them.
 */
public class MissingPageSuppression extends URLSuppression
{
    public MissingPageSuppression()
    {
    }

    public MissingPageSuppression(MissingPage error, int type)
    {
        super(error, error.getMissingURL(), type);
    }

    protected boolean isOfKind(ErrorContext e)
    {
        return e instanceof MissingPage;
    }

    protected String getURL(ErrorContext e)
    {
        return ((MissingPage)e).getMissingURL();
    }
}
