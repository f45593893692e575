/*
 * Reassembles one direction of a TCP stream from segments kept in sequence-number order, then
 * interprets the joined bytes as an HTTP message. The raw bytes are concatenated lazily into a
 * cached array, the header text is found at the first blank line and cached, and every body,
 * field, page and status-code query goes through getHeaders first. getHeaders also strips leading
 * "100 Continue" responses by replacing the cached bytes with their body. getBodyString merges
 * chunked transfer encoding, then decompresses gzip or decodes with the named charset, but only
 * for textual content types.
 */
package webtool.net;

import com.ellelia.net.HTTPHeadersUtil;
import com.ellelia.net.traffic.AbstractTracedMessage;
import com.ellelia.util.AppLogger;
import com.ellelia.util.SortableVector;
import com.ellelia.util.Sorter;
import com.ellelia.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.Collection;
import java.util.StringTokenizer;
import java.util.zip.GZIPInputStream;

public class TCPMessage extends AbstractTracedMessage {

  private static final String NL_GZIP = "gzip";

  public static final String NL_POST = "POST";

  public static final String NL_GET = "GET";

  public static final String NL_HTTP = "HTTP/";

  public static final String NL_CONTENT_TYPE = "content-type";

  public static final String NL_TEXT = "text/";

  public static final String NL_MULTIPART = "multipart/form-data";

  public static final String NL_URLENCODED = "application/x-www-form-urlencoded";

  public static final String NL_CONTENT_ENCODING = "content-encoding";

  public static final String NL_TRANSFER_ENCODING = "transfer-encoding";

  public static final String NL_CHUNKED = "chunked";

  public static final String NL_COL = ":";

  public static final String NL_SOAPACTION = "SOAPAction";

  public static final String NL_ACTION = "action";

  long id;

  /**
   * Built once by data() from all parts, or set by setBodyBytes; later addData calls do not change
   * it, so all segments must be added before any header or body query.
   */
  private byte[] data;

  /**
   * Cached header text, ending just before the blank-line terminator; null until getHeaders finds
   * one.
   */
  private String header = null;

  private long start = 0;

  private long end = 0;

  /**
   * Next expected sequence number after the most recent segment, -1 before any data.
   */
  private long offset = -1;

  private String destination;

  private String action;


  // Sort implementation for TCP Message parts sorting based on sequence number
  Sorter<MessagePart> sorter = new Sorter<MessagePart>() {

    @Override
    public int compare(MessagePart first, MessagePart second) {
      long aSeq = first.seq;
      long bSeq = second.seq;

      if (bSeq > aSeq) {
        return -1;
      } else if (bSeq < aSeq) {
        return 1;
      } else {
        return 0;
      }
    }

  };

  // SortableVector to sort out the TCP Message parts
  SortableVector<MessagePart> parts = new SortableVector<MessagePart>();

  public TCPMessage(long id) {
    this.id = id;
  }

  /**
   * The first call sets start (a time of 0 leaves it unset for the next call), and every call
   * updates end. For example, seq 1000 with 200 bytes sets offset to 1200.
   */
  public void addData(long time, byte[] d, long seq) {
    if (start == 0) {
      start = time;
    }
    end = time;
    offset = seq + d.length;

    parts.insert(sorter, new MessagePart(d, seq));
  }

  public long getStart() {
    return start;
  }

  public long getEnd() {
    return end;
  }

  /**
   * The size of the current message.
   * The size does NOT include HTTP headers.
   *
   * @return The message size.
   */
  public int getSize() {
    return this.getBodyBytes().length;
  }

  /**
   * Counts every joined byte, headers included, per 1000 time units: 5000 bytes over 250 units
   * give 20000. Returns 0 when start and end are equal.
   */
  public int getRate() {
    if (end > start) {
      return (int) (1000L * data().length / (end - start));
    } else {
      return 0;
    }
  }

  @Override
  public String getHeaders() {
    if (data() == null) {
      return null;
    } else {
      if (header == null) {
        // Stops at the first CR LF CR or at the first LF LF; the bound data.length - 2 keeps i + 2
        // inside the array.
        for (int i = 0; i < data.length - 2; i++) {
          if (data[i] == '\r' && data[i + 1] == '\n' && data[i + 2] == '\r' || data[i] == '\n' && data[i + 1] == '\n') {
            header = new String(data, 0, i);
            break;
          }
        }

        // Workaround for HTTP/1.1 specification that allows first one or more 100 Continue responses to be returned prior to the final response
        if (header != null && header.startsWith(NL_HTTP)) {
          StringTokenizer st = new StringTokenizer(header, " ");
          if (st.countTokens() >= 2) {
            st.nextToken();
            try {
              int response = Integer.parseInt(st.nextToken());
              if (response == 100) {
                // The 100 response's header plus its terminator bytes (4 for CR LF CR LF, 2 for
                // LF LF) are dropped and the rest is parsed again, so several leading 100
                // responses are skipped one by one.
                data = getBodyBytes();
                header = null;
                return getHeaders();
              }
            } catch (NumberFormatException nfe) {
              // Ignore
            }
          }
        }
      }
      return header;
    }
  }

