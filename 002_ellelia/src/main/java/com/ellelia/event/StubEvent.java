package com.ellelia.event;

import com.ellelia.net.jms.JMSMessageUtil;
import com.ellelia.net.jms.JMSProvider;
import com.ellelia.stub.report.xml.TestSuite;
import com.ellelia.stub.report.xml.XMLReportException;
import com.ellelia.stub.report.xml.XMLReportParser;
import com.ellelia.xml.XMLUtil;
import com.ellelia.xtest.common.text.UString;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Event wrapping a JMS message with Parasoft Server specific event data
 */
public class StubEvent extends JMSEvent 
{
	// Messages
	private static final String STR_REQUEST_RECEIVED = EventConstants.get("request.received");        // message ID
	private static final String STR_RESPONSE_SENT = EventConstants.get("response.sent");              // message ID
	private static final String STR_PROXY_REQUEST_RECEIVED = EventConstants.get("request.proxy.sent"); // message ID
	private static final String STR_PROXY_RESPONSE_SENT = EventConstants.get("response.proxy.received"); // message ID
	
	// Names used in XML
	private static final String NL_TYPE = "type";
	private static final String NL_ASSET = "asset";
	
	private static final String NL_RESPONDER = "responder";
	
	private static final String NL_STUB_EVENT = "StubEvent";
	
	private static final String STR_STUB_ERROR = EventConstants.get( "stub.error" );                  // message ID
	private static final String STR_UNRECOGNIZED_MESSAGE = EventConstants.get("unrecognized.message"); // message ID

	private static final String STR_VALIDATION_SUCCESS = EventConstants.get("message.validation.result.success"); // message ID
	private static final String STR_VALIDATION_FAILURE = EventConstants.get("message.validation.result.failure"); // message ID

	/**
	 * This holds the parsed report and is filled lazily by parseXmlResult. It stays null after a
	 * failed parse, so the next call to parseXmlResult tries again.
	 */
	private XMLReportParser     _validationResult = null;
	/**
	 * Set only by parseXmlResult when the report cannot be parsed, and never cleared. Once it is
	 * true, getEventType returns "error" and getLabel returns the stub error label, whatever the
	 * message properties say.
	 */
	private boolean             _errorOverride = false; // if this is set we return a special predetermined label
	// this is done if we attempt to parse the XML of a failure but fail to do so,
	// which means that the message is not formatted properly
	
	/**
	 * Create a StubEvent corresponding to the given JMS message.
	 * @param msg The JMS message used to populate the event data
	 */
	public StubEvent( Message msg, JMSProvider provider, String source )
	{
		super( msg, provider, source );
		String type = getEventType();
		// if this is a failure or result message, we will need to parse the XML
		// to extract and collect useful data
		if ( "failures".equals(type) || "result".equals(type) ) {
			// A malformed report is detected here in the constructor. From then on the event
			// reports itself as type "error".
			parseXmlResult();
		}
		// If the iteration property cannot be read, the failure is only logged and construction
		// continues with no iteration name.
		try {
			setIterationName( msg.getStringProperty("iteration") );
		} catch ( JMSException e ) {
			Logger.getLogger().warn("Failed to obtain the iteration description property from the message", e);
		}
		setTriggerTest( createTriggerTestName(msg) );
	}
	
