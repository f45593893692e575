package webtool.scripting;

import webtool.errview.ExceptionError;

/**
 * The error reported when the user method of a MethodTool throws: it carries the script's own
 * exception (the cause of the UserMethodException, when there is one).
 */
public class MethodToolExceptionError extends ExceptionError
{
    /**
     * Constructor for deserialization.
     */
    public MethodToolExceptionError()
    {
    }

    public MethodToolExceptionError(Throwable t)
    {
        super(t);
    }
}
