package webtool.browsercontroller.communicator;

import com.ellelia.util.ByteBuffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Allows custom {@link AbstractBrowserCommunicator} instances to read
 * and process messages as a unit. Useful when the underlying bridge
 * cannot reliably convert messages directly into Strings or Java objects,
 * and must be processed as a unit.
 */
public interface IBrowserMessageHandler {

  /**
   * Accept or reject the given message coming in to the handler.
   * Implementers are given the first 4 bytes of the message (read in
   * as a signed integer) to regulate incoming messages.
   * 
   * @param content the first 4 bytes from the message
   * @return true if the content can start a new message, false otherwise
   */
  public boolean acceptsMessageStart(int content);
  
  /**
   * Read in an entire message, starting from <code>in</code>, and
   * write it into <code>buffer</code>. Note that the buffer will likely
   * already contain the first 4 bytes of the message, it can be appended
   * to if necessary by this method.
   * 
   * @param in the raw stream to read from
   * @param buffer the {@link ByteBuffer} used to store the message
   * @throws IOException if an error occurs
   */
  public void read(InputStream in, ByteBuffer buffer) throws IOException;
  
  /**
   * Take a single message from the incoming buffer, dispatch it to the listeners,
   * and remove the message from the buffer. The method is allowed to modify the
   * data within the buffer (for instance, resizing the entire buffer to only contain
   * extra data that has been read in by the communicator).
   * 
   * @param buffer the buffer containing the bytes to process
   * @throws IOException if an error occurs during processing
   */
  public void processMessage(ByteBuffer buffer) throws IOException;
  
  /**
   * Call the listeners (as necessary) with a pointer to the
   * outputstream {@link OutputStream}, in case the listener wants to send
   * any commands in response to a message
   */
  public void setOutputStream(OutputStream out);
}