	/**
	 * Attempts to put StubEvent in a human readable format, similar to that of JMSEvent JMSEvent#toString()
	 */
	public String toString() 
	{
		StringBuilder ret = new StringBuilder();
		// label line (Request, Response, etc)
		String type = getEventType();
		// If the report failed to parse, getEventType already returns "error" at this point, so
		// such events take the next branch instead.
		if ( "failures".equals(type) || "result".equals(type) ) {
			if ( _validationResult != null ) {
				// File
				String fileName   = _validationResult.getProject();
				List testSuites = _validationResult.getTestSuites();
				// The project file is used only when the report holds exactly one suite. Otherwise
				// the report's project name is used.
				if ( testSuites.size() == 1 ) {
					fileName = ((TestSuite)testSuites.get(0)).getProjectFile();
				} else {
					Logger.getLogger().warn("Expected a single project TestSuite under in the XML Report");
				}
				String STR_STUB_FILE = EventConstants.get("stub.file.compound", fileName);

				String STR_STUB_NAME        = EventConstants.get("stub.name.compound", getDestination());
				String STR_RESPONDER_NAME   = EventConstants.get("stub.responder.name.compound", getReply());
				String STR_FAILURES         = EventConstants.get("failures.compound", _validationResult.getTotalErrors());
				ret.append(STR_STUB_FILE);
				ret.append("\r\n");
				ret.append(STR_STUB_NAME);
				ret.append("\r\n");
				ret.append(STR_RESPONDER_NAME);
				ret.append("\r\n");
				ret.append(STR_FAILURES);
				for (int i = 0, lence = getErrors().size(); i < lence; i++) {
					com.ellelia.stub.report.xml.Error err = getErrors().get(i);
					ret.append("\r\n");
					ret.append("\r\n");
					ret.append(err.toString());
				}
			}
			// Failure and result events return here and show neither headers nor raw content. The
			// result is empty when no report was parsed.
			return ret.toString();
		} else if ( "unknown".equals(type) || "info".equals(type) || "error".equals(type) ) {
			// These types get label, asset and responder lines before the headers and content.
			ret.append( getLabel() );
			ret.append("\r\n");

			String vaName = EventConstants.get( "stub.name.compound", getAssetName() );
			ret.append(vaName);
			ret.append("\r\n");
			
			String responder = EventConstants.get( "stub.responder.name.compound", createTriggerTestName(getMsg()) );
			ret.append(responder);
			ret.append("\r\n");
		}
		// headers
		String headers = getHeaders();
		// The headers line is left out when there are none; getHeaders returns "" rather than
		// null.
		if ( UString.isNonEmptyString(headers)) {
			ret.append(headers);
			ret.append("\r\n");
		}
		// actual message content
		ret.append(getContent());
		return ret.toString();
	}
	
	/**
	 * Returns an XML String representation of this object.  The string should be
	 * parsable as an XML document and contains all of the "unparsed" data that
	 * we received.  To use the data, invoke the accessor methods of this class.
	 * @param wrapMessageContentWithCDATA True indicates that any text content
	 * that forms the body of the JMS message content should be wrapped in a
	 * CDATA block.  The CDATA block is used when emitting XML documents to
	 * disk or a component that will treat the text as a document and parse it
	 * into an internal representation.  False indicates that this data should
	 * not be wrapped in a CDATA block to improve performance during the
	 * generation of the StubEvent XML while communicating over an internal
	 * socket to a component that treats this data as a simple String.
	 * @return An XML String representation.
	 */
	public String toXML( boolean wrapMessageContentWithCDATA )
	{
		StringBuilder buf = new StringBuilder();
		
		// open event
		buf.append( XMLUtil.openElement("event", "timestamp", getTimestampFormatted()) );
		buf.append( "\r\n" );
		
		String type = getEventType();
		
		// open stub event
		Map<String, String> attr = new TreeMap<String, String>();
		attr.put( NL_TYPE, type );
		attr.put( NL_ASSET, getAssetName() );
		attr.put( NL_RESPONDER, createTriggerTestName(getMsg()) );
		buf.append( XMLUtil.openElement(NL_STUB_EVENT, attr) );
		buf.append( "\r\n" );
		
		// sub elements
		if ( "request".equals(type) || "response".equals(type) || "proxy_request".equals(type) || "proxy_response".equals(type) ) {
			buf.append( XMLUtil.openElement("Headers") );
			buf.append( "\r\n" );
			buf.append( XMLUtil.toXML(getHeaders(), false) );     // false - don't compress whitespace
			buf.append( XMLUtil.closeElement("Headers") );
			buf.append( "\r\n" );
			buf.append( XMLUtil.openElement("Content") );
			buf.append( "\r\n" );
			
			/*
			 * Only wrap the entire message in CDATA if it should be represented as a
			 * single block of text.
			 */
			if ( wrapMessageContentWithCDATA ) {
				buf.append( XMLUtil.wrapCDATA(getContent()) );
			} else {
				buf.append( getContent() );
			}
			buf.append( "\r\n" );
			buf.append( XMLUtil.closeElement("Content") );
			buf.append( "\r\n" );
		} else if ( "failures".equals(type) || "result".equals(type) ) {
			// The report XML is inserted as child markup, not as text. This only stays well-formed
			// because getContent strips the XML prolog.
			buf.append( getContent() );
			buf.append( "\r\n" );
		} else if ( "info".equals(type) || "error".equals(type) ) {
			buf.append( XMLUtil.toXML(getContent(), false) );
		} else {
			// we didn't recognize this event
			buf.append(STR_UNRECOGNIZED_MESSAGE);
			Logger.getLogger().warn("Failed to obtain StubEvent label from the JMS message: " + "received a message that does not appear to be generated by a Parasoft Server");
		}

		buf.append( XMLUtil.closeElement(NL_STUB_EVENT) );
		buf.append( "\r\n" );
		
		// close event
		buf.append( XMLUtil.closeElement("event") );
		
		return buf.toString();
	}
	
