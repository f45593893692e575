package webtool.site;

import com.ellelia.api.ScriptingContext;
import com.ellelia.net.Cookie;
import com.ellelia.net.CookieListener;

/**
 * Passes the deletion of a cookie to CookieJar.cookieDeletedHook.
 */
public class CookieJarListener implements CookieListener
{
    private final ScriptingContext context;

    public CookieJarListener(ScriptingContext context)
    {
        this.context = context;
    }

    public void cookieDeleted(Cookie stale, String url)
    {
        if (!CookieJar.cookieDeletedHook.isEmpty()) {
            CookieJar.cookieDeletedHook.invoke(new Object[] {stale, url}, context);
        }
    }

    public void cookieUpdated(Cookie updated)
    {
    }
}
