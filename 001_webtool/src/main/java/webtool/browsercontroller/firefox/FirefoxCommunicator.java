/*
 * Sends commands as UTF-8 text ended by a single zero character, with no length prefix or trailer.
 * One constructor takes a port. The other wraps the given queue in a single message handler.
 */
package webtool.browsercontroller.firefox;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import webtool.browsercontroller.communicator.AbstractBrowserCommunicator;
import webtool.browsercontroller.communicator.BrowserControllerQueue;
import webtool.browsercontroller.communicator.IBrowserMessageHandler;

public class FirefoxCommunicator extends AbstractBrowserCommunicator {

  FirefoxCommunicator(int port) throws IOException {
    super(port);
  }

  FirefoxCommunicator(BrowserControllerQueue serversideListeners) {
    super(createMessageHandlers(serversideListeners));
  }

  /**
   * The returned list always holds exactly one handler, built around the given queue.
   */
  private static List<IBrowserMessageHandler> createMessageHandlers(
      BrowserControllerQueue serversideListeners) {
    List<IBrowserMessageHandler> ret = new ArrayList<IBrowserMessageHandler>();
    ret.add(new FFBrowserMessageHandler(serversideListeners));
    return ret;
  }

  @Override
  protected File getExtensionDirectory() {
    return FFRecorderUtil.getExtensionContentDir();
  }

  @Override
  protected void startCommand(OutputStream outputStream, int length) throws IOException {
    // Firefox does not send the length of the message
  }

  @Override
  protected void writeCommand(String commands, OutputStream outputStream) throws IOException {
    // The writer is only flushed, not closed, because closing an OutputStreamWriter also closes
    // the stream it wraps.
    Writer writer = new OutputStreamWriter(outputStream, "UTF-8");
    writer.write(commands);
    // Character zero encodes in UTF-8 as one zero byte, so the receiver can split messages on it
    // without a length field.
    writer.write(0);
    writer.flush();
  }

  @Override
  protected void endCommand(OutputStream outputStream) throws IOException {
    // Firefox does not send the length of the message
  }
}
