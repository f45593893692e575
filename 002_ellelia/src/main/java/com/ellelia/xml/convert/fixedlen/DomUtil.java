package com.ellelia.xml.convert.fixedlen;

import com.ellelia.xml.XMLUtil;

final class DomUtil {

    private DomUtil() {
        // Utility class
    }

    /**
     * Convert the input String to a valid XML tag name.
     *
     * @param name
     *            to convert to a valid XML tag name
     * @return a valid XML tag name
     */
    static String toTagName(String name) {
        // DomBuilder and DomParser both go through this method, so written and expected tag names
        // always match.
        return XMLUtil.sanitizeXMLTagName(name);
    }

}
