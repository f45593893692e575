package webtool.assertion.xml;

/**
 * Empty class used to perform no modification to assertion's XPath.
 */
public class DefaultAssertionXPathConfigurationImpl 
implements IAssertionXPathConfiguration
{  
  public String getElementName(String xpath)
  {
    return xpath;
  }
  
  /**
   * Returns xpath unchanged whatever extractEntireElement is.
   */
  public String getModifiedXPath(boolean extractEntireElement, String xpath) 
  {
    return xpath;
  }
}
