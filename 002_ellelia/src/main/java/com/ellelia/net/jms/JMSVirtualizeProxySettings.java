/*
 * Holds the settings for a JMS proxy: one connection configuration for the client side and one for
 * the server side, plus a worker count. The display strings combine the client's provider URL with
 * queue or topic names, chosen by the client's destination type. writeExternal and readExternal
 * serialise the fields in a fixed order behind a version byte, and reading also accepts the older
 * versions 1 and 2.
 */
package com.ellelia.net.jms;

import com.ellelia.net.ConnectionSettings;
import com.ellelia.net.ProxySettings;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

public class JMSVirtualizeProxySettings extends ProxySettings {

	/**
	 * Version written by writeExternal. readExternal accepts 1 up to this value and rejects
	 * anything else with UnsupportedVersion.
	 */
	private static final int VERSION = 3;

	private JMSVirtualizeConnectionSettings clientSettings;
	private JMSVirtualizeConnectionSettings serverSettings;

	private static final String NL_PROTOCOL = "JMS"; //$NON-NLS-1$
	private static final String NL_DESTINATION_SEPARATOR = ", "; //$NON-NLS-1$
	private static final String NL_SERVICE_SEPARATOR = " - "; //$NON-NLS-1$

	private static final int WORKER_COUNT_DEFAULT = 1;
	/**
	 * Kept at 1 or more: the setter and both serialisation paths raise lower values to the
	 * default.
	 */
	private int workerCount = WORKER_COUNT_DEFAULT;

	public JMSVirtualizeProxySettings() {
		clientSettings = new JMSVirtualizeConnectionSettings();
		serverSettings = new JMSVirtualizeConnectionSettings();
	}

	@Override
	public String getProtocolString() {
		return NL_PROTOCOL;
	}

	@Override
	public String getServiceDisplayString() {
		// For a queue the result reads like "<client provider URL> - <client destination queue>,
		// <server reply-to queue>"; for a topic it uses the server's topic.
		String serviceDestinations = isQueue()
				? clientSettings.getDestinationQueue() + NL_DESTINATION_SEPARATOR + serverSettings.getReplyToQueue()
				: serverSettings.getTopic();
		return clientSettings.getProviderURL() + NL_SERVICE_SEPARATOR + serviceDestinations;
	}

	@Override
	public String getProxyDisplayString() {
		// Mirrors the service string: the client reply-to queue and the server destination queue
		// for a queue, or the client's topic otherwise, always behind the client provider URL.
		String proxyDestinations = isQueue()
				? clientSettings.getReplyToQueue() + NL_DESTINATION_SEPARATOR + serverSettings.getDestinationQueue()
				: clientSettings.getTopic();
		return clientSettings.getProviderURL() + NL_SERVICE_SEPARATOR + proxyDestinations;
	}

	/**
	 * Only the client's type is checked, and the comparison is case-sensitive, so any value other
	 * than exactly "Queue" is treated as a topic.
	 */
	private boolean isQueue() {
		return "Queue".equals(clientSettings.getType()); //$NON-NLS-1$
	}

	public JMSVirtualizeConnectionSettings getClientSettings() {
		return clientSettings;
	}

	public JMSVirtualizeConnectionSettings getServerSettings() {
		return serverSettings;
	}

	public int getWorkerCount() {
		return workerCount;
	}

	public void setWorkerCount(int workerCount) {
		// Zero or negative values become 1; for example, setWorkerCount(0) stores 1.
		if (workerCount < WORKER_COUNT_DEFAULT) {
			workerCount = WORKER_COUNT_DEFAULT;
		}
		this.workerCount = workerCount;
	}

	@Override
	public boolean isReady() {
		if (clientSettings.isReady() && serverSettings.isReady()) {
			return true;
		}
		return false;
	}

	/**
	 * Use the client connection settings for the server connection.
	 */
	public void copyConnectionSettings() {
		serverSettings.set(this.clientSettings);
	}

	@Override
	public boolean equals(Object obj) {
		// Base fields are compared first, then both connection settings, then the worker count;
		// every one must match.
		if (!super.equals(obj)) {
			return false;
		}
		if (!(obj instanceof JMSVirtualizeProxySettings)) {
			return false;
		}
		JMSVirtualizeProxySettings other = (JMSVirtualizeProxySettings) obj;
		if (!clientSettings.equals(other.clientSettings)) {
			return false;
		}
		if (!serverSettings.equals(other.serverSettings)) {
			return false;
		}
		if (workerCount != other.workerCount) {
			return false;
		}
		return true;
	}

	@Override
	protected void writeExternal(SerializationOutput out) throws IOException {
		out.writeByteVersion(VERSION);
		super.writeExternal(out);
		// Clamps again before writing, so a stored stream never holds a count below 1.
		if (workerCount < WORKER_COUNT_DEFAULT) {
			workerCount = WORKER_COUNT_DEFAULT;
		}
		// This order must match readExternal: version, base fields, worker count, client settings,
		// server settings.
		out.writeInt(workerCount, "workerCount", WORKER_COUNT_DEFAULT); //$NON-NLS-1$
		clientSettings.writeOn(out);
		serverSettings.writeOn(out);
	}

	@Override
	protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
		int version = in.readByteVersion();
		if (version <= VERSION && version >= 1) {
			// Version 1 data has no base-class section, so base fields are read only from version
			// 2 on.
			if (version > 1) {
				super.readExternal(in);
			}
			// Only version 3 stores a worker count. For versions 1 and 2 the field keeps its
			// current value.
			switch (version) {
				case 1:
					break;
				case 2:
					break;
				case 3:
					workerCount = in.readInt("workerCount", WORKER_COUNT_DEFAULT); //$NON-NLS-1$
					if (workerCount < WORKER_COUNT_DEFAULT) {
						workerCount = WORKER_COUNT_DEFAULT;
					}
					break;
				default:
					throw new UnsupportedVersion(version);
			}
			// The connection settings are replaced with whatever readFrom returns, cast to the JMS
			// type, so a stored settings object of another type fails with ClassCastException.
			clientSettings = (JMSVirtualizeConnectionSettings) ConnectionSettings.readFrom(in);
			serverSettings = (JMSVirtualizeConnectionSettings) ConnectionSettings.readFrom(in);
		} else {
			throw new UnsupportedVersion(version);
		}
	}
}
