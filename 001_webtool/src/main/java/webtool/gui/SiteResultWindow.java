package webtool.gui;

/**
 * A result window that reports on the sites of the project (such as an error view), so that it
 * belongs to the open project.
 */
public interface SiteResultWindow
{
}