	/**
	 * A label to use when displaying the JMS Event
	 */
	public String getLabel() 
	{
		// A parse failure takes precedence over every message property.
		if ( _errorOverride ) {
			return STR_STUB_ERROR;
		}
		String ret = STR_UNRECOGNIZED_MESSAGE;
		Message msg = getMsg();
		
		try {
			String type = msg.getStringProperty( "type" );
			// Without a "type" string property, the boolean flags are checked in a fixed order and
			// the first true flag wins. Under JMS rules a missing boolean property reads as false.
			if (type == null) {
				if ( msg.getBooleanProperty("request") ) {
					ret = STR_REQUEST_RECEIVED;
				} else if ( msg.getBooleanProperty("response") ) {
					ret = STR_RESPONSE_SENT;
				} else if ( msg.getBooleanProperty("proxy_request") ) {
					ret = STR_PROXY_REQUEST_RECEIVED;
				} else if ( msg.getBooleanProperty("proxy_respose") ) {
					ret = STR_PROXY_RESPONSE_SENT;
				} else if ( msg.getBooleanProperty("failures") ) {
					// isSuccess may parse the report and set _errorOverride as a side effect.
					ret = isSuccess() ? STR_VALIDATION_SUCCESS : STR_VALIDATION_FAILURE;
				} else if ( msg.getBooleanProperty("error") ) {
					ret = STR_STUB_ERROR;
				} else {
					ret = STR_UNRECOGNIZED_MESSAGE;
					Logger.getLogger().warn("Failed to obtain StubEvent label from the JMS message: " + "received a message that does not appear to be generated by a Parasoft Server");
				}
			} else if ( type.equals("request") ) {
				ret = STR_REQUEST_RECEIVED;
			} else if ( type.equals("response") ) {
				ret = STR_RESPONSE_SENT;
			} else if ( type.equals("proxy_request") ) {
				ret = STR_PROXY_REQUEST_RECEIVED;
			} else if ( type.equals("proxy_response") ) {
				ret = STR_PROXY_RESPONSE_SENT;
			} else if ( type.equals("result") ) {
				ret = isSuccess() ? STR_VALIDATION_SUCCESS : STR_VALIDATION_FAILURE;
			} else if ( type.equals("error") ) {
				ret = EventConstants.get("log.event.compound", type);
			} else if ( type.equals("unknown") || type.equals("info") ) {
				ret = EventConstants.get("log.event.compound", type);
			} else {
				ret = STR_UNRECOGNIZED_MESSAGE;
				Logger.getLogger().warn("Failed to obtain StubEvent label from the JMS message: " + "received a message that does not appear to be generated by a Parasoft Server");
			}
		} catch( JMSException e ) {
			// If a property cannot be read, the label stays the unrecognized-message text.
			Logger.getLogger().error("Failed to obtain StubEvent label from the JMS message: " + e.getMessage(), e);
		}
		return ret;
	}
	
