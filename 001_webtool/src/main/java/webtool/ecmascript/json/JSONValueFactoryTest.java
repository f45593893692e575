package webtool.ecmascript.json;

import FESI.Data.ESValue;
import FESI.Interpreter.Evaluator;

import com.ellelia.test.TestCase;

import junit.framework.TestSuite;

import org.junit.Test;

public class JSONValueFactoryTest extends TestCase {
	  
	  public JSONValueFactoryTest(String name) {
	    super(name);
	  }
	  
	  /** 
	   * Tests that a root array is resolved as an unnamed array value. 
	   * @throws Exception If an error occurs when executing the test.
	   */
	  @Test
      public void testRootItemIsArray() throws Exception
      {
	    String expected = "[1,2,3]";
	    Evaluator evaluator = new Evaluator();
	    ESValue value = evaluator.evaluate(expected);
	    AbstractJSONValue json = JSONValueFactory.resolve(null, value, false);
	    assertTrue(json instanceof JSONArrayValue);
	    assertNull(json.getName());
	    assertEquals(expected, json.serialize(null).replace("\n", ""));
      }
	  
	  /**
	   * Suite
	   * 
	   * @return the suite
	   */
	  public static junit.framework.Test suite() {
	    return new TestSuite(JSONValueFactoryTest.class);
	  }
}
