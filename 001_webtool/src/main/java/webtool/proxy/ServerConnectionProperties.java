package webtool.proxy;

import com.ellelia.proxy.ProxyUtil;

import java.util.Properties;

/**
 * Describes the properties used to create an HTTP connection to a server
 * 
 */
public class ServerConnectionProperties {

	private static final String NL_HTTPS = "https://";
	private static final String NL_LOCALHOST = "localhost";

	private String proxyHost;
	private int proxyPort;
	private String username;
	private String password;
	private HTTPRequestMessage request;

	/**
	 * Initialize the connection properties based on request and proxy settings
	 * 
	 * @param request
	 *            The request to send on the established socket
	 * @param internalProxyPort
	 *            The port on which the internal proxy is listening
	 */
	public ServerConnectionProperties(HTTPRequestMessage request, String url, int internalProxyPort,
			boolean forwardingToProxy) {

		this.request = request;

		// only initialize forward proxy settings
		// for overall proxy.
		if (forwardingToProxy) {
			initializeProxySettings(url, internalProxyPort);
		}
	}

	/**
	 * Initialize the proxy properties based on the app's proxy properties, if
	 * the proxy is configured
	 * 
	 * @param url
	 *            The url for which to determine the proxy configuration
	 * @param internalProxyPort
	 *            The port on which the internal proxy is listening
	 */
	private void initializeProxySettings(String url, int internalProxyPort) {
		// Proxy settings are read only when "proxySet" is present. Otherwise host stays null, port
		// stays 0, and isForwarding is false.
		Properties props = ProxyUtil.getProxyConfiguration(url);
		if (props.getProperty("proxySet") != null) {
			// HTTPS URLs use the https.* host and port keys. Credentials below always come from
			// the http.* keys.
			boolean isHttps = url.startsWith(NL_HTTPS);
			if (isHttps) {
				this.proxyHost = props.getProperty("https.proxyHost");
			} else {
				this.proxyHost = props.getProperty("proxyHost");
			}

			String portString = null;
			if (isHttps) {
				portString = props.getProperty("https.proxyPort");
			} else {
				portString = props.getProperty("proxyPort");
			}
			// A missing or unparsable port leaves -1, which turns off forwarding even when a host
			// is set.
			this.proxyPort = -1;
			if (portString != null) {
				try {
					this.proxyPort = Integer.parseInt(portString);
				} catch (NumberFormatException e) {
					// do nothing
				}
			}

			// do not forward to the internal proxy itself
			if (NL_LOCALHOST.equals(this.proxyHost) && internalProxyPort == proxyPort) {
				this.proxyHost = null;
				this.proxyPort = -1;
			}

			this.username = props.getProperty("http.proxyUser");
			this.password = props.getProperty("http.proxyPassword");
		}
	}

	/**
	 * @return true if forwarding to a proxy, false otherwise
	 */
	public boolean isForwarding() {
		// Both a host and a positive port are needed. Credentials and the proxy address are used
		// only when this is true.
		if (proxyHost != null && proxyPort > 0) {
			return true;
		}
		return false;
	}

	/**
	 * @return the host to which to connect
	 */
	public String getHost() {
		if (isForwarding()) {
			return this.proxyHost;
		}
		// When not forwarding, the request must be non-null.
		return this.request.getHost();
	}

	/**
	 * @param guess
	 *            If true, give sensible default port if one is not determined;
	 *            otherwise return -1
	 * @return the port where the server is listening
	 */
	public int getPort(boolean guess) {
		if (isForwarding()) {
			return this.proxyPort;
		}
		return this.request.getPort(guess);
	}

	/**
	 * Overall proxy authentication only.
	 * @return the username of the ConnectProxy, null if not needed
	 */
	public String getUsername() {
		if (isForwarding()) {
			return this.username;
		}
		return null;
	}

	/**
	 * Overall proxy authentication only.
	 * @return the password of the ConnectProxy, null if not needed
	 */
	public String getPassword() {
		if (isForwarding()) {
			return this.password;
		}
		return null;
	}

	public HTTPRequestMessage getRequest() {
		return this.request;
	}

}
