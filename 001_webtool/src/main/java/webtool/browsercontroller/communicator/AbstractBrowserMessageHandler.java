/*
 * Keeps the socket output stream handed over on connection, for subclasses to write replies
 * through.
 */
package webtool.browsercontroller.communicator;

import java.io.OutputStream;

public abstract class AbstractBrowserMessageHandler implements IBrowserMessageHandler {
	protected OutputStream os;

	public void setOutputStream(OutputStream os) {
		this.os = os;
	}
}
