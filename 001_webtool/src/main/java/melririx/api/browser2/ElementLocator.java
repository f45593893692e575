/*
 * Supplies a locator string, from a DOM node, descriptive attributes or XPath.
 */
package melririx.api.browser2;

public interface ElementLocator {
	
	public String getLocator();
}
