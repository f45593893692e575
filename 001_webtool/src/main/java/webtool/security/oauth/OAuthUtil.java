package webtool.security.oauth;

import com.ellelia.tool.IBatchContext;
import com.ellelia.util.AppLogger;
import com.ellelia.util.KeyValuePair;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs HTTP requests with OAuth 1.0 (RFC 5849, HMAC-SHA1): builds the signature base string from
 * the method, the URL and the parameters, signs it with the consumer and token secrets and gives
 * the value of the Authorization header.
 */
public class OAuthUtil
{
  private static final String NL_UTF8 = "UTF-8"; //$NON-NLS-1$
  private static final String NL_HMAC_SHA1 = "HMAC-SHA1"; //$NON-NLS-1$
  private static final String NL_MAC = "HmacSHA1"; //$NON-NLS-1$

  private static final SecureRandom RANDOM = new SecureRandom();

  private OAuthUtil()
  {
  }

  /**
   * @param bc the batch context, may be null
   * @param config the OAuth settings
   * @param httpMethod the method of the request
   * @param url the URL of the request (its query parameters are signed too)
   * @param params the other parameters of the request (form or URL parameters)
   * @return the value of the Authorization header
   */
  public static String performSignature(IBatchContext bc, OAuthConfiguration config, String httpMethod,
                                        String url, List<KeyValuePair<String, String>> params)
  {
    List<String[]> oauth = new ArrayList<String[]>();
    oauth.add(new String[] { "oauth_consumer_key", config.getConsumerKey() }); //$NON-NLS-1$
    oauth.add(new String[] { "oauth_nonce", Long.toHexString(RANDOM.nextLong()) }); //$NON-NLS-1$
    oauth.add(new String[] { "oauth_signature_method", NL_HMAC_SHA1 }); //$NON-NLS-1$
    oauth.add(new String[] { "oauth_timestamp", Long.toString(System.currentTimeMillis() / 1000) }); //$NON-NLS-1$
    if (config.getToken().length() > 0) {
      oauth.add(new String[] { "oauth_token", config.getToken() }); //$NON-NLS-1$
    }
    oauth.add(new String[] { "oauth_version", "1.0" }); //$NON-NLS-1$ //$NON-NLS-2$

    List<String> encoded = new ArrayList<String>();
    for (String[] p : oauth) {
      encoded.add(encode(p[0]) + "=" + encode(p[1])); //$NON-NLS-1$
    }
    if (params != null) {
      for (KeyValuePair<String, String> p : params) {
        encoded.add(encode(p.getKey()) + "=" + encode(p.getValue() == null ? "" : p.getValue())); //$NON-NLS-1$ //$NON-NLS-2$
      }
    }
    String baseUrl = url;
    try {
      URL u = new URL(url);
      int port = u.getPort();
      String scheme = u.getProtocol().toLowerCase(Locale.ENGLISH);
      boolean defaultPort = port == -1 || (port == 80 && "http".equals(scheme)) || (port == 443 && "https".equals(scheme)); //$NON-NLS-1$ //$NON-NLS-2$
      baseUrl = scheme + "://" + u.getHost().toLowerCase(Locale.ENGLISH) + (defaultPort ? "" : ":" + port) + u.getPath(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      if (u.getQuery() != null) {
        for (String pair : u.getQuery().split("&")) { //$NON-NLS-1$
          int eq = pair.indexOf('=');
          String name = URLDecoder.decode(eq >= 0 ? pair.substring(0, eq) : pair, NL_UTF8);
          String value = eq >= 0 ? URLDecoder.decode(pair.substring(eq + 1), NL_UTF8) : ""; //$NON-NLS-1$
          encoded.add(encode(name) + "=" + encode(value)); //$NON-NLS-1$
        }
      }
    } catch (Exception e) {
      AppLogger.logException(e);
    }
    Collections.sort(encoded);
    StringBuilder normalized = new StringBuilder();
    for (String p : encoded) {
      if (normalized.length() > 0) {
        normalized.append('&');
      }
      normalized.append(p);
    }
    String baseString = httpMethod.toUpperCase(Locale.ENGLISH) + "&" + encode(baseUrl) + "&" + encode(normalized.toString()); //$NON-NLS-1$ //$NON-NLS-2$
    String key = encode(config.getConsumerSecret()) + "&" + encode(config.getTokenSecret()); //$NON-NLS-1$
    String signature = sign(key, baseString);

    StringBuilder header = new StringBuilder("OAuth "); //$NON-NLS-1$
    for (String[] p : oauth) {
      header.append(p[0]).append("=\"").append(encode(p[1])).append("\", "); //$NON-NLS-1$ //$NON-NLS-2$
    }
    header.append("oauth_signature=\"").append(encode(signature)).append('"'); //$NON-NLS-1$
    return header.toString();
  }

  private static String sign(String key, String text)
  {
    try {
      Mac mac = Mac.getInstance(NL_MAC);
      mac.init(new SecretKeySpec(key.getBytes(NL_UTF8), NL_MAC));
      return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(NL_UTF8)));
    } catch (GeneralSecurityException e) {
      throw new IllegalStateException(e.getMessage(), e);
    } catch (UnsupportedEncodingException e) {
      throw new IllegalStateException(e.getMessage(), e);
    }
  }

  /**
   * Percent-encoding of RFC 3986: everything but letters, digits and "-._~".
   */
  public static String encode(String s)
  {
    if (s == null) {
      return ""; //$NON-NLS-1$
    }
    try {
      byte[] bytes = s.getBytes(NL_UTF8);
      StringBuilder sb = new StringBuilder();
      for (int i = 0; i < bytes.length; i++) {
        int b = bytes[i] & 0xff;
        if ((b >= 'A' && b <= 'Z') || (b >= 'a' && b <= 'z') || (b >= '0' && b <= '9')
            || b == '-' || b == '.' || b == '_' || b == '~') {
          sb.append((char)b);
        } else {
          sb.append('%').append(Character.toUpperCase(Character.forDigit(b >> 4, 16)))
            .append(Character.toUpperCase(Character.forDigit(b & 0xf, 16)));
        }
      }
      return sb.toString();
    } catch (UnsupportedEncodingException e) {
      throw new IllegalStateException(e.getMessage(), e);
    }
  }
}
