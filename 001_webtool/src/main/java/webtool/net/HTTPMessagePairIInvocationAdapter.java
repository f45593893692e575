/*
 * Presents an HTTPMessagePair as an IInvocation by wrapping its request and its response each in
 * an HTTPMessageITracedMessageAdapter. The transport version is read from the request headers,
 * while execution time and WSDL URL are fixed at 0 and null.
 */
package webtool.net;

import com.ellelia.net.HTTPMessagePair;
import com.ellelia.net.traffic.IInvocation;
import com.ellelia.net.traffic.ITracedMessage;

/**
 * Adapter to get an {@link HTTPMessagePair} interface to act like an {@link IInvocation}.
 * Not all operations are supported.
 */
public class HTTPMessagePairIInvocationAdapter implements IInvocation {

    private HTTPMessageITracedMessageAdapter _request;
    
    private HTTPMessageITracedMessageAdapter _response;

    public HTTPMessagePairIInvocationAdapter(HTTPMessagePair messagePair) {
        // messagePair itself must not be null; either message inside it may be, because the
        // adapter tolerates a missing message.
        _request = new HTTPMessageITracedMessageAdapter(messagePair.getRequest());
        _response = new HTTPMessageITracedMessageAdapter(messagePair.getResponse());
    }

    public int getTransport() {
        return 1; // HTTP transport
    }
    
    public float getTransportVersion(){
        return _request.getTransportVersion();
    }
    
    public ITracedMessage getRequestMessage() {
        return _request;
    }

    public void setRequestMessage(ITracedMessage message) {
        // Only adapter instances are accepted; any other ITracedMessage, or null, is ignored and
        // the current one is kept.
        if(message instanceof HTTPMessageITracedMessageAdapter) {
            _request = (HTTPMessageITracedMessageAdapter)message;
        }
    }

    public ITracedMessage getResponseMessage() {
        return _response;
    }

    public void setResponseMessage(ITracedMessage message) {
        if(message instanceof HTTPMessageITracedMessageAdapter) {
            _response = (HTTPMessageITracedMessageAdapter)message;
        }
    }

    public long getExecutionTime() {
        return 0;
    }

    public String getWsdlUrl() {
        return null;
    }

}