	/**
	 * Returns the name of the stub that produced this event.
	 * @return the stub name, or null if it could not be obtained
	 */
	public String getDestination() 
	{
		// Null when the property is absent or cannot be read. The asset, responder and client
		// getters below behave the same way.
		String ret = null;
		Message msg = getMsg();
		
		try {
			ret = msg.getStringProperty( "stub_name" );
		} catch( JMSException e ) {
			Logger.getLogger().error("Failed to obtain StubEvent destination from the JMS message: " + e.getMessage(), e);
		}
		return ret;
	}
	
	/**
	 * If this is a StubEvent, this will return the id of the Va responsible
	 * for the message.
	 * @return A String representation of the Va id
	 */
	public String getAssetId() 
	{
		String ret = null;
		Message msg = getMsg();
		
		try {
			ret = msg.getStringProperty( "asset_id" );
		} catch( JMSException e ) {
			Logger.getLogger().error("Failed to obtain StubEvent asset id from the JMS message: " + e.getMessage(), e);
		}
		return ret;
	}
	
	/**
	 * If this is a StubEvent, this will return the name of the Va responsible
	 * for the message.
	 * @return A String representation of the Va name
	 */
	public String getAssetName() 
	{
		String ret = null;
		Message msg = getMsg();
		
		try {
			ret = msg.getStringProperty( "asset_name" );
		} catch( JMSException e ) {
			Logger.getLogger().error("Failed to obtain StubEvent asset name from the JMS message: " + e.getMessage(), e);
		}
		return ret;
	}
	
	/**
	 * If this is a StubEvent, this will return the name of the responder that triggered
	 * this test event.
	 * @param msg a JMS Message.
	 * @return A String representation of the name of the responder that triggered this test event
	 */
	private static String createTriggerTestName( Message msg ) 
	{
		String ret = null;
		
		try {
			ret = msg.getStringProperty( "responder" );
		} catch( JMSException e ) {
			Logger.getLogger().error("Failed to obtain StubEvent responder name from the JMS message: " + e.getMessage(), e);
		}
		return ret;
	}
	
	/**
	 * For request, response, failures and result events this returns the responder name.
	 * For error, info and unknown events this returns the responder name followed by the message content.
	 * @return the reply text, or null if it could not be obtained
	 */
	public String getReply() 
	{
		String ret = null;
		Message msg = getMsg();
		String type = getEventType();
		try {
			if ("request".equals(type) || "response".equals(type)) {

				ret = msg.getStringProperty("responder");

			} else if ("proxy_request".equals(type) || "proxy_response".equals(type)) {

				ret = msg.getStringProperty("responder");

			} else if ("failures".equals(type) || "result".equals(type)) {

				ret = msg.getStringProperty("responder");

			} else if ("error".equals(type) || "info".equals(type)
					|| "unknown".equals(type)) {

				String responder = msg.getStringProperty("responder");
				// When there is no responder, the content appears alone with no prefix. Example:
				// responder "R1" and content "boom" give "R1: boom"; no responder gives "boom".
				responder = responder == null ? "" : responder + ": ";
				ret = responder + JMSMessageUtil.getStringContent(msg);

			} else {
				// An unrecognized type yields the placeholder label rather than null. Only a JMS
				// exception leaves the result null.
				ret = STR_UNRECOGNIZED_MESSAGE;
				Logger.getLogger().warn("Received a message that does not appear to be generated by Parasoft Server");
			}
		} catch( JMSException e ) {
			Logger.getLogger().error("Failed to obtain StubEvent property from the JMS message: " + e.getMessage(), e);
		}
		return ret;
	}
	
