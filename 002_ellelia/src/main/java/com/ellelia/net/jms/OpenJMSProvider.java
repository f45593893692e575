package com.ellelia.net.jms;

import com.ellelia.util.StringUtil;

import javax.jms.Message;

public class OpenJMSProvider extends JMSProvider {

	public static final int DEFAULT_RMI_PORT = 1080;
	public static final String NL_URL_PREFIX = "rmi://"; //$NON-NLS-1$
	public static final String NL_LOCALHOST_URL_PREFIX = NL_URL_PREFIX + "localhost:"; //$NON-NLS-1$
	public static final String NL_RMI_LOCALHOST_URL = NL_LOCALHOST_URL_PREFIX + DEFAULT_RMI_PORT;
	public static final String NL_DEFAULT_USERNAME = ""; //$NON-NLS-1$
	public static final String NL_DEFAULT_PASSWORD = ""; //$NON-NLS-1$

	private static final String NL_JNDI_REMOTE_CONN_FACTORY = "ConnectionFactory"; //$NON-NLS-1$
	private static final String NL_JNDI_LOCAL_CONN_FACTORY = "VMConnectionFactory"; //$NON-NLS-1$
	private static final String NL_JNDI_INITIAL_CONTEXT_FACTORY = "org.exolab.jms.jndi.InitialContextFactory"; //$NON-NLS-1$
	public static final String NL_REMOTE_CONNECTION_URL = NL_RMI_LOCALHOST_URL;
	public static final String NL_LOCAL_CONNECTION_URL = "vm:openjms"; //$NON-NLS-1$

	/**
	 * True selects the in-VM URL and factory name; false selects the RMI ones.
	 */
	private boolean local = false;

	public OpenJMSProvider(boolean localvm) {
		local = localvm;
	}

	@Override
	public String getConnectionFactoryClassName() {
		// not used with JNDI
		return null;
	}

	@Override
	public String getDefaultConnectionURL() {
		return local ? NL_LOCAL_CONNECTION_URL : NL_RMI_LOCALHOST_URL;
	}

	@Override
	public String getDefaultDestination() {
		return null;
	}

	@Override
	public String getDefaultPassword() {
		// default value for OpenJMS.
		return NL_DEFAULT_PASSWORD;
	}

	@Override
	public String getDefaultUsername() {
		// default value for OpenJMS.
		return NL_DEFAULT_USERNAME;
	}

	@Override
	public String getJndiConnectionFactory() {
		return local ? NL_JNDI_LOCAL_CONN_FACTORY : NL_JNDI_REMOTE_CONN_FACTORY;
	}

	/**
	 * The destination type is ignored, because queues and topics share one factory name here.
	 */
	@Override
	public String getJndiConnectionFactory(String destinationType) {
		return getJndiConnectionFactory();
	}

	@Override
	public String getJndiInitialContextFactoryClassName() {
		// className of the InitialContextFactory class supplied by the provider
		return NL_JNDI_INITIAL_CONTEXT_FACTORY;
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
	public String getLabel( Message msg ) {
		return "JMS Message"; //$NON-NLS-1$
	}

	@Override
	public boolean isMonitoringMessage( Message msg ) {
		return false;
	}

	@Override
	public boolean useJndiOnly() {
		return true;
	}

	public static String getURL(String hostname, int port) {
		return NL_URL_PREFIX + hostname + ":" + port;
	}

	public static String getHostname(String url) {
		String hostname = url;
		final String NL_TCP = "tcp";
		final String NL_RMI = "rmi";
		if (StringUtil.startsWith(url, NL_TCP) || StringUtil.startsWith(url, NL_RMI)) {
			//tcp://localhost:1080
			//rmi://localhost:1080
			int colon = url.indexOf(':', 4);
			if (colon > 5) {
				hostname = url.substring(6, colon);
			}
		} else if (StringUtil.equals(url, NL_LOCAL_CONNECTION_URL)) {
			hostname = "localhost"; //$NON-NLS-1$
		}
		return hostname;
	}

	public static int getPort(String url) {
		String portStr = url;
		int port = DEFAULT_RMI_PORT;
		final String NL_TCP = "tcp";
		final String NL_RMI = "rmi";
		if (StringUtil.startsWith(url, NL_TCP) || StringUtil.startsWith(url, NL_RMI)) {
			//tcp://localhost:1080
			//rmi://localhost:1080
			int colon = url.indexOf(':', 6);
			if (colon > 6 && colon + 1 < url.length()) {
				portStr = url.substring(colon + 1, url.length());
			}
		}
		try {
			// For other schemes the whole string is parsed, so a bare "2000" gives 2000 and
			// anything unparseable gives DEFAULT_RMI_PORT.
			port = Integer.parseInt(portStr);
		} catch (NumberFormatException e) {
			//use default port
		}
		return port;
	}

}
