package com.ellelia.net;

import com.ellelia.file.EncodingUtil;
import com.ellelia.file.FileUtil;
import com.ellelia.regex.BadRegExException;
import com.ellelia.regex.RegularExpression;
import com.ellelia.util.AppLogger;
import com.ellelia.util.CalculateCheckSum;
import com.ellelia.util.DefaultProxySettingsController;
import com.ellelia.util.EncodedReader;
import com.ellelia.util.InputStreamConnection;
import com.ellelia.util.ProxySettingsController;
import com.ellelia.util.StringUtil;
import com.ellelia.util.Util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.StringTokenizer;

public class URLUtil
{
   private static final String UTF8               = "UTF-8";

   private static final String FILE_PREFIX        = "file://";

   private static final String FILE_PREFIX_TRIPLE = FILE_PREFIX + "/";

   private static final String HTTP_PREFIX        = "http://";

   private static final String HTTPS_PREFIX       = "https://";

   private static final String HTTP_DEFAULT_PORT  = ":80";

   private static final String HTTPS_DEFAULT_PORT = ":443";

   private static final String WSDL               = "WSDL";

   private static final String CHARSET_PARAM      = "charset=";

   private static final String FILE_PROTOCOL      = "file";

   private static final String JAR_PROTOCOL       = "jar";

   private static final String NOSUCH_URL         = "http://nosuch";

   private static final String GZIP               = "gzip";
   private static final String ZIP = "zip";
   private static final String COMPRESS           = "compress";
   private static final String DEFLATE            = "deflate";
   private static final String NONE               = "none";

   private static URLEncodingPreferenceProvider encodingProvider;

   private static ProxySettingsController       proxyController;
   /**
    * Defaults are installed once per class load. The setters replace them process-wide, and a null
    * provider or controller makes every later call that consults it throw NullPointerException.
    */
   static
   {
      encodingProvider = new DefaultURLEncodingPreferenceProvider();
      proxyController = new DefaultProxySettingsController();
   }

   /**
    * Sets the delegate used to obtain preferences related to URL encoding
    * behavior.
    */
   public static void setURLEncodingPreferenceProvider(URLEncodingPreferenceProvider provider)
   {
      encodingProvider = provider;
   }

   /**
    * Sets the delegate used to set the proxy arguments.
    */
   public static void setProxySettingsController(ProxySettingsController controller)
   {
      proxyController = controller;
   }

   /**
    * Create input stream connection for given input stream. Works similar to
    * @see URLUtil#createReader, but parameter is the input stream, not given
    *      URL.
    * 
    * @param in - given input stream.
    * @param parseForEncoding - whether to attempt content (typically XML) parsing
    *           for the encoding.
    * @return newly create input stream connection containing the encoding and
    *         the content.
    * @throws IOException if an I/O error occurs in reading from the stream.
    */
   public static InputStreamConnection createInputStreamConnection(InputStream in, boolean parseForEncoding) throws IOException
   {
      // The whole stream is buffered so it can be read twice. Encoding detection consumes one
      // copy, and the returned connection starts a fresh stream at byte 0.
      byte[] pageSource = FileUtil.getBytes(in);
      InputStreamReader reader = EncodingUtil.createReader(new ByteArrayInputStream(pageSource), encodingProvider.getFallBackEncoding(false), parseForEncoding);
      return new InputStreamConnection(new ByteArrayInputStream(pageSource), reader.getEncoding());
   }

   /**
    * Create input stream connection for given url connection handle.
    * 
    * @param handle - given URL connection handle.
    * @return newly created input stream connection.
    * @throws IOException if an I/O error occurs in reading from the stream.
    */
   public static InputStreamConnection createInputStreamConnection(URLConnectionHandle handle) throws IOException
   {
      return new InputStreamConnection(handle.getInputStream(), getEncoding(handle));
   }

   /**
    * Create reader for given resource request URL.
    * 
    * @param url the resource request URL.
    * @return the encoded stream reader.
    * @throws IOException if an I/O error occurs in reading from the stream.
    */
   public static Reader createReader(URL url) throws IOException
   {
      return createReader(openConnection(url));
   }

   /**
    * Create reader for given resource request URL for given encoding parameter.
    * 
    * @param url the resource request URL.
    * @param encoding - given encoding parameter.
    * @return the stream reader containing the encoding parameter.
    * @throws IOException if an I/O error occurs in reading from the stream.
    */
   public static Reader createReader(URL url, String encoding) throws IOException
   {
      URLConnectionHandle handle = openConnection(url);
      // A null encoding means the connection's encoding, or the fallback when it has none.
      encoding = encoding == null ? getEncoding(handle) : encoding;
      return FileUtil.createReader(handle.getInputStream(), encoding);
   }

   /**
    * Creates a reader for the given URLConnectionhandle obtained from a
    * resource request URL.
    * 
    * @param handle the URL connection handle obtained from a resource request
    *           URL.
    * @return the stream reader.
    * @throws IOException if an I/O error occurs in reading from the stream.
    */
   public static InputStreamReader createReader(URLConnectionHandle handle) throws IOException
   {
      return EncodingUtil.createReader(handle.getInputStream(), getEncoding(handle), false);
   }

