/*
 * Turns anchor text data into a "link=" locator, the inverse of LinkLocatorStringParser. For
 * example, ("a", TEXT_PROPERTY, "Home", 0) gives "link=Home". An index of 1 or more gives null
 * because this form cannot carry a position, and so does any other element or attribute.
 */
package webtool.browsercontroller;

import com.ellelia.html.HtmlElementName;
import com.ellelia.util.StringUtil;

class LinkLocatorStringCreator implements LocatorStringCreator {
    @Override
    public String createLocatorString(LocatorData locatorData) {
        String retValue = null;
        boolean usesElementText = StringUtil.equalsIgnoreCase(locatorData.getAttributeName(),
                                                              LocatorStringConstants.TEXT_PROPERTY);
        if (usesElementText
            &&
            HtmlElementName.A.matches(locatorData.getElementName()))
        {
            if (locatorData.getIndex() <= 0) {
                retValue = new StringBuilder(LinkLocatorStringConstants.NL_LINK_PREFIX).append(locatorData.getFixedAttributeValue()).toString();
            }
        }
        return retValue;
    }
}
