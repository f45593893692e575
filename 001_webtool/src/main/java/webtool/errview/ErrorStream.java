package webtool.errview;

import java.io.PrintStream;

/**
 * An ErrorOutput that prints each error to a stream, for runs without a console. It keeps
 * nothing, so nothing can be removed from it.
 */
public class ErrorStream implements ErrorOutput
{
    private static final String NL_SEPARATOR = ": ";

    protected final PrintStream out;

    public ErrorStream(PrintStream out)
    {
        this.out = out;
    }

    public boolean report(ErrorContext error)
    {
        if (error == null || error.getMessage() == null)
            return false;
        if (out != null) {
            String page = error.getPageDescription();
            synchronized (out) {
                if (page != null)
                    out.println(page + NL_SEPARATOR + error.toString());
                else
                    out.println(error.toString());
                out.flush();
            }
        }
        return true;
    }

    public boolean remove(ErrorContext error)
    {
        return false;
    }
}
