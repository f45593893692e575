/*
 * Turns attribute-based locator data into an XPath expression, leaving the exact expression shape
 * to subclasses through createXPath. createLocatorString returns null for a locator without
 * attribute data, and also when the element name, attribute name or value is null or empty,
 * logging the latter case at debug level. Otherwise it maps the any-element name to "*", the text
 * property to normalize-space(.) and any other attribute to "@name", and quotes the value as an
 * XPath literal.
 */
package webtool.browsercontroller;

import com.ellelia.util.StringUtil;
import com.ellelia.xml.xpath.XPathUtil;

/**
 * Creates XPath string from attribute locator data.
 */
abstract class AbstractXPathFromAttributeDataCreator implements LocatorStringCreator {
    private static final String NL_XPATH_NORMALIZE_SPACE_OF_NODE_FUNCTION = "normalize-space(.)"; //$NON-NLS-1$

    protected abstract String createXPath(String elementName, String attributeName, String attributeValue, int index);
    
    public final String createLocatorString(LocatorData locator) {
        if (!locator.usesAttributeData()) {
            return null;
        }
        String xpath = null;
        // Locator indexes count from 0 while XPath positions count from 1, so index 0 becomes
        // position 1.
        int xpathIndex = locator.getIndex() + 1;
        String elementName = locator.getElementName();
        String attributeName = locator.getAttributeName();
        String attributeValue = locator.getFixedAttributeValue();
        if (safeLength(elementName) > 0 && safeLength(attributeName) > 0 && safeLength(attributeValue) > 0) {
            String resolvedElementName = resolveElementName(elementName);
            String resolvedAttributeName = resolveAttributeName(attributeName);
            String resolvedAttributeValue = XPathUtil.quoteLiteralString(attributeValue);
            xpath = createXPath(resolvedElementName, resolvedAttributeName, resolvedAttributeValue, xpathIndex);
        } else {
            Logger.getLogger().debug("Could not create xpath from (" + elementName + ", " + attributeName + ", " + attributeValue + ", " + locator.getIndex() + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        }
        return xpath;
    }

    /**
     * Returning -1 for null lets the single "> 0" check reject null and empty strings alike.
     */
    private static int safeLength(String text) {
        if (text != null) {
            return text.length();
        } else {
            return -1;
        }
    }

    private static String resolveElementName(String elementName) {
        // Case-insensitive, so any spelling of the any-element constant maps to the XPath
        // wildcard.
        if (StringUtil.equalsIgnoreCase(elementName, LocatorStringConstants.ANY_ELEMENT_NAME)) {
            return "*"; //$NON-NLS-1$
        } else {
            return elementName;
        }

    }

    private static String resolveAttributeName(String attributeName) {
        if (StringUtil.equalsIgnoreCase(attributeName, LocatorStringConstants.TEXT_PROPERTY)) {
            return NL_XPATH_NORMALIZE_SPACE_OF_NODE_FUNCTION;
        } else {
            return "@" + attributeName; //$NON-NLS-1$
        }
    }
}
