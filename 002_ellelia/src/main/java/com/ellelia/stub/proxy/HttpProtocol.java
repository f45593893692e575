package com.ellelia.stub.proxy;

/**
 * <p>
 * Defines the http protocols. The toString() value is read back with
 * valueOf() when deserializing, so it must be lossless.
 */
public enum HttpProtocol
{
	/**
	 * Constant names are persisted through toString and valueOf, so renaming one breaks reading
	 * stored connections.
	 */
	HTTP, HTTPS
}
