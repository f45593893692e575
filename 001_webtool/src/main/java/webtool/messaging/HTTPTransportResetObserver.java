package webtool.messaging;

/**
 * Observer to listen to when a connection is opened or closed.
 *
 */
public interface HTTPTransportResetObserver {
	/**
	 * This is called when any connection is opened.
	 */
	public void connectionOpened();

	/**
	 * This is called when any connection is closed.
	 */
	public void connectionClosed();

}
