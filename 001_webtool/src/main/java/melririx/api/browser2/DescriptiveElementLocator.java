/*
 * Builds a locator string from an element name, one attribute name and value, and an index.
 * LocatorUtil decides the format of that string.
 */
package melririx.api.browser2;

import webtool.browsercontroller.LocatorUtil;

public class DescriptiveElementLocator implements ElementLocator {
	
	private String	elementName;
	private String	attributeName;
	private String	attributeValue;
	private int		index;

	public DescriptiveElementLocator( String elementName, String attributeName, String attributeValue, int index ) {
		this.elementName = elementName;
		this.attributeName = attributeName;
		this.attributeValue = attributeValue;
		this.index = index;
	}

	public String getLocator() {
		// The string is rebuilt on each call, and the fields set in the constructor are its only
		// inputs.
		return LocatorUtil.createLocatorString( elementName, attributeName, attributeValue, index );
	}
}
