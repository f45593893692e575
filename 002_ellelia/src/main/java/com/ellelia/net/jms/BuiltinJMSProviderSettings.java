/*
 * Holds connection settings for the built-in event broker under one of two provider ids: the in-VM
 * ActiveMQ events connector, or an RMI-based OpenJMS URL rebuilt for a given host. The no-argument
 * constructor picks the ActiveMQ id on localhost. getPort derives a port from the text after the
 * URL's last colon. Serialization puts a version byte in front of the superclass data.
 */
package com.ellelia.net.jms;

import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

/**
 * Connection settings that are used by Parasoft as a built-in JMS server.
 */
public class BuiltinJMSProviderSettings extends JMSConnectionSettings {

    private static final String NL_LOCALHOST = "localhost";

    /**
     * Written before the superclass data; readExternal accepts versions 1 up to this value.
     */
    private static final int VERSION = 2;

    public static final int PROVIDER_VERSION_OPENJMS = 1;
    public static final int PROVIDER_VERSION_ACTIVEMQ = 2;

    public static final String NL_DEFAULT_EVENTS_TOPIC = "PARASOFT_SERVER_EVENTS";
    public static final String NL_DEFAULT_STATISTICS_TOPIC = "PARASOFT_SERVER_STATISTICS";
    public static final String NL_DEFAULT_JDBC_TOPIC = "PARASOFT_SERVER_JDBC";
    public static final String NL_DEFAULT_JDBC_REGISTRATION_QUEUE = "dynamicQueues/PARASOFT_SERVER_JDBC_REGISTRATION";
    public static final String NL_DEFAULT_TOPIC_OLD = "SOATESTSERVER_STUB_EVENTS"; // used with the OpenJMS provider

    public BuiltinJMSProviderSettings() {
        this(PROVIDER_VERSION_ACTIVEMQ, NL_LOCALHOST);
    }

    public BuiltinJMSProviderSettings(int provider, String hostname) {
        setProvider(provider, hostname);
    }

    public void setProvider(int provider, String hostname) {
        switch (provider) {
            case PROVIDER_VERSION_OPENJMS:
                // The URL is read before init is called, so that the port it held can be reused
                // with the new host.
                String url = getUrl();
                init(new OpenJMSProvider(false), "Topic");

                if (url.length() == 0) {
                    url = "rmi://localhost:1080";
                }
                int port;
                if (url.startsWith("rmi://")) {
                    port = OpenJMSProvider.getPort(url);
                } else {
                    // A URL without the rmi scheme gives no usable port, so the default 1080 is
                    // used.
                    port = 1080;
                }
                setUrl(OpenJMSProvider.getURL(hostname, port));
                setDestination(NL_DEFAULT_TOPIC_OLD);
                break;
            case PROVIDER_VERSION_ACTIVEMQ:
                init(new ActiveMQProvider(true), "Topic");
                // The hostname is not used here, because the in-VM connector has no host.
                setUrl(ActiveMQProvider.NL_DEFAULT_VM_EVENTS_CONNECTOR);
                break;
            default:
                // An unknown id changes nothing in the settings apart from this log entry.
                Logger.getLogger().error("Unknown JMS broker provider id for the built in event monitoring provider: " + provider);
        }
    }

    public int getPort() {
        int port = -1;
        String jndiProviderUrl = getUrl();
        if (jndiProviderUrl != null) {
            // In-VM connectors carry no port, so -1 is returned.
            if (ActiveMQProvider.NL_DEFAULT_VM_EVENTS_CONNECTOR.equals(jndiProviderUrl) || ActiveMQProvider.NL_DEFAULT_VM_STATISTICS_CONNECTOR.equals(jndiProviderUrl)
                    || ActiveMQProvider.NL_DEFAULT_VM_JDBC_CONNECTOR.equals(jndiProviderUrl)) {
                return port;
            }

            // For a URL ending in :1080, the text after the last colon parses to 1080. If the only
            // colon belongs to the scheme, the text starting with // fails to parse, a warning is
            // logged and -1 is kept.
            int colon = jndiProviderUrl.lastIndexOf(':');
            if (colon > 0) {
                colon++;
                if (colon < jndiProviderUrl.length()) {
                    String portStr = jndiProviderUrl.substring(colon);
                    try {
                        port = Integer.parseInt(portStr);
                    } catch (NumberFormatException e) {
                        Logger.getLogger().warn(e);
                    }
                }
            }
        }
        return port;
    }

    @Override
    protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
        int version = in.readByteVersion();
        if (version > VERSION || version < 1) {
            throw new UnsupportedVersion(version);
        }

        super.readExternal(in);

        switch (version) {
            case VERSION:
                break;
            case 1:
                // Version 1 streams hold an extra boolean after the superclass data. It is read
                // only to move past it in the stream and is then dropped.
                @SuppressWarnings("unused") // kept for file compatibility
                boolean local = in.readBoolean("local", false);
                break;
            default:
                throw new UnsupportedVersion(version);
        }

    }

    @Override
    protected void writeExternal(SerializationOutput out) throws IOException {
        // Always writes the current version, so the version 1 boolean is never written.
        out.writeByteVersion(VERSION);
        super.writeExternal(out);
    }

}