   /**
    * Creates a reader for the given input stream and encoding parameter.
    * 
    * @param in the input stream.
    * @param encoding the encoding parameter.
    * @return the stream reader.
    * @throws IOException if an I/O error occurs in reading from the stream.
    */
   public static InputStreamReader createInputStreamReader(InputStream in, String encoding) throws IOException
   {
      // If the fallback encoding is also null, the platform default charset is used.
      encoding = validateEncoding(encoding);
      if (encoding != null)
      {
         return new InputStreamReader(in, encoding);
      }
      else
      {
         return new InputStreamReader(in);
      }
   }

   /**
    * Creates an output stream writer for the given output stream and encoding
    * parameter.
    * 
    * @param out the output stream, bytes written to this stream are encoded.
    * @param encoding the encoding parameter.
    * @return the stream writer.
    * @throws IOException if an I/O error occurs in reading from the stream.
    */
   public static OutputStreamWriter createOutputStreamWriter(OutputStream out, String encoding) throws IOException
   {
      // If the fallback encoding is also null, the platform default charset is used.
      encoding = validateEncoding(encoding);
      if (encoding != null)
      {
         return new OutputStreamWriter(out, encoding);
      }
      else
      {
         return new OutputStreamWriter(out);
      }
   }

   /**
    * Return for given the HTTP headers, the value of the character set encoding,
    * or the fallback encoding, if none is specified.
    * 
    * @param header - string value of the HTTP header.
    * @return the encoding for the HTTP header.
    */
   public static String getContentEncodingFromHeader(String header)
   {
      String encoding = null;
      try
      {
         // The connection is built from the header text and a fixed placeholder URL. The handle's
         // value is tried first, then the raw connection's header values with validation. An
         // IOException leaves the result to the fallback.
         URLConnection c = new OpenedURLConnection(new URL(URLUtil.NOSUCH_URL), null, header);
         encoding = URLConnectionHandle.create(c).getContentEncoding();
         if (encoding == null)
         {
            encoding = getContentEncoding(c, true);
         }
      }
      catch (IOException e)
      {
      }
      if (encoding == null)
      {
         encoding = encodingProvider.getFallBackEncoding(false);
      }
      return encoding;
   }

   /**
    * Returns the value of the given header field from a block of raw headers.
    * Header shall comprise of field name and value separated by colon,
    * followed by '\r''\n'.
    */
   public static String getHeaderValue(String allHeaders, String header)
   {
      String value = null;
      try
      {
         URLConnection c = new OpenedURLConnection(new URL(URLUtil.NOSUCH_URL), null, allHeaders);
         value = URLConnectionHandle.create(c).getHeaderField(header);
      }
      catch (IOException e)
      {
         AppLogger.logException(e);
      }
      return value;
   }

   /**
    * Get the response code from a string value of domain header.
    * 
    * @param httpHeaders - string value of HTTP header.
    * @return the HTTP response code associated with the HTTP header.
    */
   public static int getResponseCode(String httpHeaders)
   {
      // -1 is returned when the placeholder URL cannot be built. Otherwise the value comes from
      // the parsed status line.
      int ret = -1;
      try
      {
         OpenedURLConnection c = new OpenedURLConnection(new URL(URLUtil.NOSUCH_URL), null, httpHeaders);
         ret = c.getResponseCode();
      }
      catch (MalformedURLException e)
      {
         AppLogger.logException(e);
      }
      return ret;
   }

   /**
    * Return the string for the given bytes, decoded with the encoding
    * specified by the HTTP header.
    * 
    * @param header the HTTP header.
    * @param content the bytes to decode.
    * @return the decoded string.
    */
   public static String getEncodedString(String header, byte[] content)
   {
      String encoding = getContentEncodingFromHeader(header);
      return EncodingUtil.getEncodedString(content, encoding);
   }

   /**
    * Opens a connection to a URL and returns a URLConnection. The proxy is
    * set up for the URL while the connection is opened.
    * 
    * @param url the URL
    * @return a connection to the URL
    * @throws IOException
    */

   public static URLConnectionHandle openConnection(URL url) throws IOException
   {
      // The URL is encoded before the proxy lookup, so the proxy decision and the connection both
      // see the encoded form.
      URL tmpUrl = encodeURL(url, UTF8);
      // The controller reports whether it changed the proxy settings. Only then is the reset done,
      // in the finally block, so the settings are restored even if openConnection throws.
      boolean override = proxyController.setProxy(tmpUrl);
      try
      {
         return URLConnectionHandle.create(tmpUrl.openConnection());
      }
      finally
      {
         if (override)
         {
            proxyController.resetProxy();
         }
      }
   }

   /**
    * Open an input stream for given resource request URL.
    * 
    * @param url the resource request URL.
    * @return the input stream for the resource request URL.
    * @throws IOException if an I/O error in reading input stream occurs.
    */
   public static InputStream openStream(URL url) throws IOException
   {
      return openConnection(url).getInputStream();
   }

   /**
    * Open an input stream for given resource request URL, including connection
    * timeout limit and read/write timeout limit parameters.
    * 
    * @param url the resource request URL.
    * @param connectTimeout the connection timeout limit
    * @param readTimeout the read/write timeout limit
    * @return the input stream for the resource request URL.
    * @throws IOException if an I/O error in reading from the stream occurs.
    */
   public static InputStream openStream(URL url, int connectTimeout, int readTimeout) throws IOException
   {
      URLConnectionHandle connHandle = openConnection(url);
      connHandle.attemptSetConnectTimeout(connectTimeout);
      connHandle.attemptSetReadTimeout(readTimeout);
      return connHandle.getInputStream();
   }

