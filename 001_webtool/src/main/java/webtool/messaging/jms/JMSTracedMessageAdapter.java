/*
 * Exposes one JMS message's payload and headers as a read-only traced message. Every setter does
 * nothing, and every getter reads through to the wrapped message data on each call, with nothing
 * cached. getHeaderField and getHeaderNames share the same ten standard JMS header names, and
 * getDestination and getSource are built on getHeaderField. getOperationName parses the body as
 * XML to get a name.
 */
package webtool.messaging.jms;

import com.ellelia.net.MessagePayload;
import com.ellelia.net.jms.IJMSVirtualizeHeadersData;
import com.ellelia.net.jms.JMSMessageUtil;
import com.ellelia.net.jms.JMSVirtualizeHeadersData;
import com.ellelia.net.jms.JMSVirtualizeMessageData;
import com.ellelia.net.traffic.AbstractTracedMessage;
import com.ellelia.xml.XMLUtil;

import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 *	An adapter that makes a JMS virtualize message data appearing as traced message
 *  
 */
public class JMSTracedMessageAdapter extends AbstractTracedMessage implements IJMSVirtualizeHeadersData {
	
	/**
	 * Reported as the content type for every message, whatever the payload actually holds.
	 */
	private static final String NL_CONTENT_TYPE = "text/xml";
	private JMSVirtualizeMessageData _message;
	
	/**
	 * Create a JMS traced message with the minimum message data
	 * @param message the JMS message data to adapt
	 */
	public JMSTracedMessageAdapter (JMSVirtualizeMessageData message) {
		this._message = message;
	}
	/**
	 * These setters do nothing, so writes through the traced-message interface never reach the
	 * wrapped JMS data.
	 */
	public void setBodyString(String string) {
		//not supported
	}

	public void setBodyBytes(byte[] bytes) {
		//not supported		
	}

	public void setHeader(String name, Object value) {
		//not supported
	}

	
	public void setContentType(String contentType) {
		//not supported	
	}

	
	public void setCharacterEncoding(String encoding) {
		//not supported
	}

	
	public String getBodyString() {
		MessagePayload payload = _message.getPayload();
		return payload.getString();
	}

	
	public byte[] getBodyBytes() {
		MessagePayload payload = _message.getPayload();
		return payload.getBytes();
	}

	
	public String getHeaders() {
		JMSVirtualizeHeadersData headers = _message.getHeaders();
		return JMSMessageUtil.getHeader(headers);
	}

	
	/**
	 * Numeric and boolean headers are turned into text, so a JMSPriority of 4 comes back as "4".
	 * Any name outside the ten handled here yields the empty string, including a case variant such
	 * as "jmstype".
	 */
	public Object getHeaderField(String name) {
		String ret = "";
		JMSVirtualizeHeadersData headers = _message.getHeaders();
		if("JMSReplyTo".equals(name)) {
			ret = headers.getJMSReplyTo();
		} else if("JMSDestination".equals(name)) {
			ret = headers.getJMSDestination();
		} else if("JMSMessageID".equals(name)) {
			ret = headers.getJMSMessageID();
		} else if("JMSCorrelationID".equals(name)) {
			ret = headers.getJMSCorrelationID();
		} else if("JMSExpiration".equals(name)) {
			ret = String.valueOf(headers.getJMSExpiration());
		} else if("JMSTimestamp".equals(name)) {
			ret = String.valueOf(headers.getJMSTimestamp());
		} else if("JMSPriority".equals(name)) {
			ret = String.valueOf(headers.getJMSPriority());
		} else if("JMSDeliveryMode".equals(name)) {
			ret = String.valueOf(headers.getJMSDeliveryMode());
		} else if("JMSType".equals(name)) {
			ret = headers.getJMSType();
		} else if("JMSRedelivered".equals(name)) {
			ret = String.valueOf(headers.getJMSRedelivered());
		}
			
		return ret;
	}

	
	/**
	 * A new list is built on each call, so callers may modify it. Its ten names must stay in step
	 * with the branches of getHeaderField.
	 */
	public Collection<String> getHeaderNames() {
		List<String> names = new Vector<String>();
		names.add("JMSReplyTo");
		names.add("JMSDestination");
		names.add("JMSMessageID");
		names.add("JMSCorrelationID");
		names.add("JMSExpiration");
		names.add("JMSTimestamp");
		names.add("JMSPriority");
		names.add("JMSDeliveryMode");
		names.add("JMSType");
		names.add("JMSRedelivered");
		return names;
	}

	
	public String getContentType() {
		return NL_CONTENT_TYPE;
	}

	
	public String getCharacterEncoding() {
		return "UTF-8";
	}

	
	/**
	 * Goes through getHeaderField, so it returns the same text as a lookup of "JMSDestination".
	 */
	public String getDestination() {
		return String.valueOf(this.getHeaderField("JMSDestination"));
	}

	
	/**
	 * The source comes from the JMSReplyTo header.
	 */
	public String getSource() {
		return String.valueOf(this.getHeaderField("JMSReplyTo"));
	}

