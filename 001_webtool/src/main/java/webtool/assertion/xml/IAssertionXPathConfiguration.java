package webtool.assertion.xml;

/**
 * Used to provide configuration for XPathAssertion's XPath and element name.
 */
public interface IAssertionXPathConfiguration
{
  /**
   * Returns the XPath to be used by the assertion.
   * @param extractEntireElement true if the full text content of the node is desired,
   *          false if only the leaf's content is desired.
   * @param xpath the original XPath.
   * @return the modified XPath.
   */
  public String getModifiedXPath(boolean extractEntireElement, String xpath);
  
  /**
   * Returns the element name for the given XPath.
   */
  public String getElementName(String xpath);
}
