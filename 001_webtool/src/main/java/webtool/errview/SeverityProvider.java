package webtool.errview;

/**
 * An error that carries a severity level. The error view groups and sorts such errors by it.
 */
public interface SeverityProvider
{
    /**
     * @return the severity of this error, or null if it has none
     */
    String getSeverity();
}
