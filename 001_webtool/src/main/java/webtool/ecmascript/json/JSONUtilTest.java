/*
 * Exercises the JSON helper methods with JUnit 3 style tests. It covers four areas: validating
 * multi-line text, beautifying input checked against stored expected-output files, the length of
 * generated space padding, and the path that a tree leaf reports back to the root. Each path test
 * parses a statement with createNodes and moves to the tree's last leaf. It then asks
 * getListJSONStatement for the segments leading to that leaf and checks their display text and
 * kind, from the outermost container inward. The tests share no state, and each builds its own
 * input.
 */
package webtool.ecmascript.json;

import com.ellelia.file.FileUtil;
import com.ellelia.test.TestCase;

import java.io.File;
import java.io.IOException;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

import webtool.ecmascript.json.gui.JSONTreeNode;

/**
 * Extends the project's TestCase, which supplies the inherited getFile used by testBeautify to
 * locate its fixture files.
 */
public class JSONUtilTest extends TestCase {
  
  /**
   * JUnit 3 runs one instance per test method, and the name passed here selects which method that
   * instance runs.
   */
  public JSONUtilTest(String name) {
    super(name);
  }
  
  /** 
   * Test that a valid multi-line JSON statement is accepted and an invalid one is rejected. 
   */
  public void testJSONStatements() {
    final String NL_JSON_1    = "{\n"
                              + "     \"firstName\": \"John\",\n"
                              + "     \"lastName\": \"Smith\",\n"
                              + "     \"address\": {\n"
                              + "         \"streetAddress\": \"21 2nd Street\",\n"
                              + "         \"city\": \"New York\",\n"
                              + "         \"state\": \"NY\",\n"
                              + "         \"postalCode\": 10021\n"
                              + "     },\n"
                              + "     \"phoneNumbers\": [\n"
                              + "         \"212 555-1234\",\n"
                              + "         \"646 555-4567\"\n"
                              + "     ]\n"
                              + " }\n";
    
    // Identical to the first statement except that the first key is followed by '=' instead of
    // ':', which must be enough for isValidJSON to reject the whole text.
    final String NL_JSON_2    = "{\n"
                              + "     \"firstName\"= \"John\",\n"
                              + "     \"lastName\": \"Smith\",\n"
                              + "     \"address\": {\n"
                              + "         \"streetAddress\": \"21 2nd Street\",\n"
                              + "         \"city\": \"New York\",\n"
                              + "         \"state\": \"NY\",\n"
                              + "         \"postalCode\": 10021\n"
                              + "     },\n"
                              + "     \"phoneNumbers\": [\n"
                              + "         \"212 555-1234\",\n"
                              + "         \"646 555-4567\"\n"
                              + "     ]\n"
                              + " }\n";
    
    
    assertTrue(JSONUtil.isValidJSON(NL_JSON_1));
    assertFalse(JSONUtil.isValidJSON(NL_JSON_2));
  }
  
  /** 
   * Test beautification is executed correctly. 
   */
  public void testBeautify() {
      // Inputs and expected outputs are paired by position: element i here is beautified and
      // compared with element i of myPrettyFiles, so both arrays must keep the same length and
      // order.
      File[] myFiles = {
                        getFile("1.json"),
                        getFile("2.json"),
                        getFile("3.json"),
                        getFile("4.json"),
                        getFile("5.json")};
      
      File[] myPrettyFiles = {
                        getFile("1post.json"),
                        getFile("2post.json"),
                        getFile("3post.json"),
                        getFile("4post.json"),
                        getFile("5post.json")};
    
      // Result holders sized for the five fixture pairs; the loop overwrites each slot.
      String[] fileText     = {"","","","",""};
      String[] filePrettyText     = {"","","","",""};
      String[] textBeaut     = {"","","","",""};
      
      int i = 0;
      for ( i = 0;i < myFiles.length; i++) {
        // Fails early with an assertion if the input fixture cannot be found.
        assertTrue(myFiles[i].exists());
        
        try {
          fileText[i] = FileUtil.getContents(
                  myFiles[i]);
          filePrettyText[i] = FileUtil.getContents(
                  myPrettyFiles[i]);
        } catch (IOException e) {
          // Read failures are rethrown unchecked, so the test ends as an error rather than an
          // assertion failure.
          throw new RuntimeException(e);
        }
            
        // The comparison is exact string equality, so whitespace and line endings in the post
        // files must match the beautifier's output character for character.
        textBeaut[i] = JSONUtil.attemptBeautify(fileText[i]);
        // This should be the result of my "beautified" file.
        assertEquals(textBeaut[i], filePrettyText[i]);
      }
  }
  
  
  /** 
   * Tests the spaces method. 
   */
  public void testSpaces() {
    
    int i = 0;
    int j = 0;
    int max = 10;
    StringBuffer myBuff = new StringBuffer();
    
    // Both loops include max, covering all 121 pairs from (0,0) to (10,10), including zero counts
    // that must give an empty buffer.
    for ( i = 0; i <=max; i++) {
      for ( j = 0; j <=max; j++) {
          myBuff = JSONUtil.spaces(i, j, i);
          // The expected length is the product of the first two arguments; for example, spaces(3,
          // 4, 3) must produce 12 characters. The third argument always equals the first in this
          // test.
          assertEquals(myBuff.length() , i*j);
      }
    }
  }
  
