/*
 * Relays each JMS message a worker receives. The message is wrapped for recording, for the UI
 * listener and for the reporting handler. If its destination is a queue, the destination,
 * correlation ID and reply-to are rewritten and the message is sent on through a producer. A
 * request-processing worker stores the sender's reply-to in a map shared with its peers, keyed by
 * correlation ID or message ID. Any worker that gets a message whose correlation ID matches a key
 * removes that entry and sends the message to the stored destination, and otherwise sends it to
 * toQueue. Producers for stored destinations are made on demand, cached per destination and closed
 * at shutdown.
 */
package com.ellelia.stub.jms;

import com.ellelia.net.TransportMessage;
import com.ellelia.net.TransportMessageListener;
import com.ellelia.net.jms.JMSMessageWrapper;
import com.ellelia.net.jms.JMSVirtualizeConnectionSettings;
import com.ellelia.stub.report.events.ReportingHandler;
import com.ellelia.stub.report.statistics.ServerStatisticsHandler;
import com.ellelia.stub.report.statistics.StatisticsCollector;

import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.jms.Connection;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageProducer;
import javax.jms.Queue;

public class JMSVirtualizeMonitorWorker extends AbstractJMSVirtualizeMessageHandlerWorker {

  /**
   * Read once when the class loads. Correlation IDs are used unless the system property is exactly
   * "false". In that case incoming correlation IDs are cleared and the message ID becomes the map
   * key.
   */
  private static final boolean useCorrelationID = !"false".equals(System.getProperty("proxy.jms.correlationId"));//$NON-NLS-1$ //$NON-NLS-2$

  /**
   * Builds a worker without a reply-to map, so it never stores or looks up reply routes.
   */
  public JMSVirtualizeMonitorWorker(JMSVirtualizeConnectionSettings settings,
      Collection<TransportMessage> messages, boolean recording, String nextResponseDestination,
      Connection connection) throws JMSException {
    this(settings, messages, recording, nextResponseDestination, connection, null);
  }

  public JMSVirtualizeMonitorWorker(JMSVirtualizeConnectionSettings settings,
      Collection<TransportMessage> messages, boolean recording, String nextResponseDestination,
      Connection connection, ConcurrentMap<String, JmsDestination> replyTo) throws JMSException {
    super(settings, nextResponseDestination, connection);
    this.messages = messages;
    this.replyTo = replyTo;
    this.recording = recording;

    producers = new ConcurrentHashMap<Destination, MessageProducer>();
  }

  public boolean isMonitoring() {
    return active;
  }

