package webtool.loadtest;

/**
 * Thrown when a load test report cannot be written or its settings are not valid. The message is
 * shown to the user.
 */
public class LoadTestException extends Exception
{
  public LoadTestException(String message)
  {
    super(message);
  }

  public LoadTestException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
