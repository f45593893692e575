/*
 * Declares a checked exception that carries only a message.
 */
package webtool.test;

public class UnsupportedTrafficException extends Exception
{

	public UnsupportedTrafficException(String message)
	{
		super(message);
	}

}
