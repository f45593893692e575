package webtool.messaging;

import com.ellelia.net.URLUtil;
import com.ellelia.util.AppLogger;
import com.ellelia.util.StringUtil;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.StringTokenizer;

/**
 * Maintain cookies received from the server by domain and path. This is based
 * on the Netscape cookie implementation rules. We will maintain separate cookie
 * pots for the Set-Cookie and Set-Cookie2.
 */
public class CookiePot {

	private static final String NL_COOKIE = "Cookie"; //$NON-NLS-1$
	private static final String NL_COOKIE2 = "Cookie2"; //$NON-NLS-1$

	private static final String NL_DOMAIN = "domain"; //$NON-NLS-1$
	private static final String NL_PATH = "path"; //$NON-NLS-1$

	public static final String COOKIE = NL_COOKIE;
	public static final String COOKIE2 = NL_COOKIE2;
	
	/**
	 * Keyed by domain and path run together (e.g. "host.example/about"), then by cookie type, then
	 * by cookie name.
	 */
	private final HashMap<String, Map<String, Map<String, String>>> cookies = new HashMap<String, Map<String, Map<String, String>>>();
	
	/**
	 * Retrieve the cookies from the pot for the passed url.
	 * @param url The url destination you want to get the cookies for.
	 * @return The cookie names/values organized by cookie type (either
	 * 		{@link #COOKIE} or {@link #COOKIE2}), or null if there are no
	 * 		matching cookies.
	 */
	public Map<String, Map<String, String>> getCookies(String url) {
		String urlHost = getHost(url);
		String urlPath = getPath(url);
		Map<String, Map<String, String>> ret = null;
		
		for (final Iterator<Entry<String, Map<String, Map<String, String>>>> it = this.cookies.entrySet().iterator(); it.hasNext();) {
			final Map.Entry<String, Map<String, Map<String, String>>> urlEntry = it.next();
			final String domainAndPath = urlEntry.getKey();
			// The key is split at its first '/'. A key with no '/' is treated as path "/".
			final int idx = domainAndPath.indexOf('/');
			final String cookieDomain =  (idx > -1 ? domainAndPath.substring(0, idx): domainAndPath); 
			String cookiePath = (idx > -1 ? domainAndPath.substring(idx) : "/"); //$NON-NLS-1$
			// Dropping the trailing slash turns "/about/" into "/about" and "/" into "", so a root
			// cookie prefix-matches every path.
			if (cookiePath.endsWith("/")) { //$NON-NLS-1$
				cookiePath = cookiePath.substring(0, cookiePath.length() - 1);
			}

			// The host must end with the cookie domain and the path must start with the cookie
			// path, ignoring case.
			if (URLUtil.hostEndsWith(urlHost, cookieDomain) && StringUtil.startsWithIgnoreCase(urlPath, cookiePath)) {
				for (final Iterator<Entry<String, Map<String, String>>> typeIt = urlEntry.getValue().entrySet().iterator(); typeIt.hasNext(); ) {
					final Map.Entry<String, Map<String, String>> typeEntry = typeIt.next();
		
					final String type = typeEntry.getKey();
					final Map<String, String> nameValues = typeEntry.getValue();
	
					// Stays null until something matches, so callers get null rather than an empty
					// map.
					if (ret == null) {
						ret = new HashMap<String, Map<String, String>>();
					}
					
					Map<String, String> currentNameValueMap = ret.get(type);
					if (currentNameValueMap == null) {
						currentNameValueMap = new HashMap<String, String>();
						ret.put(type, currentNameValueMap);
					}
	
					// When several matching keys hold the same name, the entry iterated last wins,
					// and HashMap iteration order is unspecified.
					currentNameValueMap.putAll(nameValues);
				}
			}
		}
		
		return ret;
	}
	
