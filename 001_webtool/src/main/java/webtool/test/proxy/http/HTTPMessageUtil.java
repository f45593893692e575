/*
 * Turns HTTP message bodies into readable text and works out which character encoding to use for
 * them. beautifyMessage decodes the body, using the header's charset for responses and the
 * platform default for other messages. When the beautify preference allows it for the message's
 * content length, it then reformats the text as HTML, XML or JSON according to the header's
 * content type. The getEncoding overloads read the charset parameter from a message's content
 * type, or from wrapped messages, and fall back to the encoding set in preferences. Formatting
 * failures are logged and leave the decoded text unchanged.
 */
package webtool.test.proxy.http;

import com.ellelia.file.EncodingUtil;
import com.ellelia.net.TransportMessage;
import com.ellelia.preferences.AppPreferenceProvider;
import com.ellelia.preferences.BeautifyPreferenceProvider;
import com.ellelia.preferences.PreferencesDependentUtil;
import com.ellelia.util.AppLogger;
import com.ellelia.xml.XMLUtil;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Collection;

import webtool.app.WebtoolConstants;
import webtool.ecmascript.json.JSONUtil;
import webtool.html.HTMLBeautifier;
import webtool.proxy.HTTPMessage;
import webtool.proxy.HTTPMessageHeader;
import webtool.proxy.HTTPResponseMessage;

public class HTTPMessageUtil {
  // http header strings
  private static final String NL_CONTENT_TYPE = WebtoolConstants.get("content.type2");

  // content type strings
  private static final String NL_TEXT_HTML = "text/html";
  private static final String NL_TEXT_JSON = "text/json";
  private static final String NL_TEXT_XML = "text/xml";
  private static final String NL_ENCODING_TYPE = "charset=";
  private static final String NL_APPLICATION_JSON = "application/json";

  /**
   * A null message yields null; a body that is empty or only whitespace is returned without the
   * preference check or formatting.
   */
  public static String beautifyMessage(HTTPMessage message) {
    String result = null;
    if (message != null) {
      if (message instanceof HTTPResponseMessage) {
        result = getDecodedResponse((HTTPResponseMessage) message);
      } else {
        result = new String(message.getBody());
      }
      if (result != null && result.trim().length() != 0) {
        BeautifyPreferenceProvider provider = AppPreferenceProvider.getBeautifyPreferenceProvider();
        try {
          // An IOException raised here is logged, and the decoded text is returned unformatted.
          if (provider.shouldBeautifyTraffic(message.getContentLength())) {
            result = attemptBeautify(result, getContentType(message));
          }
        } catch (IOException e) {
          Logger.getLogger().error(e);
        }
      }
    }
    return result;
  }

  private static String getContentType(HTTPMessage message) {
    String result = null;
    HTTPMessageHeader header = message.getHeader();
    if (header != null) {
      result = getContentType(header);
    }
    return result;
  }

  private static String getContentType(HTTPMessageHeader header) {
    return header.getValue(NL_CONTENT_TYPE);
  }

  /**
   * HTML and XML match by prefix, so "text/html; charset=UTF-8" still counts as HTML, but JSON
   * needs an exact match, so "application/json; charset=UTF-8" is left unformatted. A null content
   * type, or any other type, returns the text unchanged.
   */
  private static String attemptBeautify(String message, String contentType) {
    String result = message;
    if (contentType != null) {
      if (isHTML(contentType)) {
        result = beautifyHTML(message);
      } else if (isXML(contentType)) {
        result = beautifyXML(message);
      } else if (isJSON(contentType)) {
        result = beautifyJSON(message);
      }
    }
    return result;
  }

  private static String beautifyJSON(String message) {
    String result = message;
    // Only text that JSONUtil accepts as valid JSON is reformatted; anything else passes through.
    if (JSONUtil.isValidJSON(message)) {
      result = JSONUtil.attemptBeautify(message);
    }
    return result;
  }

  private static String beautifyXML(String message) {
    return XMLUtil.attemptBeautify(message);
  }

