package webtool.assertion.xml;

import com.ellelia.xml.XPathUtil;

/**
 * XML-specific assertion XPath configuration logic.
 */
public class XMLAssertionXPathConfiguration implements IAssertionXPathConfiguration
{
  private static final String NL_TEXT = "text()";
  private static final String NL_TEXT_NODE = "/text()";
  
  @Override
  public String getModifiedXPath(boolean extractsEntireTreeStructure, String xpath) {
    String ret = xpath;
    // When the entire tree is extracted, the xpath is returned unchanged.
    if (!extractsEntireTreeStructure){
      // content only: select the text node unless the xpath already points at an attribute or text()
      if (xpath == null || (xpath != null 
          && (!XPathUtil.isAttribute(xpath)
          && !xpath.endsWith(NL_TEXT) )) ) {
        // Example: "/a/b" becomes "/a/b/text()". "/a/@id" and "/a/text()" stay as they are.
        ret = ret+NL_TEXT_NODE;
      }
    }
    return ret;
  }
  
  /**
   * Computes the element name based on the xpath
   * @return String The element name for this assertion. 
   */
  @Override
  public String getElementName(String xpath){
    return XPathUtil.getShortXPath(xpath);
  }
}
