/*
 * Serves one JMS queue. The constructor looks up a QueueConnectionFactory through JNDI, opens and
 * starts a connection, and creates a receiver session whose receiver delivers messages
 * asynchronously to this listener. It also creates a separate sender session and, when configured,
 * a sender bound to a reply-to queue. The overrides supply reply messages and producers to
 * AbstractMessageListener. If any step after the connection exists fails, the connection is closed
 * before the exception leaves the constructor, and shutDown closes the sender, receiver, both
 * sessions and the connection one by one, logging close failures rather than throwing them.
 */
package com.ellelia.stub.jms;

import com.ellelia.net.jms.JMSMessageUtil;
import com.ellelia.preferences.AppPreferenceProvider;
import com.ellelia.stub.StubConstants;
import com.ellelia.stub.deployment.JMSConfiguration;
import com.ellelia.util.StringUtil;

import javax.jms.BytesMessage;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.MessageProducer;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueReceiver;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.StreamMessage;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Listener for JMS Point-To-Point messaging providers
 * 
 * Uses JMSMessageHandler to respond to received messages
 */
public class QueueMessageListener extends AbstractMessageListener {

  public QueueMessageListener(JMSConfiguration jmsConfiguration, InitialContext jndi,
      JMSMessageHandler jmsMessageHandler, boolean quiet) throws NamingException, JMSException {
    super(jmsMessageHandler, quiet);
    this.jmsConfiguration = jmsConfiguration;

    Logger.getLogger().debug(
        "looking up QueueConnectionFactory using JNDI: " + //$NON-NLS-1$
            jmsConfiguration.getQueueConnectionFactory());
    QueueConnectionFactory queueConnectionFactory =
        (QueueConnectionFactory) jndi.lookup(jmsConfiguration.getQueueConnectionFactory());

    String username = jmsConfiguration.getUsername();
    String password = jmsConfiguration.getPassword();
    // Credentials are used only when the username has content; a password on its own is ignored
    // and the no-argument call is made.
    if (StringUtil.hasContent(username)) {
      Logger.getLogger().debug(
          "QueueConnectionFactory.createQueueConnection(\"" + username + "\", \"********\")"); //$NON-NLS-1$ //$NON-NLS-2$
      queueConnection = queueConnectionFactory.createQueueConnection(username, password);
    } else {
      Logger.getLogger().debug("QueueConnectionFactory.createQueueConnection()");
      queueConnection = queueConnectionFactory.createQueueConnection();
    }
    // Set only after every step succeeds; until then the finally block treats the listener as
    // half-built and closes the connection.
    boolean constructed = false;
    try {
    Logger.getLogger().debug("QueueConnection.start()");
    // The connection is started before the receiver exists, so delivery can begin as soon as the
    // listener is registered below.
    queueConnection.start();

    Logger.getLogger().debug(
        "Receiver: QueueConnection.createQueueSession(false, Session.AUTO_ACKNOWLEDGE)"); //$NON-NLS-1$
    queueReceiverSession = queueConnection.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
    Logger.getLogger().debug("Receiver: created QueueSession" + queueReceiverSession); //$NON-NLS-1$

    ClassLoader classLoader =
        AppPreferenceProvider.getSystemPropertiesPreferenceProvider().getClassLoader();
    // Resolves the configured destination on the receiver session; the result may be null, which
    // the debug line prints and the start-up notice skips.
    Queue queue =
        (Queue) JMSMessageUtil.attemptContextThenPhysicalDestinationLookup(jndi,
            queueReceiverSession, jmsConfiguration.getDestination(), true, classLoader);
    Logger.getLogger().debug(
        "destination Queue: " + ((queue != null) ? queue.getQueueName() : "null")); //$NON-NLS-1$ //$NON-NLS-2$

    if (queue != null && !quiet) {
      Logger.getLogger().info(StubConstants.get("starting.jms.listener", queue.getQueueName()));
    }

    String messageSelector = jmsConfiguration.getMessageSelector();
    // With a selector only matching messages reach this listener; a selector without content
    // receives everything on the queue.
    if (StringUtil.hasContent(messageSelector)) {
      Logger.getLogger().debug(
          "creating QueueReceiver with message selector: " + messageSelector); //$NON-NLS-1$
      queueReceiver = queueReceiverSession.createReceiver(queue, messageSelector);
    } else {
      Logger.getLogger().debug("creating QueueReceiver without message selector"); //$NON-NLS-1$
      queueReceiver = queueReceiverSession.createReceiver(queue);
    }
    queueReceiver.setMessageListener(this);

    Logger.getLogger().debug(
        "Sender: QueueConnection.createQueueSession(false, Session.AUTO_ACKNOWLEDGE)"); //$NON-NLS-1$
    // Replies go through a second session, separate from the one that drives the asynchronous
    // receiver.
    queueSenderSession = queueConnection.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
    Logger.getLogger().debug("Sender: created QueueSession" + queueSenderSession); //$NON-NLS-1$

    if (StringUtil.hasContent(jmsConfiguration.getReplyTo())) {
      // The reply-to queue is resolved on the sender session in the same way as the destination.
      Queue replyQueue =
          (Queue) JMSMessageUtil.attemptContextThenPhysicalDestinationLookup(jndi,
              queueSenderSession, jmsConfiguration.getReplyTo(), true, classLoader);
      Logger.getLogger().debug(
          "ReplyTo Queue: " + ((replyQueue != null) ? replyQueue.getQueueName() : "null")); //$NON-NLS-1$ //$NON-NLS-2$
      queueSender = queueSenderSession.createSender(replyQueue);
    }
    constructed = true;
    } finally {
      // Closing the connection also closes the sessions and consumers made from it; a close
      // failure is only logged, so the original exception still propagates.
      if (!constructed) {
        try {
          queueConnection.close();
        } catch (JMSException e) {
          Logger.getLogger().error(
              "An exception was thrown while closing JMS queueConnection: " + e.getMessage(), e); //$NON-NLS-1$
        }
      }
    }
  }

