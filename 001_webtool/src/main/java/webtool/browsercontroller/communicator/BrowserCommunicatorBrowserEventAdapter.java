/*
 * Gives empty bodies for the communicator listener's callbacks on top of BrowserEventAdapter.
 * Subclasses can then override only the events they handle, and every other callback does nothing.
 */
package webtool.browsercontroller.communicator;

import webtool.browsercontroller.BrowserEventAdapter;
import webtool.browsercontroller.ResponseData;
import webtool.browsercontroller.WindowContents;
import webtool.browsercontroller.communicator.event.EventMessage;

public class BrowserCommunicatorBrowserEventAdapter extends BrowserEventAdapter implements
		BrowserCommunicatorBrowserEventListener {

	public void browserClosed() {
	}

	public void eventResponseReceived(EventMessage msg) {
	}

	public void extractedValueReceived(EventMessage msg) {
	}

	public void windowContentsReceived(WindowContents contents, boolean resetBrowserContents) {
	}

	public void responseDataReceivedCallback(ResponseData data) {
	}
}
