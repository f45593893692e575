package webtool.messaging;

import com.ellelia.net.Cookie;

import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * Conversions between the cookies of the messaging tools (a {@link CookiePot}) and the cookies of
 * the site tools.
 */
public class CookiePotUtil
{
  private CookiePotUtil()
  {
  }

  /**
   * @return the cookies of the pot that apply to the URL, as cookies for the URL's host and path;
   * empty when there are none
   */
  public static Vector<Cookie> getCookies(URL url, CookiePot pot)
  {
    Vector<Cookie> ret = new Vector<Cookie>();
    if (url == null || pot == null) {
      return ret;
    }
    Map<String, Map<String, String>> byType = pot.getCookies(url.toString());
    if (byType == null) {
      return ret;
    }
    String path = url.getPath();
    if (path == null || path.length() == 0) {
      path = "/"; //$NON-NLS-1$
    }
    for (Iterator<Map<String, String>> it = byType.values().iterator(); it.hasNext();) {
      Map<String, String> cookies = it.next();
      if (cookies == null) {
        continue;
      }
      for (Map.Entry<String, String> cookie : cookies.entrySet()) {
        ret.add(new Cookie(cookie.getKey(), cookie.getValue(), url.getHost(), path));
      }
    }
    return ret;
  }
}
