/*
 * Checks that addUserDefinedStyleProperties splits its text into trimmed lines on both line-ending
 * styles and keeps only the first copy of each line, in input order.
 */
package webtool.browsercontroller;

import com.ellelia.test.TestCase;

import java.util.Vector;

import junit.framework.Test;
import junit.framework.TestSuite;

public class BrowserControllerUtilTest extends TestCase {

	public BrowserControllerUtilTest(String name) {
		super(name);
	}

	public void testAddUserDefinedStyleProperties() {
		Vector props = new Vector();
		// The first "color" ends in \n and the second in \r\n; both characters are delimiters, so
		// the repeat is dropped and two entries remain.
		String contents = "color\ncolor\r\nbackgroundColor";
		BrowserControllerUtil.addUserDefinedStyleProperties(contents , props);
		assertEquals(2, props.size());
		assertEquals("color", props.elementAt(0));
		assertEquals("backgroundColor", props.elementAt(1));
	}

	/**
	 * Creates a new test suite
	 */
	public static Test suite() {
		return new TestSuite(BrowserControllerUtilTest.class);
	}

	/**
	 * @param args
	 *            command line arguments for this test
	 */
	public static void main(String[] args) {
		start(BrowserControllerUtilTest.class, args);
	}

}
