package com.ellelia.net.jms;

import com.ellelia.util.DetailedMessageException;
import com.ellelia.util.ThreadUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.Session;
import javax.naming.NamingException;

/**
 * Base functionality for JMS monitor class.
 */
public abstract class AbstractJMSMonitor implements Runnable {

    protected static final int WAIT_TIME = 1000;

    private volatile boolean _monitoring = false;
    private volatile boolean _finished = true;

    /**
     * This is null unless recordMessages was set; getMessages() then returns an empty list and
     * nothing is recorded.
     */
    private Collection<Message> _messages;
    private JMSProvider _provider;

    private MessageListener _messageListener;
    protected JMSConnectionSettings conSettings;

    protected Session session;
    private IJMSMessagingSession _connection;

    /**
     * Initializes a new AbstractJMSMonitor.
     * 
     * @param conConfig
     *            The connection settings.
     * @param provider
     *            The JMS provider to use.
     * @param recordMessages
     *            If <code>true</code>, then record all messages that are received.
     */
    public AbstractJMSMonitor(JMSConnectionSettings conConfig, JMSProvider provider, boolean recordMessages) {
        conSettings = conConfig;
        _provider = provider;
        if (recordMessages) {
            _messages = Collections.synchronizedList(new LinkedList<Message>());
        }
    }

    /**
     * Starts the broker and listener.
     * 
     * <p>
     * Pre: _connection has been set.
     * 
     * @return <code>true</code> if the monitor was successfully started; <code>false</code> otherwise.
     * @throws JMSException
     *             <ul>
     *             <li>An internal error has occurred.
     *             <li>A security exception has occurred.
     *             </ul>
     * @throws NamingException
     * @throws DetailedMessageException
     */
    public boolean startListening() throws JMSException, DetailedMessageException, NamingException {
        // check if we are ready to run
        if (_connection == null) {
            Logger.getLogger().warn("No connection provided");
            return false;
        }
        // otherwise, want to be very explicit about our state
        if (isMonitoring()) {
            Logger.getLogger().warn("Warning: attempting to start listening in JMSMonitor while it is still running!");
            // The earlier run is stopped and its resources released before the connection is
            // initialized again.
            stopListening();
        }
        if (!_finished) {
            Logger.getLogger().warn("Warning: attempting to start listening in JMSMonitor while it is apparently not finished from a previous run");
            closeConsumerAndSession();
        }

        try {
            // Per the interface contract, init() must come before createSession().
            _connection.init();
            session = _connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
            // A null session means the connection was never created; this is reported as false
            // rather than as an exception.
            if (session == null) {
                return false;
            }
            Destination dest = _connection.getDestination(session);
            if (!createConsumer(dest)) {
                closeConsumerAndSession();
                return false;
            }
            // The connection is started only after the consumer exists, so delivery begins with
            // the consumer in place.
            _connection.start();
        } catch (DetailedMessageException e) {
            // Partly created consumer, session and connection are released, then the same
            // exception is rethrown unchanged.
            closeConsumerAndSession();
            throw e;
        } catch (JMSException e) {
            closeConsumerAndSession();
            throw e;
        } catch (NamingException e) {
            closeConsumerAndSession();
            throw e;
        }

        Thread t = new Thread(this);
        // Both flags are set before t.start(), so run() sees _monitoring as true on its first
        // check; setting them later could end the loop at once.
        _monitoring = true;
        _finished = false;
        t.start();
        return _monitoring;
    }

    protected abstract boolean createConsumer(Destination dest) throws JMSException, DetailedMessageException;

    /**
     * Stops listening on the broker.
     */
    public void stopListening() {
        if (isMonitoring()) {
            _monitoring = false;
            // Polling once a second against a 5000 ms limit means the wait can last about six
            // seconds. For example, a check at 4999 ms still sleeps a full second.
            long forceFinish = System.currentTimeMillis() + 5000;
            // wait up to five seconds for the receiving thread to finish
            while (!_finished && System.currentTimeMillis() < forceFinish) {
                ThreadUtil.sleep(1000);
            }

            // Consumer, session and connection are closed even if the receiving thread has not
            // finished within the limit.
            closeConsumerAndSession();
            // Forced to true so the next startListening() does not warn about an unfinished run.
            _finished = true;
        }
    }

