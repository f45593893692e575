/*
 * Checks the LocatorUtil helpers that convert between element locator forms: bare ids, "link="
 * anchor-text locators and simple XPaths. translateLocatorString is driven by a parser for the
 * source syntax and a creator for the target syntax. createLocatorData splits a locator into
 * element, attribute, value and zero-based index, or keeps the raw XPath when it can't.
 * createXPath and createLocatorString go the other way, building a locator from those four parts.
 * The tests share no state except the ANY_ELEMENT constant and can be run through suite() or
 * main().
 */
package webtool.browsercontroller;

import com.ellelia.test.TestCase;
import com.ellelia.util.StringUtil;

import junit.framework.Test;
import junit.framework.TestSuite;

public class LocatorUtilTest extends TestCase {
  /**
   * Wildcard element name that LocatorData reports for bare ids and for "*" XPaths, so the
   * assertions compare against it rather than against a literal.
   */
  private static final String ANY_ELEMENT = BrowserControllerConstants.get("any");

  /*
   * Constructor
   */
  public LocatorUtilTest(String name) {
    // JUnit 3 style: the name passed here picks which test method this instance runs.
    super(name);
  }

  public static Test suite() {
    // TestSuite builds one instance per public test method found by reflection on this class.
    return new TestSuite(LocatorUtilTest.class);
  }

  public static void main(String[] args) {
    // Hands the class and command-line arguments to the start helper inherited from the base
    // TestCase.
    start(LocatorUtilTest.class, args);
  }

