package webtool.messaging;

import com.ellelia.proxy.AppProxySpecificsProvider;
import com.ellelia.proxy.ProxySpecifics;
import com.ellelia.util.AppLogger;
import com.ellelia.util.Base64;
import com.ellelia.util.StringUtil;

import java.util.StringTokenizer;

/**
 * Handles anything dealing with the HTTP Proxy (currently only Basic
 * authentication available).
 * 
 */
class HTTPTransportProxyUtil {
	private static final String NL_BASIC = "Basic "; //$NON-NLS-1$
	private static final String NL_HEADER_PROXY_AUTHORIZATION = "Proxy-Authorization: "; //$NON-NLS-1$

	/**
	 * Generates the value used for HTTP Basic authentication for the proxy,
	 * if proxy username and password has been set.
	 * 
	 * @return the Basic authentication credentials for the proxy.  Returns
	 * 	an empty string if no proxy username is set.
	 */
	static String getProxyAuthenticationHeader() {
		ProxySpecifics proxySpecifics = getProxySpecifics();
		String proxyUsername = proxySpecifics.getProxyUserId();
		String proxyPassword = proxySpecifics.getProxyPassword();
		StringBuilder proxyAuth = new StringBuilder();
		// Nothing is produced unless the proxy user ID is non-empty. A null password is sent as
		// empty.
		if (proxyUsername != null && proxyUsername.length() > 0) {
			StringBuilder tmpBuf = new StringBuilder();
			tmpBuf.append(proxyUsername).append(":").append((proxyPassword == null) ? "" : proxyPassword); //$NON-NLS-1$ //$NON-NLS-2$
			proxyAuth.append(NL_HEADER_PROXY_AUTHORIZATION).append(NL_BASIC).append(Base64.encode(tmpBuf.toString().getBytes())).append("\r\n");
		}
		return proxyAuth.toString();
	}
		
	/**
	 * Determine if the given host is in the list of hosts that HTTP requests
	 * should be sent directly to.
	 * 
	 * @param host the host string to check.
	 * @param nonProxyHosts semicolon separated list of hosts to send directly.  
	 * @return True if the host is in the nonProxyHosts list.
	 */
	static boolean isHostInNonProxyList(String host, String nonProxyHosts) {
		if (nonProxyHosts != null && host != null) {
			// Entries are split on ";" and matched as written, without trimming. A null host or
			// list never matches.
			StringTokenizer tokenizer = new StringTokenizer(nonProxyHosts, ";");//$NON-NLS-1$
			while (tokenizer.hasMoreTokens()) {
				String pattern = tokenizer.nextToken();
				if (StringUtil.match(pattern, host, false)) 
					return true;
			}
		}		
		return false;
	}
	
	/**
	 * Returns the proxy host string to be used
	 */
	static String getProxyHost() {
		ProxySpecifics proxySpecifics = getProxySpecifics();
		// The HTTPS proxy setting wins over the HTTP one. The host and the port each fall back
		// separately, so they can come from different settings.
		String tunnelHost = proxySpecifics.getHttpsProxyHost();
		if (tunnelHost == null) {
			tunnelHost = proxySpecifics.getHttpProxyHost();
		}
		return tunnelHost;		
	}
	
	/**
	 * Returns the proxy port number as a string, or null if not available
	 */
	static String getProxyPortString() {
		ProxySpecifics proxySpecifics = getProxySpecifics();
		String tunnelPortStr = proxySpecifics.getHttpsProxyPort();
		if (tunnelPortStr == null) {
		    tunnelPortStr = proxySpecifics.getHttpProxyPort();
		}	 
		return tunnelPortStr;
	}
	
	/**
	 * Provides the Proxy user id 
	 * @return string representing the proxy user id.
	 */
	static String getProxyUserId() {
		return getProxySpecifics().getProxyUserId();
	}
	
	/**
	 * Provides the Proxy user password 
	 * @return string representing the proxy user passsword.
	 */
	static String getProxyPassword() {
		return getProxySpecifics().getProxyPassword();
	}
	
	/**
	 * Determine if the given host should be sent through the HTTP proxy.
	 * 
	 * @return True if the host should use the proxy, false otherwise.
	 * 	Returns false if no proxy host or port is set.
	 */
	static boolean shouldUseProxy(String host) {
		ProxySpecifics proxySpecifics = getProxySpecifics();
	
		// Only the HTTP proxy host and port are checked here. Both must be non-empty, and the host
		// must not match the override list.
		String proxyHost = proxySpecifics.getHttpProxyHost();
		if (proxyHost == null || proxyHost.equals("")) //$NON-NLS-1$
			return false;
		
		String proxyPort = proxySpecifics.getHttpProxyPort();
		if (proxyPort == null || proxyPort.equals("")) //$NON-NLS-1$
			return false;
		
		String nonProxyHosts = proxySpecifics.getProxyOverride();
		if (isHostInNonProxyList(host, nonProxyHosts))
			return false;
		
		return true;
	}

	/**
	 * Provides the Proxy host if set, otherwise returns null.
	 * @return string of the new proxy host 
	 */
	static String getHTTPProxyHost() {
		return getProxySpecifics().getHttpProxyHost();
	}

	/**
	 * Returns the Proxy host port number, 80 if none is set.
	 */
	static int getHTTPProxyPort() {
		// 80 is used when no port is set. An unparseable port is logged and 80 is still returned.
		int ret = 80;
		String proxyPort = getProxySpecifics().getHttpProxyPort();
		if (proxyPort != null) {
			try {
				ret = new Integer(proxyPort);
			} catch (NumberFormatException nfe) {
				AppLogger.logException(nfe);
			}
		}
		return ret;
	}
	
	/**
	 * This never returns null. When the provider has no settings, a fresh ProxySpecifics is used
	 * in its place.
	 */
	private static ProxySpecifics getProxySpecifics() {
		ProxySpecifics ps = AppProxySpecificsProvider.getProxySpecifics();
		if (ps == null) {
			ps = new ProxySpecifics();
		}
		return ps;
	}
}
