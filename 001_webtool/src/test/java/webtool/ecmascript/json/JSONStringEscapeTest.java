package webtool.ecmascript.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * JSON beautifying and extraction: a string holding an escaped quote keeps its text, and an
 * extracted object with such a string is valid JSON again.
 */
public class JSONStringEscapeTest {

  @Test
  public void beautifyKeepsStringWithEscapedQuote() {
    String pretty = JSONUtil.attemptBeautify("{ \"a\" : \"x \\\" y z\" }");
    assertTrue(pretty, pretty.contains("\"x \\\" y z\""));
  }

  @Test
  public void extractedObjectEscapesQuoteAndBackslash() throws Exception {
    JSONExtraction extraction = new JSONExtraction();
    extraction.setJsonStatement("o");
    String text = JSONUtil.evaluateToString("{\"o\":{\"s\":\"say \\\"hi\\\" \\\\ now\"}}", extraction);
    assertEquals("{\n\"s\": \"say \\\"hi\\\" \\\\ now\"\n}", text);
    assertTrue(JSONUtil.isValidJSON(text));
  }
}
