package webtool.site;

/**
 * Told when files of a project are changed through source control.
 */
public interface SourceControlListener
{
}
