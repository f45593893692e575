/*
 * Holds the settings of an MQ proxy: client-side and server-side MQConnectionSettings plus a
 * worker count that never drops below 1. It builds display strings from the client host and port
 * and from queue names on both sides. It also defines equality, readiness and a versioned
 * serialized form that writes version 3 and reads versions 1 to 3.
 */
package com.ellelia.net.mq;

import com.ellelia.net.ConnectionSettings;
import com.ellelia.net.ProxySettings;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

public class MQProxySettings extends ProxySettings {

	/**
	 * Written by writeExternal; readExternal accepts any version from 1 up to this value.
	 */
	private static final int VERSION = 3;

	private static final String NL_PROTOCOL = "MQ";
	private static final String NL_DESTINATION_SEPARATOR = ", ";
	private static final String NL_PORT_SEPARATOR = ":";
	private static final String NL_SERVICE_SEPARATOR = " - ";

	/**
	 * The default number of workers.
	 */
	private static final int WORKER_COUNT_DEFAULT = 1;

	private MQConnectionSettings clientSettings;

	private MQConnectionSettings serverSettings;

	/**
	 * The number of workers; never less than 1.
	 */
	private int workerCount = WORKER_COUNT_DEFAULT;

	public MQProxySettings() {
		clientSettings = new MQConnectionSettings();
		serverSettings = new MQConnectionSettings();
	}

	@Override
	public String getProtocolString() {
		
		return NL_PROTOCOL;
	}

	@Override
	public String getServiceDisplayString() {
		
		// Client put queue and server get queue. With host mqhost, port 1414 and queues Q1 and Q2,
		// the result is "mqhost:1414 - Q1, Q2".
		String proxyDestinations = clientSettings.getPutQueue() + NL_DESTINATION_SEPARATOR + serverSettings.getGetQueue();
		return getHostAndPortString() + NL_SERVICE_SEPARATOR + proxyDestinations;
	}

	@Override
	public String getProxyDisplayString() {
		
		// Mirror of the service string: client get queue and server put queue.
		String serviceDestinations = clientSettings.getGetQueue() + NL_DESTINATION_SEPARATOR + serverSettings.getPutQueue();
		return getHostAndPortString() + NL_SERVICE_SEPARATOR + serviceDestinations;
	}

	@Override
	public boolean equals(Object obj) {
		
		// Requires the superclass fields to match as well as both connection settings and the
		// worker count.
		if (super.equals(obj) && obj instanceof MQProxySettings) {
			MQProxySettings other = (MQProxySettings)obj;
			
			if (clientSettings.equals(other.clientSettings) && serverSettings.equals(other.serverSettings) && workerCount == other.workerCount) {
				return true;
			}
		}
		return false;
	}

	private String getHostAndPortString() {
		
		// Host and port always come from the client settings; the server settings' host is never
		// shown.
		return clientSettings.getHost() + NL_PORT_SEPARATOR + Long.toString(clientSettings.getPort());
	}

	public MQConnectionSettings getClientSettings() {
		
		return clientSettings;
	}

	public MQConnectionSettings getServerSettings() {
		
		return serverSettings;
	}

	@Override
	public boolean isReady() {
		
		// Ready only when both sides report ready.
		return clientSettings.isReady() && serverSettings.isReady();
	}

	public int getWorkerCount() {
		
		return workerCount;
	}

	public void setWorkerCount(int workerCount) {
		
		// Values below 1 fall back to the default, so 0 or -3 become 1.
		if (workerCount < 1) {
			this.workerCount = WORKER_COUNT_DEFAULT;
		} else {
			this.workerCount = workerCount;
		}
	}

	public void copyConnectionSettings() {
		
		serverSettings.set(clientSettings);
	}

	@Override
	protected void writeExternal(SerializationOutput out) throws IOException {

		// Written in the order version byte, superclass data, workerCount, client settings, server
		// settings; readExternal reads back in that same order.
		out.writeByteVersion(VERSION);
		super.writeExternal(out);
		if (workerCount < 1) {
			workerCount = WORKER_COUNT_DEFAULT;
		}
		out.writeInt(workerCount, "workerCount", WORKER_COUNT_DEFAULT);

		clientSettings.writeOn(out);
		serverSettings.writeOn(out);
	}

	@Override
	protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
		
		int version = in.readByteVersion();
		if (version > VERSION || version < 1) {
			throw new UnsupportedVersion(version);
		}
		
		// Version 1 streams carry no superclass data.
		if (version > 1) {
			super.readExternal(in);
		}

		switch (version) {
		// Case 3 falls through to the break. Versions 1 and 2 have no workerCount field, so the
		// current value is kept.
		case 3:
			workerCount = in.readInt("workerCount", WORKER_COUNT_DEFAULT);
			if (workerCount < 1) {
				workerCount = WORKER_COUNT_DEFAULT;
			}
		case 1:
		case 2:
			break;
		default:
			throw new UnsupportedVersion(version);
		}

		// Client first, then server, in the same order writeExternal used.
		clientSettings = (MQConnectionSettings)ConnectionSettings.readFrom(in);
		serverSettings = (MQConnectionSettings)ConnectionSettings.readFrom(in);
	}
}