  /**
   * Validate that the translation routines perform correctly.
   */
  public void testTranslateLocatorString() {
    // Each pair reads one syntax and writes another; translateLocatorString returns null when the
    // parser rejects the string or the creator can't express what was parsed.
    LinkLocatorStringParser linkParser = new LinkLocatorStringParser();
    LinkLocatorStringCreator linkCreator = new LinkLocatorStringCreator();

    SimpleXPathParser xpathParser = new SimpleXPathParser();
    SimpleXPathLocatorStringCreator xpathCreator = new SimpleXPathLocatorStringCreator();

    DeprecatedSimpleXPathParser deprecatedParser = new DeprecatedSimpleXPathParser();

    // Locator strings that can be translated.
    String sourceString = "link=alpha";
    String expectedString = "link=alpha";
    // Link to link is an identity round trip.
    assertEquals(expectedString, LocatorUtil.translateLocatorString(sourceString, linkParser, linkCreator));

    sourceString = "/descendant::a[normalize-space(.)='alpha']";
    expectedString = "link=alpha";
    // A normalize-space text match on an "a" element is exactly what a link locator expresses, so
    // the link creator can produce it.
    assertEquals(expectedString, LocatorUtil.translateLocatorString(sourceString, xpathParser, linkCreator));

    sourceString = "//a[@class='abc']";
    expectedString = "/descendant::a[@class=\"abc\"]";
    // The creator rewrites "//" as "/descendant::" and re-quotes the value with double quotes.
    assertEquals(expectedString, LocatorUtil.translateLocatorString(sourceString, xpathParser, xpathCreator));

    // Locator strings that can't be translated.
    sourceString = "//a[@class='abc'][3]";
    expectedString = null;
    // The same string is accepted by the deprecated parser further down, so a null here shows the
    // simple parser refuses a positional predicate.
    assertEquals(expectedString, LocatorUtil.translateLocatorString(sourceString, xpathParser, xpathCreator));

    sourceString = "/descendant::a[normalize-space(.)='alpha']";
    expectedString = null;
    // The deprecated parser doesn't read the normalize-space text form, so no translation happens.
    assertEquals(expectedString, LocatorUtil.translateLocatorString(sourceString, deprecatedParser, linkCreator));

    sourceString = "link=alpha";
    expectedString = "/descendant::a[normalize-space(.)=\"alpha\"]";
    // Going from link to XPath expands anchor text into a normalize-space(.) match on "a".
    assertEquals(expectedString, LocatorUtil.translateLocatorString(sourceString, linkParser, xpathCreator));

    // Test the method that specifies an alternate default string.
    // It is returned when the locator string can't be translated.
    sourceString = "/descendant::a[@class='foo']";
    expectedString = null;
    // The link creator can only express anchor text, so a class attribute match has no link form
    // and yields null.
    assertEquals(expectedString, LocatorUtil.translateLocatorString(sourceString, xpathParser, linkCreator));

    String defaultString = "//tag";
    // The four-argument overload returns the supplied default in place of that null.
    assertEquals(defaultString, LocatorUtil.translateLocatorString(sourceString, xpathParser, linkCreator, defaultString));

    // Deprecated XPath locators can be translated.
    sourceString = "//a[text()='alpha']";
    expectedString = "/descendant::a[normalize-space(.)=\"alpha\"]";
    // The deprecated text() comparison becomes the normalize-space(.) form.
    assertEquals(expectedString, LocatorUtil.translateLocatorString(sourceString, deprecatedParser, xpathCreator));

    sourceString = "//a[text()='alpha'][1]";
    expectedString = "/descendant::a[normalize-space(.)=\"alpha\"]";
    // "[1]" is dropped because the first match is already the default.
    assertEquals(expectedString, LocatorUtil.translateLocatorString(sourceString, deprecatedParser, xpathCreator));

    sourceString = "//a[text()='alpha'][3]";
    expectedString = "/descendant::a[normalize-space(.)=\"alpha\"][3]";
    // A position other than one is kept and carried into the output.
    assertEquals(expectedString, LocatorUtil.translateLocatorString(sourceString, deprecatedParser, xpathCreator));

    sourceString = "//a[child::text()='alpha'][3]";
    expectedString = "/descendant::a[normalize-space(.)=\"alpha\"][3]";
    // "child::text()" is read the same way as the abbreviated "text()".
    assertEquals(expectedString, LocatorUtil.translateLocatorString(sourceString, deprecatedParser, xpathCreator));

    sourceString = "//a[@id='xyz']";
    expectedString = "/descendant::a[@id=\"xyz\"]";
    assertEquals(expectedString, LocatorUtil.translateLocatorString(sourceString, deprecatedParser, xpathCreator));

    sourceString = "//a[@class='abc'][3]";
    expectedString = "/descendant::a[@class=\"abc\"][3]";
    assertEquals(expectedString, LocatorUtil.translateLocatorString(sourceString, deprecatedParser, xpathCreator));

    sourceString = "//a[@class=concat('ab', '\"c\"')][3]";
    expectedString = "/descendant::a[@class='ab\"c\"'][3]";
    // The concat pieces 'ab' and '"c"' join to ab"c"; because the joined value holds double
    // quotes, the creator wraps it in single quotes.
    assertEquals(expectedString, LocatorUtil.translateLocatorString(sourceString, deprecatedParser, xpathCreator));

    sourceString = "//a[@class=" + LocatorUtil.createEncodedLiteralString("ab\"c\"") + "][3]";
    expectedString = "/descendant::a[@class='ab\"c\"'][3]";
    // A literal built by createEncodedLiteralString parses to the same value as the hand-written
    // concat above.
    assertEquals(expectedString, LocatorUtil.translateLocatorString(sourceString, deprecatedParser, xpathCreator));

    // Deprecated XPath locators with multiple predicates should return null
    sourceString = "//a[@class=\"abc\" and @href=\"about:blank\"][3]";
    expectedString = null;
    // Two conditions joined by "and" can't be reduced to one attribute match, so translation gives
    // null.
    assertEquals(expectedString, LocatorUtil.translateLocatorString(sourceString, deprecatedParser, xpathCreator));
  }