  @Override
  protected void onMessage(Message message) {
    String location =
        settings.getType().equals("Queue") ? settings.getDestinationQueue() //$NON-NLS-1$
            : settings.getTopic();

    Logger.getLogger().debug("JMS Message received on " + settings.getType() + " " + location); //$NON-NLS-1$ //$NON-NLS-2$
    TransportMessage tMessage = new JMSMessageWrapper(message, location);
    // Only recording workers add to the shared collection. A listener, if set, is told either way.
    if (recording) {
      messages.add(tMessage);
    }
    if (listener != null) {
      Logger.getLogger().debug("Reporting the JMS Message to the UI..."); //$NON-NLS-1$
      listener.onMessage(tMessage);
    }

    // For reporting, a queue-type worker describes the message by its reply-to queue rather than
    // its destination queue.
    location =
        settings.getType().equals("Queue") ? settings.getReplyToQueue() : settings //$NON-NLS-1$
            .getTopic();
    tMessage = new JMSMessageWrapper(message, location);

    JMSMessageSession session = new JMSMessageSession(message, null);
    session.setResponseOrigin(location);
    session.setStubMessageContext(context);
    // A request processor reports the incoming message as a request. The other side reports it as
    // a proxy response.
    if (ReportingHandler.isStarted()) {
      if (requestProcessor) {
        ReportingHandler.reportRequest(tMessage, session);
      } else {
        ReportingHandler.reportProxyResponse(tMessage, session);
      }
    }

    try {
      // Only messages addressed to a queue are forwarded. Topic messages are reported but not sent
      // on.
      if (message.getJMSDestination() instanceof Queue) {

        // CORRELATION ID
        String correlationID = message.getJMSCorrelationID();
        // The local correlationID keeps its value after it is cleared on the message, so the
        // lookup below still uses it.
        if (correlationID != null && !useCorrelationID)
          message.setJMSCorrelationID(null);
        JmsDestination destination = null;
        if (correlationID != null && replyTo != null) {
          // The entry is removed, so each stored route serves one message. A second message with
          // the same correlation ID goes to toQueue.
          destination = replyTo.remove(correlationID);
        }
        if (destination == null)
          message.setJMSDestination(toQueue);
        else {
          message.setJMSDestination(destination.getDest());
          // The stored ID goes back in as the correlation ID, so the original requester can match
          // the response.
          message.setJMSCorrelationID(destination.getMessageId());
        }
        // Both are read before the send, which assigns a new JMS message ID. For example, an
        // incoming ID A that is sent as B stores A in the route under the key B. A response
        // carrying correlation ID B then goes to the original reply-to with correlation ID A.
        final String messageId = message.getJMSMessageID();
        final Destination jmsReplyTo = message.getJMSReplyTo();
        // Replacing reply-to makes the receiver answer to the proxy's response destination, not to
        // the original sender.
        if (nextResponseDestination != null) {
          message.setJMSReplyTo(nextResponseDestination);
        }

        Logger.getLogger().debug("Putting the JMS Message on the queue " + toQueue); //$NON-NLS-1$
        // A null destination selects the inherited default producer.
        final MessageProducer mProducer = getProducer(destination);
        setProducerProperties(mProducer, message);
        mProducer.send(message);
        if (requestProcessor && settings.useReplyTo() && replyTo != null && jmsReplyTo != null) {
          String mId = useCorrelationID && correlationID != null ? correlationID : messageId;
          destination = new JmsDestination(mId, jmsReplyTo);
          final String key =
              (useCorrelationID && correlationID != null) ? correlationID : message
                  .getJMSMessageID();
          replyTo.put(key, destination);
        }
        if (ReportingHandler.isStarted()) {
          location =
              settings.getType().equals("Queue") ? settings.getDestinationQueue() //$NON-NLS-1$
                  : settings.getTopic();
          session.setRequestOrigin(location);
          tMessage = new JMSMessageWrapper(message, location);
          if (requestProcessor) {
            ReportingHandler.reportProxyRequest(tMessage, session);
          } else {
            ReportingHandler.reportResponse(tMessage, session);
          }
        }
        // Proxy statistics are counted only on the response side.
        if (!requestProcessor) {
          ServerStatisticsHandler.hit(StatisticsCollector.HitType.PROXY, session);
        }
      }
    } catch (JMSException e) {
      // On a JMS failure the exception is logged and the message is not forwarded. Nothing is
      // rethrown.
      logException(e);
    }
  }

  /**
   * TODO set properties
   */
  private static void setProducerProperties(MessageProducer producer, Message message) {}

  /**
   * If two threads race to add the same destination, putIfAbsent keeps the first producer and the
   * extra one is closed. A close failure there is ignored.
   */
  private MessageProducer getProducer(JmsDestination dest) throws JMSException {
    if (dest == null)
      return producer;
    final Destination destination = dest.getDest();
    if (destination == null)
      return producer;
    MessageProducer messageProducer = producers.get(destination);
    if (messageProducer != null)
      return messageProducer;
    // create a new producer and add it to the map
    final MessageProducer createProducer = session.createProducer(destination);
    final MessageProducer existing = producers.putIfAbsent(destination, createProducer);
    if (existing != null) {
      try {
        createProducer.close();
      } catch (JMSException e) {
      }
      return existing;
    }
    return createProducer;
  }

  @Override
  protected void doShutdown() {
    // Cached producers are closed before the base shutdown runs. A failure is logged and the
    // remaining producers are still closed.
    for (MessageProducer producer : producers.values())
      try {
        producer.close();
      } catch (JMSException e) {
        logException(e);
      }
    super.doShutdown();
  }

  public Collection<TransportMessage> getMessages() {
    return messages;
  }

  public boolean hasMessages() {
    return !messages.isEmpty();
  }

  public void setListener(TransportMessageListener listener) {
    this.listener = listener;
  }

  private final Collection<TransportMessage> messages;
  private final boolean recording;
  private TransportMessageListener listener;
  /**
   * Null when the five-argument constructor was used.
   */
  private ConcurrentMap<String, JmsDestination> replyTo;
  private ConcurrentMap<Destination, MessageProducer> producers;

}
