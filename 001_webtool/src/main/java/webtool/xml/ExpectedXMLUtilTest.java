package webtool.xml;

import com.ellelia.test.TestCase;

import junit.framework.Test;
import junit.framework.TestSuite;

import webtool.app.WebtoolConstants;
import webtool.traffic.Message;
import webtool.xml.assertion.XMLAssertionTool;

/**
 * Tests for ExpectedXMLUtil.
 */
public class ExpectedXMLUtilTest extends TestCase {

	public ExpectedXMLUtilTest(String name) {
		super(name);
	}

	/**
	 * The first Message argument picks which text is copied in: under the client tools 1 receives
	 * the request and 2 the response, and the server tools reverse this.
	 */
	public void testSetContents() throws Exception {
		final String NL_REQUEST_MESSAGE = "<a xmlns=\"\">request message</a>";
		final String NL_RESPONSE_MESSAGE = "<a xmlns=\"\">response message</a>";
		
		// The third constructor flag separates the client tools (true) from the server tools
		// (false). A false fourth flag gives the NoTraffic variants.
		XMLToolWithTraffic clientWsdlTool = 
			new XMLToolWithTraffic(
			NL_REQUEST_MESSAGE,
			NL_RESPONSE_MESSAGE,
			true,
			true);
		XMLToolWithTraffic serverWsdlTool = 
			new XMLToolWithTraffic(
			NL_REQUEST_MESSAGE,
			NL_RESPONSE_MESSAGE,
			false,
			true);
		XMLToolWithTraffic clientWsdlToolNoTraffic = 
			new XMLToolWithTraffic(
			NL_REQUEST_MESSAGE,
			NL_RESPONSE_MESSAGE,
			true,
			false);
		XMLToolWithTraffic serverWsdlToolNoTraffic = 
			new XMLToolWithTraffic(
			NL_REQUEST_MESSAGE,
			NL_RESPONSE_MESSAGE,
			false,
			false);
		
		XMLTransformer xmlTool = new XMLTransformer();
		// One provider and one transformer are re-parented in every step, so each step's
		// setParentBranch calls must come before its assertion.
		NamedXMLToolOutputProvider requestOutputProvider =
			new NamedXMLToolOutputProvider(
			WebtoolConstants.get("request.traffic"));
			
		//Then, consider client WSDL tool 
		
		//First, trying to set to input message from parent's output
		Message msg = null;
		msg = new Message(1, 1);
		requestOutputProvider.setParentBranch(clientWsdlTool);
		xmlTool.setParentBranch(requestOutputProvider);
		// Here the transformer reads through the request output provider, so it gets the request
		// text.
		assertFalse(ExpectedXMLUtil.setContents(msg, xmlTool));
		assertEquals(NL_REQUEST_MESSAGE, msg.getStringContent());
		
		//Second, trying to set to output message from parent's output
		msg = new Message(2, 1);
		xmlTool.setParentBranch(clientWsdlTool);
		assertFalse(ExpectedXMLUtil.setContents(msg, xmlTool));
		assertEquals(NL_RESPONSE_MESSAGE, msg.getStringContent());
		
		//Third, trying to set to input message from parent's NO output
		msg = new Message(1, 1);
		requestOutputProvider.setParentBranch(clientWsdlToolNoTraffic);
		xmlTool.setParentBranch(requestOutputProvider);
		assertFalse(ExpectedXMLUtil.setContents(msg, xmlTool));
		assertEquals(NL_REQUEST_MESSAGE, msg.getStringContent());
		
		//Fourth, trying to set to output message from parent's NO output
		msg = new Message(2, 1);
		xmlTool.setParentBranch(clientWsdlToolNoTraffic);
		// This is the only case where setContents returns true: the transformer sits directly
		// under a tool without traffic. The content is still expected to be the response.
		assertTrue(ExpectedXMLUtil.setContents(msg, xmlTool));
		assertEquals(NL_RESPONSE_MESSAGE, msg.getStringContent());

		//Then, consider server WSDL tool (reverse situation from above)
		
		//First, trying to set to input message from parent's output
		msg = new Message(2, 1);
		requestOutputProvider.setParentBranch(serverWsdlTool);
		xmlTool.setParentBranch(requestOutputProvider);
		// With a server tool, the request provider feeds the response text into message type 2.
		assertFalse(ExpectedXMLUtil.setContents(msg, xmlTool));
		assertEquals(NL_RESPONSE_MESSAGE, msg.getStringContent());

		//Second, trying to set to output message from parent's output
		msg = new Message(1, 1);
		xmlTool.setParentBranch(serverWsdlTool);
		assertFalse(ExpectedXMLUtil.setContents(msg, xmlTool));
		assertEquals(NL_REQUEST_MESSAGE, msg.getStringContent());
		
		//Third, trying to set to input message from parent's NO output
		msg = new Message(2, 1);
		requestOutputProvider.setParentBranch(serverWsdlToolNoTraffic);
		xmlTool.setParentBranch(requestOutputProvider);
		assertFalse(ExpectedXMLUtil.setContents(msg, xmlTool));
		assertEquals(NL_RESPONSE_MESSAGE, msg.getStringContent());
		
		//Fourth, trying to set to output message from parent's NO output
		msg = new Message(1, 1);
		xmlTool.setParentBranch(serverWsdlToolNoTraffic);
		assertTrue(ExpectedXMLUtil.setContents(msg, xmlTool));
		assertEquals(NL_REQUEST_MESSAGE, msg.getStringContent());

	}
	
