package com.ellelia.net;

import com.ellelia.util.AppLogger;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URLConnection;

import javax.net.ssl.SSLException;

/**
 * HTTP utility methods.
 */
public class HttpUtil {

  /**
   * Request methods, header names and a multipart prefix. The Content-Disposition prefix ends with
   * an open quote, so callers append the field name and the closing quote.
   */
  public static final String NL_GET  = "GET";
  public static final String NL_POST = "POST";
  public static final String NL_REFERER = "Referer";
  public static final String NL_ACCEPT = "Accept";
  public static final String NL_FORM_URL_ENCODED = "application/x-www-form-urlencoded";
  public static final String NL_CONTENT_TYPE = "Content-Type";
  public static final String NL_CONTENT_DISPOSITION_FORM = "Content-Disposition: form-data; name=\"";

  /**
   * Status-line prefix of an interim 100 response. Only HTTP/1.1 matches, so an HTTP/1.0 interim
   * response is treated as the final message.
   */
  private static final String NL_HTTP_1_1_100 = "HTTP/1.1 100";

  /**
   * Maps a status code to its HttpURLConnection constant name. Unlisted codes fall back to a class
   * label, and codes outside 200-599 stay "Unknown".
   */
  public static String lookupCode(int code) {
    String value = "Unknown";

    switch (code) {
     case HttpURLConnection.HTTP_OK:
       value = "HTTP_OK";
       break;
     case HttpURLConnection.HTTP_CREATED:
       value = "HTTP_CREATED";
       break;
     case HttpURLConnection.HTTP_ACCEPTED:
       value = "HTTP_ACCEPTED";
       break;
     case HttpURLConnection.HTTP_NOT_AUTHORITATIVE:
       value = "HTTP_NOT_AUTHORITATIVE";
       break;
     case HttpURLConnection.HTTP_NO_CONTENT:
       value = "HTTP_NO_CONTENT";
       break;
     case HttpURLConnection.HTTP_RESET:
       value = "HTTP_RESET";
       break;
     case HttpURLConnection.HTTP_PARTIAL:
       value = "HTTP_PARTIAL";
       break;
     case HttpURLConnection.HTTP_MULT_CHOICE:
       value = "HTTP_MULT_CHOICE";
       break;
     case HttpURLConnection.HTTP_MOVED_PERM:
       value = "HTTP_MOVED_PERM";
       break;
     case HttpURLConnection.HTTP_MOVED_TEMP:
       value = "HTTP_MOVED_TEMP";
       break;
     case HttpURLConnection.HTTP_SEE_OTHER:
       value = "HTTP_SEE_OTHER";
       break;
     case HttpURLConnection.HTTP_NOT_MODIFIED:
       value = "HTTP_NOT_MODIFIED";
       break;
     case HttpURLConnection.HTTP_USE_PROXY:
       value = "HTTP_USE_PROXY";
       break;
     case HttpURLConnection.HTTP_BAD_REQUEST:
       value = "HTTP_BAD_REQUEST";
       break;
     case HttpURLConnection.HTTP_UNAUTHORIZED:
       value = "HTTP_UNAUTHORIZED";
       break;
     case HttpURLConnection.HTTP_PAYMENT_REQUIRED:
       value = "HTTP_PAYMENT_REQUIRED";
       break;
     case HttpURLConnection.HTTP_FORBIDDEN:
       value = "HTTP_FORBIDDEN";
       break;
     case HttpURLConnection.HTTP_NOT_FOUND:
       value = "HTTP_NOT_FOUND";
       break;
     case HttpURLConnection.HTTP_BAD_METHOD:
       value = "HTTP_BAD_METHOD";
       break;
     case HttpURLConnection.HTTP_NOT_ACCEPTABLE:
       value = "HTTP_NOT_ACCEPTABLE";
       break;
     case HttpURLConnection.HTTP_PROXY_AUTH:
       value = "HTTP_PROXY_AUTH";
       break;
     case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
       value = "HTTP_CLIENT_TIMEOUT";
       break;
     case HttpURLConnection.HTTP_CONFLICT:
       value = "HTTP_CONFLICT";
       break;
     case HttpURLConnection.HTTP_GONE:
       value = "HTTP_GONE";
       break;
     case HttpURLConnection.HTTP_LENGTH_REQUIRED:
       value = "HTTP_LENGTH_REQUIRED";
       break;
     case HttpURLConnection.HTTP_PRECON_FAILED:
       value = "HTTP_PRECON_FAILED";
       break;
     case HttpURLConnection.HTTP_ENTITY_TOO_LARGE:
       value = "HTTP_ENTITY_TOO_LARGE";
       break;
     case HttpURLConnection.HTTP_REQ_TOO_LONG:
       value = "HTTP_REQ_TOO_LONG";
       break;
     case HttpURLConnection.HTTP_UNSUPPORTED_TYPE:
       value = "HTTP_UNSUPPORTED_TYPE";
       break;
     case HttpURLConnection.HTTP_SERVER_ERROR:
       value = "HTTP_SERVER_ERROR";
       break;
     case HttpURLConnection.HTTP_NOT_IMPLEMENTED:
       value = "HTTP_NOT_IMPLEMENTED";
       break;
     case HttpURLConnection.HTTP_BAD_GATEWAY:
       value = "HTTP_BAD_GATEWAY";
       break;
     case HttpURLConnection.HTTP_UNAVAILABLE:
       value = "HTTP_UNAVAILABLE";
       break;
     case HttpURLConnection.HTTP_GATEWAY_TIMEOUT:
       value = "HTTP_GATEWAY_TIMEOUT";
       break;
     case HttpURLConnection.HTTP_VERSION:
       value = "HTTP_VERSION";
       break;
     default:
       // For example, 299 gives "Unknown OK", 451 gives "Unknown Client Error", and 99 or 600
       // gives "Unknown".
       if (code >= 200 && code < 300) {
         value = "Unknown OK";
       } else if (code >= 300 && code < 400) {
         value = "Unknown Redirect";
       } else if (code >= 400 && code < 500) {
         value = "Unknown Client Error";
       } else if (code >= 500 && code < 600) {
         value = "Unknown Server Error";
       }
       break;
    }

    return value;
  }