  /**
   * createLocatorData gives either attribute data (element, attribute, value and zero-based index)
   * or, when it can't decompose the string, a LocatorData holding the raw XPath. XPath positions
   * are one-based, so "[7]" becomes index 6 and "[1]" becomes 0.
   */
  public void testCreateLocator() {
    // Test link text.
    String xpath = "link=alpha beta";
    // A link locator decomposes to element "a" with the pseudo-attribute "text".
    LocatorData locator = LocatorUtil.createLocatorData(xpath, null);
    assertEquals("a", locator.getElementName());
    assertEquals("text", locator.getAttributeName());
    assertEquals("alpha beta", locator.getFixedAttributeValue());
    assertEquals(0, locator.getIndex());

    // Test untyped value.
    xpath = "something";
    // A string with no prefix and no leading slash is treated as an id on any element.
    locator = LocatorUtil.createLocatorData(xpath, null);
    assertEquals(ANY_ELEMENT, locator.getElementName());
    assertEquals("id", locator.getAttributeName());
    assertEquals(xpath, locator.getFixedAttributeValue());
    assertEquals(0, locator.getIndex());

    // Test invalid value.
    xpath = "/!@#$%^&*()";
    locator = LocatorUtil.createLocatorData(xpath, null);
    // Unparseable input isn't rejected; it falls back to an XPath-only locator.
    assertFalse(locator.usesAttributeData());
    assertEquals(xpath, locator.getXPath());

    // Test absolute simple XPath.
    xpath = "/descendant::div[@alpha='beta']";
    locator = LocatorUtil.createLocatorData(xpath, null);
    assertEquals("div", locator.getElementName());
    assertEquals("alpha", locator.getAttributeName());
    assertEquals("beta", locator.getFixedAttributeValue());
    assertEquals(0, locator.getIndex());

    xpath = "/descendant::div[@alpha='beta'][1]";
    locator = LocatorUtil.createLocatorData(xpath, null);
    assertEquals("div", locator.getElementName());
    assertEquals("alpha", locator.getAttributeName());
    assertEquals("beta", locator.getFixedAttributeValue());
    // An explicit "[1]" gives the same index 0 as having no position at all.
    assertEquals(0, locator.getIndex());

    xpath = "//div[@alpha='beta']";
    locator = LocatorUtil.createLocatorData(xpath, null);
    assertEquals("div", locator.getElementName());
    assertEquals("alpha", locator.getAttributeName());
    assertEquals("beta", locator.getFixedAttributeValue());
    assertEquals(0, locator.getIndex());

    xpath = "/descendant::div[@alpha=\"beta\"][7]";
    locator = LocatorUtil.createLocatorData(xpath, null);
    assertEquals("div", locator.getElementName());
    assertEquals("alpha", locator.getAttributeName());
    assertEquals("beta", locator.getFixedAttributeValue());
    // "[7]" is one-based, so the stored index is 7 - 1 = 6.
    assertEquals(6, locator.getIndex());

    xpath = "//div[@alpha=\"beta\"][7]";
    locator = LocatorUtil.createLocatorData(xpath, null);
    // With "//" the trailing "[7]" counts position among each parent's children, not over the
    // whole document as "/descendant::" does, so it can't map to a single index and the raw XPath
    // is kept.
    assertEquals(null, locator.getElementName());
    assertEquals(xpath, locator.getXPath());

    // Test absolute simple XPath using optimized normalize-space text.
    xpath = "/descendant::div[normalize-space(.)=\"beta\"]";
    // A normalize-space(.) comparison maps to the "text" pseudo-attribute, like a link locator.
    locator = LocatorUtil.createLocatorData(xpath, null);
    assertEquals("div", locator.getElementName());
    assertEquals("text", locator.getAttributeName());
    assertEquals("beta", locator.getFixedAttributeValue());
    assertEquals(0, locator.getIndex());

    // Test relative simple XPath.
    xpath = "//div[normalize-space(.)=\"beta\"]";
    locator = LocatorUtil.createLocatorData(xpath, null);
    assertEquals("div", locator.getElementName());
    assertEquals("text", locator.getAttributeName());
    assertEquals("beta", locator.getFixedAttributeValue());
    assertEquals(0, locator.getIndex());

    xpath = "/descendant::div[normalize-space(.)='beta'][1]";
    locator = LocatorUtil.createLocatorData(xpath, null);
    assertEquals("div", locator.getElementName());
    assertEquals("text", locator.getAttributeName());
    assertEquals("beta", locator.getFixedAttributeValue());
    assertEquals(0, locator.getIndex());

    xpath = "/descendant::div[normalize-space(.)='beta'][7]";
    locator = LocatorUtil.createLocatorData(xpath, null);
    assertEquals("div", locator.getElementName());
    assertEquals("text", locator.getAttributeName());
    assertEquals("beta", locator.getFixedAttributeValue());
    assertEquals(6, locator.getIndex());

    xpath = "//div[normalize-space(.)='beta'][7]";
    locator = LocatorUtil.createLocatorData(xpath, null);
    assertEquals(null, locator.getElementName());
    assertEquals(xpath, locator.getXPath());

    // Test absolute simple XPath with string literals created with concat().
    xpath = "/descendant::div[@alpha=" + LocatorUtil.createEncodedLiteralString("beta's \"gamma\" party") + "]";
    // The encoded concat literal is decoded back to the original value, single and double quotes
    // included.
    locator = LocatorUtil.createLocatorData(xpath, null);
    assertEquals("div", locator.getElementName());
    assertEquals("alpha", locator.getAttributeName());
    assertEquals("beta's \"gamma\" party", locator.getFixedAttributeValue());
    assertEquals(0, locator.getIndex());

    xpath = "//div[@alpha=" + LocatorUtil.createEncodedLiteralString("beta's \"gamma\" party") + "]";
    locator = LocatorUtil.createLocatorData(xpath, null);
    assertEquals("div", locator.getElementName());
    assertEquals("alpha", locator.getAttributeName());
    assertEquals("beta's \"gamma\" party", locator.getFixedAttributeValue());
    assertEquals(0, locator.getIndex());

    xpath = "/descendant::div[@alpha=" + LocatorUtil.createEncodedLiteralString("beta's \"gamma\" party") + "][7]";
    locator = LocatorUtil.createLocatorData(xpath, null);
    assertEquals("div", locator.getElementName());
    assertEquals("alpha", locator.getAttributeName());
    assertEquals("beta's \"gamma\" party", locator.getFixedAttributeValue());
    assertEquals(6, locator.getIndex());

    xpath = "//div[@alpha=" + LocatorUtil.createEncodedLiteralString("beta's \"gamma\" party") + "][7]";
    locator = LocatorUtil.createLocatorData(xpath, null);
    assertEquals(null, locator.getElementName());
    assertEquals(xpath, locator.getXPath());
    // Test untyped value that looks like an id, but contains a space.
    xpath = "alpha beta";
    // A space doesn't stop a bare string from being taken as an id.
    locator = LocatorUtil.createLocatorData(xpath, null);
    assertEquals(ANY_ELEMENT, locator.getElementName());
    assertEquals("id", locator.getAttributeName());
    assertEquals("alpha beta", locator.getFixedAttributeValue());
    assertEquals(0, locator.getIndex());

    // Invalid simple xpaths.
    xpath = "/descendant::h2";
    locator = LocatorUtil.createLocatorData(xpath, null);
    // An element step with no predicate has no attribute to extract, so only the XPath is kept.
    assertNull("Incorrectly create attribute criteria", locator.getAttributeName());
    assertEquals(xpath, locator.getXPath());

    xpath = "//h2";
    locator = LocatorUtil.createLocatorData(xpath, null);
    assertNull("Incorrectly create attribute criteria", locator.getAttributeName());
    assertEquals(xpath, locator.getXPath());

    xpath = "/descendant::INPUT[@name='shippingOptionFilter' and @value='freeovernightdelivery']";
    locator = LocatorUtil.createLocatorData(xpath, null);
    // An "and" condition can't be reduced to one attribute, so the raw XPath is kept.
    assertNull("Incorrectly create attribute criteria", locator.getAttributeName());
    assertEquals(xpath, locator.getXPath());

    xpath = "//INPUT[@name='shippingOptionFilter' and @value='freeovernightdelivery']";
    locator = LocatorUtil.createLocatorData(xpath, null);
    assertNull("Incorrectly create attribute criteria", locator.getAttributeName());
    assertEquals(xpath, locator.getXPath());

    xpath = "/descendant::INPUT[@name=concat('a', \"'\", 'b', \"'\",  '[7]') and @value='d'][2]";
    locator = LocatorUtil.createLocatorData(xpath, null);
    // Brackets and quotes inside the concat arguments don't confuse the parser; the "and" still
    // forces the fallback.
    assertNull("Incorrectly create attribute criteria", locator.getAttributeName());
    assertEquals(xpath, locator.getXPath());

    xpath = "//INPUT[@name=concat('a', \"'\", 'b', \"'\",  '[7]') and @value='d'][2]";
    locator = LocatorUtil.createLocatorData(xpath, null);
    assertNull("Incorrectly create attribute criteria", locator.getAttributeName());
    assertEquals(xpath, locator.getXPath());

    xpath = "/descendant::INPUT[normalize-space(.)=concat('a', \"'\", 'b', \"'\",  '[7]')]";
    locator = LocatorUtil.createLocatorData(xpath, null);
    // The "[7]" inside the concat literal is part of the value, not a position, so the index stays
    // 0.
    assertEquals("INPUT", locator.getElementName());
    assertEquals("text", locator.getAttributeName());
    assertEquals("a'b'[7]", locator.getFixedAttributeValue());
    assertEquals(0, locator.getIndex());

    xpath += "[2]";
    // The appended "[2]" is a real position and gives index 1.
    locator = LocatorUtil.createLocatorData(xpath, null);
    assertEquals("INPUT", locator.getElementName());
    assertEquals("text", locator.getAttributeName());
    assertEquals("a'b'[7]", locator.getFixedAttributeValue());
    assertEquals(1, locator.getIndex());

    xpath = "//INPUT[normalize-space(.)=concat('a', \"'\", 'b', \"'\",  '[7]')]";
    locator = LocatorUtil.createLocatorData(xpath, null);
    assertEquals("INPUT", locator.getElementName());
    assertEquals("text", locator.getAttributeName());
    assertEquals("a'b'[7]", locator.getFixedAttributeValue());
    assertEquals(0, locator.getIndex());

    xpath += "[2]";
    locator = LocatorUtil.createLocatorData(xpath, null);
    // Same rule as for the attribute forms: "//" with a position falls back to the raw XPath.
    assertEquals(null, locator.getElementName());
    assertEquals(xpath, locator.getXPath());

    // valid xpath
    xpath = "//tbody[@id='content']/tr[td[1]/text() = '123']/descendant::a[text()='Details']";
    // A multi-step path with nested predicates isn't a simple XPath and is kept whole.
    locator = LocatorUtil.createLocatorData(xpath, null);
    assertEquals(null, locator.getElementName());
    assertEquals(xpath, locator.getXPath());

    // valid xpath
    xpath = "/descendant::input[@name='username']";
    locator = LocatorUtil.createLocatorData(xpath, null);
    // A plain name attribute match decomposes normally.
    assertEquals("input", locator.getElementName());
    assertEquals("name", locator.getAttributeName());
    assertEquals("username", locator.getFixedAttributeValue());
    assertEquals(0, locator.getIndex());

  }

