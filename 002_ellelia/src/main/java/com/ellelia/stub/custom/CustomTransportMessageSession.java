/*
 * Adapts an ICustomTransportMessage to the MessageSession contract. Body, encoding and headers are
 * read straight from the wrapped message on each call. The request transport message is rebuilt
 * from them.
 */
package com.ellelia.stub.custom;

import com.ellelia.net.ByteStringWrapper;
import com.ellelia.net.HttpProxyTransportMessage;
import com.ellelia.net.TransportMessage;
import com.ellelia.stub.Constants;
import com.ellelia.stub.MessageErrorHandler;
import com.ellelia.stub.MessageSession;
import com.ellelia.stub.StubException;

import java.util.Map;

public class CustomTransportMessageSession extends MessageSession implements Constants
{

    private ICustomTransportMessage message;

    public CustomTransportMessageSession( ICustomTransportMessage message, MessageErrorHandler errorHandler )
    {
        super( errorHandler );
        this.message = message;
    }

    @Override
    public byte[] getRequest() throws StubException
    {
        return this.message.getBodyBytes();
    }

    @Override
    public String getCharacterEncoding()
    {
        return message.getCharacterEncoding();
    }

    @Override
    public Map<String, String> getHeaders()
    {
        return message.getHeaders();
    }

    @Override
    public String getHeadersAsString()
    {
        return message.getHeadersAsString();
    }

    @Override
    public String getStubName() throws StubException
    {
        // No stub name is derived from a custom transport message, so this returns null.
        return null;
    }

    @Override
    public String getNullStubMessage()
    {
        // Returns empty text as the message for the case where no stub is found.
        return "";
    }

    @Override
    public Object getRequestMessageObj()
    {
        // Returns the wrapped message itself as the request object.
        return message;
    }

    @Override
    public TransportMessage getRequestTransportMessage() throws StubException
    {
        // Builds a new HttpProxyTransportMessage on each call. It pairs the header text with the
        // body bytes, wraps those bytes with their declared encoding, and adds the request origin
        // from the base session.
        return new HttpProxyTransportMessage( getHeadersAsString(), new ByteStringWrapper( getRequest(),
                getCharacterEncoding() ), getRequestOrigin() );
    }
}
