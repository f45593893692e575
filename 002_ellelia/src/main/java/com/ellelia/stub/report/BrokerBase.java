package com.ellelia.stub.report;

import com.ellelia.net.PortFinder;
import com.ellelia.stub.StubConstants;
import com.ellelia.stub.lic.UStubLic;
import com.ellelia.util.DetailedMessageException;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;

import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.broker.TransportConnector;

/**
 * <p>
 * Common code for broker classes.
 */
public abstract class BrokerBase {

  /**
   * Used only in the log message when no open port is found.
   */
  protected abstract int getDefaultPort();

  /**
   * Becomes the ActiveMQ broker name and appears in log messages.
   */
  protected abstract String getBrokerName();

  /**
   * Prefix for the message keys "<prefix>.started" and "<prefix>.stopped".
   */
  protected abstract String getPropertyPrefix();

  // Statics
  protected static final String NL_HOST = "0.0.0.0";
  protected static final String NL_DEFAULT_REMOTE_CONNECTOR_PREFIX = "nio://" + NL_HOST + ":";
  protected static final String NL_FAILOVER = "failover:";
  protected static final String NL_OPEN_PAREN = "(";
  /**
   * Starts with the closing parenthesis that pairs with NL_OPEN_PAREN.
   */
  protected static final String NL_URL_ATTR = ")?jms.copyMessageOnSend=false&jms.useAsyncSend=true"
      + "&jms.dispatchAsync=true";
  protected static final String NL_URL_ATTR_STARTUP_RETRIES = ")?startupMaxReconnectAttempts=1";

  protected BrokerService _broker;
  protected TransportConnector _connector;
  protected PortFinder _portFinder;

  /**
   * Returns the parent of the license directory joined with getPersistenceDirName(), or null when
   * the license directory is unknown or its parent is missing or not writable.
   */
  protected File getBrokerPersistenceBaseDir() {
    File licDir = UStubLic.getHomeLicenseDir();
    Logger.getLogger().debug("Received licHomeDir: " + licDir);
    if (licDir != null) {
      File homeVirtDir = licDir.getParentFile();
      if (homeVirtDir.exists() && homeVirtDir.canWrite()) {
        File ret = new File(homeVirtDir, getPersistenceDirName());
        Logger.getLogger().debug("ActiveMQ hit statistics persistence dir: " + ret.getAbsolutePath());
        return ret;
      }
    }
    return null;
  }

  protected String getPersistenceDirName() {
    return "";
  }

  /**
   * Passed to {@link BrokerService#setPersistent(boolean)} when the broker is
   * started. The default implementation returns <code>true</code>.
   * 
   * @return Whether the broker should be persistent
   */
  protected boolean getPersistance() { return true; }

  /**
   * Configures the broker's destination policy, which includes queue backup
   * settings, etc.
   */
  protected void setDestinationPolicy(BrokerService broker) {}

  /**
   * Configures the broker's persistence adapter, which determines where
   * messages are stored on disk.
   */
  protected void setPersistenceAdapter(BrokerService broker) throws DetailedMessageException {}

  /**
   * Returns local hostname as known by {@link BrokerService}.
   * 
   * @return localhost name
   */
  public static String getLocalHostname() { return BrokerService.LOCAL_HOST_NAME; }

