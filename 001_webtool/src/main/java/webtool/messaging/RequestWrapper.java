package webtool.messaging;

import com.ellelia.net.ByteStringWrapper;

/**
 * The request a messaging client sends: its bytes with their character encoding.
 */
public class RequestWrapper
{
  private final ByteStringWrapper request;

  public RequestWrapper(ByteStringWrapper request)
  {
    this.request = request;
  }

  public ByteStringWrapper getRequest()
  {
    return request;
  }

  /**
   * @return the bytes of the request
   */
  public byte[] getBytes()
  {
    return request.getBytes();
  }

  /**
   * @return the number of bytes of the request
   */
  public int getByteLength()
  {
    return request.getByteLength();
  }
}
