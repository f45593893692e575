/*
 * Locates an element by an XPath string, returned unchanged as its locator.
 */
package melririx.api.browser;

public class XPathElementLocator extends ElementLocator {

  private String xpath;

  public XPathElementLocator(String xpath) {
    this.xpath= xpath;
  }

  @Override
  public String getLocator() {
    return xpath;
  }
}