  /**
   * The same decomposition rules with "*" as the element step, which maps to ANY_ELEMENT.
   */
  public void testCreateLocatorForAnyTagName() {
    // Test absolute simple XPath.
    String xpath = "/descendant::*[@beta='gamma']";
    LocatorData locator = LocatorUtil.createLocatorData(xpath, null);
    assertEquals(ANY_ELEMENT, locator.getElementName());
    assertEquals("beta", locator.getAttributeName());
    assertEquals("gamma", locator.getFixedAttributeValue());
    assertEquals(0, locator.getIndex());

    xpath = "//*[@beta='gamma']";
    locator = LocatorUtil.createLocatorData(xpath, null);
    assertEquals(ANY_ELEMENT, locator.getElementName());
    assertEquals("beta", locator.getAttributeName());
    assertEquals("gamma", locator.getFixedAttributeValue());
    assertEquals(0, locator.getIndex());

    xpath = "/descendant::*[@beta='gamma'][7]";
    locator = LocatorUtil.createLocatorData(xpath, null);
    assertEquals(ANY_ELEMENT, locator.getElementName());
    assertEquals("beta", locator.getAttributeName());
    assertEquals("gamma", locator.getFixedAttributeValue());
    assertEquals(6, locator.getIndex());

    xpath = "//*[@beta='gamma'][7]";
    locator = LocatorUtil.createLocatorData(xpath, null);
    // The "//" plus position rule applies to "*" as well, giving no element name.
    assertEquals(null, locator.getElementName());
    assertEquals(xpath, locator.getXPath());

    // Test a specific tag name.
    xpath = "/descendant::alpha[@beta='gamma']";
    locator = LocatorUtil.createLocatorData(xpath, null);
    assertEquals("alpha", locator.getElementName());
    assertEquals("beta", locator.getAttributeName());
    assertEquals("gamma", locator.getFixedAttributeValue());
    assertEquals(0, locator.getIndex());

    xpath = "//alpha[@beta='gamma']";
    locator = LocatorUtil.createLocatorData(xpath, null);
    assertEquals("alpha", locator.getElementName());
    assertEquals("beta", locator.getAttributeName());
    assertEquals("gamma", locator.getFixedAttributeValue());
    assertEquals(0, locator.getIndex());

    xpath = "/descendant::alpha[@beta='gamma'][7]";
    locator = LocatorUtil.createLocatorData(xpath, null);
    assertEquals("alpha", locator.getElementName());
    assertEquals("beta", locator.getAttributeName());
    assertEquals("gamma", locator.getFixedAttributeValue());
    assertEquals(6, locator.getIndex());

    xpath = "//alpha[@beta='gamma'][7]";
    locator = LocatorUtil.createLocatorData(xpath, null);
    assertEquals(null, locator.getElementName());
    assertEquals(xpath, locator.getXPath());
  }

