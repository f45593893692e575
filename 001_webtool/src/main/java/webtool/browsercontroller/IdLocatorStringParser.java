/*
 * Reads any non-null locator that does not start with '/' as an element id. For example, "login"
 * becomes data with ANY_ELEMENT_NAME, attribute "id", value "login" and index 0. A null string or
 * a string starting with '/', which is taken as an XPath, gives null.
 */
package webtool.browsercontroller;

import com.ellelia.util.Branch;

class IdLocatorStringParser implements LocatorStringParser {
    @Override
    public LocatorData createLocatorData(String locatorString, LocatorDataBuilder locatorBuilder, Branch parentBranch) {
        LocatorData locatorData = null;
        if (locatorString != null && !locatorString.startsWith("/")) {
            // A locator that is not an XPath is treated as an element identifier.
            locatorData = locatorBuilder.createLocatorData(LocatorStringConstants.ANY_ELEMENT_NAME,
                                                           LocatorStringConstants.NL_ID_ATTRIBUTE,
                                                           locatorString,
                                                           0,
                                                           parentBranch);
        }
        return locatorData;
    }
}
