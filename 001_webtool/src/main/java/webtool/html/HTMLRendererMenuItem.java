package webtool.html;

/**
 * One entry of the popup menu of a rendered page: the text shown and the action run when it is
 * chosen.
 */
public class HTMLRendererMenuItem implements Runnable
{
  private final String text;

  private final Runnable action;

  public HTMLRendererMenuItem(String text, Runnable action)
  {
    this.text = text;
    this.action = action;
  }

  public String getText()
  {
    return text;
  }

  public Runnable getAction()
  {
    return action;
  }

  /**
   * Runs the action of the entry.
   */
  public void run()
  {
    if (action != null) {
      action.run();
    }
  }

  public String toString()
  {
    return text;
  }
}
