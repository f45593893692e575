package webtool.browsercontroller.communicator;

import com.ellelia.util.ByteBuffer;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public abstract class AbstractComplexMessageHandler extends AbstractBrowserMessageHandler {

	
	/**
	 * Determines whether the given <code>ByteBuffer</code> will be accepted by
	 * this <code>IBrowserMessageHandler</code>.
	 * @param buffer
	 * @return true if this <code>IBrowserMessageHandler</code> accepts this buffer.
	 */
	protected abstract boolean acceptsMessage(ByteBuffer buffer);

	/**
	 * The buffer already holds the start byte. Bytes are read one at a time until acceptsMessage
	 * approves it, and a message complete at one byte reads nothing more. A stream that ends
	 * before the message is complete throws EOFException.
	 */
	@Override
	public void read(InputStream is, ByteBuffer buffer) throws IOException {
		int c = 0;
		while (c != -1 && !acceptsMessage(buffer)) {
			c = is.read();
			if (c == -1) {
				throw new EOFException();
			}
			buffer.write(c);
		}
	}
}