  private static String beautifyHTML(String message) {
    String result = message;
    HTMLBeautifier beautifier = new HTMLBeautifier();
    // Wraps HTML output at a width of 60; on IOException or InterruptedException the error is
    // logged and the original text is returned.
    beautifier.setWidth(60);
    StringWriter writer = new StringWriter();
    try {
      beautifier.transform(null, new StringReader(message), writer);
      result = writer.toString();
    } catch (IOException e) {
      Logger.getLogger().error(e.getMessage(), e);
    } catch (InterruptedException e) {
      Logger.getLogger().error(e.getMessage(), e);
    }
    return result;
  }

  private static boolean isHTML(String contentType) {
    return contentType.startsWith(NL_TEXT_HTML);
  }

  private static boolean isXML(String contentType) {
    return contentType.startsWith(NL_TEXT_XML);
  }

  private static boolean isJSON(String contentType) {
    return contentType.equals(NL_TEXT_JSON) || contentType.equals(NL_APPLICATION_JSON);
  }

  /**
   * Returns the specified message decoded as a string. This routine
   * will attempt to convert the byte array representation of the message
   * to a string using the encoding specified in the content type
   * header. If the encoding cannot be determined from the contentType
   * header, then the default encoding will be used. If neither of these
   * options exists, we revert to the platform encoding.
   *
   *
   * @return the response message as a string
   */
  private static String getDecodedResponse(HTTPResponseMessage message) {
      // Starts from the platform-default decoding as a fallback, then replaces it with a decoding
      // in the resolved charset; any exception in that step is logged and the fallback kept.
      String result = new String(message.getBody());
      String encoding = getEncoding(message);
      try {
          byte[] bytes = message.getBody();
          if (bytes != null) {
            result = EncodingUtil.getEncodedString(bytes, encoding);
          }
      } catch (Exception e) {
        AppLogger.logException(e);
      }
      return result;
  }

  /**
   * Falls back to the preferences encoding when no wrapper supplies one.
   */
  public static String getEncoding(Collection<TransportMessage> messages)
  {
      String encoding = getEncodingFromMessageWrappers(messages);
      if (encoding == null) {
          encoding = getDefaultEncoding();
      }
      return encoding;
  }

  private static String getEncodingFromMessageWrappers(Collection<TransportMessage> messages)
  {
    String encoding = null;
    if (messages != null) {
      // Only HTTPMessageWrapper entries count. Because getEncoding(HTTPMessage) already
      // substitutes the preferences default, the loop stops at the first wrapper unless that
      // default is null.
      for(TransportMessage tMessage: messages) {
        if (tMessage instanceof HTTPMessageWrapper) {
          encoding = getEncoding(((HTTPMessageWrapper)tMessage).getOriginalMessage());
          if (encoding != null) {
              break;
          }
        }
      }
    }
    return encoding;
  }

  public static String getEncoding(HTTPMessage message)
  {
      String encoding = getEncodingFromMessage(message);
      if (encoding == null) {
          encoding = getDefaultEncoding();
      }
      return encoding;
  }

  private static String getEncodingFromMessage(HTTPMessage message)
  {
      String encoding = null;
      if (message != null) {
        HTTPMessageHeader header = message.getHeader();
        if (header != null) {
          String contentType = getContentType(header);
          if (contentType != null) {
              // Takes everything after "charset=" to the end of the value: "text/html;
              // charset=UTF-8" gives "UTF-8", but "text/html; charset=UTF-8; x=y" gives "UTF-8;
              // x=y". The match is case-sensitive, so "Charset=" is not found and null results.
              int pos = contentType.indexOf(NL_ENCODING_TYPE);
              if (pos != -1) {
                  encoding = contentType.substring(pos + NL_ENCODING_TYPE.length());
              }
          }
        }
      }
      return encoding;
  }

  private static String getDefaultEncoding()
  {
      return PreferencesDependentUtil.getPreferencesEncoding();
  }

}
