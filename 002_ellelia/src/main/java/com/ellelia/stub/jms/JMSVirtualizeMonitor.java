/*
 * Runs a JMS proxy made of pairs of workers, one on the client side and one on the server side,
 * whose connections all come from one connection factory and which all share one message queue.
 * startListening builds the factory and then workerCount pairs that share a reply-to map, and
 * stopListening shuts every stored worker down together. The message context must be set before
 * startListening, because it is copied into each worker only while the workers are built.
 * Listeners set through setClientListener or setServerListener reach only workers that already
 * exist.
 */
package com.ellelia.stub.jms;

import com.ellelia.net.StubMessageContext;
import com.ellelia.net.TransportMessage;
import com.ellelia.net.TransportMessageListener;
import com.ellelia.net.TransportMonitor;
import com.ellelia.net.jms.JMSVirtualizeConnectionSettings;
import com.ellelia.net.jms.JMSVirtualizeProxySettings;
import com.ellelia.preferences.AppPreferenceProvider;
import com.ellelia.stub.StubLoggingUtil;
import com.ellelia.util.DetailedMessageException;
import com.ellelia.util.ExceptionUtil;
import com.ellelia.util.StringUtil;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ConcurrentMap;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.JMSException;
import javax.naming.InitialContext;

public class JMSVirtualizeMonitor implements TransportMonitor, TransportMessageListener {

  public JMSVirtualizeMonitor(JMSVirtualizeProxySettings proxySettings, boolean recording) {
    super();
    this.proxySettings = proxySettings;
    this.recording = recording;
    messages = new ConcurrentLinkedQueue<TransportMessage>();
    clientWorkers = new ConcurrentLinkedQueue<JMSVirtualizeMonitorWorker>();
    serverWorkers = new ConcurrentLinkedQueue<JMSVirtualizeMonitorWorker>();
    isMonitoring = false;
  }

  public synchronized void startListening() throws DetailedMessageException {
    // Without proxy settings nothing is started and isMonitoring stays false, so a later
    // stopListening does nothing.
    if (proxySettings == null) {
      return;
    }

    JMSVirtualizeConnectionSettings clientSettings = proxySettings.getClientSettings();
    JMSVirtualizeConnectionSettings serverSettings = proxySettings.getServerSettings();
    // The factory is built once from the client settings and kept in a field; createConnection
    // uses it for both client and server connections.
    initFactory(clientSettings);
    // One reply-to map is shared by every worker created in this call, so all pairs see the same
    // entries.
    ConcurrentMap<String, JmsDestination> replyTo =
        new ConcurrentHashMap<String, JmsDestination>();
    final int workerCount = proxySettings.getWorkerCount();
    StubLoggingUtil.reportProxiesStartingUp(NL_JMS, workerCount);
    final List<String> reportedStartupInfo = new LinkedList<String>();
    boolean started = false;
    try {
      // Each pass builds and starts one client and one server worker, so a count of 3 gives six
      // workers. A count of zero starts none, yet the monitor is still marked as monitoring.
      for (int i = 0; i < workerCount; i++)
        initWorkers(clientSettings, serverSettings, replyTo, reportedStartupInfo);
      started = true;
    } finally {
      // Shuts down the workers already stored when a later pair fails.
      if (!started) {
        // stopListening acts only while isMonitoring is true, so the flag is raised first;
        // stopListening then clears it again and the original exception keeps propagating.
        isMonitoring = true;
        stopListening();
      }
    }
    isMonitoring = true;
  }

  public synchronized void stopListening() {
    if (isMonitoring) {
      // Clearing the flag first makes a second call return at once.
      isMonitoring = false;
      final Collection<JMSVirtualizeMonitorWorker> allWorkers =
          new ConcurrentLinkedQueue<JMSVirtualizeMonitorWorker>();
      // Both sides are merged into one array and the live collections are emptied before shutdown,
      // so the shutdown works on a fixed snapshot and the monitor keeps no references to stopped
      // workers.
      allWorkers.addAll(clientWorkers);
      allWorkers.addAll(serverWorkers);
      final JMSVirtualizeMonitorWorker[] workerArray =
          (JMSVirtualizeMonitorWorker[]) allWorkers
              .toArray(new JMSVirtualizeMonitorWorker[allWorkers.size()]);
      clientWorkers.clear();
      serverWorkers.clear();
      StubLoggingUtil.reportProxiesShuttingDown(NL_JMS, workerArray);
      AbstractJMSVirtualizeMessageHandlerWorker.shutdown(workerArray);
      StubLoggingUtil.reportProxiesShutdown(workerArray);
    }
  }

  public synchronized boolean isMonitoring() {
    return isMonitoring;
  }

  public void setClientListener(TransportMessageListener listener) {
    // Only workers that exist now receive the listener, so call this after startListening; pairs
    // built by a later start are not updated.
    for (JMSVirtualizeMonitorWorker clientWorker : clientWorkers) {
      clientWorker.setListener(listener);
    }
  }

  public void setServerListener(TransportMessageListener listener) {
    for (JMSVirtualizeMonitorWorker serverWorker : serverWorkers) {
      serverWorker.setListener(listener);
    }
  }

  public Collection<TransportMessage> getMessages() {
    // Returns the live shared queue rather than a copy, so callers see messages as they arrive and
    // can remove them.
    return messages;
  }