  @Override
  public byte[] getBodyBytes() {
    // Without a header terminator, the whole byte array counts as the body.
    if (getHeaders() == null) {
      return data;
    } else {
      // The body starts after the header and the terminator bytes that follow it.
      int headerLength = Math.min(header.length() + (data[header.length()] == '\r' ? 4 : 2), data.length);
      byte[] body = new byte[data.length - headerLength];
      for (int i = headerLength; i < data.length; i++) {
        body[i - headerLength] = data[i];
      }
      return body;
    }
  }

  @Override
  public String getBodyString() {
    // Returns null when there is no content-type field or when the type is not text/,
    // multipart/form-data or form-urlencoded.
    String contentType = getHeaderField(NL_CONTENT_TYPE);
    if (contentType == null) {
      return null;
    } else {
      if (StringUtil.startsWithIgnoreCase(contentType, NL_TEXT)
          || StringUtil.startsWithIgnoreCase(contentType, NL_MULTIPART)
          || StringUtil.startsWithIgnoreCase(contentType, NL_URLENCODED)) {

        // determine the bytes
        byte[] body = getBodyBytes();

        // merge the chunks if transfer encoded using chunking.
        String encoding = getHeaderField(NL_CONTENT_ENCODING);
        // Chunks are merged before decompression or decoding, so the gzip stream and the charset
        // both see the de-chunked bytes.
        boolean chunked = StringUtil.equalsIgnoreCase(NL_CHUNKED, getHeaderField(NL_TRANSFER_ENCODING));
        if (chunked) {
          body = mergeChunks(body);
        }

        // Get the correct encoding of the message body and
        // return the correct character string.
        String text = null;
        if (encoding == null) {
          text = new String(body).trim();
        } else {
          // Only "gzip" is decompressed; any other content-encoding value is passed to String as a
          // charset name, and a name it does not support leaves text null.
          if (encoding.toLowerCase().equals(NL_GZIP)) {
            // decompress the stream if encoding is gzip.
            GZIPInputStream gzip = null;
            try {
              ByteArrayOutputStream baos = new ByteArrayOutputStream();
              gzip = new GZIPInputStream(new ByteArrayInputStream(body));
              int c;
              while ((c = gzip.read()) != -1) {
                baos.write(c);
              }
              // The gzip branch decodes with the platform charset and, unlike the other branches,
              // does not trim.
              text = new String(baos.toByteArray());

            } catch (IOException ioExcep) {
              AppLogger.logException(ioExcep);
            } finally {
              //Ensure that the stream is closed.
              if (gzip != null) {
                try {
                  gzip.close();
                } catch (IOException ioExcep) {
                  AppLogger.logException(ioExcep);
                }
              }
            }
          } else {
            try {
              text = new String(body, encoding).trim();
            } catch (UnsupportedEncodingException encExcep) {
              AppLogger.logException(encExcep);
            }
          }
        }
        // Empty and failed decodings are both reported as null.
        if (text == null || text.length() == 0) {
          return null;
        } else {
          return text;
        }
      } else {
        return null;
      }
    }
  }

  public String getContentType() {
    return getHeaderField(NL_CONTENT_TYPE);
  }

  public String getPage() {
    if (getHeaders() == null) {
      return null;
    } else {
      // Returns null when no header terminator has been found.
      return HTTPHeadersUtil.getPage(header);
    }
  }

  public int getResponseCode() {
    int code = -1;
    // Works only for status lines; "HTTP/1.1 404 Not Found" gives 404, and requests or unparsable
    // codes give -1.
    if (getHeaders() != null && header.startsWith(NL_HTTP)) {
      StringTokenizer st = new StringTokenizer(header, " ");
      if (st.countTokens() >= 2) {
        st.nextToken();
        try {
          code = Integer.parseInt(st.nextToken());
        } catch (NumberFormatException nfe) {
          code = -1;
        }
      }
    }
    return code;
  }

