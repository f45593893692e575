/*
 * Presents a TrafficUsable as an ITrafficInput, the opposite direction to TrafficInputToolUsable.
 * Headers and endpoint pass through, while bodies and MIME types become strings through
 * StringUtil.valueOf with a null fallback. The extra byte methods expose the raw body bytes.
 */
package webtool.traffic;

import com.ellelia.api.tool.ITrafficInput;
import com.ellelia.net.ByteStringWrapper;
import com.ellelia.tool.IToolInputWrapper;
import com.ellelia.tool.ToolUsable;
import com.ellelia.util.StringUtil;

import webtool.tool.TrafficUsable;

/**
 * Converts a TrafficUsable to an ITrafficInput
 */
public class TrafficInputWrapper implements ITrafficInput, IToolInputWrapper {

  private TrafficUsable _trafficUsable;

  public TrafficInputWrapper(TrafficUsable wrapped) {
    _trafficUsable = wrapped;
  }

  @Override
  public ToolUsable getToolUsable() {
    // Lets callers that hold only the IToolInputWrapper get back the wrapped TrafficUsable.
    return (_trafficUsable);
  }

  @Override
  public String getEndpoint() {
    return _trafficUsable.getEndpoint();
  }

  @Override
  public String getRequestHeader() {
    return _trafficUsable.getRequestHeader();
  }

  @Override
  public String getRequestBody() {
    return StringUtil.valueOf(_trafficUsable.getRequestBody(), null);
  }

  public byte[] getRequestBodyBytes() {
    ByteStringWrapper requestBody = _trafficUsable.getRequestBody();
    // A missing body gives null rather than an empty array.
    return (requestBody != null ? requestBody.getBytes() : null);
  }

  @Override
  public String getRequestMimeType() {
    return StringUtil.valueOf(_trafficUsable.getRequestMIMEType(), null);
  }

  @Override
  public String getResponseHeader() {
    return _trafficUsable.getResponseHeader();
  }

  @Override
  public String getResponseBody() {
    return StringUtil.valueOf(_trafficUsable.getResponseBody(), null);
  }

  public byte[] getResponseBodyBytes() {
    ByteStringWrapper responseBody = _trafficUsable.getResponseBody();
    // Handles a missing body the same way as the request side.
    return (responseBody != null ? responseBody.getBytes() : null);
  }

  @Override
  public String getResponseMimeType() {
    return StringUtil.valueOf(_trafficUsable.getResponseMIMEType(), null);
  }

  @Override
  public String toString() {
    return _trafficUsable.toString();
  }
}
