/*
 * Describes how to reach an ActiveMQ broker: the class names of its connection factory and JNDI
 * context factory, a default URL, empty default credentials, the default events topic, and one
 * JNDI factory name shared by queues and topics. The local flag chooses between the in-VM events
 * broker connector and a remote TCP connector. Queue listing is handed to an IActiveMQ loaded
 * during init, and without one an empty list is returned.
 */
package com.ellelia.net.jms;

import com.ellelia.util.DetailedMessageException;

import java.util.ArrayList;
import java.util.List;

import javax.jms.Connection;
import javax.jms.Message;
import javax.naming.InitialContext;

/**
 * Provider for Apache ActiveMQ servers, optionally using the in-VM monitoring broker.
 */
public class ActiveMQProvider extends JMSProvider {

    public static final String NL_MONITORING_BROKER_NAME = "ParasoftMonitoringBroker";
    public static final String NL_STATISTICS_BROKER_NAME = "ParasoftStatisticsBroker";
    public static final String NL_JDBC_BROKER_NAME = "ParasoftJDBCBroker";

    public static final String NL_DEFAULT_REMOTE_CONNECTOR = "tcp://localhost:61616";

    /**
     * With create=false the vm transport only connects to a broker already running in this VM and
     * does not start one. The other options are client tuning flags for asynchronous sending and
     * dispatch.
     */
    public static final String NL_DEFAULT_VM_EVENTS_CONNECTOR = "vm://" + NL_MONITORING_BROKER_NAME + "?create=false&jms.optimizeAcknowledge=true&jms.copyMessageOnSend=false&jms.useAsyncSend=true&jms.dispatchAsync=true&jms.alwaysSessionAsync=false";
    public static final String NL_DEFAULT_VM_STATISTICS_CONNECTOR = "vm://" + NL_STATISTICS_BROKER_NAME + "?create=false";
    public static final String NL_DEFAULT_VM_JDBC_CONNECTOR = "vm://" + NL_JDBC_BROKER_NAME + "?create=false";

    private static final String NL_CONNECTION_FACTORY = "ConnectionFactory";

    private static final String NL_DEFAULT_USERNAME = "";
    private static final String NL_DEFAULT_PASSWORD = "";

    private static final String NL_FACTORY = "org.apache.activemq.ActiveMQConnectionFactory";

    private static final String NL_JNDI_INITIAL_CONTEXT_FACTORY = "org.apache.activemq.jndi.ActiveMQInitialContextFactory";

    private IActiveMQ activeMQ;

    /**
     * Set only at construction; true selects the in-VM events connector in
     * getDefaultConnectionURL.
     */
    private boolean local = false;

    public ActiveMQProvider() {
        this(false);
    }

    public ActiveMQProvider(boolean localvm) {
        this.local = localvm;
    }

    @Override
    public void init(ClassLoader cl) throws ClassNotFoundException, SecurityException, NoSuchMethodException, DetailedMessageException {
        // Both the superclass setup and the implementation lookup use the loader that loaded this
        // class.
        ClassLoader classLoader = getClass().getClassLoader();

        super.init(classLoader);

        // Throws DetailedMessageException when the implementation classes cannot be loaded, and
        // leaves activeMQ null when the loaded object has the wrong type.
        activeMQ = ActiveMQFactory.createActiveMQ(classLoader);
    }

    @Override
    public String getConnectionFactoryClassName() {
        return NL_FACTORY;
    }

    @Override
    public String getJndiInitialContextFactoryClassName() {
        return NL_JNDI_INITIAL_CONTEXT_FACTORY;
    }

    @Override
    public String getDefaultConnectionURL() {
        String s = local ? NL_DEFAULT_VM_EVENTS_CONNECTOR : NL_DEFAULT_REMOTE_CONNECTOR;
        return s;
    }

    @Override
    public String getDefaultUsername() {
        return NL_DEFAULT_USERNAME;
    }

    @Override
    public String getDefaultPassword() {
        return NL_DEFAULT_PASSWORD;
    }

    @Override
    public String getDefaultDestination() {
        return BuiltinJMSProviderSettings.NL_DEFAULT_EVENTS_TOPIC;
    }

    @Override
    public String getJndiConnectionFactory() {
        return NL_CONNECTION_FACTORY;
    }

    @Override
    public String getJndiQueueConnectionFactory() {
        return getJndiConnectionFactory();
    }

    @Override
    public String getJndiTopicConnectionFactory() {
        return getJndiConnectionFactory();
    }

    @Override
    public String getJndiConnectionFactory(String destinationType) {
        String ret = null;
        // Only the exact string Queue selects the queue factory; null or any other value goes to
        // the topic factory. Both resolve to the same JNDI name here.
        if ("Queue".equals(destinationType)) {
            ret = getJndiQueueConnectionFactory();
        } else {
            ret = getJndiTopicConnectionFactory();
        }
        return ret;
    }

    @Override
    public boolean isMonitoringMessage(Message msg) {
        return false;
    }

    @Override
    public String getLabel(Message msg) {
        return "JMS Message";
    }

    /**
     * Returns the names of the queues available on this ActiveMQ broker.
     */
    @Override
    public List<String> getQueueNames(InitialContext context, Connection connection, JMSConnectionSettings settings) throws DetailedMessageException {
        // Set only by init, so a call made before init takes the empty-list branch.
        if (activeMQ != null) {
            return activeMQ.getQueueNames(connection);
        }

        Logger.getLogger().warn("No IActiveMQ implementation found!");
        return new ArrayList<String>();
    }

}
