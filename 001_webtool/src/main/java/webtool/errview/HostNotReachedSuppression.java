package webtool.errview;

/**
 * Hides HostNotReached errors: those about one URL, or all of them.
 */
public class HostNotReachedSuppression extends URLSuppression
{
    public HostNotReachedSuppression()
    {
    }

    public HostNotReachedSuppression(HostNotReached error, int type)
    {
        super(error, error.getURL(), type);
    }

    protected boolean isOfKind(ErrorContext e)
    {
        return e instanceof HostNotReached;
    }

    protected String getURL(ErrorContext e)
    {
        return ((HostNotReached)e).getURL();
    }
}
