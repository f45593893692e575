/*
 * Wraps one browser message as a range of a byte buffer. BrowserControllerQueue calls getMessage,
 * strips control characters and parses the text into an EventMessage.
 */
package webtool.browsercontroller.communicator;

import com.ellelia.util.ByteBuffer;

import java.io.UnsupportedEncodingException;

/**
 * Provides a message stored in a range of a byte buffer, decoded as UTF-8.
 */
public class BrowserQueueMessageProvider {

  private static final String UTF8_CHARSET_NAME = "UTF-8";
  
  private ByteBuffer buffer;

  private int startIndex;
  
  private int endIndex;
  
  public BrowserQueueMessageProvider(ByteBuffer buffer, int startIndex, int endIndex) {
    this.buffer = buffer;
    this.startIndex = startIndex;
    this.endIndex = endIndex;
  }
  
  public String getMessage() {
    byte[] actualMessage = buffer.getContents(startIndex, endIndex);
    try {
      return new String(actualMessage, UTF8_CHARSET_NAME);
    } catch (UnsupportedEncodingException e) {
      Logger.getLogger().warn(e);
      // The fallback decodes with the platform default charset, so non-ASCII text may differ from
      // what UTF-8 would give.
      return new String(actualMessage);
    }
  }
  
}
