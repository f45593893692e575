/*
 * Singleton message broker for the JDBC proxy channel, specialising the base broker with its own
 * default port, broker name, property prefix and persistence subdirectory. Persistence goes
 * through an AMQ persistence adapter rooted at the base's persistence directory, and clients get a
 * failover URL that gives up after a single startup reconnect attempt.
 */
package com.ellelia.stub.report.jdbc;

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
 * Manages a JMS broker.
 */
public class JdbcBroker extends BrokerBase
{
   /**
    * Serves both as the port handed to the PortFinder in the constructor and as the value returned
    * by getDefaultPort.
    */
   public static int NL_DEFAULT_REMOTE_CONNECTOR_PORT = 9619;
   
   private static final String NL_JDBC_DIR = "Jdbc/";
   
   /**
    * Private so that getInstance is the only way to obtain a broker.
    */
   private JdbcBroker()
   {
      _portFinder = new PortFinder(NL_DEFAULT_REMOTE_CONNECTOR_PORT);
   }
   
   protected int getDefaultPort()
   {
      return NL_DEFAULT_REMOTE_CONNECTOR_PORT;
   }

   protected String getBrokerName(){
      return "ParasoftJDBCBroker";
   }

   protected String getPropertyPrefix(){
      return "activemq.broker.jdbc";
   }

   private static JdbcBroker _server;
   
   /**
    * Creates the broker on the first call; every later call returns that same instance.
    */
   public static final JdbcBroker getInstance()
   {
      if(_server == null){
         _server = new JdbcBroker();
      }
      return _server;
   }

   /**
    * Throws DetailedMessageException before touching the broker when no persistence base directory
    * is available, and wraps an IOException from installing the adapter the same way.
    */
   protected void setPersistenceAdapter(BrokerService broker) throws DetailedMessageException{
      AMQPersistenceAdapterFactory paf = new AMQPersistenceAdapterFactory();

      // for persistence JMS broker
      File dataDir = getBrokerPersistenceBaseDir();
      if (dataDir == null) {
         throw new DetailedMessageException( null, StubConstants.get("failed.broker.persistence.dir" ), null);
      } else {
         paf.setDataDirectory(dataDir);
      }
      PersistenceAdapter pa = paf.createPersistenceAdapter();
      try {
         broker.setPersistenceAdapter(pa);
      } catch (IOException e) {
         throw new DetailedMessageException(e, StubConstants.get("failed.broker.persistence.adapter"), e.getMessage());
      }
   }

   protected String getPersistenceDirName() {
      return NL_JDBC_DIR;
   }

   protected String buildProviderConnectionUrl(String connectorUri) {
      StringBuilder sb = new StringBuilder("failover:(");
      sb.append(connectorUri);
      sb.append(")?startupMaxReconnectAttempts=1");
      return sb.toString();
   }
}
