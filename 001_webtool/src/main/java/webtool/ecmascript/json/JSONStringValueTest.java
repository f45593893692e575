/*
 * Checks that the JSONStringValue constructor escapes quotes, backslashes, line feeds and carriage
 * returns in property names, while slash, backspace, form feed, tab and other control characters
 * pass through unchanged.
 */
package webtool.ecmascript.json;

import junit.framework.TestCase;

/**
 * Class for testing JSONStringValue
 */
public class JSONStringValueTest extends TestCase {

  /**
   * Paired by index with EXPECTED_JSON_STRINGS, so both arrays must keep the same length and
   * order.
   */
  private static final String[] JSON_STRINGS = new String[] { "a", "a\\b", "a\"b", "a/z", "b\bz", "f\fz", "n\nz", "r\rz", "t\tz", "hex\u0012z" };


  private static final String[] EXPECTED_JSON_STRINGS = new String[] { "a", "a\\\\b", "a\\\"b", "a/z", "b\bz", "f\fz", "n\\\nz", "r\\\rz", "t\tz", "hex\u0012z" };

  /**
   * Tests the JSON escape character requirements.
   */
  public void testJsonStringEscapeCharacters() {
    for (int i = 0; i < JSON_STRINGS.length; i++) {
      JSONStringValue jsonStrObj = new JSONStringValue(JSON_STRINGS[i], "value", false);
      assertEquals(EXPECTED_JSON_STRINGS[i], jsonStrObj.getName());
    }
  }

}
