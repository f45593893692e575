package webtool.errview;

/**
 * An ErrorOutput that drops every error, used when no output is to be shown.
 */
public class EmptyErrorStream extends ErrorStream
{
    public EmptyErrorStream()
    {
        super(null);
    }
}
