package webtool.path;

import webtool.browser.BrowserContainer;
import webtool.ecmascript.interpret.ECMAWindow;

/**
 * A pending rewrite of a window's document by a script (document.write after load, or the string
 * result of a javascript: URL). ContextLoader queues it and runs it in processJavaScriptTodos.
 */
public class WriteAction
{
  /** The window whose document is replaced. */
  ECMAWindow window;
  /** The base URL the new text resolves against, may be null. */
  String base;
  /** The new HTML text of the document. */
  String text;

  public WriteAction(ECMAWindow window, String base, String text)
  {
    this.window = window;
    this.base = base;
    this.text = text;
  }

  public ECMAWindow getWindow()
  {
    return window;
  }

  public BrowserContainer getBrowser()
  {
    return (window == null) ? null : window.getBrowser();
  }

  public String getBase()
  {
    return base;
  }

  public String getText()
  {
    return text;
  }
}
