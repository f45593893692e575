/*
 * Exception that wraps another one and returns that exception's messages, or null when nothing is
 * wrapped.
 */
package webtool.assertion;

public class AssertionEvalException extends Exception
{

  private Exception _exception;

  public AssertionEvalException(Exception e)
  {
    _exception = e;
  }

  @Override
  public String getMessage()
  {
    String ret = null;

    if (_exception != null)
    {
      ret = _exception.getMessage();
    }

    return ret;
  }

  @Override
  public String getLocalizedMessage()
  {
    String ret = null;

    if (_exception != null)
    {
      ret = _exception.getLocalizedMessage();
    }

    return ret;
  }

}
