/*
 * Turns any-element id data back into a bare locator string, the inverse of IdLocatorStringParser.
 * Element and attribute names are compared ignoring case, and any other data gives null.
 */
package webtool.browsercontroller;

import com.ellelia.util.StringUtil;

class IdLocatorStringCreator implements LocatorStringCreator {
    @Override
    public String createLocatorString(LocatorData locatorData) {
        String retValue = null;
        if (StringUtil.equalsIgnoreCase(LocatorStringConstants.ANY_ELEMENT_NAME, locatorData.getElementName())
            &&
            StringUtil.equalsIgnoreCase(LocatorStringConstants.NL_ID_ATTRIBUTE,
                                        locatorData.getAttributeName()))
        {
            retValue = locatorData.getFixedAttributeValue();
        }
        return retValue;
    }
}
