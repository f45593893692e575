package webtool.path;

/**
 * Thrown to stop a path walk; its message is shown to the user.
 */
public class TerminatePathException extends RuntimeException
{
    public TerminatePathException(String message)
    {
        super(message);
    }
}