  @Override
  public String getHeaderField(String key) {
    // Key matching ignores case and finds the first "key:" anywhere in the header.
    if (getHeaders() == null) {
      return null;
    } else {
      // sz skips the key and its colon. With "Host: a.b:8080\r\n" and key "Host", the text up to
      // the next LF, " a.b:8080\r", trims to "a.b:8080".
      int sz = key.length() + 1;
      int idx0 = StringUtil.indexOfIgnoreCase(header, key + NL_COL);
      if (idx0 < 0) {
        return null;
      } else {
        int idx1 = header.indexOf('\n', idx0 + sz);
        if (idx1 < 0) {
          // The last header line has no LF, so its value runs to the end of the text.
          return header.substring(idx0 + sz).trim();
        } else {
          return header.substring(idx0 + sz, idx1).trim();
        }
      }
    }
  }

  public long getOffset() {
    return offset;
  }

  /**
   * Concatenates parts in their sorted order only on the first call; the result is then reused.
   */
  private byte[] data() {
    if (data == null) {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      for (MessagePart part : parts) {
        try {
          out.write(part.data);
        } catch (IOException ioExcep) {
          AppLogger.logException(ioExcep);
        }
      }
      data = out.toByteArray();
    }
    return data;
  }

  /**
   * Merges data packets that have been sent using HTTP chunking.
   * The additional length and terminator fields are removed.
   *
   * @param body
   *      The current message data.
   *
   * @return A byte array that contains the corrected information.
   */
  private byte[] mergeChunks(byte[] body) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    int pos = 0;
    // Leading whitespace is skipped so the first size line parses.
    while (pos < body.length && Character.isWhitespace((char) body[pos])) {
      pos++;
    }
    int chunkSize = 0;
    do {
      int lineEnd = -1;
      // lineEnd points just past the LF that closes the chunk-size line.
      for (int i = pos + 1; i < body.length; i++) {
        if ((char) body[i] == '\n') {
          lineEnd = i + 1;
          break;
        }
      }
      if (lineEnd > 0) {
        try {
          StringBuilder sb = new StringBuilder();
          for (int i = pos; i < lineEnd; i++) {
            sb.append((char) body[i]);
          }
          // The size line is read as hexadecimal after trimming; for "1a\r\n" it is 26. A size
          // line that does not parse, for example one with an extension, makes the method return
          // the body unchanged.
          chunkSize = Integer.parseInt(sb.toString().trim(), 16);
          if (chunkSize < 0) {
            break;
          }
          // Copies at most to the end of the body, so a truncated last chunk keeps what was
          // captured.
          int chunkEnd = (int) Math.min((long) lineEnd + chunkSize, body.length);
          for (int i = lineEnd; i < chunkEnd; i++) {
            out.write(body[i]);

          }
          // The +2 skips the CR LF after the chunk data. For "5\r\nhello\r\n0\r\n\r\n", lineEnd is
          // 3, "hello" is copied and pos becomes 10; the "0" size line then ends the loop.
          pos = (int) Math.min((long) lineEnd + chunkSize + 2, body.length);
        } catch (NumberFormatException formExcep) {
          AppLogger.logException(formExcep);
          return body;
        }
      } else {
        break;
      }
    } while (pos < body.length && chunkSize > 0);

    return out.toByteArray();
  }

  // ITracedMessage methods

  @Override
  public boolean hasMessage() {
    // True only once the joined bytes are built or set; parts added through addData alone do not
    // count.
    if (data != null) {
      return true;
    } else {
      return false;
    }
  }

  public void setDestination(String requestUrl) {
    destination = requestUrl;
  }

  public String getDestination() {
    return destination;
  }

  public Collection<String> getHeaderNames() {
    return null;
  }

  public String getSource() {
    return null;
  }

  public String getSoapAction() {
    return action;
  }

  public void setSoapAction(String action) {
    this.action = action;
  }

  @Override
  public String getOperationName() {
    return null;
  }

  @Override
  public String getCharacterEncoding() {
    return null;
  }

  /**
   * Replaces the joined bytes directly; a header already cached by getHeaders is kept, so the new
   * bytes are parsed only if none was cached.
   */
  public void setBodyBytes(byte[] content) {
    data = content;
  }

  public void setBodyString(String content) {
    // Do nothing.
  }

  public void setCharacterEncoding(String charset) {
    // Do nothing.
  }

  public void setContentType(String mimeType) {
    // Do nothing.
  }

  public void setHeader(String key, Object value) {
    // Do nothing.
  }

}
