package webtool.loadtest.sim.view;

/**
 * The outcome of a check shown in a table: success or failure, with its text.
 */
public class Status
{
  private final boolean success;

  private final String text;

  public Status(boolean success, String text)
  {
    this.success = success;
    this.text = text;
  }

  public boolean isSuccess()
  {
    return success;
  }

  public String getText()
  {
    return text;
  }

  public String toString()
  {
    return text;
  }
}
