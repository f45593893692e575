/*
 * Parses locators that start with the case-sensitive "link=" prefix into anchor text data. The
 * element is A's lower-case name, the attribute is TEXT_PROPERTY, the value is everything after
 * the prefix, and the index is 0. For example, "link=Home" gives value "Home", and a bare "link="
 * gives an empty value. Null or unprefixed strings give null.
 */
package webtool.browsercontroller;

import com.ellelia.html.HtmlElementName;
import com.ellelia.util.Branch;

class LinkLocatorStringParser implements LocatorStringParser {
    @Override
    public LocatorData createLocatorData(String locatorString, LocatorDataBuilder locatorBuilder, Branch parentBranch) {
        if (locatorString == null) {
            return null;
        }
        LocatorData locatorData = null;
        if (locatorString.startsWith(LinkLocatorStringConstants.NL_LINK_PREFIX)) {
            // An element name must be first, so set 'a' for anchor to use
            // as the element name.
            String linkTextValue = locatorString.substring(LinkLocatorStringConstants.NL_LINK_PREFIX.length());
            locatorData = locatorBuilder.createLocatorData(HtmlElementName.A.lowerCaseName(),
                                                           LocatorStringConstants.TEXT_PROPERTY,
                                                           linkTextValue,
                                                           0,
                                                           parentBranch);
        }
        return locatorData;
    }
}
