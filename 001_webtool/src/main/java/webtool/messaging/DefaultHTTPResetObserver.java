package webtool.messaging;

/**
 * Counts calls to {@link #connectionOpened()} and {@link #connectionClosed()}.
 */
public class DefaultHTTPResetObserver implements HTTPTransportResetObserver {
	
	/**
	 * The counters only grow and have no reset, so a fresh instance is needed for each count.
	 */
	private int _numOpened = 0;
	private int _numClosed = 0;
	
	/* (non-Javadoc)
	 * @see webtool.messaging.HTTPTransportResetObserver#connectionOpened()
	 */
	@Override
	public void connectionOpened() {
		_numOpened++;
	}

	/* (non-Javadoc)
	 * @see webtool.messaging.HTTPTransportResetObserver#connectionClosed()
	 */
	@Override
	public void connectionClosed() {
		_numClosed++;
	}

	public int getNumOpened() {
		return _numOpened;
	}

	public int getNumClosed() {
		return _numClosed;
	}

}
