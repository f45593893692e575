package webtool.browsercontroller.communicator;

import webtool.browsercontroller.InternalBrowserEventListener;
import webtool.browsercontroller.ResponseData;
import webtool.browsercontroller.communicator.event.EventMessage;

/**
 * Adds communicator message callbacks to InternalBrowserEventListener.
 * BrowserCommunicatorBrowserEventAdapter gives empty defaults for all of them.
 */
public interface BrowserCommunicatorBrowserEventListener extends InternalBrowserEventListener {

	/**
	 * Invoked when an Event starting message is received.
	 *
	 * @param msg
	 *            from the BrowserEventExecuter
	 */
	public void eventResponseReceived(EventMessage msg);

	/**
	 * Invoked when an Extracted Value message is received.
	 *
	 * @param msg
	 *            from the BrowserEventExecuter
	 */
	public void extractedValueReceived(EventMessage msg);

	/**
	 * Invoked to recieve the data returned from a server while in the IDE 
	 * recording mode.
	 * 
	 * @param data 
	 * 			callback data to be processed by the IDE.
	 */
	public void responseDataReceivedCallback(ResponseData data);

}
