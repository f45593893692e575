package webtool.site;

import com.ellelia.net.URLConnectionHandle;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.StringTokenizer;

/**
 * Finds the name of the page a server returns for a directory: the names
 * given by the site's "HTTP default" setting ("*" for the usual names) are
 * tried in order against the local directory or the server.
 */
public class DefaultPageFinder
{
    private static final String NL_ANY = "*";

    private static final String[] NL_COMMON_NAMES = {
        "index.html", "index.htm", "default.htm", "default.html", "index.shtml",
        "index.jsp", "index.php", "default.asp", "default.aspx", "index.asp",
    };

    public DefaultPageFinder()
    {
    }

    private static String[] candidates(Location source)
    {
        String setting = (source == null) ? null : source.getHTTPDefault();
        if (setting == null || setting.trim().equals(NL_ANY)) {
            return NL_COMMON_NAMES;
        }
        StringTokenizer st = new StringTokenizer(setting, ",; ");
        String[] names = new String[st.countTokens()];
        for (int i = 0; i < names.length; i++) {
            names[i] = st.nextToken();
        }
        return names;
    }

    /**
     * @return the name of the default page of a directory, or null if none is found
     */
    public String findDefaultPage(WebDirectory dir) throws InterruptedException
    {
        WebSite site = dir.getSite();
        Location source = (site == null) ? null : site.getSource();
        String[] names = candidates(source);
        if (source != null && source.isLocal()) {
            File d = new File(source.getLocalDirectory(), dir.getRelativePath(File.separatorChar));
            for (int i = 0; i < names.length; i++) {
                if (new File(d, names[i]).isFile()) {
                    return names[i];
                }
            }
            return null;
        }
        for (int i = 0; i < names.length; i++) {
            if (Thread.interrupted()) {
                throw new InterruptedException();
            }
            StaticItem known = dir.lookup(names[i]);
            if (known != null && !known.isUntested() && !known.isRestricted()) {
                return names[i];
            }
        }
        if (site == null) {
            return null;
        }
        for (int i = 0; i < names.length; i++) {
            if (Thread.interrupted()) {
                throw new InterruptedException();
            }
            try {
                URLConnectionHandle handle = site.openURLHead(new URL(dir.getURL() + names[i]));
                int code = handle.getResponseCode();
                handle.disconnect();
                if (code >= 200 && code < 300) {
                    return names[i];
                }
            } catch (IOException e) {
                // try the next name
            }
        }
        return null;
    }
}