    /**
     * Closes all the consumers and the associated session
     */
    protected void closeConsumerAndSession() {
        // Resources are closed in reverse order of creation: consumers, then session, then
        // connection.
        closeConsumer();
        if (session != null) {
            try {
                session.close();
            } catch (JMSException e) {
                Logger.getLogger().warnTrace(e);
            }
        }
        if (_connection != null) {
            _connection.close();
        }
    }

    /**
     * Closes all the consumers
     */
    protected abstract void closeConsumer();

    /**
     * Indicates whether the monitor is in the 'listening' state or not.
     * 
     * @return <code>true</code> if the monitor is in the 'listening' state, or <code>false</code> if the monitor is in the 'idle' state.
     */
    public boolean isMonitoring() {
        return _monitoring;
    }

    /**
     * Function which continuously receives messages.
     * 
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
        // The loop ends when stopListening() clears _monitoring or when a receive fails.
        while (_monitoring) {
            try {
                receiveMessages();
            } catch (JMSException e) {
                e.printStackTrace();
                Logger.getLogger().warnTrace(e);
                // A receive error ends the thread. continue re-checks the loop condition, which is
                // now false.
                closeConsumerAndSession();
                _monitoring = false;
                continue;
            }
        }
        // This tells stopListening() that the thread has exited.
        _finished = true;
    }

    /**
     * Attempts to receive a message until we have monitoring disabled.
     * <p>
     * This should have a small wait, then allow the thread to interrupt.
     * 
     * @throws JMSException
     */
    protected abstract void receiveMessages() throws JMSException;

    /**
     * Sets the message listener which will be notified about any new JMS message that is received.
     * <p>
     * To turn this listener off, set it to <code>null</code>.
     * 
     * @param listener
     *            The {@link MessageListener}. <code>null</code> will set this listener off.
     * @see {@link #startListening()}
     */
    public void setMessageListener(MessageListener listener) {
        _messageListener = listener;
    }

    /**
     * Set the connection to use when using {@link #startListening()}.
     * 
     * @param messagingSession
     *            The new connection for this monitor to use.
     */
    public void setConnection(IJMSMessagingSession messagingSession) {
        _connection = messagingSession;
    }

    /**
     * Sets the JMS provider that will be used by this monitor to obtain the real JMS message from a received message.
     * 
     * @param provider
     *            <code>null</code> will pass received messages on unchanged.
     */
    public void setProvider(JMSProvider provider) {
        _provider = provider;
    }

    /**
     * Called when this listener receives a message.
     * 
     * @param message
     *            The message to process.
     * @throws JMSException
     * @see MessageListener#onMessage(Message)
     */
    public void onMessage(Message message) throws JMSException {
        Message actual;
        if (_provider == null) {
            actual = message;
        } else {
            actual = _provider.getRealJMSMessage(message);
        }

        if (_messages != null) {
            // The converted message is recorded, and it is recorded before the listener sees it.
            _messages.add(actual);
        }
        if (_messageListener != null) {
            _messageListener.onMessage(actual);
        }
    }

    /**
     * Returns all messages that were received by this JMSMonitor JMS messages may be received by this listener using either {@link #startListening()} or using {@link #onMessage(Message)}.
     * 
     * @return All messages that were received by this JMSMonitor.
     */
    public Collection<Message> getMessages() {
        // While recording, this is a copy of the list taken at the time of the call.
        return _messages == null ? Collections.<Message> emptyList() : new LinkedList<Message>(_messages);
    }

    /**
     * Indicates whether the monitor has recorded any messages that it received.
     * 
     * @return <code>true</code> if the monitor has recorded any messages; <code>false</code> otherwise.
     */
    public boolean hasMessages() {
        if (_messages == null || _messages.isEmpty()) {
            return false;
        }
        return true;
    }

}