   /**
    * Validates a URL.
    * 
    * @param url
    */
   public static boolean validateURL(String url)
   {
      return validateURL(url, false);
   }

   /**
    * Validates a URL. Unless redirects are allowed, 3xx responses count as
    * failures; 401 is always accepted.
    * 
    * @param url
    * @param allowRedirects whether 3xx responses are accepted.
    */
   public static boolean validateURL(String url, boolean allowRedirects)
   {
      boolean ret = true;
      try
      {
         URL urlObj = new URL(url);
         URLConnectionHandle handle = openConnection(urlObj);
         if (handle.isHTTP())
         {
            // Without redirects every status of 300 or more fails. With redirects only 400 and
            // above fail. 401 always passes, and -1 (no valid status) always fails.
            int badCode = allowRedirects ? HttpURLConnection.HTTP_BAD_REQUEST : HttpURLConnection.HTTP_MULT_CHOICE;
            int code = handle.getResponseCode();
            if ((code != HttpURLConnection.HTTP_UNAUTHORIZED && code >= badCode) || code == -1)
            {
               ret = false;
            }
            handle.disconnect();
         }
         else
         {
            // Non-HTTP URLs count as valid if a stream can be opened. Any IOException makes them
            // invalid.
            urlObj.openStream().close();
         }
      }
      catch (MalformedURLException mue)
      {
         ret = false;
      }
      catch (IOException ioe)
      {
         ret = false;
      }
      return ret;
   }

   /**
    * Returns the content of a HTTP URL as a String
    * 
    * @param url the URL.
    * @return the content.
    * @throws IOException
    * @throws MalformedURLException
    */
   public static String getURLContent(String url) throws IOException, MalformedURLException
   {
      StringBuilder buf = new StringBuilder();
      Reader reader = createReader(new URL(url));
      try
      {
         for (int c = reader.read(); c != -1; c = reader.read())
         {
            buf.append((char) c);
         }
      }
      finally
      {
         reader.close();
      }
      return buf.toString();
   }

   public static boolean isURL(String urlStr)
   {
      if (urlStr == null)
      {
         return false;
      }
      boolean ret = false;
      try
      {
         // URI.toURL throws IllegalArgumentException for a relative URI, so "a/b" returns false.
         // Strings with illegal URI characters, such as a bare space, fail parsing.
         new URI(urlStr).toURL();
         ret = true;
      }
      catch (MalformedURLException e)
      {
         ret = false;
      }
      catch (URISyntaxException e)
      {
         ret = false;
      }
      catch (IllegalArgumentException e)
      {
         ret = false;
      }
      return ret;
   }

   /**
    *
    * @param url the URL
    * @return true if the URL's path component or its full string form ends
    *         with "WSDL" (ignoring case); false otherwise.
    */
   public static boolean isRecognizedWsdlURL(URL url)
   {
      boolean ret = false;
      if (url != null)
      {
         String path = url.getPath();
         String str = url.toString();
         ret = (path != null && StringUtil.endsWithIgnoreCase(path, WSDL)) || (str != null && StringUtil.endsWithIgnoreCase(str, WSDL));
      }
      return ret;
   }

   public static String decode(String str, String encoding, boolean checkEncoding)
   {
      // Unsupported names and transfer codings are replaced by the fallback before decoding.
      if (checkEncoding)
      {
         encoding = validateEncoding(encoding);
      }
      return decode(str, encoding);
   }

   public static String encode(String str, String encoding, boolean checkEncoding)
   {
      // Unsupported names and transfer codings are replaced by the fallback before encoding.
      if (checkEncoding)
      {
         encoding = validateEncoding(encoding);
      }
      return encode(str, encoding);
   }

   /**
    * Test the supplied character set encoding by encoding a test string. If the
    * encoding fails, then we return null.
    * 
    * @param encoding
    * @return the same encoding if it works or null otherwise
    */
   public static String checkEncoding(String encoding)
   {
      // Null passes through so callers can tell "not given" from "rejected".
      if (encoding == null)
      {
         return encoding;
      }

      try
      {
         String testString = "test";
         // These names are Content-Encoding transfer codings, not character sets. Rejecting them
         // lets callers fall back to the Content-Type charset or the fallback encoding.
         if (encoding.equalsIgnoreCase(GZIP) || encoding.equalsIgnoreCase(ZIP) || encoding.equalsIgnoreCase(COMPRESS) || encoding.equalsIgnoreCase(DEFLATE) || encoding.equalsIgnoreCase(NONE))
         {
            return null;
         }
         // Constructing a String with an unknown charset name throws UnsupportedEncodingException,
         // which maps to null.
         new String(testString.getBytes(), encoding);
         return encoding;
      }
      catch (UnsupportedEncodingException e)
      {
         AppLogger.logException(e);
         return null;
      }
   }

   /**
    * Return the given encoding if it is supported, otherwise the fallback
    * encoding.
    * 
    * @param encoding the encoding for given character sets to a MIME String.
    * @return URL encoding scheme string.
    */
   public static String validateEncoding(String encoding)
   {
      // Null, a transfer coding, or an unsupported name all yield the provider's fallback
      // encoding.
      String ret = checkEncoding(encoding);
      if (ret == null)
      {
         ret = encodingProvider.getFallBackEncoding(false);
      }
      return ret;
   }

