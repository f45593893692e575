package webtool.app;

/**
 * Thrown when the dependencies between the program's packages cannot be checked or break the
 * rules.
 */
public class DependencyException extends Exception
{
    private static final long serialVersionUID = 1L;

    public DependencyException(String message)
    {
        super(message);
    }
}
