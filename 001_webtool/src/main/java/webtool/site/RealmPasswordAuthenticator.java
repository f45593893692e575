package webtool.site;

import com.ellelia.api.ScriptingContext;
import com.ellelia.api.UserMethodException;
import com.ellelia.app.App;
import com.ellelia.net.URLConnectionHandle;
import com.ellelia.net.URLOpener;
import com.ellelia.net.URLUtil;
import com.ellelia.proxy.AppProxySpecificsProvider;
import com.ellelia.proxy.ProxySpecifics;
import com.ellelia.scripting.DefaultHook;
import com.ellelia.util.AppLogger;
import com.ellelia.util.Base64;
import com.ellelia.util.StringUtil;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.URL;
import java.util.Hashtable;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.app.WebtoolPreferences;
import webtool.net.DigestAuthenticator;
import webtool.net.ntlm.NTLMConnection;

/**
 * Sets up an HTTP connection. It answers Basic, Digest and NTLM server challenges and proxy
 * challenges, taking credentials from the PasswordProvider or the user.
 */
public class RealmPasswordAuthenticator {

	private static final String STR_USERNAME_PASSWORD_PAIR = WebtoolConstants
			.get("username.password.pair.didn");

	/**
	 * Message displayed when the realm password hook is failed.
	 */
	private static final String STR_REALM_PASSWORD_HOOK = WebtoolConstants
			.get("realm.password.hook.failed");

	private static final String NL_REALM_PASSWORD = "RealmPassword";

	// names
	private static final String NL_AUTHORIZATION = "Authorization"; //$NON-NLS-1$
	private static final String NL_BASIC = "Basic "; //$NON-NLS-1$
	private static final String NL_WWW_AUTHENTICATE = "WWW-Authenticate"; //$NON-NLS-1$
	private static final String NL_PROXY_AUTHENTICATE = "Proxy-Authenticate";
	private static final String NL_NEGOTIATE = "Negotiate"; //$NON-NLS-1$
	private static final String NL_NTLM = "NTLM"; //$NON-NLS-1$
	private static final String NL_PROXY_AUTHORIZATION = "Proxy-Authorization";
	private static final String NL_BASIC2 = "Basic"; //$NON-NLS-1$
	private static final String NL_DIGEST = "Digest"; //$NON-NLS-1$
	private static final String NL_GET = "GET"; //$NON-NLS-1$
	private static final String NL_POST = "POST"; //$NON-NLS-1$
	private static final String NL_CONTENT_TYPE = "Content-Type"; //$NON-NLS-1$
	private static final String NL_MULTIPART_FORM_DATA = "multipart/form-data; boundary="; //$NON-NLS-1$
	private static final String NL_APPLICATION_X_WWW = "application/x-www-form-urlencoded"; //$NON-NLS-1$
	private static final String NL_REALM = "realm="; //$NON-NLS-1$

	/**
	 * Hook invoked when no stored password is found for a realm.
	 * Arguments:
	 * <ol>
	 * <li>realm is a String</li>
	 * <li>URL is a String</li>
	 * <li>ntlm is a boolean</li>
	 * </ol>
	 */
	public static DefaultHook realmPasswordHook = new DefaultHook(NL_REALM_PASSWORD);

	/**
	 * Creates a new URLConnectionHandle by handling authentication
	 * requirements.
	 * 
	 * @param opener
	 *            the URLOpener to use for recreating connections
	 * @param passport
	 *            the PasswordProvider for prompting for passwords
	 * @param handle
	 *            a connection to attempt setting up, authenticated if
	 *            necessary
	 * @param url
	 *            the requested destination URL (overrides <code>handle</code>
	 *            URL)
	 * @param props
	 *            the set of additional request properties to initialize
	 *            connection with; may be <code>null</code>
	 * @return the URLConnectionHandle set up, authenticated if necessary
	 * @throws IOException
	 *             if a connection error occurs
	 * @throws InterruptedException
	 */
	public static URLConnectionHandle authenticate(URLOpener opener,
			PasswordProvider passport, URLConnectionHandle handle, URL url,
			Hashtable props) throws IOException, InterruptedException {
		return authenticate(opener, passport, handle, url, null, props);
	}