  /**
   * Returns the response code of the connection, retrying up to four times
   * when the connection throws a NullPointerException.
   */
  @SuppressWarnings("all")
  static public int getResponseCode(Object page, HttpURLConnection connection) throws IOException {
    // tries counts failed attempts. Only a NullPointerException repeats the loop; every other
    // outcome returns or throws on the first pass.
    for (int tries = 0;; ++tries) {
      try {
        return connection.getResponseCode();
      } catch (SSLException e) {
        // SSL failures are shown to the user and rethrown unchanged rather than mapped to a status
        // code.
        com.ellelia.util.AppLogger.showMessage(e.toString());
        throw e;
      } catch (FileNotFoundException e) {
        try {
          // The input stream is read and its failure ignored before the status line is taken from
          // header field 0.
          connection.getInputStream();
        } catch (IOException ignored) {
        }

        // We are trying to find the error code by parsing the header so here
        // are the parsing parameters
        final String resp = connection.getHeaderField(0);
        try {
          // For "HTTP/1.1 404 Not Found", the first space is at 8, skipping spaces lands on 9, and
          // substring(9, 12) gives "404".
          int pos = resp.indexOf(' ');
          if (pos > -1) {
            while (resp.charAt(pos) == ' ') {
              ++pos;
            }
            return Integer.parseInt(resp.substring(pos, pos + 3));
          }
        } catch (NumberFormatException ignored) {
        }
        // No space in the status line, or a non-numeric code, falls back to 404.
        return HttpURLConnection.HTTP_NOT_FOUND;
      } catch (SocketException e) {
        // Any socket failure is reported as 503 instead of being thrown.
        return HttpURLConnection.HTTP_UNAVAILABLE;
      } catch (NullPointerException e) {
        com.ellelia.util.AppLogger.logException(e);
        // Attempts run with tries 0 to 4, so the fifth consecutive failure returns 503.
        if (tries == 4) {
          return HttpURLConnection.HTTP_UNAVAILABLE;
        }
      }
    }
  }

