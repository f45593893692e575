package webtool.app;

/**
 * An error that has a short form of its severity, as shown in reports.
 */
public interface SeverityAbbreviationProvider
{
    String getSeverityAbbr();
}
