package webtool.path;

import com.ellelia.tool.Tool;

/**
 * A tool of a browser item as its tools panel edits it: whether it is used, and whether a
 * failure of the tool stops the path.
 */
public class BrowserItemToolWrapper
{
  private final Tool tool;
  private final boolean enabled;
  private boolean stopOnError = false;

  /** An enabled tool. */
  public BrowserItemToolWrapper(Tool tool)
  {
    this(tool, true);
  }

  public BrowserItemToolWrapper(Tool tool, boolean enabled)
  {
    this.tool = tool;
    this.enabled = enabled;
  }

  public Tool getTool()
  {
    return tool;
  }

  public boolean isEnabled()
  {
    return enabled;
  }

  public boolean getStopOnError()
  {
    return stopOnError;
  }

  public void setStopOnError(boolean stopOnError)
  {
    this.stopOnError = stopOnError;
  }
}
