/*
 * Commons HttpClient authentication scheme that answers a Negotiate challenge with a header built
 * by KerberosUtil. The principal is passed per thread. A caller stores it with setPrincipal before
 * the request; processChallenge copies it into the instance when the server challenges;
 * authenticate then turns it into the header value. The scheme reports itself complete once
 * authenticate has run.
 */
package webtool.messaging;

import com.ellelia.util.DetailedMessageException;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.auth.AuthScheme;
import org.apache.commons.httpclient.auth.AuthenticationException;
import org.apache.commons.httpclient.auth.MalformedChallengeException;

import webtool.security.KerberosUtil;

/**
 * This class implements the basic Kerberos authentication scheme.
 */
public class KerberosAuthScheme implements AuthScheme {

    /**
     * Thread local variable for populating the principal to use for
     * authentication.
     */
    private static ThreadLocal<String> LOCAL = new ThreadLocal<String>();

    /**
     * Stored as bytes from the thread-local string using the platform default charset, and turned
     * back into a string the same way in authenticate.
     */
    private byte[] principal;
    private boolean completed = false;

    /** Set the principal for the current running thread. */
    public static void setPrincipal(String principal) {
        LOCAL.set(principal);
    }

    /**
     * @see org.apache.commons.httpclient.auth.AuthScheme#processChallenge(String)
     */
    public void processChallenge(String challenge)
            throws MalformedChallengeException {
        // If no principal was set on this thread, the field keeps its earlier value, which is null
        // on a new instance.
        String local = LOCAL.get();
        if (local != null) {
            principal = local.getBytes();
        }
    }

    /** Returns the constant string <code>"Negotiate"</code> */
    public static String getScheme() {
        return "Negotiate";
    }

    /**
     * @see org.apache.commons.httpclient.auth.AuthScheme#getSchemeName()
     */
    public String getSchemeName() {
        return getScheme();
    }

    /** Returns <code>null</code>. */
    public String getParameter(String name) {
        return null;
    }

    /**
     * @see org.apache.commons.httpclient.auth.AuthScheme#getRealm()
     */
    public String getRealm() {
        return null;
    }

    /**
     * @see org.apache.commons.httpclient.auth.AuthScheme#getID()
     */
    public String getID() {
        return null;
    }

    /**
     * @see org.apache.commons.httpclient.auth.AuthScheme#isConnectionBased()
     */
    public boolean isConnectionBased() {
        // Tells HttpClient that the authentication state belongs to a single connection.
        return true;
    }

    /**
     * @see org.apache.commons.httpclient.auth.AuthScheme#isComplete()
     */
    public boolean isComplete() {
        return completed;
    }

    /**
     * @see org.apache.commons.httpclient.auth.AuthScheme#authenticate(Credentials,
     * String, String)
     */
    public String authenticate(Credentials credentials, String method, String uri)
            throws AuthenticationException {
        // Delegates to the HttpMethod overload; the method and uri arguments are not used.
        return authenticate(credentials, null);
    }

    /**
     * @see org.apache.commons.httpclient.auth.AuthScheme#authenticate(Credentials, HttpMethod)
     */
    public String authenticate(Credentials credentials, HttpMethod method)
            throws AuthenticationException {
        try {
            // The flag is set before the header is built, so it stays true even if the call
            // throws.
            completed = true;
            return KerberosUtil.getKerberosAuthenticationHeader(new String(principal));
        } catch (DetailedMessageException e) {
            // KerberosUtil failures are wrapped in AuthenticationException, with the original kept
            // as the cause.
            throw new AuthenticationException(e.getMessage(), e);
        }
    }
}
