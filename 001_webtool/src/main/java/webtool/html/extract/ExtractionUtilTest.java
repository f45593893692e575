/*
 * Unit tests for ExtractionUtil: boundary cutting in adjustValue, and the value attribute that
 * createDocumentFromReader gives textarea elements.
 */
package webtool.html.extract;

import com.ellelia.test.TestCase;

import java.io.StringReader;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import webtool.data.ExtractedTestValue;
import webtool.util.WebtoolCommonUtil;

public class ExtractionUtilTest extends TestCase {

  
  public ExtractionUtilTest(String name) {
    super(name);
  }
  
  
  public void testAdjustedValue() throws Exception {
    String text = "Copyright (c) 1996-2008 Acmeware";
    Extraction extraction = new Extraction();
    extraction.setUseTextBoundaries(true);
    assertAdjustedValue(extraction, text, "(c)", "-", " 1996");
    assertAdjustedValue(extraction, text, "-", "Acmeware", "2008 ");
    assertAdjustedValue(extraction, text, " ", " 1", "(c)");
    assertAdjustedValue(extraction, text, "py", "war", "right (c) 1996-2008 Acme");
  }
  
  /**
   * The same extraction is reused, and its boundary value is replaced on each call.
   */
  private static void assertAdjustedValue(Extraction extraction, String text, 
    String leftBoundary, String rightBoundary, String expectedValue) throws Exception 
  {
    ExtractedTestValue boundaries = new ExtractedTestValue(leftBoundary, rightBoundary);
    extraction.setBoundaryValue(boundaries);
    String adjustedValue = ExtractionUtil.adjustValue(extraction, text);
    assertEquals(expectedValue, adjustedValue);
  }
  
  /**
   * Every textarea in test.html must carry a value attribute: an empty one for the first,
   * "expectedText" for the rest.
   */
  public void testCreateDocumentFromReader() throws Throwable {
      String contents = WebtoolCommonUtil.getContents(getFile("test.html"));
      Document doc = ExtractionUtil.createDocumentFromReader(new StringReader(contents));
      NodeList list = doc.getElementsByTagName("textarea");
      for(int i = 0; i < list.getLength(); i++) {
          Node textarea = list.item(i);
          NamedNodeMap attrs = textarea.getAttributes();
          Attr value = (Attr) attrs.getNamedItem("value");
          assertNotNull("value attribute should be present.", value);
          String expected = i == 0 ? "" : "expectedText";
          assertEquals(expected, value.getValue());
      }
  }
  
  public static Test suite() {
    return new TestSuite(ExtractionUtilTest.class);
  }
  
  public static void main(String[] args) {
    start(ExtractionUtilTest.class, args);
  }

}