   /**
    * Return URL of given string.
    * 
    * @param url string URL.
    * @return given URL.
    * @throws MalformedURLException if protocol is unknown and if no protocol is
    *            specified. Creates a URL object from the specified protocol,
    *            host, port number, and file.
    */
   public static URL getFixedURL(String url) throws MalformedURLException
   {
      return new URL(fixURL(url));
   }

   /**
    * Return string representation for given URL. If URL starts with 'file' then
    * return URL replaced with file.
    * 
    * @param url the URL as string.
    * @return as is string or URL replaced with file string.
    */
   public static String fixURL(String url)
   {
      RegularExpression regex = RegularExpression.create();
      regex.initializeMatch(url);
      try
      {
         regex.setPattern("file:/*.+", true);

         // Handle file URLS
         if (regex.matches(url))
         {
            // First convert all backslashes to forward slashes
            url = StringUtil.replaceIgnoreCase(url, "\\", "/");

            // Convert the file:/ or file:/// up to three slashes
            return url.replaceFirst("^file:/*", FILE_PREFIX_TRIPLE);
         }

         // Handle Windows drive letter paths
         regex.setPattern("[a-zA-Z]:[\\\\/].+", true);
         if (regex.matches(url))
         {
            return new StringBuilder(FILE_PREFIX_TRIPLE).append(StringUtil.replaceIgnoreCase(url, "\\", "/")).toString();
         }

         // Handle the case of when / is the starting character and no host is provided
         regex.setPattern("/.+", true);
         if (regex.matches(url))
         {
            return url.replaceFirst("^/+", FILE_PREFIX_TRIPLE);
         }
      }
      catch (BadRegExException e)
      {
         // On a pattern error the input is returned unchanged, because each branch that rewrites
         // the URL returns at once.
         AppLogger.logException(e);
      }
      return url;
   }

   /**
    * Open an input stream for given URL and calculate its check sum.
    * 
    * @param url the URL.
    * @return the check sum for an input stream.
    * @throws IOException if an I/O error in reading from input stream occurs.
    */
   public static long getHTTPCRC(URL url) throws IOException
   {
      InputStream in = openStream(url);
      return CalculateCheckSum.getCRC(in);
   }

   /**
    * Return the content encoding for given URL handle or the fallback encoding
    * if the encoding scheme is not defined.
    * 
    * @param handle the URL handle.
    * @return the encoding string (MIME type).
    * @throws IOException if input stream related problems occurs.
    */
   public static String getEncoding(URLConnectionHandle handle) throws IOException
   {
      // A handle reporting no encoding gets the fallback, so the result is null only if the
      // fallback is.
      String encoding = handle.getContentEncoding();
      if (encoding == null)
      {
         encoding = encodingProvider.getFallBackEncoding(false);
      }
      return encoding;
   }

   /**
    * Cast URL to decoded URL. The decoding scheme is controlled by a preference
    * parameter.
    */
   public static URL getURLFromConnectionHandle(URLConnectionHandle handle)
   {
      // The connection holds the URL as encoded by openConnection; this turns it back into the
      // readable form.
      URL url = handle.getConnection().getURL();
      return decodeURL(url, UTF8);
   }

   /**
    * Decode the url using the Java String class and directly ingest the value.
    * Decoding is done according to whether sending URL-encoded as UTF8 is on.
    */
   public static URL decodeURL(URL url, String encodeScheme)
   {
      if (url != null)
      {
         // This mirrors encodeURL, so a URL from openConnection decodes back to its readable form
         // when the preference is on.
         if (encodingProvider.getSendURLAsUTF8() && !StringUtil.equals(url.getProtocol(), JAR_PROTOCOL) && !StringUtil.equals(url.getProtocol(), FILE_PROTOCOL))
         {
            url = convertURLAsUTF8(url, encodeScheme, false);
         }
      }
      return url;
   }

   /**
    * Encode the url using the Java String class and directly ingest the value.
    * Encoding is done according to whether sending URL-encoded as UTF8 is on.
    */
   public static URL encodeURL(URL url, String encodeScheme)
   {
      if (url != null)
      {
         if (encodingProvider.getSendURLAsUTF8() && !StringUtil.equals(url.getProtocol(), JAR_PROTOCOL) && !StringUtil.equals(url.getProtocol(), FILE_PROTOCOL))
         {
            url = convertURLAsUTF8(url, encodeScheme, true);
         }
         else if (url.toString().indexOf(" ") > -1)
         {
            try
            {
               String file = url.getPath();
               file = StringUtil.replace(file, " ", "%20"); //$NON-NLS-1$
               String query = url.getQuery();
               if (query != null)
               {
                  query = StringUtil.replace(query, " ", "%20"); //$NON-NLS-1$
                  file = file + "?" + query; //$NON-NLS-1$
               }
               url = new URL(url.getProtocol(), url.getHost(), url.getPort(), file);
            }
            catch (MalformedURLException e)
            {
            }
         }
      }
      return url;
   }

