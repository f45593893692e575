package com.ellelia.stub.report.statistics;

import com.ellelia.stub.HTTPMessageSession;
import com.ellelia.stub.MessageSession;
import com.ellelia.stub.StubConstants;
import com.ellelia.stub.report.ReportingConfiguration;
import com.ellelia.util.DetailedMessageException;
import com.ellelia.util.StringUtil;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Central point for controlling the statistics collection/reporting service; 
 * provides global methods for handling.
 * Used by the Stub Server only.
 */
public class ServerStatisticsHandler {
  
  /**
   * Launch the statistics collection and reporting service; either reporting
   * to an external MOM server or to the built-in reporting system.
   * @param config The reporting configuration
   * @throws DetailedMessageException If a statistics broker cannot be launched
   * or statistics cannot be reported to the provided connection settings
   */
  public static synchronized void init(ReportingConfiguration config) throws DetailedMessageException {

    // If enabled, initialize the handler
    if (config.isEnabledServerStatitstic()) {      
      // If no external MOM was defined, start a builtin broker to accept
      // any hit data for collection/reporting
      if (config.isStatisticsUsingBuiltin()) {
        // Started before the reporter initializes, so the reporter's connection to the built-in
        // broker can succeed.
        ServerStatisticsBroker.getInstance().start();
      }
      handler = new ServerStatisticsHandler(config);
      handler.reporter.init();
  
      // Send reports every x seconds, as specified by the user
      int period = handler.statisticsCollectionPeriod * 1000;
      // The first run and each later run are one period apart, e.g. 10 seconds gives 10000 ms. A
      // zero or negative period makes Timer.schedule throw IllegalArgumentException.
      handler.messageSender.schedule(handler.new MessageSendTask(), period, period);
    }
  }

  /**
   * Shutdown the statistics collection/reporting service and any built-in
   * broker that may been launched by the {@code init} call.
   */
  public static synchronized void shutdown() {

    if (handler != null) {
      // The timer is cancelled first so no new report is scheduled while the reporter closes.
      handler.messageSender.cancel();
      handler.reporter.close();
      // Emptied so a later init resolves host names afresh.
      hostnameCache.clear();
      handler = null;
      Logger.getLogger().info(StubConstants.get("hit.stat.service.stopped")); //$NON-NLS-1$
    }

    try {
      // The broker is stopped even when there is no handler, because init may have started it and
      // then failed.
      ServerStatisticsBroker.getInstance().stop();
    } catch (DetailedMessageException e) {
      // Stop failures are logged only at debug level so shutdown always completes.
      Logger.getLogger().debug(e);
    }
  }

  /**
   * Report a hit to the asset identified by the provided {@code messageSession}.
   * @param hitType The type of hit - {@code VA} or {@code PROXY}.
   * @param messageSession The messages session representing the hit on the asset
   */
  public static void hit(StatisticsCollector.HitType hitType, MessageSession messageSession) {
    ServerStatisticsHandler current = handler;
    if (current != null && current.reporter.isStarted()) {
      String virtualAssetId = messageSession.getVirtualAssetId();
      if (!StringUtil.hasContent(virtualAssetId)) {
        return;
      }
      // Strip any folder prefix from the asset id
      int indexOfColon = virtualAssetId.indexOf(':');
      // Only the first colon is cut, e.g. "folder:asset1" becomes "asset1".
      if (indexOfColon >= 0) {
        virtualAssetId = virtualAssetId.substring(indexOfColon + 1);
      }
      String virtualAssetName = messageSession.getVirtualAssetName();
      String responderName = messageSession.getResponderName();
      String dataSourceName = messageSession.getDataSourceName();
      int dataSourceRow = messageSession.getDataSourceRow();

      // Non-HTTP sessions report an empty ip and host, so they are grouped only by the asset
      // fields.
      String ip = ""; //$NON-NLS-1$
      String host = ip;
      if (messageSession instanceof HTTPMessageSession) {
        // Cache hostname by ip since hostname determination is significantly slower
        HTTPMessageSession httpSession = (HTTPMessageSession)messageSession;
        ip = httpSession.getRemoteAddress();
        // ip and the resolved host must be non-null, because ConcurrentHashMap rejects null keys
        // and values. If two threads resolve the same ip, putIfAbsent keeps the first name stored.
        host = hostnameCache.get(ip);
        if (host == null) {
          host = httpSession.getRemoteHost();
          hostnameCache.putIfAbsent(ip, host);
        }
      }
      long hitTime = messageSession.getRequestReceiveTime();

      current.collector.hit(hitType, virtualAssetId, virtualAssetName, responderName, dataSourceName, dataSourceRow, ip, host, hitTime);
    }
  }

  // true if the reporter has been initialized and is ready to report statistics
  public static boolean isStarted() {
    // A handler alone is not enough: init assigns the handler before reporter.init, which may fail
    // and leave no producer.
    return handler != null && handler.reporter.isStarted();
  }


  // ensure the message sender timer is cleaned up
  @Override
  public void finalize() throws Throwable {
    try {
      // Backstop for when shutdown was never called.
      messageSender.cancel();
    } finally {
      super.finalize();
    }
  }

  // Pull the current set of hits from the StatisticsCollector and send them
  // to the reporter
  private class MessageSendTask extends TimerTask {
    
    public MessageSendTask() {
      super();
    }

    @Override
    public void run() {
      // Skipped once the reporter has no producer.
      if (isStarted()) {
        ServerStatisticsHandler.this.reporter.report(ServerStatisticsHandler.this.collector);
      }
    }
  }

  private ServerStatisticsHandler(ReportingConfiguration config) {

    reporter = new StatisticsReporter(config);
    collector = new StatisticsCollector();
    statisticsCollectionPeriod = config.getStatisticsCollectionPeriod();
    // A daemon thread, so the timer never keeps the JVM alive.
    messageSender = new Timer("com.ellelia.stub.report.statistics.ServerStatisticsHandler: Statistics Message Sender", true); //$NON-NLS-1$

  }

  private static ServerStatisticsHandler handler;
  private int statisticsCollectionPeriod;
  private StatisticsCollector collector;
  private Timer messageSender;
  private StatisticsReporter reporter;
  private static ConcurrentMap<String, String> hostnameCache = new ConcurrentHashMap<String, String>();

}
