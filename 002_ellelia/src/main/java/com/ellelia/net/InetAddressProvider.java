package com.ellelia.net;

import java.net.InetAddress;

/**
 * Gives the local address that outgoing connections bind to (for instance one address per
 * virtual user in a load test). A null address means the system's default.
 */
public interface InetAddressProvider
{
	/** The key under which a provider is kept in a batch context. */
	public static final String CONTEXT_KEY = "inet.address.provider"; // NORES

	public InetAddress getInetAddress();
}
