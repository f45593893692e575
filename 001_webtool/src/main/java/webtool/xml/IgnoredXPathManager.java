package webtool.xml;

/**
 * Implemented by tool controls that keep a list of XPaths to ignore (e.g. when comparing XML),
 * so that an XML tree can mark ignored nodes and edit the list.
 */
public interface IgnoredXPathManager
{
  /**
   * @param xpath an XPath
   * @return true if the XPath is in the ignore list
   */
  boolean isIgnored(String xpath);

  /**
   * Removes the XPath from the ignore list.
   */
  void removeIgnore(String xpath);

  /**
   * Opens the given XPath for editing before it is added to the ignore list.
   */
  void editXPath(String xpath);
}