   /**
    * Convert URL by encoded or decoded scheme.
    * 
    * @param url URL for encoding.
    * @param encodeScheme the encoding scheme for given URL.
    * @param encode - encode ot not?
    * @return the converted URL.
    */
   public static URL convertURLAsUTF8(URL url, String encodeScheme, boolean encode)
   {
      try
      {
         // Only the path goes through percent conversion. In the query only spaces are changed.
         String file = convertPercentEscape(url.getPath(), encodeScheme, encode);
         String query = url.getQuery();
         if (query != null)
         {
            query = StringUtil.replace(query, " ", "%20"); //$NON-NLS-1$
            file = file + "?" + query; //$NON-NLS-1$
         }
         return new URL(url.getProtocol(), url.getHost(), url.getPort(), file);
      }
      catch (MalformedURLException | UnsupportedEncodingException e)
      {
         // On failure the input URL is returned unchanged.
         return url;
      }
   }

   /**
    * Decode/Encode an URL including its percent encoded as 2 hex digit
    * sequences starting with % character. The percent encoding is used to
    * transform octets of non-ASCII characters to US-ASCII character format to
    * send a HTTTP request.
    * 
    * @param str encoded string for given URL.
    * @param encodeScheme encoding scheme for given string.
    * @param encode - on/off criterion for encoding.
    * @return the converted percent escape string.
    * @throws UnsupportedEncodingException
    */
   public static String convertPercentEscape(String str, String encodeScheme, boolean encode) throws UnsupportedEncodingException
   {
      /* replace here are handled in decode/encode */
      /* these reserved chars (";/?:@&=+$,") are not expected to use on HTML */
      String delimiters = File.separator + "/ +";
      // Delimiters are returned as tokens, so '/', '+', ' ' and the platform separator are never
      // passed to the encoder or decoder. Spaces become "%20" rather than the "+" that URLEncoder
      // would produce. '+' is passed through so that decoding does not turn a literal plus into a
      // space. Example: encoding "/a b/c+d" gives "/a%20b/c+d".
      StringTokenizer strtok = new StringTokenizer(str, delimiters, true);
      String tmpStr = ""; //$NON-NLS-1$
      while (strtok.hasMoreTokens())
      {
         String token = strtok.nextToken();
         // Delimiter tokens are always single characters, so a hit in the delimiter string
         // identifies them exactly.
         if (delimiters.indexOf(token) != -1)
         {
            /* not decode and encode safe character */
            if (token.equals(" ")) //$NON-NLS-1$
            {
               tmpStr += "%20"; //$NON-NLS-1$
            }
            else
            {
               tmpStr += token;
            }
            continue;
         }
         if (encode)
         {
            tmpStr += encode(token, encodeScheme);
         }
         else
         {
            tmpStr += decode(token, encodeScheme);
         }
      }
      return tmpStr;
   }

   /**
    * Decode an encoded string by using default decode method, or the specified
    * encoding parameter.
    * 
    * @param str the target encoded string.
    * @param encoding the decoding scheme for given string.
    * @return the decoded string.
    */
   public static String decode(String str, String encoding)
   {
      String ret = null;
      if (str != null)
      {
         try
         {
            // A null encoding means UTF-8. An unsupported name falls back to the platform-default
            // decoder.
            ret = URLDecoder.decode(str, encoding != null ? encoding : UTF8);
         }
         catch (UnsupportedEncodingException e)
         {
            ret = URLDecoder.decode(str);
         }
      }
      return ret;
   }

   /**
    * Encode an encoded string by using default encode method, or the specified
    * encoding parameter.
    * 
    * @param str the target encoded string.
    * @param encoding the encoding scheme for given string.
    * @return the encoded string.
    */
   public static String encode(String str, String encoding)
   {
      String ret = null;
      if (str != null)
      {
         try
         {
            // A null encoding means UTF-8. URLEncoder writes spaces as '+'; convertPercentEscape
            // keeps spaces away from this call.
            ret = URLEncoder.encode(str, encoding != null ? encoding : UTF8);
         }
         catch (UnsupportedEncodingException e)
         {
            ret = URLEncoder.encode(str);
         }
      }
      return ret;
   }

   /**
    * Get CRC value for the FTP connection.
    * 
    * @param ftp the FTP connection.
    * @param file the file to read.
    * @return the CRC value.
    * @throws IOException if the input stream to give FTP database cannot be
    *            obtained.
    */
   public static long getFTPCRC(FTPConnection ftp, String file) throws IOException, InterruptedException
   {
      InputStream in = ftp.openDangerousInputStream(file);
      long crc = CalculateCheckSum.getCRC(in);
      // The stream opened through the FTP connection is closed through that same connection after
      // the CRC is read.
      ftp.closeInputStream();
      return crc;
   }

   /**
    * Get the CRC value for HTTP connection associated with the input stream.
    * 
    * @param handle the URL connection handle.
    * @return the CRC value.
    * @throws IOException if the input stream to give HTTP connection file cannot
    *            be obtained.
    */
   public static long getHTTPCRC(URLConnectionHandle handle) throws IOException, InterruptedException
   {
      InputStream in = handle.getInputStream();
      // This variant can be interrupted and then throws InterruptedException.
      return CalculateCheckSum.getCRCInterruptable(in);
   }

   /**
    * Strip the parameters from the provided URL.
    * 
    * @param url the URL
    * @return the URL without the parameters (the ? is removed as well).
    */
   public static String stripURLParams(String url)
   {
      int i = url.indexOf('?');
      if (i > -1)
      {
         // Everything from the first '?' is dropped, including any fragment after it.
         return url.substring(0, i);
      }
      return url;
   }

