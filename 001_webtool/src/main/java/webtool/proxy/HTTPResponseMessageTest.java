/*
 * JUnit tests for getResponseCode using four status lines: one with a reason, one without a
 * reason, one without a code, and one with a word where the code should be.
 */
package webtool.proxy;

import com.ellelia.test.TestCase;

import junit.framework.Test;
import junit.framework.TestSuite;

public class HTTPResponseMessageTest extends TestCase {
	
	private static final String NL_TWO_HUNDRED = "TwoHundred";

	public HTTPResponseMessageTest(String name) {
		super(name);
	}
	
	public void testGetResponseCode() throws Throwable {
		String header = "HTTP/1.1 200 OK";
		HTTPResponseMessage msg = 
			new HTTPResponseMessage(header.getBytes());		
		assertEquals(200, msg.getResponseCode());
		
		header = "HTTP/1.1 200";
		msg = new HTTPResponseMessage(header.getBytes());		
		assertEquals(200, msg.getResponseCode());
		
		// There is no space after the version, so the result is -1 without any parsing.
		header = "HTTP/1.1";
		msg = new HTTPResponseMessage(header.getBytes());		
		assertEquals(-1, msg.getResponseCode());
		
		// parseInt fails on the word, and the exception is logged and caught inside
		// getResponseCode, so the result is -1.
		header = "HTTP/1.1 " + NL_TWO_HUNDRED;
		msg = new HTTPResponseMessage(header.getBytes());		
		assertEquals(-1, msg.getResponseCode()); 
	}
	
	/**
	 * Returns true only for a NumberFormatException whose message contains "TwoHundred", which is
	 * the exception the fourth case produces.
	 */
	public boolean ignoreThisException(Throwable e) {
		if (e instanceof NumberFormatException) {
			String msg = e.getMessage();
			if (msg != null && msg.indexOf(NL_TWO_HUNDRED) > -1) {
				return true;
			}
		}
		return false;
	}
	
    /** The suite() static method creates a new instance of this class
     *  to run the test.
     */
    public static Test suite() {
        // Builds a suite from every test method of this class.
        return new TestSuite(HTTPResponseMessageTest.class);
    }
    
    public static void main(String args[]) {
        // Passes this class and the command-line arguments to the inherited start method.
        start(HTTPResponseMessageTest.class, args);
    }		
}
