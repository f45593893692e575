package webtool.proxy.cookie;

import com.ellelia.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import webtool.proxy.HTTPMessageHeader;
import webtool.proxy.HTTPRequestMessage;
import webtool.proxy.HTTPResponseMessage;
import webtool.proxy.ProxyEvent;

/**
 * Keeps the cookies of the exchanges that the proxy makes on its own (e.g. the extra round trips
 * of an authentication handshake), which the client never sees: cookies that the server sets in
 * such responses are added to the next requests to that host, and are passed on to the client
 * with the next response written to it.
 */
public class CookieHeaderManager
{
  private static final String NL_COOKIE = "Cookie"; //$NON-NLS-1$
  private static final String NL_SET_COOKIE = "Set-Cookie"; //$NON-NLS-1$
  private static final String NL_SEPARATOR = "; "; //$NON-NLS-1$

  /** Cookies by host, then by name. */
  private final Map<String, Map<String, String>> jar = new HashMap<String, Map<String, String>>();

  /** Set-Cookie values that the client has not yet been given, by host. */
  private final Map<String, List<String>> pending = new HashMap<String, List<String>>();

  private static String hostOf(HTTPRequestMessage request)
  {
    String host = request != null ? request.getHost() : null;
    return host == null ? "" : host.toLowerCase(); //$NON-NLS-1$
  }

  /**
   * A request on its way to the server: the cookies the proxy holds for the host and that the
   * request lacks are added to its Cookie header.
   */
  public synchronized void receivedRequest(ProxyEvent event)
  {
    HTTPRequestMessage request = event.getRequest();
    if (request == null) {
      return;
    }
    Map<String, String> cookies = jar.get(hostOf(request));
    if (cookies == null || cookies.isEmpty()) {
      return;
    }
    HTTPMessageHeader header = request.getHeader();
    String current = header.getValue(NL_COOKIE);
    Map<String, String> sent = parseCookieHeader(current);
    StringBuilder sb = new StringBuilder(current == null ? "" : current.trim()); //$NON-NLS-1$
    boolean added = false;
    for (Map.Entry<String, String> cookie : cookies.entrySet()) {
      if (!sent.containsKey(cookie.getKey())) {
        if (sb.length() > 0) {
          sb.append(NL_SEPARATOR);
        }
        sb.append(cookie.getKey()).append('=').append(cookie.getValue());
        added = true;
      }
    }
    if (added) {
      header.setValue(NL_COOKIE, sb.toString());
    }
  }

  /**
   * A response from the server: the cookies it sets are kept for the host, and remembered as not
   * yet given to the client.
   */
  public synchronized void receivedResponse(ProxyEvent event)
  {
    HTTPResponseMessage response = event.getResponse();
    if (response == null) {
      return;
    }
    String host = hostOf(event.getRequest());
    Vector<String> setCookies = response.getHeader().getValues(NL_SET_COOKIE);
    for (String setCookie : setCookies) {
      String pair = setCookie;
      int semi = pair.indexOf(';');
      if (semi >= 0) {
        pair = pair.substring(0, semi);
      }
      int eq = pair.indexOf('=');
      if (eq <= 0) {
        continue;
      }
      String name = pair.substring(0, eq).trim();
      String value = pair.substring(eq + 1).trim();
      Map<String, String> cookies = jar.get(host);
      if (cookies == null) {
        cookies = new LinkedHashMap<String, String>();
        jar.put(host, cookies);
      }
      cookies.put(name, value);
      List<String> list = pending.get(host);
      if (list == null) {
        list = new ArrayList<String>();
        pending.put(host, list);
      }
      list.add(setCookie);
    }
  }

  /**
   * A response on its way to the client: cookies set in responses the client did not see are
   * added to it, so that the client keeps them too.
   */
  public synchronized void onWriteToClient(ProxyEvent event)
  {
    HTTPResponseMessage response = event.getResponse();
    if (response == null) {
      return;
    }
    List<String> list = pending.remove(hostOf(event.getRequest()));
    if (list == null) {
      return;
    }
    HTTPMessageHeader header = response.getHeader();
    Vector<String> present = header.getValues(NL_SET_COOKIE);
    for (String setCookie : list) {
      if (!present.contains(setCookie)) {
        header.addValue(NL_SET_COOKIE, setCookie);
      }
    }
  }

  /**
   * Forgets every cookie.
   */
  public synchronized void clear()
  {
    jar.clear();
    pending.clear();
  }

  private static Map<String, String> parseCookieHeader(String header)
  {
    Map<String, String> map = new LinkedHashMap<String, String>();
    if (StringUtil.hasContent(header)) {
      String[] parts = header.split(";"); //$NON-NLS-1$
      for (int i = 0; i < parts.length; i++) {
        String part = parts[i].trim();
        int eq = part.indexOf('=');
        if (eq > 0) {
          map.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
        }
      }
    }
    return map;
  }
}