  /**
   * tests all the possible scenarios for getListJSONStatement method
   */
  public void testGetListJSONStatementMethod() {
    // The key "[1]" looks like an array index but sits inside an object, so it must come back as a
    // PROPERTY_NAME, not an ARRAY_INDEX.
    String jsonStatement = "{\"shouldwork\":{\"[1]\": \"val\"}}";
    JSONTreeNode jsonTreeNode = JSONUtil.createNodes(jsonStatement);
    // The last leaf is the value "val" at the end of the only branch, so the expected path is
    // shouldwork followed by [1].
    jsonTreeNode = (JSONTreeNode) jsonTreeNode.getLastLeaf();
    List<JSONExtractionIdentifier> list = JSONUtil.getListJSONStatement(jsonTreeNode);
    
    assertEquals(list.size(), 2);
    JSONExtractionIdentifier extractionNode = list.get(0);
    assertEquals(extractionNode.getDisplayJSONNodeValue(), "shouldwork");
    assertEquals(extractionNode.getJSONNodeType(), JSONExtractionIdentifier.JSONNodeType.PROPERTY_NAME);
    extractionNode = list.get(1);
    assertEquals(extractionNode.getDisplayJSONNodeValue(), "[1]");
    assertEquals(extractionNode.getJSONNodeType(), JSONExtractionIdentifier.JSONNodeType.PROPERTY_NAME);
    // A null next node confirms that the chosen leaf really is the final node of the tree.
    jsonTreeNode = (JSONTreeNode) jsonTreeNode.getNextNode();
    assertNull(jsonTreeNode);
    
    // The last leaf is the 2 in the inner array. That array is element 2 of the outer array, and
    // the 2 is element 1 of the inner one, giving shouldwork, [2], [1].
    jsonStatement = "{\"shouldwork\":[1,\"last\",[1,2]]}";
    jsonTreeNode = JSONUtil.createNodes(jsonStatement);
    jsonTreeNode = (JSONTreeNode) jsonTreeNode.getLastLeaf();
    list = JSONUtil.getListJSONStatement(jsonTreeNode);
    assertEquals(list.size(), 3);
    extractionNode = list.get(0);
    assertEquals(extractionNode.getDisplayJSONNodeValue(), "shouldwork");
    assertEquals(extractionNode.getJSONNodeType(), JSONExtractionIdentifier.JSONNodeType.PROPERTY_NAME);
    extractionNode = list.get(1);
    assertEquals(extractionNode.getDisplayJSONNodeValue(), "[2]");
    assertEquals(extractionNode.getJSONNodeType(), JSONExtractionIdentifier.JSONNodeType.ARRAY_INDEX);
    extractionNode = list.get(2);
    assertEquals(extractionNode.getDisplayJSONNodeValue(), "[1]");
    assertEquals(extractionNode.getJSONNodeType(), JSONExtractionIdentifier.JSONNodeType.ARRAY_INDEX);
    jsonTreeNode = (JSONTreeNode) jsonTreeNode.getNextNode();
    assertNull(jsonTreeNode);
    
    // A bare array has no property names, so its only element yields the single segment [0].
    jsonStatement = "[1]";
    jsonTreeNode = JSONUtil.createNodes(jsonStatement);
    jsonTreeNode = (JSONTreeNode) jsonTreeNode.getLastLeaf();
    list = JSONUtil.getListJSONStatement(jsonTreeNode);
    assertEquals(list.size(), 1);
    extractionNode = list.get(0);
    assertEquals(extractionNode.getDisplayJSONNodeValue(), "[0]");
    assertEquals(extractionNode.getJSONNodeType(), JSONExtractionIdentifier.JSONNodeType.ARRAY_INDEX);
    jsonTreeNode = (JSONTreeNode) jsonTreeNode.getNextNode();
    assertNull(jsonTreeNode);
    
    // Mixed path: the object is element 1 of the array, and its only key a leads to the last leaf.
    jsonStatement = "[1,{\"a\":\"b\"}]";
    jsonTreeNode = JSONUtil.createNodes(jsonStatement);
    jsonTreeNode = (JSONTreeNode) jsonTreeNode.getLastLeaf();
    list = JSONUtil.getListJSONStatement(jsonTreeNode);
    assertEquals(list.size(), 2);
    extractionNode = list.get(0);
    assertEquals(extractionNode.getDisplayJSONNodeValue(), "[1]");
    assertEquals(extractionNode.getJSONNodeType(), JSONExtractionIdentifier.JSONNodeType.ARRAY_INDEX);
    extractionNode = list.get(1);
    assertEquals(extractionNode.getDisplayJSONNodeValue(), "a");
    assertEquals(extractionNode.getJSONNodeType(), JSONExtractionIdentifier.JSONNodeType.PROPERTY_NAME);
    jsonTreeNode = (JSONTreeNode) jsonTreeNode.getNextNode();
    assertNull(jsonTreeNode);
    
    // Three nested arrays give element 0 of the outer array, then element 1 of the middle array,
    // then element 1 of the innermost, so the path is [0], [1], [1].
    jsonStatement = "[[1,[1,2]]]";
    jsonTreeNode = JSONUtil.createNodes(jsonStatement);
    jsonTreeNode = (JSONTreeNode) jsonTreeNode.getLastLeaf();
    list = JSONUtil.getListJSONStatement(jsonTreeNode);
    assertEquals(list.size(), 3);
    extractionNode = list.get(0);
    assertEquals(extractionNode.getDisplayJSONNodeValue(), "[0]");
    assertEquals(extractionNode.getJSONNodeType(), JSONExtractionIdentifier.JSONNodeType.ARRAY_INDEX);
    extractionNode = list.get(1);
    assertEquals(extractionNode.getDisplayJSONNodeValue(), "[1]");
    assertEquals(extractionNode.getJSONNodeType(), JSONExtractionIdentifier.JSONNodeType.ARRAY_INDEX);
    extractionNode = list.get(2);
    assertEquals(extractionNode.getDisplayJSONNodeValue(), "[1]");
    assertEquals(extractionNode.getJSONNodeType(), JSONExtractionIdentifier.JSONNodeType.ARRAY_INDEX);
    jsonTreeNode = (JSONTreeNode) jsonTreeNode.getNextNode();
    assertNull(jsonTreeNode);
    
    // With no keys there is nothing below the root, so the path holds a single OBJECT_ROOT segment
    // displayed as {}.
    jsonStatement = "{}";
    jsonTreeNode = JSONUtil.createNodes(jsonStatement);
    jsonTreeNode = (JSONTreeNode) jsonTreeNode.getLastLeaf();
    list = JSONUtil.getListJSONStatement(jsonTreeNode);
    assertEquals(list.size(), 1);
    extractionNode = list.get(0);
    assertEquals(extractionNode.getDisplayJSONNodeValue(), "{}");
    assertEquals(extractionNode.getJSONNodeType(), JSONExtractionIdentifier.JSONNodeType.OBJECT_ROOT);

    // Test that a statement that's not a valid json statement will return a 
    // leaf (just itself)
    jsonStatement = "not a json string";
    // Unparseable text still yields a node, but one whose value is null, and its path list is
    // empty rather than null.
    jsonTreeNode = JSONUtil.createNodes(jsonStatement);
    assertNotNull(jsonTreeNode);
    assertNull(jsonTreeNode.getValue());
    list = JSONUtil.getListJSONStatement(jsonTreeNode);
    assertEquals(list.size(), 0);
  }
  
  /**
   * Suite
   * 
   * @return the suite
   */
  public static Test suite() {
    // Builds the suite by reflection from every public test method of this class.
    return new TestSuite(JSONUtilTest.class);
  }

}
