/*
 * Rebuilds SOAP-over-HTTP exchanges from a saved byte capture. parse reads the file byte by byte
 * and splits it into tokens that each end at a space. A state machine uses those tokens to find a
 * POST request line with its headers and envelope body, then an HTTP status line with its headers
 * and envelope body. readFirstLine and readHeaderFields copy the raw line and header bytes into
 * the shared buffer, and readBody copies the envelope up to its closing tag. Each completed
 * request becomes a TCPConnection in the result, and the next response body is added to that same
 * connection.
 */
package webtool.messaging;

import com.ellelia.net.traffic.IInvocation;
import com.ellelia.util.AppLogger;
import com.ellelia.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import webtool.app.WebtoolConstants;
import webtool.net.TCPConnection;

/**
 * Provides utilities to assist with messaging.
 * 
 */
public class MessagingUtil {

  /**
   * Text fragments are fetched once at class load. BAD_STATE_TEXT goes into the IOException for an
   * unknown state, COULD_NOT_READ_TEXT into the end-of-stream error in readFirstLine, and the rest
   * build the verbose console trace.
   */
  private static final String ADDED_TEXT = WebtoolConstants.get("added");
  private static final String BAD_STATE_TEXT = WebtoolConstants.get("bad.state");
  private static final String REJECT_TEXT = WebtoolConstants.get("reject");
  private static final String TIME_TEXT = WebtoolConstants.get("time");
  private static final String ACCEPTED_IN_TEXT = WebtoolConstants.get("accepted.in");
  private static final String BAD_XML_IN_THE_TEXT = WebtoolConstants.get("bad.xml.in.the");
  private static final String BEFORE_A_TEXT = WebtoolConstants.get("before.a");
  private static final String FOUND_TEXT = WebtoolConstants.get("found2");
  private static final String REQUEST_HEADER_TEXT = WebtoolConstants.get("request.header");
  private static final String REQUEST_BODY_TEXT = WebtoolConstants.get("request.body");
  private static final String REQUEST_ATTACHMENT_TEXT = WebtoolConstants.get("request.attachment");
  private static final String RESPONSE_HEADER_TEXT = WebtoolConstants.get("response.header");
  private static final String RESPONSE_BODY_TEXT = WebtoolConstants.get("response.body");
  private static final String RESPONSE_ATTACHMENT_TEXT = WebtoolConstants.get("response.attachment");
  private static final String STATE_TEXT = WebtoolConstants.get("state");
  private static final String TOKEN_TEXT = WebtoolConstants.get("token");
  private static final String COULD_NOT_READ_TEXT = WebtoolConstants.get("could.not.read.response");

  /**
   * Matched anywhere in a token by indexOf, so a prefix such as "soap:" before the tag name is
   * accepted.
   */
  private static final String ENVELOPE_TAG = "Envelope";

  /**
   * Compared with the Response Code value that readFirstLine stores for a status line.
   */
  private static final String CONTINUE_CODE = "100";

  private static final String RESPONSE_CODE_KEY = "Response Code";

  /**
   * A status line containing this text is an interim response, which parse skips to reach the
   * final one.
   */
  private static final String CONTINUE_LINE = CONTINUE_CODE + " Continue";

  private static final String HTTP_PREFIX = "HTTP/";

  /**
   * Tokens end with the space that closed them, so these lines carry a trailing space to compare
   * against a token's tail.
   */
  private static final String HTTP_1_0_LINE = HTTP_PREFIX + "1.0 ";

  private static final String HTTP_1_1_LINE = HTTP_PREFIX + "1.1 ";

  private static final String POST_LINE = "POST ";

  private static final String XML_PREFIX_TEXT = "<?xml ";

  /**
   * Keys under which readFirstLine stores the three fields of a first line; which key gets which
   * field depends on readRequest.
   */
  private static final String DESCRIPTION_KEY = "Description";

  private static final String METHOD_KEY = "Method";

  private static final String PROTOCOL_KEY = "Protocol";

  private static final String REQUEST_FILE_KEY = "Request File";

  private static final String UNKNOWN_FIELD_MESSAGE = "Unknown field in the first line of HTTP response";

  /**
   * Parser states used by parse and labelled by accept.
   */
  private static final int REQUEST_HEADER = 0;
  private static final int REQUEST_BODY = 1;
  private static final int REQUEST_ATTACHMENT = 2;
  private static final int RESPONSE_HEADER = 3;
  private static final int RESPONSE_BODY = 4;
  private static final int RESPONSE_ATTACHMENT = 5;

