package webtool.path;

import com.ellelia.app.App;

import webtool.browser.BrowserContext;

/**
 * Rebuilds the browser a browser item's path leaves behind (its windows and frames with the pages
 * in them) by walking the path again.
 */
public class BrowserContextCreator
{
  private final BrowserItem item;

  public BrowserContextCreator(BrowserItem item)
  {
    this.item = item;
  }

  /**
   * Walks the path on the calling thread, which must not be the event thread.
   * @return the browser after the last page of the path
   */
  public BrowserContext getContext() throws InterruptedException
  {
    PathWalker walker = new PathUtilTool(null, null).createPathWalker(null, App.getAppContext(), item.getProject());
    walker.setRefreshGUIOnFinish(false);
    walker.setCleanTemps(false);
    walker.visitPath(item, null, false);
    return walker.getContext();
  }
}