  /**
   * Starts the broker. A broker that is already running is stopped first.
   * 
   * @see #getBrokerName()
   * @see #setDestinationPolicy(BrokerService)
   * @see #setPersistenceAdapter(BrokerService)
   * @see #getPersistance()
   */
  public void start() throws DetailedMessageException {
    Logger.getLogger().debug("starting ActiveMQ broker");
    // stop() also nulls _broker, so a restart always builds a fresh BrokerService below.
    if (_broker != null && _broker.isStarted()) {
      Logger.getLogger().debug(getBrokerName() + " broker was already started, stopping first");
      stop();
    }
    if (_broker == null) {
      Logger.getLogger().debug("Creating new BrokerService");
      try {
        _broker = new BrokerService();
        Logger.getLogger().debug("BrokerService created");
      } catch (Throwable t) {
        throw new DetailedMessageException(t, StubConstants.get("activemq.error.failed.initialize.broker",
            t.getMessage()), t.getMessage());
      }
    }
    _broker.setBrokerName(getBrokerName());

    setDestinationPolicy(_broker);
    setPersistenceAdapter(_broker);

    // A result of 0 means no port was available.
    int port = _portFinder.findOpenPort();
    if (port == 0) {
      Logger.getLogger().info(StubConstants.get("activemq.broker.no.open.ports", String.valueOf(getDefaultPort())));
      // Discards the half-configured broker; start() then returns without throwing, so callers
      // must check isStarted().
      stop();
      return;
    }

    // set local broker
    String connector = NL_DEFAULT_REMOTE_CONNECTOR_PREFIX + String.valueOf(port);
    try {
      Logger.getLogger().debug("Adding new connector " + connector);
      _connector = _broker.addConnector(connector);
      Logger.getLogger().debug("Connector created");
    } catch (Exception e) {
      throw new DetailedMessageException(e, StubConstants.get("activemq.error.failed.configure.broker", connector,
          e.getMessage()), e.getMessage());
    }
    // Applied after the connector is added and before start(), which reads it.
    _broker.setPersistent(getPersistance());

    // start broker
    try {
      Logger.getLogger().debug("Starting broker: " + getBrokerName());
      _broker.start();
      Logger.getLogger().debug("Broker started: " + getBrokerName());
    } catch (Exception e) {
      throw new DetailedMessageException(e, StubConstants.get("activemq.broker.failed.start", _connector, e
          .getMessage()), e.getMessage());
    }
    // For example, prefix "x" and port 61616 log the "x.started" message with "61616".
    Logger.getLogger().info(StubConstants.get(getPropertyPrefix() + ".started", String.valueOf(port)));
  }

  /**
   * Stops the broker connector and the broker, if present.
   */
  public void stop() throws DetailedMessageException {
    try {
      if (_connector != null) {
        Logger.getLogger().debug("Stopping broker connector: " + getBrokerName());
        _connector.stop();
      }
      if (_broker != null) {
        Logger.getLogger().debug("Stopping broker: " + getBrokerName());
        _broker.stop();
        Logger.getLogger().info(StubConstants.get(getPropertyPrefix() + ".stopped"));
      }
      // Cleared only when both stops succeed; on failure the fields stay set and the error message
      // still names the connector.
      _connector = null;
      _broker = null;
    } catch (Exception e) {
      throw new DetailedMessageException(e, StubConstants.get("activemq.broker.failed.stop", _connector, e
          .getMessage()), e.getMessage());
    }
  }

  /**
   * Peek at the broker's status without modifying its state.
   * 
   * @return Whether the broker is running
   */
  public boolean isStarted() {
    if (_broker == null) return false;
    return _broker.isStarted();
  }

  /**
   * Build the providerConnectionURL to the broker according to its current
   * configuration.
   * 
   * @return The connection URL for sending messages to the broker
   */
  public final String getProviderConnectionURL() { return getProviderConnectionURL(null); }

  /**
   * Build the providerConnectionURL to the broker according to its current
   * configuration. If the specified <code>serverName</code> is non-null, then
   * it will be substituted for the connector's host.
   * 
   * @param serverName
   *            If non-null, replace the broker host name with this. Otherwise,
   *            the local host name is used.
   * @return The connection URL for sending messages to the broker
   */
  public final String getProviderConnectionURL(String serverName) {
    // Empty until start() has added a connector, and again after stop().
    if (_connector == null) return "";

    String uri = _connector.getUri().toString();
    if (serverName == null) {
      return buildProviderConnectionUrl(uri.toString().replaceFirst(NL_HOST, BrokerService.LOCAL_HOST_NAME));
    }

    // Replaces the connector's host with the caller's server name.
    return buildProviderConnectionUrl(uri.replaceFirst(_connector.getUri().getHost(), serverName));
  }

  /**
   * This method is a hook called from getProviderConnectionURL() to modify the
   * base provider connection URL.
   * 
   * @param url
   *            Base provider connection URL
   * 
   * @return A modified version of the provider connection URL
   */
  protected abstract String buildProviderConnectionUrl(String url);

  public int getPort() {
    // Returns 0 when not running or when the connect URI cannot be resolved; errors are logged,
    // not thrown.
    if (_connector != null && this.isStarted()) {
      try {
        return _connector.getConnectUri().getPort();
      } catch (IOException e) {
        Logger.getLogger().error(e);
      } catch (URISyntaxException e) {
        Logger.getLogger().error(e);
      }
    }
    return 0;
  }
}
