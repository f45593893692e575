package webtool.browsercontroller;

/**
 * Holds one message, which may be null; it cannot be changed after construction.
 */
public class DebugMessageEvent {
	private String message;


	/**
	 * @param message the debug message
	 */
	public DebugMessageEvent(String message) {
		this.message=message;
	}
		/**
		 * @return Returns the message.
		 */
	public String getMessage() {
		return message;
	}
}
