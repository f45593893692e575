/*
 * Turns a DOM node into a locator string by building an XPath for it with the default XPath
 * creator.
 */
package melririx.api.browser2;

import org.w3c.dom.Node;

import webtool.html.XPathCreator;
import webtool.html.XPathCreatorFactory;

public class DOMNodeElementLocator implements ElementLocator {
	
	private Node	node;

	public DOMNodeElementLocator( Node node ) {
		this.node = node;
	}

	public String getLocator() {
		if( node != null ) {
			XPathCreator creator = XPathCreatorFactory.createDefaultXPathCreator();
			return creator.createXPath( node, null );
		}
		// A null node gives a null locator instead of a failed XPath build.
		return null;
	}
}
