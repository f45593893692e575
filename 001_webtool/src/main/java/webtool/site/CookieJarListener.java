/*
 * Forwards each cookie deletion to the static CookieJar.cookieDeletedHook, running it in the
 * context given at construction; cookie updates are ignored.
 */
package webtool.site;

import com.ellelia.api.ScriptingContext;
import com.ellelia.api.UserMethodException;
import com.ellelia.net.Cookie;
import com.ellelia.net.CookieListener;

import webtool.app.WebtoolConstants;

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
        // An empty hook has nothing to run, so nothing is invoked.
        if (!CookieJar.cookieDeletedHook.isEmpty()) {
            try {
                CookieJar.cookieDeletedHook.invoke(new Object[] {stale, url}, context);
            } catch (UserMethodException e) {
                // A failing hook is shown to the user with a message naming the hook, and the
                // exception goes no further.
                e.showMessage(WebtoolConstants.get("hook.failed.compound", new Object[] {CookieJar.cookieDeletedHook.getName()}), 0);
            }
        }
    }

    public void cookieUpdated(Cookie updated)
    {
    }
}
