/*
 * Checks that ResponseData finds a request header in the raw header text by name regardless of
 * case. The test uses a request line, two headers and a dummy body.
 */
package webtool.browsercontroller;

import com.ellelia.test.TestCase;

import junit.framework.Test;
import junit.framework.TestSuite;

public class ResponseDataTest extends TestCase {
	public ResponseDataTest(String name) {
		super(name);
	}
	
	/**
	 * Tests specific objects instead of the entire connection.
	 */
	public void testGetRequestHeader() {
		String header =
				"POST /EasyTraderAjax/Nexel HTTP/1.1\r\n"+
				"Host: demo.example\r\n"+
				"Content-Type: multipart/mixed; boundary=xap:11768512747501164";
		
		String responseHeader =	"HTTP/1.1 200 OK";
		
		byte[] content =  new byte[] { 1, 2 };
		// The final true marks the response as asynchronous. That flag, the post data, the body
		// and the response header play no part in the header lookup checked below.
		ResponseData data = new ResponseData("http://testhost.example:8080/", null, null, "foo=bar", header, responseHeader, content, true);
		assertEquals("multipart/mixed; boundary=xap:11768512747501164", 
				data.getRequestHeader("Content-Type"));
		assertEquals("multipart/mixed; boundary=xap:11768512747501164", 
				data.getRequestHeader("content-type"));
	}
	
	public static Test suite() {
		return new TestSuite(ResponseDataTest.class);
	}
	
	public static void main(String[] args) {
		TestCase.start(ResponseDataTest.class, args);
	}
}
