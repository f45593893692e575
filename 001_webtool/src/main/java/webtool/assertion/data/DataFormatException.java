package webtool.assertion.data;

/**
 * <code>DataFormatException</code> captures the detail format check
 * of data range and difference for display purpose.
 */
public class DataFormatException extends Exception
{
	/* real exception */
	private Exception e;
	
	/**
	 * Creates a <code>DataFormatException</code> object.
	 * @param e real exception
	 * @param message detail exception message
	 */
	public DataFormatException(Exception e, String message)
	{
		// The message is meant for display. The causing exception is not passed to the superclass
		// as the cause; read it with getException.
		super(message);
		this.e = e;
	}

	/**
	 * Get the real exception that triggers the data format exception.
	 * @return real exception
	 */
	public Exception getException()
	{
		return e;
	}
}