  /*
   * Test the creation of link locator strings from its source data.
   */
  public void testCreateLinkLocatorString() {
    // Simple case.
    assertEquals("link=beta", LocatorUtil.createLocatorString("a", "text", "beta", 0));

    // createXPath always builds an XPath, even where createLocatorString would give the shorter
    // link form.
    assertEquals("/descendant::a[normalize-space(.)=\"beta\"]", LocatorUtil.createXPath("a", "text", "beta", 0));

    // Ensure that using the index creates a simple XPath and not a link locator.
    assertEquals("/descendant::a[normalize-space(.)=\"beta\"][2]", LocatorUtil.createLocatorString("a", "text", "beta", 1));

    // Index 1 is written as the one-based position "[2]".
    assertEquals("/descendant::a[normalize-space(.)=\"beta\"][2]",  LocatorUtil.createXPath("a", "text", "beta", 1));
  }

  /*
   * Test the creation of simple XPaths with text value attributes. The resulting "normalize-space()"
   * xpaths allow the creation of simpler xpaths as well as handling whitespace in HTML content.
   */
  public void testCreateXPathForQuotedText() throws Exception {
    // Test attribute value that includes quotes.
    // Simple xpath.
    final String elementName = "a";
    // With the "text" attribute, createXPath compares against normalize-space(.) instead of an
    // attribute.
    String attributeName = "text";
    int index = 0;
    String attributeValue = "Text with 'single' quotes.";
    // A value containing only single quotes is wrapped in double quotes.
    String expectedXPath = "/descendant::a[normalize-space(.)=\"Text with 'single' quotes.\"]";
    String xpath = LocatorUtil.createXPath(elementName, attributeName, attributeValue, index);
    assertEquals(expectedXPath, xpath);

    index = 1;
    // Index 1 appends the one-based position "[2]".
    expectedXPath += "[2]";
    xpath = LocatorUtil.createXPath(elementName, attributeName, attributeValue, index);
    assertEquals(expectedXPath, xpath);

    // Test attribute value that includes quotes.
    // Simple xpath.
    index = 0;
    attributeValue = "Text with \"double\" quotes.";
    // A value containing only double quotes is wrapped in single quotes.
    expectedXPath = "/descendant::a[normalize-space(.)='Text with \"double\" quotes.']";
    xpath = LocatorUtil.createXPath(elementName, attributeName, attributeValue, index);
    assertEquals(expectedXPath, xpath);

    index = 2;
    expectedXPath += "[3]";
    xpath = LocatorUtil.createXPath(elementName, attributeName, attributeValue, index);
    assertEquals(expectedXPath, xpath);

    // Test attribute value that includes quotes.
    index = 0;
    attributeValue = "\"Text with 'both' quotes.\"";
    // With both quote kinds no single literal works, so the value is split into concat pieces,
    // each quoted with the kind it doesn't contain: '"Text with ', then "'both' quotes.", then
    // '"'.
    expectedXPath = "/descendant::a[normalize-space(.)=concat('\"Text with ', \"'both' quotes.\", '\"')]";
    xpath = LocatorUtil.createXPath(elementName, attributeName, attributeValue, index);
    assertEquals(expectedXPath, xpath);

    index = 3;
    expectedXPath += "[4]";
    xpath = LocatorUtil.createXPath(elementName, attributeName, attributeValue, index);
    assertEquals(expectedXPath, xpath);

    // Test a non-text attribute.
    attributeName = "xyz";
    index = 0;
    attributeValue = "alpha's";
    // A non-text attribute is matched as @xyz, and the value's single quote picks double quotes.
    expectedXPath = "/descendant::a[@xyz=\"alpha's\"]";
    xpath = LocatorUtil.createXPath(elementName, attributeName, attributeValue, index);
    assertEquals(expectedXPath, xpath);

    index = 4;
    expectedXPath += "[5]";
    xpath = LocatorUtil.createXPath(elementName, attributeName, attributeValue, index);
    assertEquals(expectedXPath, xpath);
  }

