package com.ellelia.net;

import java.io.IOException;
import java.net.URL;
import java.util.Hashtable;

/**
 * Opens connections to URLs on behalf of a site or test: it adds the request headers and
 * cookies that belong to it, and says which URLs may not be opened.
 */
public interface URLOpener
{
	public URLConnectionHandle openConnection(URL url)
		throws IOException, InterruptedException;

	/**
	 * Opens a connection with the extra request headers <code>extraHeaders</code>.
	 */
	public URLConnectionHandle openConnection(URL url, Hashtable extraHeaders)
		throws IOException, InterruptedException;

	/**
	 * Opens a connection that posts <code>postData</code>.
	 */
	public URLConnectionHandle openPostConnection(URL url, byte[] postData)
		throws IOException, InterruptedException;

	public URLConnectionHandle openPostConnection(URL url, byte[] postData, Hashtable extraHeaders)
		throws IOException, InterruptedException;

	/**
	 * Sets this opener's request headers on <code>connection</code>.
	 */
	public void setRequestProperties(URLConnectionHandle connection);

	public void setRequestProperties(URLConnectionHandle connection, Hashtable extraHeaders);

	/**
	 * Adds the cookies this opener holds for the connection's URL.
	 */
	public void addCookies(URLConnectionHandle connection);

	/**
	 * True when <code>url</code> may not be opened.
	 */
	public boolean isRestricted(URL url);
}
