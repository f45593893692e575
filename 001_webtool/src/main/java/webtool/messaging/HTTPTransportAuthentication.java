package webtool.messaging;

import com.ellelia.util.AppLogger;
import com.ellelia.util.Base64;
import com.ellelia.util.DetailedMessageException;
import com.ellelia.util.StringUtil;

import java.net.URL;

import webtool.app.WebtoolConstants;
import webtool.net.DigestAuthenticator;
import webtool.net.ntlm.NTLMUtil;
import webtool.security.KerberosUtil;

/**
 * Handles HTTP Authentication, Proxy Authentication, and NTLM.
 * 
 */
class HTTPTransportAuthentication {
	/**
	 * Every header line produced here ends with this CRLF.
	 */
	private static final String NL_NEW_LINE = "\r\n"; //$NON-NLS-1$
	private static final String NL_HEADER_AUTHORIZATION = "Authorization: "; //$NON-NLS-1$
	private static final String NL_HEADER_PROXY_AUTHORIZATION = "Proxy-Authorization: "; //$NON-NLS-1$

	/**
	 * Used for reporting invalid authentication schemes.
	 */
	private static final String STR_INVALID_AUTHENTICATION_SCHEME = WebtoolConstants.get("invalid.authentication.scheme"); //$NON-NLS-1$

	/**
	 * Current authentication scheme for the server we're talking to.
	 */
	private int authType = 0;
	
	/**
	 * Current authentication scheme for the proxy we may be talking to.
	 */
	private int proxyAuthType = 0;
	
	/**
	 * True if this is the first round of server authentication.
	 */
	private boolean isFirstRound;
	
	/**
	 * The current round of the proxy authentication process.
	 */
	private int proxyRound = 0;
	
	/**
	 * Set when the WWW-Authenticate header is received.
	 */
	private String authResponse;
	
	/**
	 * Set when the Proxy-Authenticate header is received.
	 */
	private String proxyAuthResponse;
	
	private DigestAuthenticator digestAuth;
	
	/**
	 * Server authentication starts in its first round. The proxy round starts at 0.
	 */
	HTTPTransportAuthentication() {
		isFirstRound = true;
	}

	/**
	 * Generates the value used for HTTP Basic authentication.
	 * 
	 * @return the basic authentication credentials, or an empty string if failed.
	 */
	static String getBasicAuthenticationHeader(String header, String userID,
			String passwd, URL tmpURL)
	{
		StringBuilder otherHeaders = new StringBuilder();
		// URL user info is only used when no user ID was passed, and it is split at the first
		// colon. "bob:pw" gives "bob" and "pw". With no colon, or nothing after it, the whole user
		// info becomes the user ID.
		if (userID == null && tmpURL != null && tmpURL.getUserInfo() != null) {
            String info = tmpURL.getUserInfo();
			int sep = info.indexOf(':');
			if (sep >= 0 && (sep + 1) < info.length()) {
				userID = info.substring(0, sep);
				passwd = info.substring(sep + 1);
			} else {
				userID = info;
			}
		}
		// Without a user ID no header line is produced, and the empty string is returned.
		if (userID != null) {
			StringBuilder tmpBuf = new StringBuilder();
			// The credential is "user:password", with a null password sent as empty. The bytes use
			// the platform default charset.
			tmpBuf.append(userID).append(":").append((passwd == null) ? "" : passwd); //$NON-NLS-1$ //$NON-NLS-2$
			otherHeaders.append(header).append("Basic ").append(Base64.encode(tmpBuf.toString().getBytes())).append(NL_NEW_LINE); //$NON-NLS-1$
		}
		return otherHeaders.toString();
	}
	
	/**
	 * Generates the value used for kerberos authentication.
	 * 
	 * @param principal in the form username@domain@realm for example:
	 *            user@mydomain@CORP.COM
	 * @return the kerberos authentication credentials 
	 */
    static String getKerberosAuthenticationHeader(String principal) throws DetailedMessageException {
        String headerValue = KerberosUtil.getKerberosAuthenticationHeader(principal);
        return new StringBuilder(NL_HEADER_AUTHORIZATION).append(headerValue).append(NL_NEW_LINE).toString();
    }
	
	/**
	 * Getter method to access server auth response.
	 * 
	 * @return The authResponse.
	 */
	String getServerAuthResponse() {
		return authResponse;
	}
	
	/**
	 * Getter method to access authentication type.
	 * 
	 * @return The authType.
	 */
	public int getAuthType() {
		return authType;
	}

	/**
	 * Setter method for authentication type.
	 * 
	 * @param authType
	 *            The authType to set.
	 */
	public void setAuthType(int authType) {
		this.authType = authType;
	}

