/*
 * Shared names for locator parsing and creation. TEXT_PROPERTY and ANY_ELEMENT_NAME are looked up
 * from BrowserControllerConstants when the class loads; the others are fixed literals.
 */
package webtool.browsercontroller;

final class LocatorStringConstants {
    public static final String TEXT_PROPERTY = BrowserControllerConstants.get("text");
    public static final String ANY_ELEMENT_NAME = BrowserControllerConstants.get("any");
    public static final String NL_ID_ATTRIBUTE = "id";
    public static final String NL_ENCODED_LITERAL_STRING_PREFIX = "_wk_spec(";
    public static final String NL_ENCODED_LITERAL_STRING_SUFFIX = ")";

    private LocatorStringConstants() {
    }
}
