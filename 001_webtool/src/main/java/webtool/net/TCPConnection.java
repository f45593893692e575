/*
 * Tracks one captured TCP exchange as a request message, created in the constructor, and an
 * optional response message, created later by setResp, together with the endpoint addresses and
 * ports. Captured segments are routed to one side or the other by addData, and every HTTP, timing
 * and size query is delegated to those two messages. When no response exists yet, response-side
 * queries return null, 0 or -1 instead of failing. The IInvocation methods expose the same data,
 * and the request message is given a destination URL the first time it is requested.
 */
package webtool.net;

import com.ellelia.net.traffic.IInvocation;
import com.ellelia.net.traffic.ITracedMessage;
import com.ellelia.util.StringUtil;

public class TCPConnection implements IInvocation {

  private static final String NL_HOST = "Host";

  private static final String NL_HTTP_LOC = "http://";

  /**
   * Created in the constructor and replaced only by setRequestMessage, so request-side calls
   * assume it is present.
   */
  TCPMessage req = null;

  /**
   * Stays null until setResp or setResponseMessage; every response-side getter checks for this.
   */
  TCPMessage resp = null;

  /**
   * IPv4 address packed into a long with the first octet in bits 24 to 31, as getRequestMessage
   * unpacks it.
   */
  long srcIP;

  long dstIP;

  int srcPort;

  int dstPort;

  public TCPConnection(long id, long srcIP, int srcPort, long dstIP, int dstPort) {
    req = new TCPMessage(id);
    this.srcIP = srcIP;
    this.srcPort = srcPort;
    this.dstIP = dstIP;
    this.dstPort = dstPort;
  }

  /**
   * Must be called before response segments arrive, because addData drops response data while this
   * is null.
   */
  public void setResp(long id) {
    resp = new TCPMessage(id);
  }

  /**
   * Routes a segment by direction; seq is the TCP sequence number used to order the segment within
   * its message.
   */
  public void addData(long time, boolean request, byte[] data, long seq) {
    if (request) {
      req.addData(time, data, seq);
    } else if (resp != null) {
      resp.addData(time, data, seq);
    }
  }

  /**
   * Returns -1 when no response message has been created.
   */
  public long id(boolean request) {
    if (request) {
      return req.id;
    } else {
      if (resp == null) {
        return -1;
      } else {
        return resp.id;
      }
    }
  }

  /**
   * A response, when present, decides the result alone (its header must start with "HTTP/");
   * otherwise the request header must start with GET or POST, ignoring case and leading
   * whitespace.
   */
  public boolean isHTTP() {
    if (resp != null) {
      String header = resp.getHeaders();
      if (header == null) {
        return false;
      } else {
        return StringUtil.startsWithIgnoreCase(header.trim(), "HTTP/");
      }
    } else {
      String header = req.getHeaders();
      if (header == null) {
        return false;
      } else if (!StringUtil.startsWithIgnoreCase(header.trim(), "GET")
          && !StringUtil.startsWithIgnoreCase(header.trim(), "POST")) {
        return false;
      } else {
        return true;
      }
    }
  }

  public double getResponseHTTPVersion() {
    return getHTTPVersion(false);
  }

  public double getRequestHTTPVersion() {
    return getHTTPVersion(true);
  }

  /**
   * Request example: "GET /a/b HTTP/1.1\r\n..." is cut at the first CR, and the text after the
   * last slash, "1.1", gives 1.1. Response example: "HTTP/1.0 200 OK" gives the text between the
   * first slash and the following space, "1.0". Any missing delimiter or unparsable number yields
   * -1.
   */
  private double getHTTPVersion(boolean request) {
    String header = request ? getRequestHeader() : getResponseHeader();
    if (header == null) {
      return -1;
    } else {
      header = header.trim();

      // Get the portion of the header that has the version.
      int slashIndex = 0;
      int endIndex = 0;
      if (request) {
        endIndex = header.indexOf('\r');
        if (endIndex < 0) {
          return -1;
        }
        header = header.substring(0, endIndex);

        // The version is trailing the last slash,
        // we know the last index is the end of the same line.
        slashIndex = header.lastIndexOf('/');
        if (slashIndex < 0) {
          return -1;
        }
      } else {
        // The version is trailing the first slash,
        // first space afterwards is the end.
        slashIndex = header.indexOf('/');
        if (slashIndex < 0) {
          return -1;
        }
        endIndex = header.indexOf(' ', slashIndex);
        if (endIndex < 0) {
          return -1;
        }
      }

      try {
        return Double.parseDouble(header.substring(slashIndex + 1, endIndex));
      } catch (NumberFormatException numException) {
        return -1;
      }
    }
  }