	public String getSoapAction() {
		return null;
	}
	
	/**
	 * Builds an XML document from the body text and returns the name that XMLUtil.getRootName
	 * gives for it. SAX, IO and parser configuration failures are logged through the package
	 * logger, and the method then falls through to return null, so a body that does not parse
	 * gives null rather than an exception.
	 */
	public String getOperationName() {
	    try
		{
			return XMLUtil.getRootName(XMLUtil
					.buildDocumentFromString(getBodyString()));
		}
		catch (SAXException e)
		{
			Logger.getLogger().error(e);
		}
		catch (IOException e)
		{
			Logger.getLogger().error(e);
		}
		catch (ParserConfigurationException e)
		{
			Logger.getLogger().error(e);
		}
        return null;
    }
	
	//--------------------------------------------
	// JMS Properties methods 
	//--------------------------------------------
	
	@Override
	public String getJMSCorrelationID() {
		// Each accessor in this group fetches the headers object afresh from the wrapped message
		// and returns the field unchanged, without the string conversion that getHeaderField
		// applies.
		JMSVirtualizeHeadersData headers = _message.getHeaders();
		return headers.getJMSCorrelationID();
	}
	@Override
	public Map<String, Object> getJMSProperties() {
		JMSVirtualizeHeadersData headers = _message.getHeaders();
		return headers.getJMSProperties();
	}
	
	public int getJMSDeliveryMode() {
		JMSVirtualizeHeadersData headers = _message.getHeaders();
		return headers.getJMSDeliveryMode();
	}

	
	public String getJMSDestination() {
		JMSVirtualizeHeadersData headers = _message.getHeaders();
		return headers.getJMSDestination();
	}

	
	public long getJMSExpiration() {
		JMSVirtualizeHeadersData headers = _message.getHeaders();
		return headers.getJMSExpiration();
	}

	
	public String getJMSMessageID() {
		JMSVirtualizeHeadersData headers = _message.getHeaders();
		return headers.getJMSMessageID();
	}

	
	public int getJMSPriority() {
		JMSVirtualizeHeadersData headers = _message.getHeaders();
		return headers.getJMSPriority();
	}

	
	public boolean getJMSRedelivered() {
		JMSVirtualizeHeadersData headers = _message.getHeaders();
		return headers.getJMSRedelivered();
	}

	
	public String getJMSReplyTo() {
		JMSVirtualizeHeadersData headers = _message.getHeaders();
		return headers.getJMSReplyTo();
	}

	
	public long getJMSTimestamp() {
		JMSVirtualizeHeadersData headers = _message.getHeaders();
		return headers.getJMSTimestamp();
	}

	
	public String getJMSType() {
		JMSVirtualizeHeadersData headers = _message.getHeaders();
		return headers.getJMSType();
	}
	@Override
	public boolean hasMessage() {
		// Only this method checks for a missing message. The other getters dereference _message
		// directly, so callers should test this first when the adapter may wrap null.
		if(_message != null){
			return true;
		}else{
			return false;
		}
	}

}