  public void shutDown() {
    // Each resource is closed in its own try block so one failure does not stop the rest, and null
    // checks skip anything never created.
    try {
      if (queueSender != null) {
        Logger.getLogger().debug("closing QueueSender"); //$NON-NLS-1$
        queueSender.close();
      }
    } catch (JMSException e) {
      Logger.getLogger().error(
          "An exception was thrown while closing JMS queueSender: " + e.getMessage(), e); //$NON-NLS-1$
    }
    // The removal notice uses the configured destination name, not the resolved queue name.
    String queue = jmsConfiguration.getDestination();
    try {
      if (queueReceiver != null) {
        Logger.getLogger().debug("closing QueueReceiver"); //$NON-NLS-1$
        queueReceiver.close();
      }
    } catch (JMSException e) {
      Logger.getLogger().error(
          "An exception was thrown while closing JMS queueReceiver: " + e.getMessage(), e); //$NON-NLS-1$
    } finally {
      // The removal notice is logged even when closing the receiver failed, unless the listener is
      // quiet.
      if (!quiet) {
        Logger.getLogger().info(StubConstants.get("removed.jms.listener", queue)); //$NON-NLS-1$
      }
    }
    try {
      if (queueReceiverSession != null) {
        Logger.getLogger().debug("closing QueueSession"); //$NON-NLS-1$
        queueReceiverSession.close();
      }
    } catch (JMSException e) {
      Logger.getLogger().error(
          "An exception was thrown while closing JMS queueReceiverSession: " + e.getMessage(), //$NON-NLS-1$
          e);
    }
    try {
      if (queueSenderSession != null) {
        Logger.getLogger().debug("closing QueueSession"); //$NON-NLS-1$
        queueSenderSession.close();
      }
    } catch (JMSException e) {
      Logger.getLogger().error(
          "An exception was thrown while closing JMS queueSenderSession: " + e.getMessage(), e); //$NON-NLS-1$
    }
    try {
      if (queueConnection != null) {
        Logger.getLogger().debug("closing QueueConnection"); //$NON-NLS-1$
        queueConnection.close();
      }
    } catch (JMSException e) {
      Logger.getLogger().error(
          "An exception was thrown while closing JMS queueConnection: " + e.getMessage(), e); //$NON-NLS-1$
    }
  }

  @Override
  protected Message getResponseMessage(Message requestMessage) throws JMSException {
    // The reply matches the request's message type and starts with an empty body; a TextMessage
    // and any other type, such as a plain Message, get a TextMessage. It is created on the
    // receiver session.
    if (requestMessage instanceof BytesMessage)
      return queueReceiverSession.createBytesMessage();
    else if (requestMessage instanceof StreamMessage)
      return queueReceiverSession.createStreamMessage();
    else if (requestMessage instanceof ObjectMessage)
      return queueReceiverSession.createObjectMessage();
    else if (requestMessage instanceof MapMessage)
      return queueReceiverSession.createMapMessage();
    else
      return queueReceiverSession.createTextMessage();
  }

  @Override
  protected MessageProducer getMessageProducer() {
    // The fixed reply-to sender; it is null when the configuration names no reply-to queue.
    return queueSender;
  }

  @Override
  protected MessageProducer getMessageProducer(Destination destination) throws JMSException {
    // Creates a new producer for the given destination on every call, using the sender session;
    // returns null only when that session does not exist.
    if (queueSenderSession == null)
      return null;
    return queueSenderSession.createProducer(destination);
  }

  private QueueSender queueSender;
  private QueueSession queueSenderSession;

  private QueueSession queueReceiverSession;
  private QueueConnection queueConnection;
  private QueueReceiver queueReceiver;

}