	/**
	 * These cases build the tools with null request and response text. Content is asserted only
	 * where some text is expected to appear.
	 */
	public void testCallBackToolAndMessagingClient() {
		
		// First, consider the case when the output provider is NOT of NamedXMLToolOutputProvider type
		
		// NO output from parent, and parent is NOT a messaging client
		XMLToolWithTraffic tool =
			new XMLToolWithTraffic(null, null, false, false);
		Message msg = new Message(1, 1);
		XMLAssertionTool assertionTool = new XMLAssertionTool();
		assertionTool.setParentBranch(tool);
		// The parent has no traffic and is not a messaging client, so only the return value is
		// checked.
		assertFalse(ExpectedXMLUtil.setContents(msg, assertionTool));
		
		// NO output from parent, but parent is a messaging client
		tool = new XMLToolWithTraffic(null, null, false, true);
		msg = new Message(1, 1);		
		assertionTool.setParentBranch(tool);
		assertFalse(ExpectedXMLUtil.setContents(msg, assertionTool));
		assertEquals("<a xmlns=\"\">request message</a>", msg.getStringContent());
		
		// Second, consider the case when the output provider is of NamedXMLToolOutputProvider type
		NamedXMLToolOutputProvider requestOutputProvider = 
			new NamedXMLToolOutputProvider(WebtoolConstants.get("request.traffic"));
		
		// Case 1:  - NO output & parent's parent is NOT messaging client
		tool = new XMLToolWithTraffic(null, null, true, false);
		msg = new Message(1, 1);
		requestOutputProvider.setParentBranch(tool);
		assertionTool.setParentBranch(requestOutputProvider);
		// Nothing is expected here, so both message types check the return value only.
		assertFalse(ExpectedXMLUtil.setContents(msg, assertionTool));
		msg = new Message(2, 1);
		assertionTool.setParentBranch(tool);
		assertFalse(ExpectedXMLUtil.setContents(msg, assertionTool));
		
		// Case 2:  - NO output & parent's parent IS a messaging client
		tool = new XMLToolWithTraffic(null, null, true, true);
		msg = new Message(1, 1);
		requestOutputProvider.setParentBranch(tool);
		assertionTool.setParentBranch(requestOutputProvider);
		assertFalse(ExpectedXMLUtil.setContents(msg, assertionTool));
		msg = new Message(2, 1);
		assertionTool.setParentBranch(tool);
		assertFalse(ExpectedXMLUtil.setContents(msg, assertionTool));
		// Type 2 under the parent tool still gets the response text, even though the tool was
		// built with null content.
		assertEquals("<a xmlns=\"\">response message</a>", msg.getStringContent());
		
		// Case 3:  - has input & parent's parent is NOT messaging client
		tool = new XMLToolWithTraffic("<a xmlns=\"\">request message</a>", null, true, false);
		msg = new Message(1, 1);
		requestOutputProvider.setParentBranch(tool);
		assertionTool.setParentBranch(requestOutputProvider);
		assertFalse(ExpectedXMLUtil.setContents(msg, assertionTool));
		assertEquals("<a xmlns=\"\">request message</a>", msg.getStringContent());
		msg = new Message(2, 1);
		assertionTool.setParentBranch(tool);
		// Only a request string was supplied, so message type 2 is checked for the return value
		// alone.
		assertFalse(ExpectedXMLUtil.setContents(msg, assertionTool));
		
		// Case 4:  - has input & parent's parent IS a messaging client
		tool = new XMLToolWithTraffic("<a xmlns=\"\">request message</a>", null, true, true);
		msg = new Message(1, 1);
		requestOutputProvider.setParentBranch(tool);
		assertionTool.setParentBranch(requestOutputProvider);
		assertFalse(ExpectedXMLUtil.setContents(msg, assertionTool));
		assertEquals("<a xmlns=\"\">request message</a>", msg.getStringContent());
		msg = new Message(2, 1);
		assertionTool.setParentBranch(tool);
		assertFalse(ExpectedXMLUtil.setContents(msg, assertionTool));
		assertEquals("<a xmlns=\"\">response message</a>", msg.getStringContent());
	}

	public static Test suite() {
		return new TestSuite(ExpectedXMLUtilTest.class);
	}

	public static void main(String[] args) {
		start(ExpectedXMLUtilTest.class, args);
	}

}
