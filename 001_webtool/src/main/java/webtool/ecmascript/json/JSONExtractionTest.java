/*
 * Unit tests that fix how JSONExtraction turns a path into two strings: a bracketed evaluation
 * statement and a dotted display string. The first test parses text through setJsonStatement; the
 * others build lists of JSONExtractionIdentifier and pass them to the constructor. Together they
 * pin these rules: a path that starts with a property is prefixed with this, and one that starts
 * with an index is not. Root nodes collapse to this, and property names containing punctuation are
 * always bracketed and quoted.
 */
package webtool.ecmascript.json;

import java.util.ArrayList;
import java.util.List;

import junit.framework.TestCase;
import webtool.ecmascript.json.JSONExtractionIdentifier.JSONNodeType;

public class JSONExtractionTest extends TestCase {

  public void testJSONSetStatementMethod() {
    JSONExtraction extraction = new JSONExtraction();

    // The text this alone parses to an object root: evaluation this, display {}.
    extraction.setJsonStatement("this");
    String expected = "this";
    assertEquals(expected, extraction.getJsonStatement());
    expected = "{}";
    assertEquals(expected, extraction.getJsonStatementToDisplay());

    extraction = new JSONExtraction();
    // a.b.c splits on dots into three property names, each rendered as ["name"] after a leading
    // this, while the display keeps the input.
    extraction.setJsonStatement("a.b.c");
    expected = "this[\"a\"][\"b\"][\"c\"]";
    assertEquals(expected, extraction.getJsonStatement());
    expected = "a.b.c";
    assertEquals(expected, extraction.getJsonStatementToDisplay());

    extraction = new JSONExtraction();
    // A path opening with an index gets no this prefix, and indexes look the same in both forms.
    extraction.setJsonStatement("[0][1]");
    expected = "[0][1]";
    assertEquals(expected, extraction.getJsonStatement());
    expected = "[0][1]";
    assertEquals(expected, extraction.getJsonStatementToDisplay());

    extraction = new JSONExtraction();
    // Mixed path: index 1, property hi, index 0; hi is quoted in evaluation form and dotted in
    // display form.
    extraction.setJsonStatement("[1].hi[0]");
    expected = "[1][\"hi\"][0]";
    assertEquals(expected, extraction.getJsonStatement());
    expected = "[1].hi[0]";
    assertEquals(expected, extraction.getJsonStatementToDisplay());

    extraction = new JSONExtraction();
    // The dot before [0] is dropped, so display normalizes a.b.[0] to a.b[0] and the index
    // attaches directly to the preceding name.
    extraction.setJsonStatement("a.b.[0]");
    expected = "this[\"a\"][\"b\"][0]";
    assertEquals(expected, extraction.getJsonStatement());
    expected = "a.b[0]";
    assertEquals(expected, extraction.getJsonStatementToDisplay());

    extraction = new JSONExtraction();
    // The colon stays inside the name, so a: becomes ["a:"] rather than acting as a separator.
    extraction.setJsonStatement("a:.b.[0]");
    expected = "this[\"a:\"][\"b\"][0]";
    assertEquals(expected, extraction.getJsonStatement());
    expected = "a:.b[0]";
    assertEquals(expected, extraction.getJsonStatementToDisplay());
  }

