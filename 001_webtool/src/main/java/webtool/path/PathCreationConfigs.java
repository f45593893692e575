package webtool.path;

import webtool.site.WebSite;

/**
 * What the path creation wizard was told: the site and start page of the new path, and how the
 * path is made (the start page only, recorded in a browser, or expanded automatically to a
 * depth).
 */
public class PathCreationConfigs
{
  private WebSite site = null;
  /** The start page, relative to the site. */
  private String url = "";
  private boolean addInitialPageOnly = true;
  private boolean recordUsingBrowser = false;
  /** How the browser records (see BrowserRequester); -1 when the browser is not used. */
  private int recordMode = -1;
  private boolean automaticallyCreatePaths = false;
  /** The depth of automatic expansion, -1 for no limit. */
  private int autoCreationDepth = 0;

  public WebSite getSite()
  {
    return site;
  }

  public void setSite(WebSite site)
  {
    this.site = site;
  }

  public String getUrl()
  {
    return url;
  }

  public void setUrl(String url)
  {
    this.url = (url == null) ? "" : url;
  }

  public boolean isAddInitialPageOnly()
  {
    return addInitialPageOnly;
  }

  public void setAddInitialPageOnly(boolean b)
  {
    addInitialPageOnly = b;
  }

  public boolean isRecordUsingBrowser()
  {
    return recordUsingBrowser;
  }

  public void setRecordUsingBrowser(boolean b)
  {
    recordUsingBrowser = b;
  }

  public int getRecordMode()
  {
    return recordMode;
  }

  public void setRecordMode(int mode)
  {
    recordMode = mode;
  }

  public boolean isAutomaticallyCreatePaths()
  {
    return automaticallyCreatePaths;
  }

  public void setAutomaticallyCreatePaths(boolean b)
  {
    automaticallyCreatePaths = b;
  }

  public int getAutoCreationDepth()
  {
    return autoCreationDepth;
  }

  public void setAutoCreationDepth(int depth)
  {
    autoCreationDepth = depth;
  }

  /**
   * Makes the path the configuration asks for, in the project of its site.
   * @param wizard the wizard waiting for the path (told when it is done), or null
   */
  public static void runPathCreation(PathCreationConfigs configs, PathCreationWizard wizard)
  {
    WebSite site = configs.getSite();
    if (site == null) {
      if (wizard != null) {
        wizard.done = true;
      }
      return;
    }
    PathCreator creator = new PathCreator(site.getProject(), site, configs.getUrl(), wizard);
    if (configs.isRecordUsingBrowser()) {
      creator.createPathsExpandUsingBrowser(configs.getRecordMode());
    } else if (configs.isAutomaticallyCreatePaths()) {
      creator.createPathsExpandAutomatically(configs.getAutoCreationDepth(), true);
    } else {
      creator.createPathsSinglePageOnly();
    }
  }
}
