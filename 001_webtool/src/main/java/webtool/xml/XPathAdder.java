package webtool.xml;

/**
 * Implemented by tool controls that take XPaths picked in an XML tree.
 */
public interface XPathAdder
{
  /**
   * Adds a row for the given XPath.
   * @param xpath the XPath
   * @param name the name of the node the XPath selects
   * @param mode the index or mode passed with the XPath
   * @param target what the XPath targets (the content or the element)
   */
  void addRows(String xpath, String name, int mode, int target);
}
