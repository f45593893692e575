/*
 * Connects to a JMS provider through a TopicConnectionFactory looked up in JNDI, subscribes to a
 * configured topic, and can publish responses to a second topic. The constructor builds the
 * connection, session, subscriber and optional publisher in that order. It then starts the
 * connection and registers this object as the subscriber's listener. If any step fails, the
 * connection is closed in the finally block. Responses from getResponseMessage match the request's
 * message type and are sent only when a publisher exists. shutDown closes the subscriber,
 * publisher, session and connection in turn, logging failures instead of throwing.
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
import javax.jms.Session;
import javax.jms.StreamMessage;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public class TopicMessageListener extends AbstractMessageListener {

  /**
   * Owns the session and everything created from it; under JMS, closing the connection also closes
   * those sessions, subscribers and publishers.
   */
  private TopicConnection _pubSubConnection;

  private TopicSession _pubSubSession;

  private TopicSubscriber _subscriber;

  private TopicPublisher _publisher;

  private Topic _subDestination;

  /**
   * Stays null when no publish topic is configured or its lookup returns null; publisher creation
   * and sending both depend on this.
   */
  private Topic _pubDestination;

  public TopicMessageListener(JMSConfiguration jmsConfiguration, InitialContext jndi, JMSMessageHandler jmsMessageHandler, boolean quiet)
    throws NamingException, JMSException {
    super(jmsMessageHandler, quiet);

    this.jmsConfiguration = jmsConfiguration;

    Logger.getLogger().debug("looking up TopicConnectionFactory using JNDI: " + jmsConfiguration.getTopicConnectionFactory()); //$NON-NLS-1$
    final TopicConnectionFactory topicConnectionFactory =
        (TopicConnectionFactory) jndi.lookup(jmsConfiguration.getTopicConnectionFactory());

    // Creates a Topic connection to the JMS provider
    final String username = jmsConfiguration.getUsername();
    final String password = jmsConfiguration.getPassword();
    // A username with content selects authenticated creation, and the password is passed exactly
    // as configured.
    if (StringUtil.hasContent(username)) {
      Logger.getLogger().debug("TopicConnectionFactory.createTopicConnection(\"" + username + "\", \"****\")"); //$NON-NLS-1$ //$NON-NLS-2$
      _pubSubConnection = topicConnectionFactory.createTopicConnection(username, password);
    } else {
      Logger.getLogger().debug("TopicConnectionFactory.createTopicConnection()"); //$NON-NLS-1$
      _pubSubConnection = topicConnectionFactory.createTopicConnection();
    }

    Logger.getLogger().debug("TopicConnectionFactory.createTopicSession(false, Session.AUTO_ACKNOWLEDGE)"); //$NON-NLS-1$ 
    // Set to true only after the listener is registered, so any exception from session creation
    // through setMessageListener leaves it false and makes the finally block close the connection.
    boolean initialised = false;
    try {
    _pubSubSession = _pubSubConnection.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);

    final ClassLoader classLoader =
      AppPreferenceProvider.getSystemPropertiesPreferenceProvider().getClassLoader();

    // Look up destinations
    _subDestination =
        (Topic) JMSMessageUtil.attemptContextThenPhysicalDestinationLookup(
            jndi, _pubSubSession,
            jmsConfiguration.getSubscribeTopic(), /* isQueue */ false,
            classLoader);
    Logger.getLogger().debug(
        "subscribe Topic: " + ((_subDestination != null) ? _subDestination.getTopicName() : "null"));
    if (_subDestination != null) {
      if(!quiet) {
        Logger.getLogger().info(
            StubConstants.get("starting.jms.listener", _subDestination.getTopicName()));
      }
    }
    // The publish topic is optional; without it there is no publisher, and sendResponseMessage
    // drops every response.
    if (StringUtil.hasContent(jmsConfiguration.getPublishTopic())) {
      _pubDestination =
          (Topic) JMSMessageUtil.attemptContextThenPhysicalDestinationLookup(
              jndi, _pubSubSession,
              jmsConfiguration.getPublishTopic(), /* isQueue */ false,
              classLoader);
      Logger.getLogger().debug("publish Topic: " + ((_pubDestination != null) ? _pubDestination.getTopicName() : "null")); //$NON-NLS-1$
    }

        //  Create a TopicSubscriber
        //  Use message selector, if it was specified
        final String messageSelector = jmsConfiguration.getMessageSelector();
        if (StringUtil.hasContent(messageSelector)) {
          Logger.getLogger().debug("creating TopicSubscriber with message selector: " + messageSelector); //$NON-NLS-1$
          // With noLocal false, the subscriber also receives messages published on this same
          // connection.
          _subscriber = _pubSubSession.createSubscriber(_subDestination, messageSelector, /* noLocal */ false);
        } else {
          Logger.getLogger().debug("creating TopicSubscriber without message selector"); //$NON-NLS-1$
          _subscriber = _pubSubSession.createSubscriber(_subDestination);
        }

    if (null != _pubDestination) {
      Logger.getLogger().debug("TopicSession.createPublisher()"); //$NON-NLS-1$
      _publisher = _pubSubSession.createPublisher(_pubDestination);
    }

    Logger.getLogger().debug("TopicConnection.start()"); //$NON-NLS-1$
    // The connection is started before the listener is set; once setMessageListener runs, messages
    // are delivered to this object asynchronously on the provider's thread.
    _pubSubConnection.start();

    _subscriber.setMessageListener(this);
    initialised = true;
    } finally {
      // A failed close is only logged, so the exception that stopped initialisation still
      // propagates to the caller.
      if (!initialised) {
        try {
          _pubSubConnection.close();
        } catch (JMSException e) {
          Logger.getLogger().error(
              "An exception was thrown while closing JMS resources: " + e.getMessage(), e); //$NON-NLS-1$
        }
      }
    }
  }

  public void shutDown() {

    // Read before any close so that the final log message can name the topic even if closing
    // fails.
    String topic = this.jmsConfiguration.getSubscribeTopic();
    try {
      // Clean up JMS resources

      if (_subscriber != null) {
        // Each close has its own try, so a failure on one resource is logged and the later
        // resources are still closed.
        Logger.getLogger().debug("closing TopicSubscriber"); //$NON-NLS-1$
        try {
          _subscriber.close();
        } catch (JMSException e) {
          Logger.getLogger().error(
              "An exception was thrown while closing JMS resources: " + e.getMessage(), e); //$NON-NLS-1$
        }
      }
      if (_publisher != null) {
        Logger.getLogger().debug("closing TopicPublisher"); //$NON-NLS-1$
        try {
          _publisher.close();
        } catch (JMSException e) {
          Logger.getLogger().error(
              "An exception was thrown while closing JMS resources: " + e.getMessage(), e); //$NON-NLS-1$
        }
      }

      if (_pubSubSession != null) {
        Logger.getLogger().debug("closing TopicSession"); //$NON-NLS-1$
        try {
          _pubSubSession.close();
        } catch (JMSException e) {
          Logger.getLogger().error(
              "An exception was thrown while closing JMS resources: " + e.getMessage(), e); //$NON-NLS-1$
        }
      }

      if (_pubSubConnection != null) {
        Logger.getLogger().debug("closing TopicConnection"); //$NON-NLS-1$
        // Unlike the other closes, a failure here goes to the outer catch; since this is the last
        // step, no other resource is skipped.
        _pubSubConnection.close();
      }
    } catch (JMSException e) {
      // Just log the exception. We're not going to take any corrective action here.
      Logger.getLogger().error(
          "An exception was thrown while closing JMS resources: " + e.getMessage(), e); //$NON-NLS-1$

    } finally {
      // Runs whether or not the closes succeeded; quiet mode suppresses only this info message.
      if(!this.quiet) {
      Logger.getLogger().info(
          StubConstants.get("removed.jms.listener", topic)); //$NON-NLS-1$
      }
    }

  }

  /**
   * Gets a message for the purpose of sending the response to the client.
   * <p>
   * This message type should match the request message type.
   * <p>
   */
  protected Message getResponseMessage(Message requestMessage) throws JMSException {
    // Mirrors the request type with an empty message from the same session; for example, a
    // BytesMessage request gets a new BytesMessage, while a TextMessage or any unmatched type
    // falls through to createTextMessage.
    if (requestMessage instanceof BytesMessage) {
      return _pubSubSession.createBytesMessage();
    } else if (requestMessage instanceof StreamMessage) {
      return _pubSubSession.createStreamMessage();
    } else if (requestMessage instanceof ObjectMessage) {
      return _pubSubSession.createObjectMessage();
    } else if (requestMessage instanceof MapMessage) {
      return _pubSubSession.createMapMessage();
    } else {  // Should be a TextMessage.
      return _pubSubSession.createTextMessage();
    }
  }

  /**
   * Sends a response back to the client if applicable.
   * <p>
   * Response is only sent if a publish topic has been configured.
   * <p>
   * @param response The message object to return to the client.
   * @throws JMSException If a JMS-specific error occurs.
   */
  protected void sendResponseMessage(Message response) throws JMSException {
    // With no publisher, the response is discarded without any log entry.
    if (_publisher != null) {
      Logger.getLogger().debug("TopicPublisher.send(response)"); //$NON-NLS-1$
      _publisher.send(response);
    }
  }

  protected MessageProducer getMessageProducer() throws JMSException {
    // Returns null when no publish topic was resolved.
    return _publisher;
  }

  protected MessageProducer getMessageProducer(Destination destination) throws JMSException {
    // Each call creates a new producer for the given destination; shutDown does not track these
    // producers, although closing the session also closes them.
    if(_pubSubSession == null) {
      return null;
    }
    return _pubSubSession.createProducer(destination);
  }
}
