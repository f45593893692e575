/*
 * Wraps JMS proxy settings as a ProxyConnection with an empty host and port 0. Display text,
 * equality beyond the base fields, and serialization of the connection-specific part all come from
 * the settings object.
 */
package com.ellelia.stub.proxy;

import com.ellelia.net.ProxySettings;
import com.ellelia.net.jms.JMSVirtualizeProxySettings;
import com.ellelia.stub.StubConstants;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

public class JmsProxyConnection extends ProxyConnection {
	/**
	 * Only version 1 exists; readExternal refuses any other value.
	 */
	private static final int VERSION = 1;

	private JMSVirtualizeProxySettings settings;

	/**
	 * settings stays null until readExternal assigns it.
	 */
	@Deprecated
	protected JmsProxyConnection() {
	}

	public JmsProxyConnection(JMSVirtualizeProxySettings settings) {
		super("", 0);
		this.settings = settings;
	}

	public JMSVirtualizeProxySettings getSettings() {
		return settings;
	}

	public String getDisplayString() {
		return settings.getProxyDisplayString();
	}

	public String toString() {
		return StubConstants.get("connection.jms", settings.getProxyDisplayString(),
				settings.getServiceDisplayString());
	}

	/**
	 * Needs the base comparison, the same type and equal settings.
	 */
	public boolean equals(Object obj) {
		return super.equals(obj) && obj instanceof JmsProxyConnection
				&& settings.equals(((JmsProxyConnection) obj).settings);
	}

	protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
		int version = in.readByteVersion();
		if (version > VERSION || version < 1) {
            throw new UnsupportedVersion(version);
		}

		super.readExternal(in);

		switch (version) {
		case VERSION:
			// ProxySettings.readFrom returns the base type; the cast expects the stream to hold
			// JMS settings written by writeOn.
			settings = (JMSVirtualizeProxySettings) ProxySettings.readFrom(in);
			break;
		}
	}

	protected void writeExternal(SerializationOutput out) throws IOException {
		// Writes the version, then the base fields, then the settings, the same order readExternal
		// reads them back.
		out.writeByteVersion(VERSION);
		super.writeExternal(out);
		settings.writeOn(out);
	}
}
