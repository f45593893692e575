/*
 * Locator that returns the XPath expression it was given, unchanged.
 */
package melririx.api.browser2;

public class XPathElementLocator implements ElementLocator {
	
	private String	xpath;

	public XPathElementLocator( String xpath ) {
		this.xpath = xpath;
	}

	public String getLocator() {
		return xpath;
	}
}