	/**
	 * For outgoing traffic (request or response), the message is received from or sent to a server or browser client.
	 * @return String of origin/destination client
	 */
	public String getOriginDestination() 
	{
		String ret = null;
		Message msg = getMsg();
		
		try {
			ret = msg.getStringProperty( "destination" );
		} catch( JMSException e ) {
			Logger.getLogger().error("Failed to obtain origin/destination property from the JMS message: " + e.getMessage(), e);
		}
		return ret;
	}
	
	/**
	 * For an outgoing (response), returns the client ip that the response was sent to.
	 * For an incoming (request), returns the client ip that sent the request.
	 * @return String of origin/destination client IP address
	 */
	public String getClientIP() 
	{
		String ret = null;
		
		try {
			ret = getMsg().getStringProperty( "client_ip" );
		} catch( JMSException e ) {
			Logger.getLogger().error("Failed to obtain client IP property from the JMS message: " + e.getMessage(), e);
		}
		return ret;
	}
	
	/**
	 * For an outgoing (response), returns the client hostname that the response was sent to.
	 * For an incoming (request), returns the client hostname that sent the request.
	 * @return String of origin/destination client hostname
	 */
	public String getClientHostname() 
	{
		String ret = null;
		
		try {
			ret = getMsg().getStringProperty( "client_hostname" );
		} catch( JMSException e ) {
			Logger.getLogger().error("Failed to obtain client hostname property from the JMS message: " + e.getMessage(), e);
		}
		return ret;
	}

	/**
	 * The event type of this message.
	 * The value of the "type" property is used when present; otherwise the
	 * boolean type flags of the message are checked.
	 * @return the event type, e.g. request, response or error
	 */
	public String getEventType() 
	{
		if ( _errorOverride ) {
			return "error";
		}
		Message msg = getMsg();
		try {
			// The "type" string property takes precedence over the boolean flags.
			if ( msg.getStringProperty("type") != null ) {
				return msg.getStringProperty("type");
			} else {
				if ( msg.getBooleanProperty("request") ) {
					return "request";
				} else if ( msg.getBooleanProperty("response") ) {
					return "response";
				} else if ( msg.getBooleanProperty("proxy_request") ) {
					return "proxy_request";
				} else if ( msg.getBooleanProperty("proxy_respose") ) {
					return "proxy_response";
				} else if ( msg.getBooleanProperty("failures") ) {
					return "failures";
				} else if ( msg.getBooleanProperty("error") ) {
					return "error";
				}
			}
		} catch (JMSException e) {
			Logger.getLogger().warn("Failed to obtain StubEvent type from the JMS message: " + e.getMessage(), e);
		}
		// Falls back to the localized unrecognized-message text rather than null. Callers
		// comparing against type names therefore reach their default branch.
		return STR_UNRECOGNIZED_MESSAGE;
	}
	
	/**
	 * Returns true if the message validation succeeded
	 * @return true if the message validation succeeded
	 */
	public boolean isSuccess()
	{
		String type = getEventType();
		// Error events count as failures without any parsing.
		if ( "error".equals(type) ) {
			return false;
		}
		if ( !"failures".equals(type) && !"result".equals(type) ) {
			Logger.getLogger().warn("invoking isSuccess on a StubEvent that is not a failure result event type");
			return false;
		}
		// The report is parsed lazily, and only for failures and result events.
		parseXmlResult();
		// A report that could not be parsed counts as a failure. A report with zero total errors
		// is a success.
		if ( _validationResult == null ) return false;
		return ( _validationResult.getTotalErrors() == 0 );
	}
	
	/**
	 * If this is a failures or result event, return the errors that caused this failure.
	 * @return List of Error objects
	 */
	public List<com.ellelia.stub.report.xml.Error> getErrors() {
		// A fresh empty list is returned, so callers never receive null.
		if ( _validationResult == null ) {
			return new LinkedList<com.ellelia.stub.report.xml.Error>();
		}
		return _validationResult.getAllErrors();
	}