  /**
   * Returns the value of the named header field.
   *
   * @param c
   *          the connection, may be null
   * @param sap
   *          the header field name
   * @return the header field value, or null if the connection is null
   * @throws IOException
   *           If an I/O error occurs.
   */
  static public String getHeaderField(URLConnection c, String sap) throws IOException {
    String ret = null;
    if (c != null) {
      ret = c.getHeaderField(sap);
    }
    return ret;
  }

  /**
   * A routine that converts a hexadecimal digit to an integer.
   */
  public static int hexDigit(char x) {
    switch (x) {
     case '0':
       return 0;
     case '1':
       return 1;
     case '2':
       return 2;
     case '3':
       return 3;
     case '4':
       return 4;
     case '5':
       return 5;
     case '6':
       return 6;
     case '7':
       return 7;
     case '8':
       return 8;
     case '9':
       return 9;
     case 'a':
       return 10;
     case 'b':
       return 11;
     case 'c':
       return 12;
     case 'd':
       return 13;
     case 'e':
       return 14;
     case 'f':
       return 15;
     case 'A':
       return 10;
     case 'B':
       return 11;
     case 'C':
       return 12;
     case 'D':
       return 13;
     case 'E':
       return 14;
     case 'F':
       return 15;
    }
    // -1 marks a non-hex character; processEscapes tests for it to decide how many characters an
    // escape takes.
    return -1;
  }

