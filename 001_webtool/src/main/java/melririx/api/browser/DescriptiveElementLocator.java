package melririx.api.browser;

import webtool.browsercontroller.LocatorUtil;

/**
 * A fully described element within a document
 */
public class DescriptiveElementLocator extends ElementLocator {

  /**
   * The four fields are kept as given and turned into a locator string only when getLocator is
   * called.
   */
  private String elementName;

  private String attributeName;

  private String attributeValue;

  private int index;

  /**
   * Constructor
   * 
   * @param elementName the name of the element, e.g. <code>select</code>
   * @param attributeName the name of an attribute for the above element, e.g.
   *          <code>name</code>
   * @param attributeValue the value of an attribute for the above element, e.g.
   *          <code>country</code>
   * @param index the index of the element in relation to all elements matching
   *          the above constraints
   */
  public DescriptiveElementLocator(String elementName, String attributeName, String attributeValue, int index) {
    this.elementName = elementName;
    this.attributeName = attributeName;
    this.attributeValue = attributeValue;
    this.index = index;
  }

  @Override
  public String getLocator() {
    // Built fresh on each call. The string format is decided by LocatorUtil, so two locators match
    // only as that format allows.
    return LocatorUtil.createLocatorString(elementName, attributeName, attributeValue, index);
  }
}