	/**
	 * Getter method to access proxy authentication type.
	 * 
	 * @return The proxyAuthType.
	 */
	public int getProxyAuthType() {
		return proxyAuthType;
	}

	/**
	 * Setter method for proxy authentication type.
	 * 
	 * @param proxyAuthType
	 *            The proxyAuthType to set.
	 */
	public void setProxyAuthType(int proxyAuthType) {
		this.proxyAuthType = proxyAuthType;
	}
	
	/**
	 * Proxy credentials are only tried when a proxy user ID has content. Without keep-alive every
	 * request carries them. On a kept-alive connection round 1 always carries them, and round 2
	 * only does for NTLM (1) and Digest (3), whose second message answers the proxy's challenge.
	 */
	public boolean shouldTryProxyAuth(boolean keepAlive) {
		if (StringUtil.hasContent(HTTPTransportProxyUtil.getProxyUserId())) {
			if (!keepAlive)
				return true;
			if (proxyRound == 1)
				return true;
			// NTLM (1) or Digest (3)
			if (proxyRound == 2 && (proxyAuthType == 1 
					|| proxyAuthType == 3)) 
				return true;
		}
		return false;
	}
    
	public int getProxyRound() {
		return proxyRound;
	}
	
	public void doProxyRound() {
		proxyRound++;
	}
	
	/**
	 * Marks the proxy headers as built once the second proxy round has been
	 * reached.
	 */
	public void builtProxyHeaders() throws Exception {
		// Parking the round at Integer.MAX_VALUE puts it past every round the keep-alive checks
		// test (0, 1, 2), so no further proxy retries happen until resetProxyRound. A doProxyRound
		// from here wraps to a negative value, which also matches none of them.
		if (proxyRound == 2) {
			proxyRound = Integer.MAX_VALUE;
		}
	}
	
	/**
	 * The stored Proxy-Authenticate value is dropped as well, so a new handshake never answers an
	 * old challenge.
	 */
	public void resetProxyRound() {
		this.proxyRound = 0;
		this.proxyAuthResponse = null;
	}
	
	boolean getIsFirstRound() {
		return isFirstRound;
	}
	
	void setIsFirstRound(boolean fr) {
		isFirstRound = fr;
	}
	
	/**
	 * For NTLM and Digest on a kept-alive connection, the first 401 carries the challenge, so it
	 * is swallowed and the request is retried.
	 */
	boolean shouldIgnore401(boolean keepAlive) {
		// Digest (3) or NTLM (1)
		if ((authType == 3 || authType == 1)
				&& isFirstRound
				&& keepAlive)
			return true;
		return false;
	}

	/**
	 * The first 407 on a kept-alive connection (round 0) is treated as the challenge and not
	 * reported as a failure. In round 1, a 407 is only ignored for NTLM and Digest, which still
	 * need one more exchange.
	 */
	boolean shouldIgnore407(boolean keepAlive) {
		if (StringUtil.hasContent(HTTPTransportProxyUtil.getProxyUserId())) {
			if (keepAlive) {
				if (proxyRound == 0)
					return true;
				// NTLM (1) or Digest (3)
				if (proxyRound == 1
						&& (proxyAuthType == 1 
								|| proxyAuthType == 3)) 
					return true;
			}
		}
		return false;
	}
	
	void reset() {
		isFirstRound = true;
		authResponse = null;
	}
	
	/**
	 * Create the NTLM Authorization header string.
	 * 
	 * @return the NTLM Authentication string
	 */
    String getNTLMAuthenticationHeader(String header, boolean firstRound, String responseStr, String userID,
            String passwd) throws Exception {
        StringBuilder otherHeaders = new StringBuilder();
        if (userID != null) {
            if (firstRound) {
                otherHeaders.append(header).append("NTLM ").append(NTLMUtil.createType1Message()).append( //$NON-NLS-1$
                        NL_NEW_LINE);
            } else {
                // process response. second msg...have sent type1
                // msg...server responded with the challengeMsg
                if (responseStr != null) {
                    // Skips the first six characters, the length of "NTLM " plus one, before
                    // passing the rest on as the server challenge. A stored challenge shorter than
                    // six characters throws StringIndexOutOfBoundsException.
                    otherHeaders.append(header).append("NTLM ").append(NTLMUtil.createType3Message( //$NON-NLS-1$
                            responseStr.substring("NTLM ".length() + 1), userID, passwd)).append( //$NON-NLS-1$
                            NL_NEW_LINE);
                }
            }
        } else {
            // With no user ID, no NTLM header is sent, and the first round is ended so that
            // shouldIgnore401 stops hiding the 401.
            isFirstRound = false;
        }
        
        return otherHeaders.toString();
    }
	