  /**
   * Processes HTTP escape characters in a string.
   */
  public static String processEscapes(String s) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < s.length(); i++) {
      if (s.charAt(i) == '%') {
        if (i + 1 >= s.length() || hexDigit(s.charAt(i + 1)) == -1) {
          /* Percent not followed by a hex digit is kept as is */
          sb.append('%');
        } else if (i + 2 >= s.length() || hexDigit(s.charAt(i + 2)) == -1) {
          /* Only one hex digit follows the percent */
          int d1 = hexDigit(s.charAt(i + 1));
          // With a single hex digit, "%4z" gives the character with code 4 followed by 'z'.
          sb.append((char) d1);
          i += 1;
        } else {
          int d1 = hexDigit(s.charAt(i + 1));
          int d2 = hexDigit(s.charAt(i + 2));
          // For "%41", 4 * 16 + 1 = 65 gives 'A'. Each escape becomes one char with that code, so
          // multi-byte UTF-8 sequences are not combined.
          sb.append((char) (d1 * 16 + d2));
          i += 2;
        }
      } else {
        sb.append(s.charAt(i));
      }
    }
    return sb.toString();
  }

  /**
   * Get the body content of the HTTP message. In case of 100 continue
   * responses, the correct text after the header is taken.
   *
   * @param httpTraffic
   *          An HTTP Request or Response.
   * @return The body of the HTTP, or an empty String if a 100 continue
   *         response has no end of header.
   * @see #extractResponseHead(String)
   * @see #extractRequestHead(String)
   */
  public static String extractBody(String httpTraffic) {
    String out = httpTraffic;
    int pos = -1;
    // Skips every leading interim 100 message, each ended by CRLF CRLF. The + 4 also drops the
    // blank-line separator.
    while (out.startsWith(NL_HTTP_1_1_100)) {
      pos = out.indexOf("\r\n\r\n");
      if (pos < 0) {
        return "";
      }
      out = out.substring(pos + 4);
    }
    // If the final message has no blank line, the whole remaining text is returned as the body.
    pos = out.indexOf("\r\n\r\n");
    if (pos >= 0) {
      out = out.substring(pos + 4);
    }
    return out;
  }

  /**
   * Get the header content of the HTTP response. In case of 100 continue
   * responses, the correct text after the header is taken.
   *
   * @param httpTraffic
   *          An HTTP request or response.
   * @return The head of HTTP response, or an empty String if a 100 continue
   *         response has no end of header.
   * @see #extractRequestHead(String)
   * @see #extractBody(String)
   */
  public static String extractResponseHead(String httpTraffic) {
    String out = httpTraffic;
    int pos = -1;
    // Same skipping as extractBody, so the head returned is the one of the final response.
    while (out.startsWith(NL_HTTP_1_1_100)) {
      pos = out.indexOf("\r\n\r\n");
      if (pos < 0) {
        return "";
      }
      out = out.substring(pos + 4);
    }
    // Without a blank line, the whole remaining text counts as the head.
    pos = out.indexOf("\r\n\r\n");
    if (pos >= 0) {
      out = out.substring(0, pos);
    }
    return out;
  }

  /**
   * Get the header content of the HTTP request.
   *
   * @param httpTraffic
   *          An HTTP request or response.
   * @return The head of HTTP request, or an empty String if not found.
   * @see #extractResponseHead(String)
   * @see #extractBody(String)
   */
  public static String extractRequestHead(String httpTraffic) {
    // Unlike the response variant, interim 100 messages are not skipped, and the head is trimmed.
    int pos = httpTraffic.indexOf("\r\n\r\n");
    if (pos >= 0) {
      String out = httpTraffic.substring(0, pos);
      return out.trim();
    }
    return "";
  }

  /**
   * Gets human readable label for HTTP Response Error Code.
   *
   * @param responseErrorCode
   *          Response Error Code.
   * @return Human readable text label for HTTP Response Error Code.
   */
  public static String getLabelByResponseErrorCode(int responseErrorCode) {
    // Each compound key is formatted with the code as its only argument. Only the 4xx and 5xx
    // codes listed here get a specific label.
    switch (responseErrorCode) {
     case 400:
       return NetConstants.get("bad.request.compound", new Object[] { Integer
           .toString(responseErrorCode) });

     case 401:
       return NetConstants.get("unauthorized.compound", new Object[] { Integer
           .toString(responseErrorCode) });

     case 402:
       return NetConstants.get("payment.required.compound", new Object[] { Integer
           .toString(responseErrorCode) });

     case 403:
       return NetConstants.get("forbidden.compound", new Object[] { Integer
           .toString(responseErrorCode) });

     case 404:
       return NetConstants.get("not.found2.compound", new Object[] { Integer
           .toString(responseErrorCode) });

     case 405:
       return NetConstants.get("method.not.allowed.compound", new Object[] { Integer
           .toString(responseErrorCode) });

     case 406:
       return NetConstants.get("not.acceptable.compound", new Object[] { Integer
           .toString(responseErrorCode) });

     case 407:
       return NetConstants.get("proxy.authentication.required.compound",
                               new Object[] { Integer.toString(responseErrorCode) });

     case 408:
       return NetConstants.get("request.time.out.compound", new Object[] { Integer
           .toString(responseErrorCode) });

     case 409:
       return NetConstants.get("conflict.compound", new Object[] { Integer
           .toString(responseErrorCode) });

     case 410:
       return NetConstants.get("gone.compound", new Object[] { Integer
           .toString(responseErrorCode) });

     case 411:
       return NetConstants.get("length.required.compound", new Object[] { Integer
           .toString(responseErrorCode) });

     case 412:
       return NetConstants.get("precondition.failed.compound", new Object[] { Integer
           .toString(responseErrorCode) });

     case 413:
       return NetConstants.get("request.entity.too.compound", new Object[] { Integer
           .toString(responseErrorCode) });

     case 414:
       return NetConstants.get("request.uri.too.compound", new Object[] { Integer
           .toString(responseErrorCode) });

     case 415:
       return NetConstants.get("unsupported.media.type.compound",
                               new Object[] { Integer.toString(responseErrorCode) });

     case 500:
       return NetConstants.get("internal.server.error.compound", new Object[] { Integer
           .toString(responseErrorCode) });

     case 501:
       return NetConstants.get("not.implemented.compound", new Object[] { Integer
           .toString(responseErrorCode) });

     case 502:
       return NetConstants.get("bad.gateway.compound", new Object[] { Integer
           .toString(responseErrorCode) });

     case 503:
       return NetConstants.get("service.unavailable.compound", new Object[] { Integer
           .toString(responseErrorCode) });

     case 504:
       return NetConstants.get("gateway.timeout.compound", new Object[] { Integer
           .toString(responseErrorCode) });

     case 505:
       return NetConstants.get("http.version.not.compound", new Object[] { Integer
           .toString(responseErrorCode) });
     // 600 is not an HTTP status; its label takes no argument.
     case 600:
       return NetConstants.get("user.defined.error");

     // Any other code, including 2xx and 3xx, is labelled as a broken link.
     default:
       return NetConstants.get("broken.link");
    }
  }
}