	/**
	 * Creates a new URLConnectionHandle by handling authentication
	 * requirements.
	 * 
	 * @param opener
	 *            the URLOpener to use for recreating connections
	 * @param passport
	 *            the PasswordProvider for prompting for passwords
	 * @param handle
	 *            a connection to attempt setting up with post params (if
	 *            necessary), authenticated if necessary
	 * @param url
	 *            the requested destination URL (overrides <code>handle</code>
	 *            URL)
	 * @param postData
	 *            posting parameters for a POST method or <code>null</code>
	 *            for a GET method
	 * @param props
	 *            the set of additional request properties to initialize
	 *            connection with; may be <code>null</code>
	 * @return the URLConnectionHandle set up, with post parameters (if necessary),
	 *         authenticated if necessary
	 * @throws IOException
	 *             if a connection error occurs
	 * @throws InterruptedException
	 */
	public static URLConnectionHandle authenticate(URLOpener opener,
			PasswordProvider passport, URLConnectionHandle handle, URL url,
			byte[] postData, Hashtable props) throws IOException,
			InterruptedException {

		// Thread.interrupted also clears the flag, so the interrupt is reported once, through the
		// exception.
		if (Thread.interrupted()) {
			throw new InterruptedException();
		}

		if (!handle.isHTTP()) {
			return handle;
		}

		RealmPassword passwd = null;
		// check if the provider already has a password for this URL
		if (passport != null) {
			// This first lookup has no realm yet. It only serves to send Basic credentials before
			// any challenge.
			passwd = passport.getPassword(null, url, false, false);
			// Password will be of type RealmPassword
		}

		// NTLM is never sent up front; it needs the handshake done by NTLMConnection.
		if (passwd != null && !passwd.isNTLM()) {
			handle.setRequestProperty(NL_AUTHORIZATION, NL_BASIC + passwd.getEncodedPassword());
		}

		// set up appropriate method
		if (postData != null) {
			setPostProperties(handle, postData);
		}

		// An IOException here is handled like an error status: it falls through to reading the
		// challenge headers.
		try { // check response code
			int code = handle.getResponseCode();

			if (code < 400) { // no authentication required?
				return handle;
			}
		} catch (IOException e) {
			// continue with the authentication headers
		}

		// Without a server challenge, look for a proxy challenge by walking headers by index until
		// both key and value are null.
		String auth = handle.getHeaderField(NL_WWW_AUTHENTICATE);
		if (auth == null) {

			String key;
			int i = 0;
			String value = null;
			while (true) {
				key = handle.getHeaderFieldKey(i);
				value = handle.getHeaderField(i);

				if (key == null && value == null) {
					break;
				} else {
					if (key != null
							&& key.equalsIgnoreCase(NL_PROXY_AUTHENTICATE)
							&& !(StringUtil.startsWithIgnoreCase(value,
									NL_NEGOTIATE))) { // Kerberos (Negotiate) is
						// not handled here
						auth = value;
						break;
					} else {
						i++;
					}
				}
			}

			if (auth != null && StringUtil.startsWithIgnoreCase(auth, NL_NTLM)) {
				return authenticateProxy(handle, postData, auth);
			}

			if (auth != null) { // check if proxy include proxy-authentication
				ProxySpecifics ps = AppProxySpecificsProvider
						.getProxySpecifics();
				if (ps != null && ps.getUseProxyAuthentication()) {
					String user = ps.getProxyUserId();
					String pwd = ps.getProxyPassword();
					if (user != null && user.length() > 0 && pwd != null
							&& pwd.length() > 0) {
						// The fresh connection relies on a default Proxy-Authorization stored in
						// preferences, so it applies beyond this request. The recursive call then
						// reruns the whole check. Once that default holds these credentials, a new
						// challenge means the proxy refused them, and the failed response is returned.
						WebtoolPreferences pref = WebtoolApp.getWebtoolApp()
								.getWebtoolPreferences();
						String credentials = NL_BASIC + Base64.encode(user + ":" + pwd);
						Hashtable defaults = pref.getDefaultRequestProperties();
						if (defaults != null && credentials.equals(defaults.get(NL_PROXY_AUTHORIZATION))) {
							return handle;
						}
						handle.disconnect();
						handle = URLUtil.openConnection(url);
						pref.setDefaultRequestProperty(NL_PROXY_AUTHORIZATION, credentials);
						opener.setRequestProperties(handle, props);
						if (postData != null) {
							setPostProperties(handle, postData);
						}

						// retry through this method with the new connection
						return authenticate(opener, passport, handle, url,
								postData, props);
					}
				}
			}
			return handle;
		}

		// Only the first WWW-Authenticate value is tested, by prefix and ignoring case.
		boolean ntlm = StringUtil.startsWithIgnoreCase(auth, NL_NTLM);
		boolean basic = StringUtil.startsWithIgnoreCase(auth, NL_BASIC2);
		boolean digest = StringUtil.startsWithIgnoreCase(auth, NL_DIGEST);

		String realm = getRealm(auth);

		// check if new realm password is needed
		boolean createNewPassword = true; // initially set to always create
		// password
		// if password is found then assume it is correct
		if (passwd == null) {
			// The hook may store credentials, so the provider is asked again, this time with the
			// realm.
			invokeRealmPasswordHook(passport, realm, url, ntlm);
			if (passport != null) {
				passwd = passport.getPassword(realm, url, false, ntlm);
				if (passwd != null) { // if password is found then assume it is
					// correct
					createNewPassword = false;
				}
			}
		}
		// NTLM requested but the found password is not an NTLM one:
		// keep the found password
		if (ntlm && passwd != null && !passwd.isNTLM()) {
			createNewPassword = false;
		}

		if (createNewPassword) {
			String username = passwd == null ? null : passwd.getUser();
			String password = passwd == null ? null : passwd.getPassword();
			passwd = PasswordProviderUtil.createPassword(realm, url, username,
					password, ntlm, passport);
		}

		// Starting at 401 makes the loop body run at least once. It repeats while the server
		// answers 401 or 503 and stops on any other code.
		int code = 401;
		boolean forceDialog = false;
		while (passport != null && (code == 401 || code == 503)) {

			// close old connection for the next one
			handle.disconnect();

			// An unsupported scheme returns the handle already disconnected above.
			if (!basic
					&& !digest
					&& // not basic?
					!ntlm) { //  not NTLM?
				return handle;
			}

			if (passwd.getSkip()) { // skip without showing dialog?
				return handle;
			} else {
				if (forceDialog
						|| !passwd.isOK()) {
					// passwd is not filled so show the dialog but first check
					// if user interaction is allowed
					if (!App.getApp().hasUI()) {
						// Without a UI, or when the dialog is cancelled, skip is set so later
						// requests with this password return at once.
						passwd.setSkip(true); // don't ask in the future
						return handle;
					} else if (!PasswordProviderUtil.askForRealmPassword(
							passwd, url.toString(), passport)) { // cancel?
						passwd.setSkip(true); // don't ask in the future
						return handle;
					}
				}
			}

			// try to retrieve connection with the new password
			try {
				// NTLM reuses the disconnected handle and returns after one attempt; it does not
				// loop on failure.
				if (ntlm) {
					NTLMConnection nc = new NTLMConnection(handle,
							passwd.getUser(), passwd.getPassword(), code);
					nc.setPostProperties(postData);
					nc.connect();
					return URLConnectionHandle.create(nc);
				}

				handle = URLUtil.openConnection(url);

				if (basic) {
					handle.setRequestProperty(NL_AUTHORIZATION, NL_BASIC
							+ passwd.getEncodedPassword());
				} else if (digest) {
					// The digest URI is the path without its query, e.g. "/app/page?id=3" gives
					// "/app/page".
					String file = url.getFile();
					int idx = file.indexOf("?");
					if (idx >= 0) {
						file = file.substring(0, idx);
					}
					DigestAuthenticator da = new DigestAuthenticator(
							passwd.getUser(), passwd.getPassword(),
							(postData == null) ? NL_GET : NL_POST, file);
					handle.setRequestProperty(NL_AUTHORIZATION, da
							.createHeader(auth));
				}
				// The caller's properties are applied after the Authorization header.
				opener.setRequestProperties(handle, props);

				// set up appropriate method
				if (postData != null) {
					setPostProperties(handle, postData);
				}

				code = handle.getResponseCode();
			} catch (InterruptedIOException e) {
				throw new InterruptedException(e.getMessage());
			} catch (IOException e) {
				AppLogger.showMessage(e.getMessage());
				AppLogger.logException(e);
				return handle;
			}
			if (code == 401 || code == 503) {
				// login failed - ask for new password (loop)
				if (forceDialog) {
					AppLogger.showMessage(STR_USERNAME_PASSWORD_PAIR, 1);
				} else if (code == 401) {
					AppLogger.showMessage(WebtoolConstants.get(
							"realm.username.password.compound", realm, passwd
									.getUser(), url));
				}
				// Forces the dialog on the next pass even when the stored pair looks complete,
				// since it was just refused.
				forceDialog = true;
			}
		} // end of while loop

		return handle;
	}

