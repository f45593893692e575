/*
 * Turns raw Firefox replies into queue items: read appends bytes to the buffer until a zero byte
 * or the end of the stream, and processMessage queues the whole buffer as one message. Since no
 * start byte is defined, any byte may begin a message.
 */
package webtool.browsercontroller.firefox;

import com.ellelia.util.ByteBuffer;

import java.io.IOException;
import java.io.InputStream;

import webtool.browsercontroller.communicator.AbstractBrowserMessageHandler;
import webtool.browsercontroller.communicator.BrowserControllerQueue;
import webtool.browsercontroller.communicator.BrowserQueueMessageProvider;

class FFBrowserMessageHandler extends AbstractBrowserMessageHandler {

    private BrowserControllerQueue queue;

    FFBrowserMessageHandler(BrowserControllerQueue queue) {
        this.queue = queue;
    }

    public boolean acceptsMessageStart(int startByte) {
        return true; // no message start defined in Firefox
    }

    public void processMessage(ByteBuffer message) {
        queue.add(new BrowserQueueMessageProvider(message, 0, message.getLength()));
    }

    public void read(InputStream is, ByteBuffer buffer) throws IOException {
        int c;
        while ((c = is.read()) > 0)
            buffer.write(c);
    }

}
