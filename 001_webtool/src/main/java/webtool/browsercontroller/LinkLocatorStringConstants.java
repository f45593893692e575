/*
 * Holds the prefix that marks link-text locators; the class cannot be instantiated.
 */
package webtool.browsercontroller;

final class LinkLocatorStringConstants {
    public static final String NL_LINK_PREFIX = "link=";

    private LinkLocatorStringConstants() {
    }
}