  /**
   * Reasons passed to reject; they reuse the values 0 to 2 but are a separate set from the states.
   */
  private static final int BAD_XML = 0;
  private static final int FOUND_HTTP = 1;
  private static final int FOUND_POST = 2;

  /**
   * When true, parse prints each accepted or rejected token, every added body, and the totals with
   * elapsed time.
   */
  public static boolean verbose = false;
  private static long time0 = 0;

  /**
   * Counts of POST lines, status lines and discarded requests. They are static, so they are shared
   * by all calls and cleared only at the start of a verbose run.
   */
  private static int post = 0;
  private static int response = 0;
  private static int rejected = 0;

  /**
   * Parses a saved stream file, returning a list of connections and the data captured for each one.
   * 
   * @param file The captures stream file.
   * @return The results of parsing the file.
   */
  public static Vector<IInvocation> parse(File file) throws InterruptedException {

    if (verbose) {
      time0 = System.currentTimeMillis();
      post = 0;
      response = 0;
      rejected = 0;
    }

    Vector<IInvocation> connections = new Vector<IInvocation>();

    InputStream in = null;
    try {

      in = new FileInputStream(file);
      // buf collects the raw bytes of the message being rebuilt; tempBuf holds every byte since
      // its last reset, which forms the current token.
      ByteArrayOutputStream buf = new ByteArrayOutputStream();
      ByteArrayOutputStream tempBuf = new ByteArrayOutputStream(16);

      // b is kept across passes so that, when readTooMuch is set, the same byte (always a space)
      // is handled again without a read.
      byte b = 0;
      int state = REQUEST_HEADER;
      // Set when a state change must re-examine the current token; the next pass skips the read
      // and keeps tempBuf, so the token is tested again in the new state.
      boolean readTooMuch = false;
      TCPConnection conn = null;
      String token = null;

      // Any IOException, including the end-of-stream error from readFirstLine, is logged below,
      // and the connections found so far are still returned.
      while (in.available() != 0) {

        if (!readTooMuch) {
          b = (byte) in.read();
          tempBuf.write(b);
        }

        readTooMuch = false;

        // Only a space completes a token, so a token may carry earlier bytes, e.g.
        // "\r\n\r\n<soap:Envelope ".
        if (b == ' ') {

          // Interruption is checked once per token; the exception leaves the method after the
          // finally block closes the file.
          if (Thread.interrupted()) {
            throw new InterruptedException();
          }

          token = tempBuf.toString();
          boolean xmlPrefixIsPresent = StringUtil.endsWithIgnoreCase(token, XML_PREFIX_TEXT);

          switch (state) {

          case REQUEST_HEADER:
            // "POST " was consumed with the token, so it is written back before readFirstLine
            // copies the rest of the line and readHeaderFields copies headers up to the blank
            // line; null headers means bytes are only copied.
            if (StringUtil.endsWith(token, POST_LINE)) {
              if (verbose) {
                accept(token, state);
              }
              post++;

              conn = new TCPConnection(0, 0, 0, 0, 0);
              buf.write(POST_LINE.getBytes());
              readFirstLine(in, null, buf, false);
              readHeaderFields(in, null, buf);
              state = REQUEST_BODY;
            }
            break;

          case REQUEST_BODY:
            // A token with neither an XML declaration nor an Envelope tag is ignored unless it
            // shows another message starting.
            if (!xmlPrefixIsPresent && token.indexOf(ENVELOPE_TAG) == -1) {
              if (token.indexOf(HTTP_PREFIX) != -1) {
                // The rest of the status line is appended to tempBuf. An interim 100 Continue
                // keeps waiting for the body; any other status means this request had no envelope.
                readFirstLine(in, null, tempBuf, false);
                String firstLine = tempBuf.toString();
                if (firstLine.indexOf(CONTINUE_LINE) == -1) {
                  if (verbose) {
                    reject(token, FOUND_HTTP);
                  }
                  // Here and in the POST branch, the partial request is dropped and readTooMuch
                  // makes the same token be re-examined in REQUEST_HEADER; for a POST token this
                  // opens the next request at once.
                  buf.reset();
                  readTooMuch = true;
                  state = REQUEST_HEADER;
                  rejected++;
                }
              }
              else if (StringUtil.endsWith(token, POST_LINE)) {
                if (verbose) {
                  reject(token, FOUND_POST);
                }
                buf.reset();
                readTooMuch = true;
                state = REQUEST_HEADER;
                rejected++;
              }
            }
            else {
              // For a declaration only "<?xml " is written, without earlier bytes of the token; an
              // Envelope token is written whole.
              if (xmlPrefixIsPresent) {
                buf.write(XML_PREFIX_TEXT.getBytes());
              }
              else {
                buf.write(token.getBytes());
              }
              // readBody appends the body, so buf holds line, headers and envelope. The request is
              // stored with flag true, and the connection joins the result.
              if (readBody(in, buf, token, xmlPrefixIsPresent)) {
                conn.addData(0, true, buf.toByteArray(), 0);
                connections.add(conn);
                if (verbose) {
                  accept(token, state);
                  System.out.println(ADDED_TEXT + " " + REQUEST_BODY_TEXT + "\n" + buf.toString());
                }
                buf.reset();
                state = RESPONSE_HEADER;
              }
              else {
                if (verbose) {
                  reject(token, BAD_XML);
                }
                buf.reset();
                state = REQUEST_HEADER;
                rejected++;
              }
            }
            break;

          case REQUEST_ATTACHMENT:
            state = RESPONSE_HEADER;
            break;

          case RESPONSE_HEADER:
            // The token's tail from "HTTP/" on is compared with "HTTP/1.1 "; any other version is
            // written back as 1.0.
            if (token.indexOf(HTTP_PREFIX) != -1) {
              if (verbose) {
                accept(token, state);
              }

              int index = token.indexOf(HTTP_PREFIX);
              String versionLine;
              if (StringUtil.equals(token.substring(index), HTTP_1_1_LINE)) {
                versionLine = HTTP_1_1_LINE;
              }
              else {
                versionLine = HTTP_1_0_LINE;
              }
              response++;
              buf.write(versionLine.getBytes());

              // For "HTTP/1.1 100 Continue\r\n\r\nHTTP/1.1 200 OK\r\n…", the first pass copies the
              // 100 block, clears buf, and the second pass reads the whole 200 line from the
              // stream.
              while (true) {
                readFirstLine(in, null, buf, false);
                // buf.toString() includes the version written above, so the check sees the full
                // status line.
                String firstLine = buf.toString();
                readHeaderFields(in, null, buf);
                if (firstLine.indexOf(CONTINUE_LINE) == -1) {
                  state = RESPONSE_BODY;
                  break;
                }
                buf.reset();
              }
            }
            break;

          case RESPONSE_BODY:
            if (xmlPrefixIsPresent || token.indexOf(ENVELOPE_TAG) != -1) {
              if (verbose) {
                accept(token, state);
              }
              if (xmlPrefixIsPresent) {
                buf.write(XML_PREFIX_TEXT.getBytes());
              }
              else {
                buf.write(token.getBytes());
              }
              // Unlike the request branch, the response is stored whatever readBody returns. It
              // goes with flag false onto the connection of the last POST, which is already in the
              // result.
              readBody(in, buf, token, xmlPrefixIsPresent);

              conn.setResp(1);
              conn.addData(0, false, buf.toByteArray(), 0);

              if (verbose) {
                accept(token, state);
                System.out.println(ADDED_TEXT + " " + RESPONSE_BODY_TEXT + "\n" + buf.toString());
              }
              buf.reset();
              state = REQUEST_HEADER;
            }
            break;

          case RESPONSE_ATTACHMENT:
            state = REQUEST_HEADER;
            break;

          // An unknown state raises an IOException, which ends parsing through the catch below.
          default:
            throw new IOException(BAD_STATE_TEXT + " " + state);
          }
          // A kept token is re-examined on the next pass; otherwise a new token starts.
          if (!readTooMuch) {
            tempBuf.reset();
          }
        }
      }

    }
    catch (IOException e) {
      AppLogger.logException(e);
    }
    finally {
      if (in != null) {
        try {
          in.close();
        }
        catch (IOException e) {
          AppLogger.logException(e);
        }
      }
    }

    if (verbose) {
      long time1 = System.currentTimeMillis();
      long time = (time1 - time0);

      System.out.println(REQUEST_BODY_TEXT + "= " + post);
      System.out.println(RESPONSE_BODY_TEXT + "= " + response);
      System.out.println(REJECT_TEXT + "= " + rejected);
      System.out.println(TIME_TEXT + " " + time);
    }

    return connections;
  }

