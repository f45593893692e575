package com.ellelia.stub.report.statistics;

import com.ellelia.net.jms.IJMSMessagingSession;
import com.ellelia.net.jms.JMSConnectionSettings;
import com.ellelia.net.jms.JMSMessagingSession;
import com.ellelia.net.jms.JMSProvider;
import com.ellelia.net.jms.JMSProviderMessagingSession;
import com.ellelia.stub.StubConstants;
import com.ellelia.stub.report.ReportingConfiguration;
import com.ellelia.util.DetailedMessageException;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.MessageProducer;
import javax.jms.Session;

/**
 * Sends statistics data to a JMS destination.
 */
public class StatisticsReporter {
  /**
   * Creates an implementation of StatisticsReporter using the provided 
   * ReportingConfiguration
   * 
   * @param reportingConfig the ReportingConfiguration which this Statistics Reporter will base
   * its behavior on.
   */
  public StatisticsReporter(ReportingConfiguration reportingConfig) {
    // Get the connection settings from the reporting configuration
    this(
        reportingConfig.getStatisticsConnectionSettings(),
        reportingConfig.getStatisticsProviderClassLoader(),
        reportingConfig.getStatisticsJMSConnectionSelector().getJMSProvider());
  }

  /**
   * Creates an implementation of StatisticsReporter with the provided connection
   * settings and class loader.
   * 
   * @param jmsConnectionSettings the connection settings that will provide destination information for
   * this {@link StatisticsReporter}
   * @param classLoader the class loader to use when loading facilities
   * that reference JMS drivers
   * @param jmsProvider the provider from which jms connections can be gotten
   */
  public StatisticsReporter(JMSConnectionSettings jmsConnectionSettings, ClassLoader classLoader, JMSProvider jmsProvider) {
    config = jmsConnectionSettings;
    this.classLoader = classLoader;
    provider = jmsProvider;
    // If provider init fails, provider is cleared so init falls back to a session built from the
    // settings and class loader.
    if (jmsProvider != null)
      try {
        jmsProvider.init(classLoader);
      } catch (Exception e) {
        Logger.getLogger().error("Failed to initialize JMSProvider", e); //$NON-NLS-1$
        provider = null;
      }
  }

  /**
   * Initializes this {@link StatisticsReporter} based on the parameters
   * passed to the constructor.
   * 
   * @throws DetailedMessageException if the messaging session, JMS session or
   * producer cannot be created.
   */
  public void init() throws DetailedMessageException {
    Logger.getLogger().debug("StatisticsReporter: initializing..."); //$NON-NLS-1$
    // Cleared so that failures after a reinit are logged again.
    reportingFailureLogged = false;
    // Ensure any previous session has been closed down
    closeConnection();

    // A provider-backed session is used only when the provider initialized successfully.
    messagingSession = provider != null
        ? new JMSProviderMessagingSession(config, provider)
        : new JMSMessagingSession(config, classLoader);

    try {
      messagingSession.init();
      // The session is non-transacted, so each send goes out without a commit.
      session = messagingSession.createSession(false, Session.DUPS_OK_ACKNOWLEDGE);
      dest = messagingSession.getDestination(session);
      producer = session.createProducer(dest);
    }catch(Throwable t) {
      Logger.getLogger().error(t);
      closeConnection();
      throw new DetailedMessageException(t,
          StubConstants.get("failed.initialize.jms.statistics"), //$NON-NLS-1$
          t.getMessage() );
    }
    Logger.getLogger().info(StubConstants.get("hit.stat.service.started")); //$NON-NLS-1$
  }

  /**
   * Closes down the producer, session and connection.
   */
  public void close() {
    Logger.getLogger().debug("closing..."); //$NON-NLS-1$

    closeConnection();

    Logger.getLogger().debug("JMSReporter.close() finished"); //$NON-NLS-1$
  }

  /**
   * Determines the state of the producer.
   * 
   * @return true if this producer is able to report metrics
   */
  public boolean isStarted() {
    // Only the producer is checked; report additionally requires a session.
    if (producer != null) {
      return true;
    }
    return false;
  }

  protected void closeConnection() {
    // Resources are closed producer first, then session, then connection, children before their
    // parent. Each reference is cleared only after its close succeeds.
    if (producer != null) {
      try {
        Logger.getLogger().debug("closing producer"); //$NON-NLS-1$
        producer.close();
        producer = null;
        Logger.getLogger().debug("producer closed"); //$NON-NLS-1$
      } catch (JMSException e) {
        Logger.getLogger().error("Failed to close producer", e); //$NON-NLS-1$
        Logger.getLogger().error(e.getLinkedException());
      }
    }
    if (session != null) {
      try {
        Logger.getLogger().debug("closing session"); //$NON-NLS-1$
        session.close();
        session = null;
        Logger.getLogger().debug("session closed"); //$NON-NLS-1$
      } catch (JMSException e) {
        Logger.getLogger().error("Failed to close session", e); //$NON-NLS-1$
        Logger.getLogger().error(e.getLinkedException());
      }
    }
    if (messagingSession != null) {
      Logger.getLogger().debug("closing connection"); //$NON-NLS-1$
      messagingSession.close();
      messagingSession = null;
      Logger.getLogger().debug("connection closed"); //$NON-NLS-1$
    }
  }

  /**
   * Collect the recorded hits in the passed {@code StatisticsCollector}
   * and send them via the {@link MessageProducer}.  Note that collecting
   * for the first time will have the min, max, and average response times of hits 
   * that occured since the collector was instantiated.
   * @param collector The collector to collect from before sending.
   */
  public void report(StatisticsCollector collector) {
    if (producer != null && session != null) {
      try {
        MapMessage msg = session.createMapMessage();
        // collect resets the counts, so hits from a period whose send fails are not resent.
        int hits = collector.collect(msg);
        // Only send a message if there's content to send
        if (hits > 0) {
          producer.send(msg);
          // A successful send re-arms the single failure warning.
          reportingFailureLogged = false;
          Logger.getLogger().debug("Reported a statistics message"); //$NON-NLS-1$
        }
      } catch (JMSException e) {
        // Only log the failure once until a report succeeds again
        if (!reportingFailureLogged) {
          Logger.getLogger().warn("Failed an attempt to report a statistics message", e); //$NON-NLS-1$
          Logger.getLogger().warn(e.getLinkedException());
          reportingFailureLogged = true;
        }
      }
    } else {
      // Logged once, until init clears the flag again.
      if (!reportingFailureLogged) {
        Logger.getLogger().warn("The server statistics reporter attempted to create a message but no valid JMS session/producer is available to report it. " +
            "This failure may be recurring multiple times, but only a single warning will be logged until the " +
            "statistics reporting service is reinitialized."); //$NON-NLS-1$
        reportingFailureLogged = true;
      }
    }
  }

  @Override
  public void finalize() throws Throwable {
    try {
      // Backstop for when close was never called.
      close();
    }finally {
      super.finalize();
    }
  }

  private Destination dest;

  private MessageProducer producer;
  IJMSMessagingSession messagingSession;
  private Session session;
  private JMSProvider provider;
  private JMSConnectionSettings config;
  private ClassLoader classLoader;
  private boolean reportingFailureLogged = false;
}
