/*
 * Singleton broker whose subclass hooks give a base class its default port, broker name, property
 * prefix and persistence directory name. It also installs an AMQ persistence adapter rooted in a
 * directory the base class provides. It builds client connection URLs by putting "failover:" in
 * front of the connector URI.
 */
package com.ellelia.stub.report.statistics;

import com.ellelia.net.PortFinder;
import com.ellelia.stub.StubConstants;
import com.ellelia.stub.report.BrokerBase;
import com.ellelia.util.DetailedMessageException;

import java.io.File;
import java.io.IOException;

import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.store.PersistenceAdapter;
import org.apache.activemq.store.amq.AMQPersistenceAdapterFactory;

/**
 * A singleton class that starts and stops a server statistics broker.
 */
public class ServerStatisticsBroker extends BrokerBase {
  
  /** The broker port will be searched starting with this port number */
  public static int NL_DEFAULT_REMOTE_CONNECTOR_PORT = 9618;

  /**
   * A relative directory name with a trailing slash, handed to the base class through
   * getPersistenceDirName.
   */
  private static final String NL_HIT_STATS_DIR = "ServerHitStats/"; //$NON-NLS-1$
  
  /**
   * The port search starts from the value the public static field holds when the singleton is
   * first built; getDefaultPort reads the field again on each call.
   */
  private ServerStatisticsBroker() {
    _portFinder = new PortFinder(NL_DEFAULT_REMOTE_CONNECTOR_PORT);
  }  
  
  @Override
  protected int getDefaultPort() {
    return NL_DEFAULT_REMOTE_CONNECTOR_PORT;
  }

  @Override
  protected String getBrokerName() {
    return "ParasoftStatisticsBroker"; //$NON-NLS-1$
  }

  @Override
  protected String getPropertyPrefix() {
    return "activemq.broker.stat"; //$NON-NLS-1$
  }
  
  /**
   * Access the singleton broker instance.
   * @return the server statistics broker
   */
  public static final ServerStatisticsBroker getInstance() {
    // Created on the first call; later calls return the same instance.
    if (_server == null) {
      _server = new ServerStatisticsBroker();
    }
    return _server;
  }
  
  @Override
  protected void setPersistenceAdapter(BrokerService broker) throws DetailedMessageException {
    AMQPersistenceAdapterFactory paf = new AMQPersistenceAdapterFactory();    
    File dataDir = getBrokerPersistenceBaseDir();
    // With no base directory, this throws before any adapter is created, so the broker is left
    // without this persistence adapter.
    if (dataDir == null) {
      String message = StubConstants.get("failed.broker.persistence.dir");//$NON-NLS-1$
      throw new DetailedMessageException(null, message, null);
    }
    paf.setDataDirectory(dataDir);    
    PersistenceAdapter pa = paf.createPersistenceAdapter();
    // setPersistenceAdapter may throw IOException, which is wrapped with its own message as the
    // detail text.
    try {
      broker.setPersistenceAdapter(pa);
    } catch (IOException e) {
      String message = StubConstants.get("failed.broker.persistence.adapter");//$NON-NLS-1$
      throw new DetailedMessageException(e, message, e.getMessage());
    }
  }
  
  @Override
  protected String getPersistenceDirName() {
    return NL_HIT_STATS_DIR;
  }
  
  @Override
  protected String buildProviderConnectionUrl(String connectorUri) {
    return new StringBuilder("failover:").append(connectorUri).toString(); //$NON-NLS-1$
  }
  
  private static ServerStatisticsBroker _server;
}
