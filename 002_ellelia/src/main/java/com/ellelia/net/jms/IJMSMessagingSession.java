package com.ellelia.net.jms;

import com.ellelia.util.DetailedMessageException;

import java.util.List;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Session;
import javax.naming.NamingException;

/**
 * Wrapper for a JMS Message Session.
 * 
 * <p>
 * <b>Contract:</b> You must call the {@link #init()} method before attempting to use this connection. Operations which need the internal {@link Connection} will fail while this connection has not been initialized.
 */
public interface IJMSMessagingSession {

    /**
     * Initializes the internal {@link Connection connection} for general use.
     * 
     * @throws DetailedMessageException
     *             On error.
     */
    void init() throws DetailedMessageException;

    /**
     * @throws JMSException
     * @see Connection#start()
     */
    void start() throws JMSException;

    /**
     * @param transacted
     * @param acknowledgeMode
     * @return
     * @throws JMSException
     * @see Connection#createSession(boolean, int)
     */
    Session createSession(boolean transacted, int acknowledgeMode) throws JMSException;

    /**
     * Returns the Destination configured for this object.
     * 
     * @param session
     *            The session to use.
     * @return The JMS Destination to use.
     * @throws NamingException
     * @throws JMSException
     * @throws DetailedMessageException
     * @see {@link #getDestination(String, boolean, Session)}
     * @see IJMSMessagingSession#init()
     */
    Destination getDestination(Session session) throws NamingException, JMSException, DetailedMessageException;

    /**
     * Returns the Destination for a given destination name and type.
     * 
     * @param destinationName
     *            The requested destination's name.
     * @param isTopic
     *            If <code>true</code>, the requested Destination is a JMS Topic; otherwise, it is a JMS Queue.
     * @param session
     *            The JMS session to use.
     * @return The Destination, or <code>null</code> if the desired JMS Destination could not be obtained.
     * @throws NamingException
     * @throws JMSException
     * @throws DetailedMessageException
     * @see getDestination(Session)
     */
    Destination getDestination(String destinationName, boolean isTopic, Session session) throws NamingException, JMSException, DetailedMessageException;

    /**
     * Returns a list of all Queue names (all Destinations that we can send slash receive messages via.)
     * 
     * @return A list of all Queue names, or <code>null</code> on error.
     * @throws NamingException
     *             on error.
     * @throws DetailedMessageException
     */
    List<String> getQueueNames() throws NamingException, DetailedMessageException;

    /**
     * Clean up routines. Call this method when you're finished using this object.
     */
    void close();

}
