package com.ellelia.net;

import com.ellelia.util.AppLogger;
import com.ellelia.util.StringUtil;

import java.net.URL;
import java.util.Vector;

/**
 * This class contains a list of Cookies and allows new and updated
 * cookies to be parsed and added.  It also allows a filter to be used
 * to pull out appropriate Cookies for an HTTP request.
 */
public class CookieContainer {
// Data Members
    /**
     * A vector of the Cookie objects that are current.
     */
    private Vector<Cookie> cookies = null;

// Constants
    /**
     * The prefix for the HTTPS protocol.
     */
    private static final String HTTPS_SCHEME = "https";

    /**
     * The name of the header key for a list of outgoing cookies.
     */
    private static final String COOKIE_HEADER = "Cookie";

    /**
     * The name of the header key for an incoming version 1 cookie.
     */
    private static final String SET_COOKIE_HEADER = "Set-Cookie";

    /**
     * The name of the header key for an incoming version 2 cookie.
     */
    private static final String SET_COOKIE2_HEADER = "Set-Cookie2";

// Methods
    /**
     * Check whether this CookieContainer holds any cookies.
     *
     * @return true if the container has cookies, otherwise false.
     */
    public boolean hasCookies() {
        // The list is created only on the first addCookie, so a container that never received a
        // cookie has a null list and reports none.
        if (this.cookies != null && this.cookies.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Iterate over the appropriate cookies for the given URL, and pass them to a <CODE>CookieMuncher</CODE> for processing.
     *
     * @param url a URL for which to use cookies.
     * @param consumer the cookie processor object.
     *
     * @see CookieContainer#getApplicableCookies
     * @see #isUsableCookie
     * @see CookieMuncher#useCookie
     */
    public void useCookies(URL url, CookieMuncher consumer) {
        // Are there any applicable cookies?
        if (cookies == null) {
            return;
        }

        // Get necessary URL parts:
        String host = url.getHost();
        String file = url.getFile();

        if (file.length() == 0) {
            file = "/";
        }

        // Cookies are offered in list order. Within a name, addCookie keeps longer paths first, so
        // the most specific cookie reaches the consumer first. The domain must be a suffix of the
        // host, and the path a case-insensitive prefix of the file, which includes any query
        // string.
        for (Cookie cookie : cookies) {
            if (this.isUsableCookie(cookie)) {
                if (URLUtil.hostEndsWith(host, cookie.getDomain())) {
                    if (StringUtil.startsWithIgnoreCase(file, cookie.getPath())) {
                        consumer.useCookie(cookie);
                    }
                }
            }
        }
    }

    /**
     * Set the cookie header of the request to the appropriate cookie
     * list.  This should be called after the connection values are set.
     *
     * @param request a connection handle corresponding to an HTTP request
     * @see #getApplicableCookies
     */
    public void applyCookies(URLConnectionHandle request) {
        URL url = request.getURL();
        String value = this.getApplicableCookies(url);
        // The header is left untouched when the container has no list or no cookie applies, since
        // the generator then returns null.
        if (value != null) {
            request.setRequestProperty(COOKIE_HEADER, value);
        }
    }

    /**
     * Add the cookies from an HTTP response to this container.  This method
     * looks for Set-Cookie headers (version 1) and Set-Cookie2 headers (version
     * 2).  Cookies are parsed and added to the cookie list.
     *
     * @param connection a response to an HTTP request.
     * @return the number of cookies received.
     */
    public int addCookies(URLConnectionHandle connection) {
        return addCookies(connection, null);
    }

    /**
     * Add the cookies from an HTTP response to this container.  This method
     * looks for Set-Cookie headers (version 1) and Set-Cookie2 headers (version
     * 2).  Cookies are parsed and added to the cookie list.  If cookies are being
     * modified or removed, then the provided CookieListener will be notified
     * via its 'cookieUpdated' and 'cookieDeleted' methods.
     *
     * @param connection a response to an HTTP request.
     * @param listener a delegate that should be notified when a cookie is deleted or modified.
     * @return the number of cookies received.
     */
    public int addCookies(URLConnectionHandle connection, CookieListener listener) {
        int ct = 0;

        // Are there cookies to create?
        if (connection == null) {
            return ct;
        }

        String  key;
        String  value;
        int     i = 0;

        // Loop over the headers, adding any new cookies.
        while (true) {
            // Indexes are read in order until one has neither key nor value. A key-less entry that
            // still has a value, such as the status line, is skipped rather than ending the loop.
            key = connection.getHeaderFieldKey(i);
            // This is the terminating condition for the loop
            if (key == null) {
                // We have to make sure the header is not named null
                if (connection.getHeaderField(i) == null) {
                    break;
                }
            } else if (key.equalsIgnoreCase(SET_COOKIE_HEADER) || key.equalsIgnoreCase(SET_COOKIE2_HEADER)) {
                value = connection.getHeaderField(i);
                URL url = connection.getURL();
                // Each Set-Cookie or Set-Cookie2 header is parsed as a single cookie against the
                // response URL; a header that does not parse is logged and not counted.
                Cookie cookie = Cookie.parse(url, value);
                if (cookie != null) {
                    addCookie(cookie, url.toString(), listener);
                    ct++;
                } else {
                    AppLogger.showMessage(NetConstants.get("unable.to.parse.compound", new Object[] {value}));
                }
            }
            i++;
        }

        return ct;
    }

    /**
     * Set the cookie from a string.  If cookies are being
     * modified or removed, then the provided CookieListener will be notified
     * via its 'cookieUpdated' and 'cookieDeleted' methods.
     *
     * @param url the URL of the cookies to be set.
     * @param value the string representation of the cookie.
     * @param pageUrl the URL passed on to the listener.
     * @param listener a delegate that should be notified when a cookie is deleted or modified.
     * @return true if the cookie string could be parsed, false otherwise.
     */
    public boolean setCookie(URL url, String value, String pageUrl, CookieListener listener) {
        Cookie cookie = Cookie.parse(url, value);
        if (cookie != null) {
            addCookie(cookie, pageUrl, listener);
            return true;
        }
        return false;
    }

    /**
     * Add a new cookie to the container, following the rules for replacement
     * and marking the cookie to be used before its siblings.
     *
     * @param cookie a Cookie object to add to the container.
     * @see #isStorableCookie
     * @see #getNonNullListener
     */
    public void addCookie(Cookie cookie) {
        addCookie(cookie, null, null);
    }

    /**
     * Add a new cookie to the container, following the rules for replacement
     * and marking the cookie to be used before its siblings.
     *
     * @param cookie a Cookie object to add to the container.
     * @param url the URL passed on to the listener when a cookie is deleted.
     * @param listener a listener to receive notifications.
     * @see #isStorableCookie
     * @see #getNonNullListener
     */
    public void addCookie(Cookie cookie, String url, CookieListener listener) {
        if (cookies == null) {
            cookies = new Vector<Cookie>();
        }

        // A null listener is swapped for a no-op one so the notification calls below need no null
        // checks.
        listener = getNonNullListener(listener);

        // Preserve the order of the cookies:  Put more specific path cookies first.

        Cookie tasty = null;
        // Cookies sharing a name and domain are kept together, ordered by descending path length.
        // A cookie with the same name, domain and path replaces the stored one in place, or
        // removes it when it is not storable. Either way cookieUpdated is called, after
        // cookieDeleted on removal. The listener receives the new cookie, not the stored one.
        for (int i = 0; i < cookies.size(); i++) {
            tasty = cookies.elementAt(i);
            if (StringUtil.equals(tasty.getName(), cookie.getName())  &&
                StringUtil.equals(tasty.getDomain(), cookie.getDomain())) {
                if (StringUtil.equals(tasty.getPath(), cookie.getPath())) {
                    if (!this.isStorableCookie(cookie)) {
                        cookies.removeElementAt(i);
                        listener.cookieDeleted(cookie, url);
                    } else {
                        cookies.setElementAt(cookie, i);
                    }
                    listener.cookieUpdated(cookie);
                    return;
                } else { // same name and domain but different path
                    // A longer path sorts before this entry, e.g. a new "/a/b" goes ahead of a
                    // stored "/a".
                    int len = cookie.getPath().length();
                    if (len > tasty.getPath().length()) {
                        cookies.insertElementAt(cookie, i);
                        return;
                    }
                    // look for a later one with the same name and domain
                    for (i++; i < cookies.size(); i++) {
                        tasty = cookies.elementAt(i);
                        if (StringUtil.equals(tasty.getName(), cookie.getName()) &&
                            StringUtil.equals(tasty.getDomain(), cookie.getDomain()) &&
                            len <= tasty.getPath().length()) {
                            if (StringUtil.equals(tasty.getPath(), cookie.getPath())) { // found later one of same name and path
                                if (!this.isStorableCookie(cookie)) {
                                    cookies.removeElementAt(i);
                                    listener.cookieDeleted(cookie, url);
                                } else {
                                    cookies.setElementAt(cookie, i);
                                }
                                listener.cookieUpdated(cookie);
                                return;
                            }
                        } else { // end of run for the name
                            break;
                        }
                    }
                    // i equals the size only when the run reached the end of the list.
                    if (i == cookies.size()) {
                        cookies.addElement(cookie);
                    } else {
                        cookies.insertElementAt(cookie, i);
                    }
                    return;
                }
            }
        }

        // Just add the cookie:
        cookies.addElement(cookie);
    }

    /**
     * Return either the provided <CODE>CookieListener</CODE> object, or, if it
     * is null, an empty implementation of a <CODE>CookieListener</CODE> object.
     *
     * @param listener cookie listener
     *
     * @return
     *      The provided <CODE>CookieListener</CODE> object, or empty
     *      implementation of <CODE>CookieListener</CODE> object
     */
    private CookieListener getNonNullListener(CookieListener listener) {
        if (listener == null) {
            listener = new CookieListener() {
                @Override
                public void cookieDeleted(Cookie stale, String url) {
                    // Intentionally empty
                }

                @Override
                public void cookieUpdated(Cookie updated) {
                    // Intentionally empty
                }
            };
        }
        return listener;
    }

    /**
     * Return the list of cookies in this jar.
     *
     * @return the list of cookies.
     */
    public Vector<Cookie> getCookies() {
        // Returns the container's own list, not a copy, or null if no cookie was ever added;
        // changes to it change the container.
        return cookies;
    }

    /**
     * Set cookies in this container
     *
     * @param cookies the new list of cookies to replace existing ones.
     */
    public void setCookies(Vector<Cookie> cookies) {
        // Stores the given list itself; null is allowed and makes the next addCookie start a new
        // list.
        this.cookies = cookies;
    }

    /**
     * Get the number of cookies this container holds.
     *
     * @return the size of the cookie list.
     */
    public int size() {
        if (cookies == null) {
            return 0;
        }
        return cookies.size();
    }

    /**
     * Output this container's cookies to the console.
     */
    public void dump() {
        if (cookies == null) {
            return;
        }

        int ct = 0;
        for (Cookie cookie : cookies) {
                System.out.println(ct + ": " + cookie);
                ct++;
        }
    }

    /**
     * Return a string indicating the cookie name/value pairs
     * applicable for a particular URL.
     *
     * @param url the URL for which to write down cookies.
     * @return a string with "name=value" pairs separated by "; ".
     * @see #useCookies
     */
    public String getApplicableCookies(URL url) {
        String value = null;
        if (this.cookies != null) {
            boolean secure = false;
            // Secure cookies are sent only when the scheme is https, compared case-insensitively.
            if (StringUtil.equalsIgnoreCase(url.getProtocol(), HTTPS_SCHEME)) {
                secure = true;
            }
            CookieGenerator generator = new CookieGenerator(secure);
            value = generator.getCookieValue(this, url);
        }
        return value;
    }

    /**
     * Clear all cookies in the CookieContainer.
     */
    public void clearAllCookies() {
        if (this.cookies != null) {
            // The list is emptied in place, so a list obtained earlier from getCookies also
            // becomes empty.
            this.cookies.removeAllElements();
        }
    }

    /**
     * Returns true if the provided cookie is valid and should be used.
     */
    protected boolean isUsableCookie(Cookie cookie) {
        // Checked for every cookie on every send, so expired cookies stay stored but are never
        // sent.
        return !cookie.isExpired(false);
    }

    /**
     * Returns true if the provided cookie is valid and should be added.
     */
    protected boolean isStorableCookie(Cookie cookie) {
        // Checked only when a cookie matches a stored one by name, domain and path; an unstorable
        // cookie there deletes the stored one.
        return !cookie.isExpired(false);
    }
}