  public String getRequestHeader() {
    return req.getHeaders();
  }

  public String getRequest() {
    return req.getBodyString();
  }

  public String getResponseHeader() {
    return resp == null ? null : resp.getHeaders();
  }

  public String getResponse() {
    return resp == null ? null : resp.getBodyString();
  }

  public String getRequestContentType() {
    return req.getContentType();
  }

  public String getResponseContentType() {
    return resp == null ? null : resp.getContentType();
  }

  public String getRequestHeaderField(String key) {
    return req.getHeaderField(key);
  }

  public String getResponseHeaderField(String key) {
    return resp == null ? null : resp.getHeaderField(key);
  }

  public long getStart() {
    return req.getStart();
  }

  public long getResponseTime() {
    // Gap between the last request segment and the first response segment, for example request end
    // 1000 and response start 1040 give 40.
    return resp == null ? 0 : resp.getStart() - req.getEnd();
  }

  public long getLoadingTime() {
    // Spans the first to the last response segment time.
    return resp == null ? 0 : resp.getEnd() - resp.getStart();
  }

  /**
   * Counts response body bytes only, without headers.
   */
  public int getSize() {
    return resp == null ? 0 : resp.getSize();
  }

  public int getLoadingRate() {
    return resp == null ? 0 : resp.getRate();
  }

  public String getPage() {
    return req.getPage();
  }

  public boolean isPost() {
    String header = req.getHeaders();

    // Unlike isHTTP, this prefix check is case-sensitive and does not trim.
    if (header != null && header.startsWith("POST")) {
      return true;
    } else {
      return false;
    }
  }

  public int getResponseCode() {
    return resp == null ? -1 : resp.getResponseCode();
  }

  public long getSrcIP() {
    return srcIP;
  }

  public int getSrcPort() {
    return srcPort;
  }

  public long getDstIP() {
    return dstIP;
  }

  public int getDstPort() {
    return dstPort;
  }

  /**
   * Returns the sequence number just past the last added segment of that side, or -1 if there is
   * no response.
   */
  public long getOffset(boolean request) {
    if (request) {
      return req.getOffset();
    } else {
      return resp == null ? -1 : resp.getOffset();
    }
  }

  // IInvocation methods

  @Override
  public long getExecutionTime() {
    return getResponseTime();
  }

  @Override
  public ITracedMessage getRequestMessage() {
    if (req.getDestination() == null) {
      String host = getRequestHeaderField(NL_HOST);
      if (host == null) {
        host = ((dstIP >> 24) & 0xff) + "." + ((dstIP >> 16) & 0xff) + "." + ((dstIP >> 8) & 0xff) + "." + (dstIP & 0xff);
      }
      // The port is appended only when the Host value has none and dstPort is not 80 or 0 (unknown).
      if (host.indexOf(":") != -1 || dstPort == 80 || dstPort == 0) {
        req.setDestination(new StringBuilder(NL_HTTP_LOC).append(host).append(getPage()).toString());
      } else {
        req.setDestination(new StringBuilder(NL_HTTP_LOC).append(host).append(":").append(dstPort).append(getPage()).toString());
      }

      // Set SOAP action, falling back to the "action" header field
      req.setSoapAction(getRequestHeaderField(TCPMessage.NL_SOAPACTION));
      if (req.getSoapAction() == null) {
        req.setSoapAction(getRequestHeaderField(TCPMessage.NL_ACTION));
      }
    }
    return req;
  }

  /**
   * Ignores any message that is not a TCPMessage, leaving the current request unchanged.
   */
  public void setRequestMessage(ITracedMessage message) {
    if (message instanceof TCPMessage) {
      req = (TCPMessage) message;
    }
  }

  @Override
  public ITracedMessage getResponseMessage() {
    return resp;
  }

  /**
   * Ignores any message that is not a TCPMessage, leaving the current response unchanged.
   */
  public void setResponseMessage(ITracedMessage message) {
    if (message instanceof TCPMessage) {
      resp = (TCPMessage) message;
    }
  }

  public int getTransport() {
    //Figure out the transport protocol from the captured messages: 1 for HTTP, 0 otherwise
    return isHTTP() ? 1 : 0;
  }

  public float getTransportVersion() {
    //figure out the transport protocol version from the request message
    return (float) getRequestHTTPVersion();
  }

  public String getWsdlUrl() {
    return null;
  }

}