	private static void setPostProperties(URLConnectionHandle handle,
			byte[] postData) throws IOException {
	    handle.setRequestMethod(NL_POST);

		// A body starting with "---" is taken as multipart. Its first line minus the two leading
		// dashes is the boundary, e.g. "-----x1\r\n" gives "---x1".
		String postString = SiteUtil.getPostString(postData);
		int idx = (postString != null) ? postString.indexOf("\r\n") : -1; //$NON-NLS-1$

		if (idx >= 0 && postString.startsWith("---")) { //$NON-NLS-1$
			handle.setRequestProperty(NL_CONTENT_TYPE,
					NL_MULTIPART_FORM_DATA
							+ postString.substring(2, idx));
		} else {
			handle.setRequestProperty(NL_CONTENT_TYPE,
					NL_APPLICATION_X_WWW);
		}

		// Method and headers are all set before the output stream is opened, and the body is sent
		// right here.
		handle.setAllowUserInteraction(false);
		handle.setDoOutput(true);
		handle.setDoInput(true);

		OutputStream out = handle.getOutputStream();
		out.write(postData);
		out.flush();
		out.close();
	}

	private static URLConnectionHandle authenticateProxy(
			URLConnectionHandle handle, byte[] postData, String auth)
			throws IOException {
		String user = "";
		String pass = "";
		// With no proxy settings, empty credentials are sent.
		ProxySpecifics ps = AppProxySpecificsProvider.getProxySpecifics();
		if (ps != null) {
			user = ps.getProxyUserId();
			pass = ps.getProxyPassword();
		}
		// 407: proxy authentication required
		NTLMConnection nc = new NTLMConnection(handle, user, pass, 407);
		nc.setPostProperties(postData);
		nc.connect();
		return URLConnectionHandle.create(nc);
	}

