package com.ellelia.net.jms;

import com.ellelia.net.MessagePayload;

/**
 * Represents the JMS message data for communication between classes. This
 * represents either request or response messages.
 */
public class JMSVirtualizeMessageData {

    /** JMS message header data. */
    private JMSVirtualizeHeadersData headers;

    /** JMS message body. Can be text or binary. */
    private MessagePayload payload;

    public JMSVirtualizeMessageData() {
        //make sure that headers are always non-null, to avoid NPEs
        this.headers = new JMSVirtualizeHeadersData();
    }
    
    /**
     * Class constructor.
     * @param headers
     * @param payload may be null.
     */
    public JMSVirtualizeMessageData(JMSVirtualizeHeadersData headers,
            MessagePayload payload) {
        // Unlike the no-argument constructor, this one substitutes nothing, so passing null
        // headers makes getHeaders return null.
        this.headers = headers;
        this.payload = payload;
    }

    public JMSVirtualizeHeadersData getHeaders() {
        return this.headers;
    }

    public void setHeaders(JMSVirtualizeHeadersData headers) {
        this.headers = headers;
    }

    public MessagePayload getPayload() {
        return this.payload;
    }

    public void setPayload(MessagePayload payload) {
        this.payload = payload;
    }
}
