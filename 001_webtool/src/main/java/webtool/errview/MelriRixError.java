package webtool.errview;

/**
 * Marks the errors of the site-testing tools; every ErrorContext is one.
 */
public interface MelriRixError
{
    /**
     * @return the message describing the error
     */
    String getMessage();
}
