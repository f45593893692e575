/*
 * Immutable record of a user action (action name, locator, data and target window), except that
 * the data can be replaced after creation.
 */
package webtool.browsercontroller;

public class UserActionEvent
{
  public static final String NL_TYPE = "type";
  
  private String userAction;
  private String locator;
  private String data;
  private String windowName;
  private int windowIndex;

  public UserActionEvent(String userAction, String locator,
        String data)
  {
    // Without a target window, the name defaults to empty and the index to -1.
    this(userAction, locator, data, "", -1);
  }
  
  public UserActionEvent(String userAction, String locator, String data,
        String windowName, int windowIndex)
  {
    this.userAction = userAction;
    this.locator = locator;
    this.data = data;
    this.windowName = windowName;
    this.windowIndex = windowIndex;
  }
  
  public String getUserAction()
  {
    return userAction;
  }
  
  public String getLocator()
  {
    return locator;
  }
  
  public String getData()
  {
    return data;
  }
  
  /**
   * The only mutator. It lets the data be replaced after the event is created.
   */
  public void setData(String data)
  {
    this.data = data;
  }

  public String getWindowName()
  {
    return windowName;
  }

  
  public int getWindowIndex()
  {
    return windowIndex;
  }
}
