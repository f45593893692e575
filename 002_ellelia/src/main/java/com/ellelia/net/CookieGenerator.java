package com.ellelia.net;

import java.net.URL;

/**
 * This class operates like a visitor on the cookies, generating the 
 * cookie string for use as the cookie header value of an HTTP request.
 * The cookie string is generated one cookie at a time and is buffered.
 * After the cookies are visited, the buffer is converted to a string and
 * returned for use.
 */
public class CookieGenerator implements CookieMuncher 
{
// Data Members
    /**
     * A flag indicating whether cookies flagged "secure" should be returned.
     */
    boolean secure;

    /**
     * A buffer to cache the cookie string as it is being generated.
     */
    StringBuffer buffer;

// Constants
    /**
     * The string value for a null cookie value
     */
    private static final String NULL_VALUE = "null";
    
// Constructors
    /**
     * Constructor.  Initializes the CookieGenerator to handle secure
     * cookies or not handle them.
     * 
     * @param secure true if secure cookies should be handled, otherwise false
     */
    public CookieGenerator(boolean secure) 
    {
        this.secure = secure;
    }
    
// Methods
    /**
     * Take a CookieContainer and a URL and generate the appropriate 
     * cookie string.  
     * 
     * @param jar the cookies to use for the URL
     * @param url the URL for which the cookies are filtered
     * @return an appropriate cookie string for the cookies and the URL
     */
    public String getCookieValue(CookieContainer jar, URL url) 
    {
        // The buffer is a field because useCookie is a callback; clearing it before and after each
        // call keeps calls independent, so one instance must not serve two calls at once.
        buffer = null;
        // TODO - Understand what happens if modifications to the cookie jar occur
        //        as we are using the cookies
        jar.useCookies(url, this);
        // A null buffer means no cookie was accepted, and null is returned rather than an empty
        // string.
        if (buffer != null) {
            String ret = buffer.toString();
            buffer = null;
            return ret;
        }
        return null;
    }
    
    /**
     * This is the way the framework visits a cookie and calls back to 
     * this implementation.  This implementation simply adds the cookie
     * name/value pair to a buffer.
     * 
     * @see com.ellelia.net.CookieMuncher#useCookie(Cookie)  
     */
    @Override
    public void useCookie(Cookie cookie)
    {

        // Secure cookies are skipped unless the generator was created for an https request.
        if ( !secure && cookie.isSecure() ) {
            return;
        }

        String value = cookie.getValue();
        // A cookie whose value is null or the text "null" is left out entirely.
        if (value == null || value.equals(NULL_VALUE)) return;
        
        // The separator goes before every pair except the first, giving e.g. "a=1; b=2".
        if (buffer == null) {
            buffer = new StringBuffer();
        } else {
            buffer.append("; ");
        }
        
        buffer.append(cookie.getName());
        buffer.append("=");
        buffer.append(value);
    }
}
