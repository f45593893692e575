/*
 * JUnit 3 tests that pin the exact rewrites DeprecatedXPathUtil applies to older locators. A
 * text() comparison becomes a normalize-space(.) comparison, and single-quoted literals become
 * double-quoted. Positions 0 and 1 are dropped, while higher positions switch '//' to
 * '/descendant::' so they count in document order. An unindexed any-element text match becomes a
 * deepest-match expression. Each case pairs an input with the full string expected back, so any
 * change in the converter's formatting fails an assertion.
 */
package webtool.browsercontroller;

import junit.framework.TestCase;

/**
 * This class tests the {@link DeprecatedXPathUtil} class.
 */
public class DeprecatedXPathUtilTest extends TestCase {
    public void testConvertDeepestAnyElementTextXPath() {
        String xpath = "//div[text()='foo']";
        String expectedResult = "//div[normalize-space(.)=\"foo\"]";
        assertEquals(expectedResult, DeprecatedXPathUtil.convertDeprecatedXPath(xpath));

        // With no index on '*', the not(descendant::...) clause keeps only the innermost match,
        // since an ancestor whose only text is 'foo' also has normalize-space(.) equal to 'foo'.
        xpath = "//*[text()='foo']";
        expectedResult = "/descendant::*[normalize-space(.)=\"foo\" and not(descendant::*[normalize-space(.)=\"foo\"])]";
        assertEquals(expectedResult, DeprecatedXPathUtil.convertDeprecatedXPath(xpath));

        // An explicit [1] skips the deepest-match form and yields the plain first-match
        // expression.
        xpath = "//*[text()='foo'][1]";
        expectedResult = "//*[normalize-space(.)=\"foo\"]";
        assertEquals(expectedResult, DeprecatedXPathUtil.convertDeprecatedXPath(xpath));

        // Input already in the converted form comes back unchanged.
        xpath = "//*[normalize-space(.)=\"foo\"]";
        expectedResult = xpath;
        assertEquals(expectedResult, DeprecatedXPathUtil.convertDeprecatedXPath(xpath));
    }

    public void testConvertDeepestAnyElementTextLocatorData() {
        LocatorDataBuilder builder = new LocatorDataBuilderImpl();
        // Only the any element name qualifies for the deepest-match form, so a named element gives
        // null.
        LocatorData locatorData = builder.createLocatorData("div", "text", "foo", 0, null);
        String expectedResult = null;
        assertEquals(expectedResult, DeprecatedXPathUtil.convertDeepestAnyElementTextLocatorToXPath(locatorData));

        locatorData = builder.createLocatorData("any", "text", "foo", 0, null);
        expectedResult = "/descendant::*[normalize-space(.)=\"foo\" and not(descendant::*[normalize-space(.)=\"foo\"])]";
        assertEquals(expectedResult, DeprecatedXPathUtil.convertDeepestAnyElementTextLocatorToXPath(locatorData));

        // Any index other than 0 also gives null.
        locatorData = builder.createLocatorData("any", "text", "foo", 1, null);
        expectedResult = null;
        assertEquals(expectedResult, DeprecatedXPathUtil.convertDeepestAnyElementTextLocatorToXPath(locatorData));
    }

    public void testConvertDeprecatedXPath() {
        String xpath = "//a[text()='foo']";
        String expectedResult = "//a[normalize-space(.)=\"foo\"]";
        assertEquals(expectedResult, DeprecatedXPathUtil.convertDeprecatedXPath(xpath));

        xpath = "//a[text()='foo'][1]";
        expectedResult = "//a[normalize-space(.)=\"foo\"]";
        assertEquals(expectedResult, DeprecatedXPathUtil.convertDeprecatedXPath(xpath));

        // Positions above 1 switch to '/descendant::' because '//a[3]' would select an a that is
        // third among its siblings, not the third a in the document.
        xpath = "//a[text()='foo'][3]";
        expectedResult = "/descendant::a[normalize-space(.)=\"foo\"][3]";
        assertEquals(expectedResult, DeprecatedXPathUtil.convertDeprecatedXPath(xpath));

        xpath = "//a[@class=\"c\"]";
        expectedResult = xpath;
        assertEquals(expectedResult, DeprecatedXPathUtil.convertDeprecatedXPath(xpath));

        // Attribute tests get the same quote and index rewriting as text tests.
        xpath = "//a[@class='c'][3]";
        expectedResult = "/descendant::a[@class=\"c\"][3]";
        assertEquals(expectedResult, DeprecatedXPathUtil.convertDeprecatedXPath(xpath));

        xpath = "//a[@id=\"i\" and @class=\"c\"]";
        expectedResult = xpath;
        assertEquals(expectedResult, DeprecatedXPathUtil.convertDeprecatedXPath(xpath));

        // Index [0] is dropped like [1], and < and > inside the quoted literal pass through
        // untouched.
        xpath = "//a[text()='this > is < a test'][0]";
        expectedResult = "//a[normalize-space(.)=\"this > is < a test\"]";
        assertEquals(expectedResult, DeprecatedXPathUtil.convertDeprecatedXPath(xpath));

        xpath = "//a[@class='this > is < a test'][0]";
        expectedResult = "//a[@class=\"this > is < a test\"]";
        assertEquals(expectedResult, DeprecatedXPathUtil.convertDeprecatedXPath(xpath));
    }
}