  /*
   * Test the creation of simple XPaths.
   */
  public void testCreateXPath() {
    // Test basic non-text attributes.
    assertEquals("/descendant::p[@class=\"alpha\"]", LocatorUtil.createXPath("p", "class", "alpha", 0));
    assertEquals("/descendant::p[@class=\"alpha\"][3]", LocatorUtil.createXPath("p", "class", "alpha", 2));
    // The element name "any" is written as the XPath wildcard "*".
    assertEquals("/descendant::*[@class=\"alpha\"][3]", LocatorUtil.createXPath("any", "class", "alpha", 2));

    // Test the special 'id' handling where a name attribute search is tried if matching the id fails.
    assertEquals("/descendant::*[@id=\"beta\" or @name=\"beta\"]", LocatorUtil.createXPath("any", "id", "beta", 0));
    // A specific element name drops the name alternative.
    assertEquals("/descendant::div[@id=\"beta\"]", LocatorUtil.createXPath("div", "id", "beta", 0));
    // A non-zero index drops the name alternative as well, leaving only @id with the position.
    assertEquals("/descendant::*[@id=\"beta\"][2]", LocatorUtil.createXPath("any", "id", "beta", 1));
  }

  /*
   * Test the creation of locator strings. An id like value will become a non-string literal.
   */
  public void testCreateLocatorString() {
    // Test basic non-text attributes.
    assertEquals("/descendant::p[@class=\"alpha\"]", LocatorUtil.createLocatorString("p", "class", "alpha", 0));
    // For attributes other than link text, createLocatorString gives the same XPath as
    // createXPath.
    assertEquals("/descendant::p[@class=\"alpha\"][3]", LocatorUtil.createLocatorString("p", "class", "alpha", 2));
    assertEquals("/descendant::*[@class=\"alpha\"][3]", LocatorUtil.createLocatorString("any", "class", "alpha", 2));

    // Test text attributes.
    assertEquals("/descendant::p[normalize-space(.)=concat(\"alpha's \", '\"beta\"')]", LocatorUtil.createLocatorString(
        "p", "text", "alpha's \"beta\"", 0));
    // A "p" element has no link form, so even a text match comes back as a normalize-space XPath,
    // here split with concat because the value holds both quote kinds.
    assertEquals("/descendant::p[normalize-space(.)=concat(\"alpha's \", '\"beta\"')][3]", LocatorUtil.createLocatorString(
        "p", "text", "alpha's \"beta\"", 2));

    // Test an untyped value.
    assertEquals("something", LocatorUtil.createLocatorString(ANY_ELEMENT, "id", "something", 0));
  }

