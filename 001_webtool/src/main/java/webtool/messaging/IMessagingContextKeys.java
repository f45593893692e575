package webtool.messaging;

/**
 * Keys for values stored in the top batch context. setupHeaders expects the headers key to hold a
 * Map of header names to values.
 */
public interface IMessagingContextKeys {

	/**
	 * special key for forwarding incoming message to outgoing transport
	 */
	public static final String MESSAGE_FORWARD_HEADERS_KEY = "MESSAGE_FORWARD_HEADERS_KEY"; //$NON-NLS-1$
	
	/**
	 * special key for forwarding incoming message to outgoing transport
	 */
	public static final String MESSAGE_FORWARD_MESSAGE_KEY = "MESSAGE_FORWARD_MESSAGE_KEY"; //$NON-NLS-1$
	
}