	private static void invokeRealmPasswordHook(PasswordProvider passport,
			String realm, URL url, boolean ntlm) {
		if (!realmPasswordHook.isEmpty()) {
			ScriptingContext context = null;
			// A provider that is itself a scripting context runs the hook; otherwise the
			// application context does.
			if (passport instanceof ScriptingContext) {
				context = (ScriptingContext) passport;
			} else {
				context = App.getAppContext();
			}
			try {
				realmPasswordHook.invoke(
						new Object[] { realm, url.toString(),
								new Boolean(ntlm) }, context);
			} catch (UserMethodException e) {
				// Hook failures are shown but do not stop authentication.
				e.showMessage(STR_REALM_PASSWORD_HOOK + "  ", 0);
			}
		}
	}

	public static String getRealm(String auth) {
		// The search for "realm=" is case-sensitive; 6 is its length.
		int realmStart = auth.indexOf(NL_REALM);
		if (realmStart < 0 || auth.length() < realmStart + 6) {
			return "";
		}
		realmStart += 6;

		int quoteStart = auth.indexOf('\"', realmStart);
		int equalsIndex = auth.indexOf('=', realmStart);

		// if realm is quoted, get quoted string: \" .*? \"
		// otherwise get string: [^\s,]*
		if (quoteStart > 0 && (equalsIndex < 0 || quoteStart < equalsIndex)) {
			int closingQuote = auth.indexOf('\"', quoteStart + 1);
			// A missing closing quote gives "".
			if (closingQuote < 0) {
				return "";
			}
			return auth.substring(quoteStart + 1, closingQuote);
		} else {
			// An unquoted value ends at the first space or comma, or at the end of the string.
			int spaceIndex = auth.indexOf(' ', realmStart);
			int commaIndex = auth.indexOf(',', realmStart);

			if (spaceIndex < 0 && commaIndex < 0) {
				return auth.substring(realmStart);
			} else if (spaceIndex >= 0 && commaIndex < 0) {
				return auth.substring(realmStart, spaceIndex);
			} else if (spaceIndex < 0 && commaIndex >= 0) {
				return auth.substring(realmStart, commaIndex);
			} else {
				return auth.substring(realmStart, Math.min(spaceIndex,
						commaIndex));
			}
		}
	}

}