	/**
	 * Place a single cookie into the cookie-pot.
	 * @param url The url the cookie is from/received with.
	 * @param cookie The cookie to be parsed and stored.
	 * @param type The type of cookie you intend to store, see the
	 * 		{@link #COOKIE} and {@link #COOKIE2} constants.
	 */
	public void putCookie(String url, String cookie, String type) {
		// Only the first ';' token is the name=value pair. Later tokens are attributes, and only
		// domain and path are read.
		String nameValuePair = null;
		
		// Check for additional cookies tags like domain etc.
		final StringTokenizer strTok = new StringTokenizer(cookie, ";"); //$NON-NLS-1$
		if (strTok.hasMoreTokens()) {
			nameValuePair = strTok.nextToken();
		} else {
			nameValuePair = cookie;
		}
		
		final int eq = nameValuePair.indexOf('=');
		// "a" gives name "a" with value "". "a=" also gives value "".
		final String name = eq ==  -1 ? nameValuePair.trim() : nameValuePair.substring(0, eq).trim();
		String value = ""; //$NON-NLS-1$
		if (eq != -1 && (nameValuePair.length() > eq + 1)) {
			value = nameValuePair.substring(eq + 1).trim();
		}
		
		String domain = getHost(url);
		String path = getPath(url);
		while (strTok.hasMoreTokens()) {
			final String token = strTok.nextToken();
			final int idx = token.indexOf('=');
			if (idx > -1) {
				final String paramName = token.substring(0, idx).trim();
				// An attribute overrides the value taken from the url only when at least one
				// character follows its '='.
				if (NL_DOMAIN.equalsIgnoreCase(paramName) && idx < token.length() - 1) {
					domain = token.substring(idx + 1).trim();
					
				} else if (NL_PATH.equalsIgnoreCase(paramName) && idx < token.length() - 1) {
					path = token.substring(idx + 1).trim();
				}
			}
		}

		putCookie(name, value, domain, path, type);
	}
	
	/**
	 * Place a single cookie into the cookie-pot.
	 * @param url The url the cookie is from/received with.
	 * @param name The cookie name to store.
	 * @param value The cookie value to store.
	 * @param type The type of cookie you intend to store, see the
	 * 		{@link #COOKIE} and {@link #COOKIE2} constants.
	 */
	public void putCookie(String url, String name, String value, String type) {
		putCookie(name, value, getHost(url), getPath(url), type);
	}

	/**
	 * Place a single cookie into the cookie-pot.
	 * @param cookieName The cookie name to store.
	 * @param cookieValue The cookie value to store.
	 * @param domain The domain the cookie is/was originally received from.
	 * @param path The path the cookie is/was originally received from.
	 * @param type The type of cookie you intend to store, see the
	 * 		{@link #COOKIE} and {@link #COOKIE2} constants.
	 */
	private void putCookie(String cookieName, String cookieValue, String domain, String path, String type) {
		// Same domain+path, type and name replaces the earlier value.
		final String domainAndPath = domain + path;
		Map<String, Map<String, String>> map = this.cookies.get(domainAndPath);
		if (map == null) {
			map = new HashMap<String, Map<String, String>>();
			this.cookies.put(domainAndPath, map);
		}
		
		Map<String, String> cookieMap = map.get(type);
		if (cookieMap == null) {
			cookieMap = new HashMap<String, String>();	
			map.put(type, cookieMap);
		}
		
		cookieMap.put(cookieName, cookieValue);
	}
	