  public void testJSONExtractionStoresRootNodeInCorrectFormat() {
    List<JSONExtractionIdentifier> json = new ArrayList<JSONExtractionIdentifier>();

    // The stored value root is ignored for an object root; only the node type decides the output.
    JSONExtractionIdentifier node = new JSONExtractionIdentifier(JSONNodeType.OBJECT_ROOT, "root");
    json.add(node);

    JSONExtraction extraction = new JSONExtraction(json);
    String expected = "this";
    assertEquals(expected, extraction.getJsonStatement());
    expected = "{}";
    assertEquals(expected, extraction.getJsonStatementToDisplay());

    node = new JSONExtractionIdentifier(JSONNodeType.OBJECT_ROOT, "{}");
    json.clear();
    json.add(node);

    extraction = new JSONExtraction(json);
    expected = "this";
    assertEquals(expected, extraction.getJsonStatement());
    expected = "{}";
    assertEquals(expected, extraction.getJsonStatementToDisplay());

    // ARRAY_ROOT stored with value {} still displays [], because the type, not the value, picks
    // the display.
    node = new JSONExtractionIdentifier(JSONNodeType.ARRAY_ROOT, "{}");
    json.clear();
    json.add(node);

    extraction = new JSONExtraction(json);
    expected = "this";
    assertEquals(expected, extraction.getJsonStatement());
    expected = "[]";
    assertEquals(expected, extraction.getJsonStatementToDisplay());
  }

  public void testJSONExtractionStoresArraysInCorrectFormat() {
    List<JSONExtractionIdentifier> json = new ArrayList<JSONExtractionIdentifier>();

    // A lone index gives [0] in both forms, with no this prefix.
    json.add(new JSONExtractionIdentifier(JSONNodeType.ARRAY_INDEX, "0"));

    JSONExtraction extraction = new JSONExtraction(json);
    String expected = "[0]";
    assertEquals(expected, extraction.getJsonStatement());
    assertEquals(expected, extraction.getJsonStatementToDisplay());

    json.clear();
    json.add(new JSONExtractionIdentifier(JSONNodeType.ARRAY_INDEX, "0"));
    json.add(new JSONExtractionIdentifier(JSONNodeType.ARRAY_INDEX, "1"));

    extraction = new JSONExtraction(json);
    expected = "[0][1]";
    assertEquals(expected, extraction.getJsonStatement());
    assertEquals(expected, extraction.getJsonStatementToDisplay());
  }

  public void testJSONExtractionStoresArraysAndStringsInCorrectFormat() {
    List<JSONExtractionIdentifier> json = new ArrayList<JSONExtractionIdentifier>();

    // Index then property: the property is quoted for evaluation and follows a dot in display,
    // giving [0].string.
    json.add(new JSONExtractionIdentifier(JSONNodeType.ARRAY_INDEX, "0"));
    json.add(new JSONExtractionIdentifier(JSONNodeType.PROPERTY_NAME, "string"));

    JSONExtraction extraction = new JSONExtraction(json);
    String expected = "[0][\"string\"]";
    assertEquals(expected, extraction.getJsonStatement());
    expected = "[0].string";
    assertEquals(expected, extraction.getJsonStatementToDisplay());

    json.clear();
    // A leading property gains the this prefix, and the index that follows attaches without a dot,
    // giving string[0].
    json.add(new JSONExtractionIdentifier(JSONNodeType.PROPERTY_NAME, "string"));
    json.add(new JSONExtractionIdentifier(JSONNodeType.ARRAY_INDEX, "0"));

    extraction = new JSONExtraction(json);
    expected = "this[\"string\"][0]";
    assertEquals(expected, extraction.getJsonStatement());
    expected = "string[0]";
    assertEquals(expected, extraction.getJsonStatementToDisplay());

    json.clear();
    json.add(new JSONExtractionIdentifier(JSONNodeType.PROPERTY_NAME, "string"));
    // A PROPERTY_NAME whose text looks like an index stays a quoted key ["[0]"] and is displayed
    // after a dot, so the type rather than the text decides.
    json.add(new JSONExtractionIdentifier(JSONNodeType.PROPERTY_NAME, "[0]"));

    extraction = new JSONExtraction(json);
    expected = "this[\"string\"][\"[0]\"]";
    assertEquals(expected, extraction.getJsonStatement());
    expected = "string.[0]";
    assertEquals(expected, extraction.getJsonStatementToDisplay());
  }