  /**
   * Prints which state accepted a token; a state without a case gets no label.
   */
  private static void accept(String token, int state) {
    StringBuilder msg = new StringBuilder(TOKEN_TEXT + " " + token + " " + ACCEPTED_IN_TEXT + " ");
    switch (state) {
    case REQUEST_HEADER:
      msg.append(REQUEST_HEADER_TEXT + STATE_TEXT);
      break;

    case REQUEST_BODY:
      msg.append(REQUEST_BODY_TEXT + STATE_TEXT);
      break;

    case REQUEST_ATTACHMENT:
      msg.append(REQUEST_ATTACHMENT_TEXT + STATE_TEXT);
      break;

    case RESPONSE_HEADER:
      msg.append(RESPONSE_HEADER_TEXT + STATE_TEXT);
      break;

    case RESPONSE_BODY:
      msg.append(RESPONSE_BODY_TEXT + STATE_TEXT);
      break;

    case RESPONSE_ATTACHMENT:
      msg.append(RESPONSE_ATTACHMENT_TEXT + STATE_TEXT);
      break;

    default:
    }
    System.out.println(msg);
  }

  /**
   * The int is a reason code (BAD_XML, FOUND_HTTP or FOUND_POST), not a parser state; every
   * message ends with the request-body label.
   */
  private static void reject(String token, int state) {
    StringBuilder msg = new StringBuilder(FOUND_TEXT + " ");

    switch (state) {
    case BAD_XML:
      msg.append(BAD_XML_IN_THE_TEXT + " ");
      break;

    case FOUND_HTTP:
      msg.append(RESPONSE_HEADER_TEXT + " " + BEFORE_A_TEXT + " ");
      break;

    case FOUND_POST:
      msg.append(REQUEST_HEADER_TEXT + " " + BEFORE_A_TEXT + " ");
      break;

    default:
    }

    msg.append(REQUEST_BODY_TEXT + ".");
    System.out.println(msg);
  }