	/**
	 * Deletes all the cookies stored in the pot.
	 */
	public void empty() {
		this.cookies.clear();
	}
	
	
	/**
	 * Retrieve the cookies from the passed cookies.  A utility method to help
	 * convert the stored cookies to a single string that can be directly
	 * sent to the server.
	 * @param allCookies The cookie names/values organized by cookie type.
	 * @return A map indexed by the cookie type (see the {@link #COOKIE}
	 * 		and {@link #COOKIE2} constants), the value will be the cookie
	 * 		for the cookie type 
	 */
	public static Map<String, String> getCookies(Map<String, Map<String, String>> allCookies) {
		final Map<String, String> returnCookies = new HashMap<String, String>();
		for (final Iterator<Entry<String, Map<String, String>>> it = allCookies.entrySet().iterator(); it.hasNext();) {
			final Entry<String, Map<String, String>> entry = it.next();
			final String cookieType = entry.getKey();
			String cookieValue = ""; //$NON-NLS-1$
			final Map<String, String> cookies = entry.getValue();
			
			if (cookies != null) {
				for (final Iterator<Entry<String, String>> it2 = cookies.entrySet().iterator(); it2.hasNext();) {
					final Entry<String, String> entry2 = it2.next();
					final String name = entry2.getKey();
					final String value = entry2.getValue();
					
					cookieValue += name;
					if (value.length() > 0) {
						cookieValue += "=" + value; //$NON-NLS-1$
					}
					cookieValue += "; "; //$NON-NLS-1$
				}
			}

			if (cookieType.length() > 0 && cookieValue.length() > 0) {
				returnCookies.put(cookieType, cookieValue.substring(0, cookieValue.length() - 2));
			}
		}
		return returnCookies;
	}

	/**
	 * Utility method to update the cookies from one map into another map. We
	 * will merge the cookies in the existing cookies map with the new cookies
	 * in the newCookies map.
	 * <P>
	 * The method really makes sense when you are getting new cookies from the
	 * server. You will add all the current cookies returned from the server in
	 * new cookies to have the all the most current cookies for the request.
	 * @param oldCookies The exist cookies list to be updated.
	 * @param newCookies The new cookies to add to oldCookies.
	 */
	public static void updateCookies(Map<String, Map<String, String>> oldCookies, 	Map<String, Map<String, String>> newCookies) {
		if (oldCookies == null || newCookies == null) {
			return;
		}
		for (final Iterator<Entry<String, Map<String, String>>> it = newCookies.entrySet().iterator(); it.hasNext();) {
			final Entry<String, Map<String, String>> entry = it.next();
			final String cookieType = entry.getKey();
			final Map<String, String> newNameValuePairs = entry.getValue();
			
			final Map<String, String> oldNameValuePairs = oldCookies.get(cookieType);
			if (oldNameValuePairs == null) {
				oldCookies.put(cookieType, new HashMap<String, String>(newNameValuePairs));
			} else {
				oldNameValuePairs.putAll(newNameValuePairs);
			}
		}
	}

	/**
	 * Get the host for the url.
	 * @param fullUrl The url to parse and return host from.
	 * @return The url host, or the passed string if the url is not valid.
	 */
	private String getHost(String fullUrl) {
		String host;
		try {
			// A string that is not a valid URL, such as a bare host, is used whole as the host
			// after the exception is logged.
			final URL u = new URL(fullUrl);
			host = u.getHost();
		} catch (MalformedURLException e) {
			AppLogger.logException(e);
			host = fullUrl;
		}
		return host;
	}

	/**
	 * Get the directory part of the path for the url, without a trailing
	 * slash (http://host.example/about/index.html will return "/about").
	 * @param fullUrl The url to parse and return path from.
	 * @return The url path, or "/" if there is none or the url is not valid.
	 */
	private String getPath(String fullUrl) {
		String path;
		try {
			final URL u = new URL(fullUrl);
			path = u.getPath();
			// "/a/b/c.html" gives "/a/b". "/index.html", "" and a malformed url all give "/".
			final int firstIdx = path.indexOf('/');
			final int lastIdx = path.lastIndexOf('/');
			if (lastIdx > -1 && firstIdx != lastIdx) {
				path = path.substring(0, lastIdx);
			} else {
				path = "/"; //$NON-NLS-1$
			}
		} catch (MalformedURLException e) {
			AppLogger.logException(e);
			path = "/"; //$NON-NLS-1$
		}
		return path;
	}
	
}