   /**
    * Extract the arguments from a URL
    * 
    * @param url
    */
   public static String getArgs(String url)
   {
      int idx = url.indexOf('?');
      if (idx >= 0)
      {
         String args = url.substring(idx);
         idx = args.indexOf('#');
         if (idx >= 0)
         {
            args = args.substring(0, idx);
            if (args.length() == 0)
            {
               args = null;
            }
         }
         return args;
      }
      else
         return null;
   }

   /**
    * Utility function for determining if a URL matches one of the strings in a
    * set of wild card match strings. "Ends with a slash" semantics apply.
    * 
    * @param url the URL to check.
    * @param it the Iterator containing the match strings
    * @param ignoreCase whether case is significant.
    * @return true if the URL matches one of the wild card match strings;
    *         otherwise false.
    */
   public static boolean matchesWildCard(String url, Iterator<?> it, boolean ignoreCase)
   {
      String strippedUrl;
      // A single "/" is kept as is. Otherwise one trailing slash is dropped from both URL and
      // pattern, so "a/" and "a" match alike.
      if (url.length() > 1 && url.endsWith("/"))
      {
         strippedUrl = url.substring(0, url.length() - 1);
      }
      else
      {
         strippedUrl = url;
      }
      while (it.hasNext())
      {
         // This is reset for each pattern so an appended slash never carries into the next
         // comparison.
         String fixedUrl = strippedUrl;
         String match = it.next().toString();
         if (match.length() > 1 && match.endsWith("/"))
         {
            match = match.substring(0, match.length() - 1);
         }
         if (match.endsWith("/*"))
         {
            fixedUrl = fixedUrl + "/";
         }
         if (StringUtil.equalsWithWildCard(fixedUrl, match, ignoreCase))
         {
            return true;
         }
      }
      return false;
   }

   /**
    * Return the content type associated with the header.
    * 
    * @param header the MIME string.
    * @return the content type string, or null if it cannot be determined.
    */
   public static String getContentType(String header)
   {
      URLConnection c;
      try
      {
         c = new OpenedURLConnection(new URL(URLUtil.NOSUCH_URL), null, header);
         return URLConnectionHandle.create(c).getContentType();
      }
      catch (IOException e)
      {
         // Any IOException while reading the header text yields null.
         return null;
      }
   }

   /**
    * Return the value of the character set encoding from the connection's
    * content encoding or content type, or null if none is specified.
    */
   public static String getContentEncoding(URLConnection c, boolean validate)
   {
      if (c == null)
      {
         return null;
      }
      String encoding = c.getContentEncoding();
      if (validate)
      {
         // Validating here turns a transfer coding such as "gzip" into null. Headers
         // "Content-Encoding: gzip" and "Content-Type: text/xml; charset=UTF-8" then yield
         // "UTF-8".
         encoding = checkEncoding(encoding);
      }
      if (encoding == null)
      {
         encoding = getEncodingFromContentType(c.getContentType());
      }
      if (validate)
      {
         encoding = checkEncoding(encoding);
      }
      return encoding;
   }

   /**
    * Given a stream reader return corresponding encoding.
    * 
    * @param reader the stream reader.
    * @return the URL/string encoding.
    */
   public static String getEncoding(Reader reader)
   {
      // EncodedReader is checked first. InputStreamReader.getEncoding returns null once the reader
      // is closed, and other reader types also give null.
      if (reader instanceof EncodedReader)
      {
         return ((EncodedReader) reader).getEncoding();
      }
      else if (reader instanceof InputStreamReader)
      {
         return ((InputStreamReader) reader).getEncoding();
      }
      return null;
   }

   /**
    * Creates a URL object from the URL specification and context parameters.
    * First checks the specification against the file system if it is a valid
    * path and that the context is a file URL. If it is, then it returns a new
    * URL object representing the file/resource. If it is not, then returns URL
    * using the passed URL context instance.
    * 
    * @param context the context in which to parse the specification
    * @param spec the String to parse as a URL
    * @return a URL object
    * @throws MalformedURLException if no protocol is specified, or an unknown
    *            protocol is found.
    * @see java.net.URL#URL(java.net.URL, java.lang.String)
    */
   public static URL newURL(URL context, String spec) throws MalformedURLException
   {
      /*
       * On Windows with a file context URL, spec is checked as: 1) an absolute
       * URL, 2) a path from the root of the context's drive or share, 3) a
       * filename#ref variation, 4) a path relative to the context's directory.
       */
      if (FileUtil.usingWindows() && StringUtil.equals(context.getProtocol(), FILE_PROTOCOL))
      {
         try
         {
            // An absolute spec wins over the file context, as with the two-argument URL
            // constructor.
            return new URL(spec);
         }
         catch (MalformedURLException e)
         {
            // Reached only when spec is not an absolute URL. If the context does not map to a
            // file, the original parse failure is rethrown.
            File file = FileUtil.getFile(context);
            if (file == null)
            {
               throw e;
            }
            if (spec.length() == 0)
            {
               // An empty spec refers to the context itself
               return context;
            }
            spec = spec.replace('/', File.separatorChar);
            // One leading separator means a path from the root of the context's location. Two
            // leading separators fail the inner test and fall through to resolution against the
            // context's directory.
            if (spec.charAt(0) == File.separatorChar)
            {
               if (spec.length() <= 1 || spec.charAt(1) != File.separatorChar)
               {
                  // Path from the root of the context's drive or UNC share
                  String s = FileUtil.attemptCanonicalPath(file);
                  int x;
                  // Example: canonical path "C:\a\b.xml" with spec "\x\y" cuts at index 2 and
                  // gives "C:\x\y". A path starting "\\srv\share\a" cuts at the separator after
                  // "srv" and gives "\\srv\x\y".
                  if (s.startsWith("\\\\"))
                  {
                     x = s.indexOf(File.separatorChar, 2);
                  }
                  else
                  {
                     x = s.indexOf(File.separatorChar);
                  }
                  // With no separator in the canonical path, spec is appended to the whole path.
                  if (x < 0)
                  {
                     s += spec;
                  }
                  else
                  {
                     s = s.substring(0, x) + spec;
                  }
                  return new File(s).toURI().toURL();
               }
            }
            else if (spec.charAt(0) == '#')
            {
               return new File(file.getParent(), file.getName() + spec).toURI().toURL();
            }
            return new File(file.getParent(), spec).toURI().toURL();
         }
      }
      else
      {
         // Outside Windows, or with a non-file context, standard URL resolution applies.
         return new URL(context, spec);
      }
   }