  public boolean hasMessages() {
    return !messages.isEmpty();
  }

  public void onMessage(TransportMessage message) {
    messages.add(message);
  }

  public void setMessageContext(StubMessageContext<?> context) {
    // Only stored here; initWorkers pushes it into workers as it builds them, so a change after
    // startListening does not reach running workers.
    this.context = context;
  }

  private void initFactory(JMSVirtualizeConnectionSettings settings)
      throws DetailedMessageException {
    try {
      final ClassLoader classLoader =
          AppPreferenceProvider.getSystemPropertiesPreferenceProvider().getClassLoader();
      final InitialContext context = settings.getInitialContext(classLoader);
      factory = settings.getConnectionFactoryFromContext(context, classLoader);
    } catch (DetailedMessageException e) {
      throw e;
    } catch (Throwable e) {
      throw new DetailedMessageException(e, NL_FAILED_CONNECTION_FACTORY + e.getMessage(), //$NON-NLS-1$
          ExceptionUtil.getRootMessage(e));
    }
  }

  private Connection createConnection(JMSVirtualizeConnectionSettings settings)
      throws DetailedMessageException {
    // Until initFactory succeeds the factory is null, and the worker then receives a null
    // connection.
    if (factory == null)
      return null;
    try {
      final Connection connection;
      // Credentials are sent when either value has content, so a username without content plus a
      // password with content still uses the two-argument call.
      if (StringUtil.hasContent(settings.getUsername())
          || StringUtil.hasContent(settings.getPassword()))
        connection =
            factory.createConnection(settings.getUsername(), settings.getPassword());
      else
        connection = factory.createConnection();
      return connection;
    } catch (Throwable e) {
      throw new DetailedMessageException(e, NL_FAILED_JMS_CONNECTION + e.getMessage(),
          ExceptionUtil.getRootMessage(e));
    }
  }

  private void initWorkers(JMSVirtualizeConnectionSettings clientSettings,
      JMSVirtualizeConnectionSettings serverSettings,
      ConcurrentMap<String, JmsDestination> replyTo, final List<String> reportedStartupInfo)
      throws DetailedMessageException {
    final String type = clientSettings.getType();
    try {
      final JMSVirtualizeMonitorWorker clientWorker;
      // Only a Queue-typed client worker receives the server's reply-to queue; any other type
      // passes null.
      if (type.equals("Queue")) { //$NON-NLS-1$
        clientWorker =
            new JMSVirtualizeMonitorWorker(clientSettings, messages, recording, serverSettings
                .getReplyToQueue(), createConnection(clientSettings), replyTo);
      } else {
        clientWorker =
            new JMSVirtualizeMonitorWorker(clientSettings, messages, recording, null,
                createConnection(clientSettings), replyTo);
      }
      StubLoggingUtil.reportProxyStartedUp(clientWorker, reportedStartupInfo);
      clientWorkers.add(clientWorker);

      final JMSVirtualizeMonitorWorker serverWorker =
          new JMSVirtualizeMonitorWorker(serverSettings, messages, recording, null,
              createConnection(serverSettings), replyTo);
      StubLoggingUtil.reportProxyStartedUp(serverWorker, reportedStartupInfo);

      // set stub message context and start workers
      clientWorker.setMessageContext(context);
      // The client side is the request processor and the server side is not; both roles and the
      // context are set before either worker starts.
      clientWorker.setRequestProcessor(true);
      
      serverWorker.setMessageContext(context);
      serverWorker.setRequestProcessor(false);

      clientWorker.startup();
      serverWorker.startup();

      // The client worker is stored as soon as it is built, so a failed pair can still be shut
      // down. The server worker is added only after both workers have started.
      serverWorkers.add(serverWorker);
    } catch (JMSException e) {
      // Only JMSException is wrapped here; a DetailedMessageException from createConnection and
      // any other exception pass up to startListening unchanged.
      throw new DetailedMessageException(e, NL_FAILED_LISTENERS + e.getMessage(),
          ExceptionUtil.getRootMessage(e));
    }
  }

  /**
   * One queue is shared by this monitor and every worker, so entries from all pairs collect in the
   * same place.
   */
  private final Collection<TransportMessage> messages;
  private final boolean recording;

  protected JMSVirtualizeProxySettings proxySettings;

  private Collection<JMSVirtualizeMonitorWorker> clientWorkers;
  private Collection<JMSVirtualizeMonitorWorker> serverWorkers;

  /**
   * Replaced by initFactory on each startListening.
   */
  private ConnectionFactory factory;

  /**
   * Read and written only inside synchronized methods and the constructor.
   */
  private boolean isMonitoring;

  protected StubMessageContext<?> context;

  private static final String NL_JMS = "JMS";//$NON-NLS-1$
  /**
   * Prefixes joined to the cause's message when failures are wrapped.
   */
  private static final String NL_FAILED_LISTENERS = "Failed to create JMS listeners: ";//$NON-NLS-1$
  private static final String NL_FAILED_JMS_CONNECTION = "Failed to create a JMS connection: ";//$NON-NLS-1$
  private static final String NL_FAILED_CONNECTION_FACTORY = "Failed to create a JMS connection factory: ";//$NON-NLS-1$

}
