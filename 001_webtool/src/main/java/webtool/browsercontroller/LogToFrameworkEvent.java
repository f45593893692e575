package webtool.browsercontroller;

/**
 * A message the browser controller passes to the framework's log, with its severity.
 */
public class LogToFrameworkEvent
{
    private final String message;
    private final int severity;

    public LogToFrameworkEvent(String message, int severity)
    {
        this.message = message;
        this.severity = severity;
    }

    public String getMessage()
    {
        return message;
    }

    public int getSeverity()
    {
        return severity;
    }
}