   /**
    * Returns a string representation of a URL. For file URLs the form
    * file://authority/path is always produced, instead of file:C:/ without the
    * leading slashes. Use the newURL() method to create a URL object with
    * proper context information instead.
    * 
    * @param url
    */
   public static String toString(URL url)
   {
      if (url == null)
      {
         return null;
      }
      String retval = url.toString();
      if (url.getProtocol().equalsIgnoreCase(FILE_PROTOCOL))
      {
         String auth = url.getAuthority();
         if (auth == null)
         {
            auth = "";
         }
         retval = "file://" + auth + url.getFile();
         String ref = url.getRef();
         if (ref != null)
         {
            retval += "#" + ref;
         }
      }
      return retval;
   }

   /**
    * Create header for given connection URL.
    * 
    * @param handle - given URL connection handle.
    * @return the header for given URL.
    */
   public static String getHeader(URLConnectionHandle handle)
   {
      StringBuilder sb = new StringBuilder();
      // Only header indexes 0 through 19 are copied. An entry with a null key, such as the HTTP
      // status line at index 0, is written without a "key: " prefix. Lines end in CRLF, the form
      // getHeaderValue parses.
      for (int i = 0; i < 20; i++)
      {
         String value = handle.getHeaderField(i);
         String key = handle.getHeaderFieldKey(i);
         if (key == null)
         {
            if (value != null)
            {
               sb.append(value + "\r\n");
            }
         }
         else
         {
            if (value != null)
            {
               sb.append(key + ": " + value + "\r\n");
            }
            else
            {
               sb.append(key + "\r\n");
            }
         }
      }
      return sb.toString();
   }

   /**
    * Parses a string of the form <code>blah; charset=ENCODING</code> and return
    * the encoding portion.
    * 
    * @param contentType the string to parse
    * @return the parsed encoding or null if none recognized
    */
   public static String getEncodingFromContentType(String contentType)
   {
      String encoding = null;
      if (contentType != null)
      {
         // Example: text/html; charset="utf-8"; x=y gives utf-8. Quotes are stripped from both
         // ends, but surrounding whitespace is kept.
         int idx = StringUtil.indexOfIgnoreCase(contentType, CHARSET_PARAM);
         if (idx > -1)
         {
            encoding = contentType.substring(idx + CHARSET_PARAM.length());
            if (encoding != null)
            {
               int semiColon = encoding.indexOf(";");
               if (semiColon != -1)
               {
                  encoding = encoding.substring(0, semiColon);
               }
               while (encoding.endsWith("\""))
               {
                  encoding = encoding.substring(0, encoding.length() - 1);
               }
               while (encoding.startsWith("\""))
               {
                  encoding = encoding.substring(1, encoding.length());
               }
               return encoding;
            }
         }
      }
      return encoding;
   }

   /**
    * Compares two url strings after converting them to ASCII-encoded strings
    * nulls are OK, resulting in a null-null or non-null-non-null comparison
    * 
    * @param url1 A string to be compared
    * @param url2 A string to be compared
    * @return whether or not the two strings are equal when ASCII encoded
    */
   public static boolean equalsAsciiEncoded(String url1, String url2, boolean ignoreCase)
   {
      // Two nulls are equal; one null is never equal to a non-null string.
      boolean areEqual = url1 == null && url2 == null;
      if (url1 != null && url2 != null)
      {
         String ascii1 = toAsciiUrl(url1);
         String ascii2 = toAsciiUrl(url2);
         areEqual = ignoreCase ? StringUtil.equalsIgnoreCase(ascii1, ascii2) : Util.equals(ascii1, ascii2);
      }
      return areEqual;
   }

   /**
    * Encodes the non ASCII characters in a URL
    * 
    * @param url The URL which may contain unicode characters
    * @return url The ASCII compatible URL
    */
   public static String toAsciiUrl(String url)
   {
      String asciiUrl = url;
      if (url != null)
      {
         try
         {
            // Non-ASCII characters are percent-encoded as UTF-8: "é" becomes "%C3%A9". On a syntax
            // error the input is returned unchanged.
            URI uri = new URI(url);
            asciiUrl = uri.toASCIIString();

         }
         catch (URISyntaxException e)
         {
            AppLogger.firewall("Invalid URL: " + e.toString());
         }
      }
      return asciiUrl;
   }

