package webtool.messaging;

import java.net.URL;

/**
 * The type argument is the scheme code used by HTTPTransportAuthentication: 0 Basic, 1 NTLM, 2
 * Kerberos, 3 Digest.
 */
public interface HTTPTransportAuthenticationProvider {

	/**
	 * Get the type of authenticate type.
	 * @param tmpURL
	 *            url of the authentication type.
	 * @return Type of the authentication.
	 */
	public int getAuthType(URL tmpURL);

	/**
	 * Get the username used to log into the host.
	 * @param url of the host.
	 * @param type of authentication
	 * @return username of the host.
	 */
	public String getUsername(URL url, int type);

	/**
	 * Get the password used to log into the host.
	 * @param url host to log into.
	 * @param type of authentication
	 * @return password used to log into the host.
	 */
	public String getPassword(URL url, int type);

	/**
	 * Get the principal for kerberos authentication
	 */
	public String getPrincipal();
	
	/**
	 * Gets the HTTP method used for this request.
	 */
	public String getHTTPMethod();
}
