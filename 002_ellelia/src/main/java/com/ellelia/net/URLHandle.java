package com.ellelia.net;

import java.io.IOException;
import java.io.InputStream;

/**
 * An opened URL: its response and the stream to read it from.
 */
public interface URLHandle
{
	public InputStream getInputStream() throws IOException;

	public int getResponseCode() throws IOException;

	public void disconnect();

	/**
	 * Sets the connect timeout in milliseconds, where the connection supports it.
	 */
	public void attemptSetConnectTimeout(int timeout);

	/**
	 * Sets the read timeout in milliseconds, where the connection supports it.
	 */
	public void attemptSetReadTimeout(int timeout);
}