   /**
    * Test whether host ends with the specified suffix, ignoring case.
    */
   public static boolean hostEndsWith(String host, String end)
   {
      if (end == null)
      {
         return false;
      }
      if (end.length() > host.length())
      {
         return false;
      }
      return host.substring(host.length() - end.length()).equalsIgnoreCase(end);
   }

   /**
    * Get the port of a URL. This method deals with default ports. That is, if
    * the user does not actually specify a port e.g http://www.google.com then
    * the default port, 80, is returned.
    * 
    * @param url the url which may or may not specify a port
    * @return the port, which is either the port the user actually specifies or
    *         the default otherwise.
    */
   public static int getPort(URL url)
   {
      if (url == null)
      {
         return -1;
      }
      // URL.getPort is -1 when the spec names no port. The protocol's default is then returned,
      // for example 443 for https, or -1 if the protocol has none.
      int port = url.getPort();
      if (port != -1)
      {
         return port;
      }
      return url.getDefaultPort();
   }

   public static boolean equals(URL url1, URL url2)
   {
      boolean ret = false;
      if (url1 != null && url2 != null)
      {
         // This compares string forms through equals(String, String), so default ports are ignored
         // here too.
         ret = equals(url1.toString(), url2.toString());
      }
      else if (url1 == null && url2 == null)
      {
         ret = true;
      }
      return ret;
   }

   /**
    * This is the method you should call to check to URI equality. It first
    * tries to convert a URL to a URI then compares the URI's. That is,
    * http://www.site.example is equal to http://www.site.example:80. If
    * exception in URI conversion occurs then this method resorts to String
    * equality.
    * 
    * @param url1 first url to compare
    * @param url2 second url to compare
    * @return whether or not url1 equals url2
    */
   public static boolean equals(String url1, String url2)
   {
      boolean ret = false;
      if (StringUtil.hasContent(url1) && StringUtil.hasContent(url2))
      {
         try
         {
            URI uri1 = new URI(removeDefaultPortFromURL(url1));
            URI uri2 = new URI(removeDefaultPortFromURL(url2));
            ret = uri1.equals(uri2);
         }
         catch (URISyntaxException e)
         {
            AppLogger.logException(e);
            ret = StringUtil.equals(url1, url2);
         }
      }
      else if (url1 == null)
      {
         // Two nulls are equal, while null against a non-null string is not.
         ret = url2 == null;
      }
      else if (url2 == null)
      {
         ret = url1 == null;
      }
      else
      {
         ret = StringUtil.hasContent(url1) == StringUtil.hasContent(url2);
      }
      return ret;
   }

   /**
    * @param url
    * @return the hash code of the URL as a URI, or of its string form if it
    *         is not a valid URI
    */
   public static int hashCode(URL url)
   {
      int hc = -1;
      String urlStr = url.toString();
      try
      {
         hc = new URI(urlStr).hashCode();
      }
      catch (URISyntaxException e)
      {
         AppLogger.logException(e);
         // On a URI syntax error the string's own hash code is used.
         hc = urlStr.hashCode();
      }
      return hc;
   }

   /**
    * Add http:// protocol to url if it has neither http:// nor https://. A
    * leading "//" is removed first.
    * 
    * @param url string
    * @return url string with protocol
    */
   public static String addProtocolIfNecessary(String url)
   {
      if (url != null
           && url.length() > 0
           && !StringUtil.startsWithIgnoreCase(url, HTTP_PREFIX)
           && !StringUtil.startsWithIgnoreCase(url, HTTPS_PREFIX))
      {
         String doubleSlash = "//";
         if (url.startsWith(doubleSlash))
         {
            url = url.substring(doubleSlash.length());
         }
         url = HTTP_PREFIX + url;
      }
      return url;
   }

   /**
    * If the url uses default port 80/443, remove it for consistency purposes.
    * 
    * @param url the URL parameter
    * @return the URL without default port information
    */
   public static String removeDefaultPortFromURL(String url)
   {
      String ret = url;
      if (StringUtil.hasContent(ret))
      {
         String[] split = ret.split("/");
         if (StringUtil.startsWith(ret, HTTP_PREFIX) && StringUtil.endsWith(split[2], HTTP_DEFAULT_PORT))
         {
            ret = ret.replace(split[2], split[2].substring(0, split[2].length() - HTTP_DEFAULT_PORT.length()));
         }
         else if (StringUtil.startsWith(ret, HTTPS_PREFIX) && StringUtil.endsWith(split[2], HTTPS_DEFAULT_PORT))
         {
            ret = ret.replace(split[2], split[2].substring(0, split[2].length() - HTTPS_DEFAULT_PORT.length()));
         }

         // check for http:// and https:// later in the URL
         String temp = ret.replaceFirst(HTTP_PREFIX, "").replaceFirst(HTTPS_PREFIX, "");
         if (temp.contains(HTTP_PREFIX) || temp.contains(HTTPS_PREFIX))
         {
            temp = temp.substring(temp.indexOf(HTTP_PREFIX) > 0 ? temp.indexOf(HTTP_PREFIX) : temp.indexOf(HTTPS_PREFIX));
            ret = ret.replace(temp, removeDefaultPortFromURL(temp));
         }

      }
      return ret;
   }
}