	/**
	 * Grab the XML from this event and parse it
	 */
	private void parseXmlResult()
	{
		// Any of the four parse failures turns this event into an "error" event through
		// _errorOverride.
		if ( _validationResult == null ) {
			try {
				String failureXML = getContent();
				_validationResult = new XMLReportParser( failureXML );
			} catch (ParserConfigurationException e) {
				_errorOverride = true;
				Logger.getLogger().error("Failed to parse report XML: " + e.getMessage(), e);
			} catch (SAXException e) {
				_errorOverride = true;
				Logger.getLogger().error("Failed to parse report XML: " + e.getMessage(), e);
			} catch (IOException e) {
				_errorOverride = true;
				Logger.getLogger().error("Failed to parse report XML: " + e.getMessage(), e);
			} catch( XMLReportException e ) {
				_errorOverride = true;
				Logger.getLogger().error("Invalid XML report: " + e.getMessage(), e);
			}
		}
	}

	/**
	 * The header properties associated with the event
	 */
	private String getHeaders()
	{
		String headers = null;
		try {
			headers = getMsg().getStringProperty( "Headers" );
		} catch (JMSException e) {
			// The exception text takes the place of the headers, so the problem is visible
			// wherever headers are shown.
			headers = e.getMessage(); // JMS message format is invalid    
			Logger.getLogger().warn("StubEvent contains a JMS message that does not appear to be generated by a Parasoft Server: " + e.getMessage(), e);
		}
		if ( headers == null ) {
			return "";
		}
		return headers;
	}
	
	/**
	 * Get the content of this StubEvent.
	 * If this is request/response type Event, the content is the message being sent or received
	 * If this is a failures/result type Event, the content is the result of the message test
	 * @return String The text formatted content of this JMS message
	 */
	private String getContent()
	{
		String content = null;
		try {
			content = JMSMessageUtil.getStringContent( getMsg() );
			// The content is beautified before the prolog is stripped. toXML embeds failure and
			// result content inside StubEvent, and an XML declaration there would not be
			// well-formed.
			content = XMLUtil.attemptBeautify(content);
			content = XMLUtil.stripXMLProlog(content);
		} catch (JMSException e) {
			// The exception text takes the place of the content. A null result is turned into "".
			content = e.getMessage(); // JMS message content is invalid
			Logger.getLogger().warn("Failed to obtain text content of JMS message", e);
		}
		if ( content == null ) {
			return "";
		}
		return content;
	}
	
	/**
	 * General message about the StubEvent
	 * @return A String representation of the message
	 */
	public String getGeneralMessage()
	{
		String type = getEventType();
		if ( "failures".equals(type) || "result".equals(type) ) {
			// Example: stub "Stub1" with responder "R1" gives "Stub1, R1". Types other than these
			// three give null.
			return getDestination() + ", " + getReply();
		} else if ( "error".equals(type) ) {
			return getDestination();
		}
		return null;
	}
	
	/**
	 * Specific details about the StubEvent
	 * For most types, this will simply be the reason for the message, 
	 * though for failures and result type, this will include the error text itself.
	 * @return A String representation of the message
	 */
	public String getDetailMessage()
	{
		String eventType = getEventType();
		if ( "failures".equals(eventType) || "result".equals(eventType) ) {
			List<com.ellelia.stub.report.xml.Error> errors = getErrors();
			String msg;
			if ( !errors.isEmpty() ) {
				Object[] args = { Integer.valueOf(errors.size()) };
				// A count of exactly one selects the singular key, and any other count the plural
				// key. Example: errors "a" and "b" give the plural text, then ":\n a;\n b".
				msg = errors.size() == 1 ? EventConstants.get("failure.compound", args) : EventConstants.get("failures.compound.2", args);
				msg += ":\n " + errors.get(0).getMessage();
				for ( int i = 1, len = errors.size() ; i < len ; i++ ) {
					msg += ";\n " + errors.get(i).getMessage();
				}
				return msg;
			} else  {
				// With no errors, the label is returned, which is the validation success or
				// failure text.
				msg = getLabel();
				return msg;
			}
		} else if ( "error".equals(eventType) || "info".equals(eventType) || "unknown".equals(eventType) ) {
			return getReply();
		}
		return null;
		
	}
}
