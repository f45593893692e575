package com.ellelia.net.tibrv;

import com.ellelia.net.ByteStringWrapper;
import com.ellelia.util.DetailedMessageException;

/**
 * The interface which TibcoRV invokers implement.
 * It relies on a properties provider for the communication properties.
 *
 */
public interface ITibcoRVInvoker {

    /**
     * Invokes TibcoRV service with given message using properties provider for communication properties.
     *
     * @param soapMessage RV message.
     * @param provider    Provider of communication parameters
     * @param tt          the message logger
     * @return invocation result
     * @throws DetailedMessageException if the invocation fails
     */
    public ByteStringWrapper invoke(ByteStringWrapper soapMessage, ITibcoRVPropertiesProvider provider, TibcoRVMessageLogger tt) throws DetailedMessageException;

    /**
     * Returns the retrieved RV message (implementation specific).
     *
     * @return return the message that was retrieved
     */
    Object getRetrievedMessage();

    /**
     * Return the header information on the received message.
     *
     * @param log may be false, in this case no logging of parsing errors shall be issued
     */
    String getHeader(boolean log);

}
