/*
 * Builds an XPath matching either id or name, but only for element "*", attribute "@id" (ignoring
 * case) and an index of 1 or less. The value is inserted verbatim twice, so ("*", "@id", "\"x\"",
 * 0) gives /descendant::*[@id="x" or @name="x"]. All other data gives null.
 */
package webtool.browsercontroller;

import com.ellelia.util.StringUtil;

class IdXPathLocatorStringCreator extends AbstractXPathFromAttributeDataCreator {
    private static final String NL_ID_NAME_XPATH_FORMAT = "/descendant::%1$s[@id=%2$s or @name=%2$s]";
    private static final String NL_ID_XPATH_ATTRIBUTE = "@id";

    @Override
    protected String createXPath(String elementName, String attributeName, String attributeValue, int index) {
        String retValue = null;
        if (index <= 1
            &&
            StringUtil.equalsIgnoreCase(attributeName, NL_ID_XPATH_ATTRIBUTE)
            &&
            elementName.equals("*"))
        {
            // Match the value against either the id or the name attribute.
            retValue = String.format(NL_ID_NAME_XPATH_FORMAT, elementName, attributeValue);
        }
        return retValue;
    }
}