	private String getDigestAuthenticationHeader(String httpHeaderName, String responseStr, String username,
			String password, String method, URL tmpURL) {
		String header = ""; //$NON-NLS-1$
		// An empty string is returned until a challenge has been stored and a user name is known.
		if (responseStr != null && username != null) {
			if (password == null)
				password = ""; //$NON-NLS-1$
			// One authenticator serves both server and proxy Digest headers. Its credentials,
			// method and URI are reset on every call, and tmpURL must not be null here.
			if (digestAuth == null)
				digestAuth = new DigestAuthenticator(username, password, method, tmpURL.getFile());
			else {
				digestAuth.setAuthentication(username, password);
				digestAuth.setMethod(method);
				digestAuth.setURI(tmpURL.getFile());
			}
			header = httpHeaderName;
			header += digestAuth.createHeader(responseStr);
			header += NL_NEW_LINE;
		}
		return header;
	}
	
	
	/**
	 * Generates the value used for HTTP authentication: Basic, Digest, NTLM
	 * or Kerberos authentication. If no authentication mechanism is set, or an
	 * invalid one is set, this method returns an empty string.
	 * 
	 * @return the authentication credentials, or an empty string if failed.
	 * @throws Exception if an error occurs during authentication.
	 */ 
	String getAuthenticationHeader(URL tmpURL, HTTPTransportAuthenticationProvider provider) throws Exception {
		// Scheme codes are 0 Basic, 1 NTLM, 2 Kerberos and 3 Digest. Any other value is logged and
		// gives an empty string.
		switch (authType) {
		case 0: // Basic
			return getBasicAuthenticationHeader(NL_HEADER_AUTHORIZATION,
					provider.getUsername(tmpURL, authType),
					provider.getPassword(tmpURL, authType),
					tmpURL);
		case 1: // NTLM
			return getNTLMAuthenticationHeader(NL_HEADER_AUTHORIZATION,
					isFirstRound,
					authResponse,
					provider.getUsername(tmpURL, authType),
					provider.getPassword(tmpURL, authType));
		case 2: // Kerberos
			return HTTPTransportAuthentication.getKerberosAuthenticationHeader(provider.getPrincipal());
		case 3: // Digest
			return getDigestAuthenticationHeader(NL_HEADER_AUTHORIZATION,
					authResponse,
					provider.getUsername(tmpURL, authType),
					provider.getPassword(tmpURL, authType),
					provider.getHTTPMethod(),
					tmpURL);
		default:
			AppLogger.firewall(STR_INVALID_AUTHENTICATION_SCHEME);
		}
		return ""; //$NON-NLS-1$
	}
	
	/**
	 * Generates the value used for HTTP proxy authentication: Basic, Digest or
	 * NTLM authentication. If no authentication mechanism is set, or an invalid
	 * one is set, this method returns an empty string.
	 * 
	 * @return the authentication credentials, or an empty string if failed.
	 * @throws Exception if an error occurs during authentication.
	 */ 
	String getProxyAuthenticationHeader(URL tmpURL, HTTPTransportAuthenticationProvider provider) throws Exception { 
		// There is no proxy Kerberos case, so code 2 falls to the default. Basic passes a null
		// URL, so proxy credentials never come from URL user info.
		switch (proxyAuthType) {
		case 0: // Basic
			return getBasicAuthenticationHeader(NL_HEADER_PROXY_AUTHORIZATION, 
					HTTPTransportProxyUtil.getProxyUserId(), 
					HTTPTransportProxyUtil.getProxyPassword(),
					null);
		case 1: // NTLM
			return getNTLMAuthenticationHeader(NL_HEADER_PROXY_AUTHORIZATION,
					proxyRound == 1,
					proxyAuthResponse,
					HTTPTransportProxyUtil.getProxyUserId(), 
					HTTPTransportProxyUtil.getProxyPassword());
		case 3: // Digest
			return getDigestAuthenticationHeader(NL_HEADER_PROXY_AUTHORIZATION,
					proxyAuthResponse,
					HTTPTransportProxyUtil.getProxyUserId(), 
					HTTPTransportProxyUtil.getProxyPassword(),
					provider.getHTTPMethod(),
					tmpURL);
		default:
			AppLogger.firewall(STR_INVALID_AUTHENTICATION_SCHEME);
		}
		return ""; //$NON-NLS-1$
	}
	
	/**
	 * Sets a server-based authentication challenge header.
	 * 
	 * @param header The WWW-Authenticate header.
	 */
	public void setWWWAuthenticateHeader(String header) {
		this.authResponse = header;
	}
	
	/**
	 * Sets a proxy authentication challenge header.
	 * 
	 * @param header The Proxy-Authenticate header. 
	 */
	public void setProxyAuthenticateHeader(String header) {
		this.proxyAuthResponse = header;
	}
}
