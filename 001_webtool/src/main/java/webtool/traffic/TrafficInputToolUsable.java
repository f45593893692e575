/*
 * Adapts an ITrafficInput so it can be used where a TrafficUsable is expected. The endpoint and
 * headers pass straight through. Bodies are wrapped in a ByteStringWrapper together with the
 * content encoding found in the matching header, and MIME type strings are turned into MIMEType
 * objects through MIMETypeUtil.
 */
package webtool.traffic;

import com.ellelia.api.tool.IToolInput;
import com.ellelia.api.tool.ITrafficInput;
import com.ellelia.net.ByteStringWrapper;
import com.ellelia.net.URLUtil;

import webtool.mime.MIMEType;
import webtool.mime.MIMETypeUtil;
import webtool.tool.TrafficUsable;

/**
 * Converts an ITrafficInput into an internal representation that is usable.
 */
public class TrafficInputToolUsable implements TrafficUsable {

  private final ITrafficInput _input;

  /**
   * Creates a new tool input representation.
   * @param input the traffic input to wrap
   */
  public TrafficInputToolUsable(ITrafficInput input) {
    _input = input;
  }

  public String getKeyValue(char key) {
      // No key values are offered; every key gives null.
      return null;
  }

  public Object getSpecific() {
      // getSpecific and getToolInput both return the same wrapped input.
      return _input;
  }

  public boolean setFileAliasing(boolean a) {
      // Aliasing cannot be set, so false is always returned.
      return false;
  }

  public IToolInput getToolInput() {
      return _input;
  }

  @Override
  public String getRequestHeader() {
    return _input.getRequestHeader();
  }

  @Override
  public ByteStringWrapper getRequestBody() {
    String requestHeader = _input.getRequestHeader();
    // Without a request header the encoding is null; the header is read again on each call, so
    // nothing is cached.
    return new ByteStringWrapper(_input.getRequestBody(), requestHeader != null ? URLUtil.getContentEncodingFromHeader(requestHeader) : null);
  }

  @Override
  public String getResponseHeader() {
    return _input.getResponseHeader();
  }

  @Override
  public ByteStringWrapper getResponseBody() {
    String responseHeader = _input.getResponseHeader();
    return new ByteStringWrapper(_input.getResponseBody(), responseHeader != null ? URLUtil.getContentEncodingFromHeader(responseHeader) : null);
  }

  @Override
  public String getEndpoint() {
    return _input.getEndpoint();
  }

  @Override
  public MIMEType getRequestMIMEType() {
    return (MIMETypeUtil.getMimeType(_input.getRequestMimeType()));
  }

  @Override
  public MIMEType getResponseMIMEType() {
    return (MIMETypeUtil.getMimeType(_input.getResponseMimeType()));
  }

  @Override
  public String toString() {
    return _input.toString();
  }
}
