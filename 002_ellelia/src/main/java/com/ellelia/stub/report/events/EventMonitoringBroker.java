/*
 * Configures an embedded ActiveMQ broker for event monitoring by overriding the hooks of
 * BrokerBase: default connector port 9617, broker name, property prefix, in-memory storage, a
 * default destination policy and the client connection URL. A single lazily created instance seeds
 * the inherited _portFinder with the default port. Callers reach the broker only through
 * getInstance().
 */
package com.ellelia.stub.report.events;

import com.ellelia.net.PortFinder;
import com.ellelia.stub.report.BrokerBase;

import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.broker.region.policy.ConstantPendingMessageLimitStrategy;
import org.apache.activemq.broker.region.policy.OldestMessageEvictionStrategy;
import org.apache.activemq.broker.region.policy.PolicyEntry;
import org.apache.activemq.broker.region.policy.PolicyMap;

/**
 * Built-in JMS broker used for event monitoring.
 */
public class EventMonitoringBroker extends BrokerBase
{
    public static int NL_DEFAULT_REMOTE_CONNECTOR_PORT = 9617;
    
    /**
     * Hidden constructor.
     */
    private EventMonitoringBroker() 
    {
        // _portFinder is inherited from BrokerBase and is seeded here with the default remote
        // connector port.
        _portFinder = new PortFinder( NL_DEFAULT_REMOTE_CONNECTOR_PORT );
    }

    /** singleton pattern */
    private static EventMonitoringBroker _server;
    
    public static final EventMonitoringBroker getInstance() 
    {
        // Created on the first call and returned unchanged on every later call.
        if ( _server == null ) {
            _server = new EventMonitoringBroker();
        }
        return _server;
    }
    
    @Override
    protected int getDefaultPort() {
      return NL_DEFAULT_REMOTE_CONNECTOR_PORT;
    }

    @Override
    protected String getBrokerName()
    {
        return "ParasoftMonitoringBroker";
    }

    @Override
    protected String getPropertyPrefix()
    {
        return "activemq.broker";
    }

    @Override
    protected boolean getPersistance()
    {
        // store in memory
        return false;
    }

    @Override
    protected void setDestinationPolicy( BrokerService broker )
    {
        // One default entry applies to every destination, so no per-topic or per-queue policy is
        // kept.
        PolicyMap destinationPolicy = new PolicyMap();
        PolicyEntry entry = new PolicyEntry();
        // When a consumer's pending messages exceed the limit, the oldest are evicted first, so a
        // slow monitor sees the newest events.
        entry.setMessageEvictionStrategy( new OldestMessageEvictionStrategy() );
        ConstantPendingMessageLimitStrategy pendingMessageLimit = new ConstantPendingMessageLimitStrategy();
        // With a limit of 1000, a 1001st pending message for one consumer causes the oldest
        // pending one to be dropped.
        pendingMessageLimit.setLimit( 1000 );
        entry.setPendingMessageLimitStrategy( pendingMessageLimit );
        // Expired messages are checked every 10000 ms, which is every 10 seconds.
        entry.setExpireMessagesPeriod( 10000 );
        destinationPolicy.setDefaultEntry( entry );

        broker.setDestinationPolicy( destinationPolicy );
    }

    @Override
    protected String buildProviderConnectionUrl( String connectorUri )
    {
        String url = "failover:(" + connectorUri +  ")?jms.copyMessageOnSend=false&jms.useAsyncSend=true&jms.dispatchAsync=true";
        Logger.getLogger().debug( url );
        return url;
    }
}
