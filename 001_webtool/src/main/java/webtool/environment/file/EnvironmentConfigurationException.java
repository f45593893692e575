package webtool.environment.file;

/**
 * Thrown when an environment configuration cannot be read, parsed or written.
 */
public class EnvironmentConfigurationException extends Exception {

	private static final long serialVersionUID = 1L;

	public EnvironmentConfigurationException(String message) {
		super(message);
	}

	/**
	 * Wraps the cause; its message becomes this exception's message.
	 */
	public EnvironmentConfigurationException(Throwable cause) {
		super(cause == null ? null : cause.getMessage(), cause);
	}

	public EnvironmentConfigurationException(String message, Throwable cause) {
		super(message, cause);
	}
}
