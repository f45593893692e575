/*
 * Wraps an HTTPMessage so traffic code can read it through the AbstractTracedMessage and
 * ICustomReadableMessage views. Each getter reads through to the wrapped message's payload or
 * headers, and returns null when the message, payload or headers are absent, while the setters
 * change nothing. Destination, SOAP action and transport version are derived from header values by
 * HTTPHeadersUtil. The operation name is the root element of the body parsed as XML, cached after
 * the first successful parse.
 */
package webtool.net;

import com.ellelia.api.ICustomReadableMessage;
import com.ellelia.net.HTTPHeaders;
import com.ellelia.net.HTTPHeadersUtil;
import com.ellelia.net.HTTPMessage;
import com.ellelia.net.MessagePayload;
import com.ellelia.net.traffic.AbstractTracedMessage;
import com.ellelia.net.traffic.TracedMessageUtil;
import com.ellelia.xml.XMLUtil;

import java.io.IOException;
import java.util.Collection;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Adapter to get an {@link HTTPMessage} interface to act like an {@link AbstractTracedMessage}.
 * Not all operations are supported; the setters do nothing.
 */
public class HTTPMessageITracedMessageAdapter extends AbstractTracedMessage implements ICustomReadableMessage {
	/**
	 * Null is allowed; hasMessage reports whether one is present, and every accessor checks it
	 * before reading.
	 */
	private HTTPMessage _message;
	
	public HTTPMessageITracedMessageAdapter(HTTPMessage message) {
		_message = message;
	}
	
	public String getBodyString() {
		String ret = null;
		if(_message == null) return ret;
		
		MessagePayload payload = _message.getPayload();
		if(payload != null) {
			ret = payload.getString();
		}
		return ret;
	}

	public byte[] getBodyBytes() {
		byte[] ret = null;
		if(_message == null) return ret;
		
		MessagePayload payload = _message.getPayload();
		if(payload != null) {
			ret = payload.getBytes();
		}
		return ret;
	}

	public String getHeaders() {
		String ret = null;
		if(_message == null) return ret;
		
		HTTPHeaders headers = _message.getHeaders();
		if(headers != null) {
			ret = headers.getString();
		}
		return ret;
	}

	public String getHeaderField(String name) {
		String ret = null;
		if(_message == null) return ret;
		
		HTTPHeaders headers = _message.getHeaders();
		if(headers != null) {
			ret = headers.getHeaderField(name);
		}
		return ret;
	}
	
	public Collection<String> getHeaderNames() {
		Collection<String> ret = null;
		if(_message == null) return ret;
		
		HTTPHeaders headers = _message.getHeaders();
		if(headers != null) {
			ret = headers.getHeaderNames();
		}
		return ret;
	}

	public String getContentType() {
		String ret = null;
		if(_message == null) return ret;
		
		HTTPHeaders headers = _message.getHeaders();
		if(headers != null) {
			ret = headers.getContentType();
		}
		return ret;
	}

	public String getCharacterEncoding() {
		// Without a message the encoding falls back to UTF-8 rather than null, unlike the other
		// getters.
		if(_message == null) return "UTF-8";
		return _message.getCharacterEncoding();
	}

    public float getTransportVersion(){
        // Parses the full header text, so it relies on getHeaders and receives null when there is
        // no message.
        return HTTPHeadersUtil.getTransportVersion(getHeaders());
    }
	
	public boolean hasMessage() {
		if(_message != null) return true;
		return false;
	}
	
	public void setBodyString(String content) {
		//Nothing
	}

	public void setBodyBytes(byte[] content) {
		//Nothing
	}

	public void setHeader(String key, Object value) {
		//Nothing
	}
	
	public void setContentType(String mimeType) {
		//Nothing
	}


    public void setCharacterEncoding(String charset) {
		//Nothing
	}
	
	public String getDestination() {
		// The Host header and the raw header text together let HTTPHeadersUtil build the
		// destination URL.
		String hostObj = getHeaderField("Host"); //$NON-NLS-1$
		String headers = getHeaders();
		return HTTPHeadersUtil.getDestinationURL(hostObj, headers);
	}

	public String getSource() {
		//Fields not included in HTTPMessage
        return null;
	}

    public String getSoapAction(){
        String soapActionObj = getHeaderField("SOAPAction"); //$NON-NLS-1$
        String actionObj = getHeaderField("action"); //$NON-NLS-1$
        // Both the SOAPAction and action headers are looked up, and HTTPHeadersUtil chooses the
        // result from the two.
        return HTTPHeadersUtil.getSOAPAction(soapActionObj, actionObj);
    }

    public String getOperationName() {
        Document doc = getDocument();
        // Gives the root element name of the XML body, or null when no document could be built.
        if(doc != null) return XMLUtil.getRootName(doc);
        return null;
    }
    
    /**
     * Cached parse of the body, filled by getDocument; stays null after a failed parse.
     */
    private Document doc;

    private Document getDocument() {
        // Only a successful parse is cached; after an exception doc stays null, so the next call
        // tries again. Each failure is logged, not thrown.
        if(doc == null) {
            try {
                String body = TracedMessageUtil.getXMLBodyIfPossible(this);          
                doc = XMLUtil.buildDocumentFromString(body);
            } catch (IOException e) {
                Logger.getLogger().error(e);
            } catch (ParserConfigurationException e) {
                Logger.getLogger().error(e);
            } catch (SAXException e) {
                Logger.getLogger().error(e);
            }
        }
        return doc;
    }
}
