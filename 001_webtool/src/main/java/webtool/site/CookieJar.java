package webtool.site;

import com.ellelia.api.ScriptingContext;
import com.ellelia.net.Cookie;
import com.ellelia.net.CookieContainer;
import com.ellelia.scripting.DefaultHook;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

/**
 * The cookies of a site: a CookieContainer that is saved with the site and
 * that tells scripts (through cookieDeletedHook) when a cookie is deleted.
 */
public class CookieJar extends CookieContainer
{
    private static final int VERSION = 1;

    private static final String NL_COOKIE_DELETED = "CookieDeleted";

    private static final String NL_EXPIRES_FORMAT = "EEE, dd MMM yyyy HH:mm:ss zzz";

    /** Hook called with (cookie, url) when a cookie is deleted. */
    public static final DefaultHook cookieDeletedHook = new DefaultHook(NL_COOKIE_DELETED);

    public CookieJar()
    {
    }

    /**
     * Stores a cookie set by a script.
     * @return true if the cookie string could be parsed
     */
    public boolean setCookie(URL url, String value, String pageUrl, ScriptingContext context)
    {
        return setCookie(url, value, pageUrl, new CookieJarListener(context));
    }

    /** Adds a cookie; deletions are passed to cookieDeletedHook in the given context. */
    public void addCookie(Cookie cookie, String url, ScriptingContext context)
    {
        addCookie(cookie, url, new CookieJarListener(context));
    }

    /**
     * @return the jar holding the cookies of a site: this jar itself; a
     *   MultipleCookieJar hands back each site's own jar
     */
    public CookieJar getCookieJar(WebSite site)
    {
        return this;
    }

    /** Writes the cookies that outlive the session. */
    protected void writeExternal(SerializationOutput out) throws IOException
    {
        out.writeByteVersion(VERSION);
        Vector<String> saved = new Vector<String>();
        Vector<Cookie> cookies = getCookies();
        if (cookies != null) {
            SimpleDateFormat format = new SimpleDateFormat(NL_EXPIRES_FORMAT, Locale.ENGLISH);
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            for (Cookie c : cookies) {
                if (c.getExpires() == null || c.isExpired(true)) {
                    continue;
                }
                saved.addElement(c.toString() + "; expires=" + format.format(c.getExpires()));
            }
        }
        out.startList("cookie", saved.size());
        for (String s : saved) {
            out.prepareForListItem();
            out.writeUTF(s, "cookie");
        }
        out.endList();
    }

    /** Reads the cookies written by writeExternal. */
    public void readExternal(SerializationInput in) throws IOException, ClassNotFoundException
    {
        int version = in.readByteVersion();
        if (version != VERSION) {
            throw new UnsupportedVersion(version);
        }
        Vector<Cookie> cookies = new Vector<Cookie>();
        int n = in.startList("cookie");
        for (int i = 0; i < n; i++) {
            in.prepareForListItem();
            Cookie c = Cookie.parse(null, in.readUTF("cookie"));
            if (c != null && !c.isExpired(true)) {
                cookies.addElement(c);
            }
        }
        in.endList();
        setCookies(cookies.isEmpty() ? null : cookies);
    }
}