  public void test62930(){
    LocatorData data = LocatorUtil.createLocatorData("/descendant::li[normalize-space(.)='Sandals']", null);
    // The expected value is lower case while the source is "Sandals"; this passes only because the
    // helper compares values ignoring case.
    checkAttributeLocator(data, "li", "text", "sandals", 0);

    data = LocatorUtil.createLocatorData("/descendant::li[normalize-space(.)='Sandals'][2]", null);
    // "[2]" in the /descendant:: form gives zero-based index 1.
    checkAttributeLocator(data, "li", "text", "sandals", 1);
  }

  /**
   * Checks a decomposed locator, comparing element, attribute and value ignoring case with
   * StringUtil.equalsIgnoreCase and the index exactly.
   */
  private void checkAttributeLocator(LocatorData data, String elementName, String attributeName, String attributeValue, int index) {
    // Checked first so that an XPath fallback fails with this message before the field comparisons
    // run.
    assertTrue("Expected attribute locator but got xpath", data.usesAttributeData());
    assertTrue("LocatorData has incorrect element", StringUtil.equalsIgnoreCase(elementName, data.getElementName()));
    assertTrue("LocatorData has incorrect attribute type", StringUtil.equalsIgnoreCase(attributeName, data.getAttributeName()));
    assertTrue("LocatorData has incorrect attribute value", StringUtil.equalsIgnoreCase(attributeValue, data.getFixedAttributeValue()));
    assertEquals("LocatorData has incorrect index", index, data.getIndex());
  }
}
