/*
 * Reports queue messages without consuming them. createConsumer opens a QueueBrowser on the
 * destination, receiveMessages walks the browser's enumeration and passes each message whose ID
 * has not been seen to onMessage, and closeConsumer closes the browser. The ids set carries state
 * across receiveMessages calls, so a message still on the queue is reported once until the
 * consumer is closed.
 */
package com.ellelia.net.jms;

import com.ellelia.net.NetConstants;
import com.ellelia.util.DetailedMessageException;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Queue;
import javax.jms.QueueBrowser;

/** 
 * Provides a JMS monitor for queue destinations using the queue browser.
 */
public class JMSQueueMonitor extends AbstractJMSMonitor {

    private QueueBrowser browser;

    /**
     * JMS message IDs already passed to onMessage; the set is emptied when the consumer closes.
     */
    private Set<String> ids = new HashSet<String>();

    public JMSQueueMonitor(JMSConnectionSettings conConfig,
            JMSProvider provider, boolean recordMessages) {
        super(conConfig, provider, recordMessages);
    }

    @Override
    protected boolean createConsumer(Destination dest) throws JMSException,
            DetailedMessageException {
        // Only queues can be browsed; a topic destination closes the consumer and session first
        // and then fails with a DetailedMessageException.
        if (dest instanceof Queue) {
            this.browser = this.session.createBrowser((Queue) dest, this.conSettings.getMessageSelector());
            return true;
        } else {
            closeConsumerAndSession();
            Logger.getLogger().error("attempting to create a queue browser on a topic");
            // cannot queue browse on topic
            throw new DetailedMessageException(null,NetConstants.get("cannot.queue.browse.on.topic"), null);
        }
    }

    @Override
    protected void closeConsumer() {
        // used for queue browse monitor
        if (this.browser != null) {
            try {
                this.browser.close();
            } catch (JMSException e) {
                Logger.getLogger().warnTrace(e);
            }
        }
        // Because the IDs are cleared here, a browser opened later reports every message on the
        // queue again.
        this.ids.clear();
    }
    
    @Override
    protected void receiveMessages() throws JMSException {
        // for queue browse monitor
        @SuppressWarnings("unchecked") // the queue browser returns a raw Enumeration
        Enumeration<Message> messages = this.browser.getEnumeration();
        while (messages.hasMoreElements()) {
            Message msg = messages.nextElement();
            // Null entries are skipped, and an ID is added only after onMessage returns.
            if ((msg != null) && !this.ids.contains(msg.getJMSMessageID())) {
                onMessage(msg);
                this.ids.add(msg.getJMSMessageID());
            }
        }
    }

}