  /**
   * @param in Stream READ
   * @param headers Populate headers into
   * @param buf Data written to buffer
   * @throws IOException If an I/O exception occurs.
   */
  private static void readHeaderFields(InputStream in, Hashtable<String, String> headers, ByteArrayOutputStream buf)
      throws IOException {

    // Every byte, CR and LF included, is copied to buf. tmpbuf gathers the current field without
    // line endings, len is its length, and colonIndex marks its first colon.
    int colonIndex = -1;
    int len = 0;
    // Marks a byte already read as look-ahead, which the next pass handles instead of reading a
    // new one.
    boolean readTooMuch = false;
    byte b = 0;
    int rb = 0;
    ByteArrayOutputStream tmpbuf = new ByteArrayOutputStream(4097);

    while (true) {
      if (!readTooMuch) {
        rb = in.read();
        b = (byte) rb;
      }

      // End of stream returns quietly here, unlike in readFirstLine.
      if (rb == -1) {
        return;
      }

      buf.write(b);
      readTooMuch = false;

      if (b == 13 || b == 10) {
        // CR is copied but otherwise ignored, so both CRLF and a bare LF end a line.
        if (b == 13) {
          continue;
        }

        // After a non-empty line one byte is peeked; a space or tab means a folded continuation,
        // so the field goes on with that whitespace inside it.
        if (len != 0) {
          rb = in.read();
          b = (byte) rb;
          readTooMuch = true;

          if (b == 32 || b == 9) {
            continue;
          }

          tmpbuf.close();
          byte[] data = tmpbuf.toByteArray();
          tmpbuf.reset();

          String name;
          String value;
          // Example: "Host: a" gives len 7 and colonIndex 4, so the name is "Host" and the value
          // is " a" (7-1-4 = 2 bytes) with its space kept. A line with no colon becomes a name
          // with an empty value, and a repeated name replaces the earlier value.
          if (colonIndex != -1) {
            name = new String(data, 0, colonIndex, "iso-8859-1");
            value = new String(data, colonIndex + 1, len - 1 - colonIndex, "iso-8859-1");
            colonIndex = -1;
          }
          else {
            name = new String(data, 0, len, "iso-8859-1");
            value = "";
          }

          if (headers != null) {
            headers.put(name, value);
          }
          len = 0;
        }
        else {
          // An empty line ends the block; with no table, as parse calls it, there is no status to
          // check.
          if (headers == null) {
            break;
          }

          // After an interim 100 status the table is cleared and the next status line and headers
          // are read in this same loop, so only the final response's fields remain.
          String responseCode = headers.get(RESPONSE_CODE_KEY);
          if (StringUtil.equals(responseCode, CONTINUE_CODE)) {
            headers.clear();
            readFirstLine(in, headers, buf, false);
          }
          else {
            break;
          }
        }
      }
      else {
        // Only the first colon splits the field, so a value may contain more colons.
        if (b == ':' && colonIndex == -1) {
          colonIndex = len;
        }

        len++;
        tmpbuf.write(b);
      }
    }
  }