  public void testJSONExtractionStoresStringsInCorrectFormat() {
    List<JSONExtractionIdentifier> json = new ArrayList<JSONExtractionIdentifier>();

    json.add(new JSONExtractionIdentifier(JSONNodeType.PROPERTY_NAME, "test"));

    JSONExtraction extraction = new JSONExtraction(json);
    String expected = "this[\"test\"]";
    assertEquals(expected, extraction.getJsonStatement());
    expected = "test";
    assertEquals(expected, extraction.getJsonStatementToDisplay());

    json.clear();

    json.add(new JSONExtractionIdentifier(JSONNodeType.PROPERTY_NAME, "level1"));
    json.add(new JSONExtractionIdentifier(JSONNodeType.PROPERTY_NAME, "level2"));
    json.add(new JSONExtractionIdentifier(JSONNodeType.PROPERTY_NAME, "level3"));

    extraction = new JSONExtraction(json);
    expected = "this[\"level1\"][\"level2\"][\"level3\"]";
    assertEquals(expected, extraction.getJsonStatement());
    expected = "level1.level2.level3";
    assertEquals(expected, extraction.getJsonStatementToDisplay());

    json.clear();

    // Numeric-looking names typed as PROPERTY_NAME are quoted as string keys, not treated as
    // indexes, and the display joins them with dots.
    json.add(new JSONExtractionIdentifier(JSONNodeType.PROPERTY_NAME, "123"));
    json.add(new JSONExtractionIdentifier(JSONNodeType.PROPERTY_NAME, "456"));
    json.add(new JSONExtractionIdentifier(JSONNodeType.PROPERTY_NAME, "7890"));

    extraction = new JSONExtraction(json);
    expected = "this[\"123\"][\"456\"][\"7890\"]";
    assertEquals(expected, extraction.getJsonStatement());
    expected = "123.456.7890";
    assertEquals(expected, extraction.getJsonStatementToDisplay());

    json.clear();

    // An operator character in a name passes through unchanged in both forms.
    json.add(new JSONExtractionIdentifier(JSONNodeType.PROPERTY_NAME, "a="));

    extraction = new JSONExtraction(json);
    expected = "this[\"a=\"]";
    assertEquals(expected, extraction.getJsonStatement());
    expected = "a=";
    assertEquals(expected, extraction.getJsonStatementToDisplay());

    json.clear();

    json.add(new JSONExtractionIdentifier(JSONNodeType.PROPERTY_NAME, "a()"));
    json.add(new JSONExtractionIdentifier(JSONNodeType.PROPERTY_NAME, "a:+"));
    json.add(new JSONExtractionIdentifier(JSONNodeType.PROPERTY_NAME, "b"));
    json.add(new JSONExtractionIdentifier(JSONNodeType.PROPERTY_NAME, "a2"));

    extraction = new JSONExtraction(json);
    expected = "this[\"a()\"][\"a:+\"][\"b\"][\"a2\"]";
    assertEquals(expected, extraction.getJsonStatement());
    expected = "a().a:+.b.a2";
    assertEquals(expected, extraction.getJsonStatementToDisplay());
  }

  public void testAllPossibleBracketableCharacters() {
    // Each character, including the space, is tested alone, and every one must come back inside a
    // quoted bracket key after this.
    char[] bracketableChar = ":-{}()[].;,<>!=+*%&|^~? ".toCharArray();

    List<JSONExtractionIdentifier> json = new ArrayList<JSONExtractionIdentifier>();

    for (char c : bracketableChar) {
      // Cleared on each pass so each extraction holds exactly one single-character property.
      json.clear();
      json.add(new JSONExtractionIdentifier(JSONNodeType.PROPERTY_NAME, Character.toString(c)));

      JSONExtraction extraction = new JSONExtraction(json);
      String expected = new StringBuilder("this[\"").append(Character.toString(c)).append("\"]")
          .toString();
      assertEquals(expected, extraction.getJsonStatement());
    }
  }
}