  /**
   * 
   * @param in Stream to be read
   * @param headers Stores the headers into the field values
   * @param buf Data written to keep it from being lost, if needed
   * @throws IOException If an I/O exception occurs.
   */
  protected static boolean readFirstLine(InputStream in, Hashtable<String, String> headers, ByteArrayOutputStream buf,
      boolean readRequest) throws IOException {

    // count is the index of the field being read.
    int len = 0;
    int count = 0;
    byte b;
    ByteArrayOutputStream tmpbuf = new ByteArrayOutputStream(4097);

    while (true) {
      int rb = in.read();
      b = (byte) rb;

      if (rb == -1) {
        throw new IOException(COULD_NOT_READ_TEXT);
      }

      buf.write(b);

      if (b == 13) {
        continue;
      }

      // Spaces split fields only before the third, which then runs to the line end. Example:
      // "HTTP/1.1 404 Not Found" gives Protocol "HTTP/1.1", Response Code "404" and Description
      // "Not Found".
      if (b == 32 && count != 2 || b == 10) {
        tmpbuf.close();
        byte data[] = tmpbuf.toByteArray();
        tmpbuf.reset();
        String value = new String(data, 0, len, "iso-8859-1");
        len = 0;

        String name = "";
        switch (count) {
        case 0:
          name = readRequest ? METHOD_KEY : PROTOCOL_KEY;
          break;
        case 1:
          name = readRequest ? REQUEST_FILE_KEY : RESPONSE_CODE_KEY;
          break;
        case 2:
          name = readRequest ? PROTOCOL_KEY : DESCRIPTION_KEY;
          break;
        default:
          AppLogger.firewall(UNKNOWN_FIELD_MESSAGE);
        }
        count++;
        if (headers != null) {
          headers.put(name, value);
        }

        // The bytes up to this LF, CR included, are already in buf.
        if (b == 10) {
          break;
        }
      }
      else {
        tmpbuf.write(b);
        len++;
      }
    }
    return true;
  }

  /**
   * Returns false only when, after a declaration, the first tag read is not an envelope.
   */
  private static boolean readBody(InputStream in, ByteArrayOutputStream buf, String token,
      boolean xmlPrefixIsPresent) throws IOException {

    byte b = 0;
    ByteArrayOutputStream tempBuf = new ByteArrayOutputStream(20);
    String soapEnvelopeSuffix = null;

    // After a '<', bytes collect until a space; from "…?>\n<soap:Envelope xmlns…" this yields the
    // closing tag "</soap:Envelope".
    if (xmlPrefixIsPresent) {
      boolean readLT = false;
      while (in.available() != 0) {
        b = (byte) in.read();
        buf.write(b);
        if (b == '<') {
          readLT = true;
        }
        else if (readLT) {
          if (b == ' ') {
            String str = tempBuf.toString();
            if (str.indexOf(ENVELOPE_TAG) != -1) {
              soapEnvelopeSuffix = new StringBuilder("</").append(str.trim()).toString();
              tempBuf.reset();
              break;
            }
            return false;
          }
          tempBuf.write(b);
        }
      }
    }
    else {
      // The token is the start tag itself: "\r\n<soapenv:Envelope " loses '<' and whitespace,
      // giving "</soapenv:Envelope".
      soapEnvelopeSuffix = (new StringBuilder("</")).append(token.replaceAll("<", "").trim()).toString();
    }

    // tempBuf is never cleared here and holds all body bytes except delimiters. The closing tag is
    // checked only at '>', LF or NUL, and a '>' is already in buf when the loop stops. Without a
    // match, copying runs to the end of the data and still returns true.
    while (in.available() != 0) {
      b = (byte) in.read();

      if (b != -1) {
        buf.write(b);
      }

      if (b == 0 || b == 10 || b == -1 || b == '>') {
        if (soapEnvelopeSuffix != null && tempBuf.toString().indexOf(soapEnvelopeSuffix) > -1) {
          break;
        }
      }
      else {
        tempBuf.write(b);
      }
    }

    return true;
  }
}
