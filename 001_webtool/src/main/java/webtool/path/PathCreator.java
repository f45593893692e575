package webtool.path;

import com.ellelia.app.App;
import com.ellelia.app.Lock;
import com.ellelia.util.AppLogger;

import java.net.MalformedURLException;
import java.util.Iterator;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.gui.WebtoolConsole;
import webtool.path.browser.BrowserRequester;
import webtool.project.WebProject;
import webtool.site.DynamicItem;
import webtool.site.ScriptItem;
import webtool.site.SiteLookupResult;
import webtool.site.SiteUtil;
import webtool.site.StaticItem;
import webtool.site.WebItem;
import webtool.site.WebOther;
import webtool.site.WebSite;

/**
 * This is a helper class for {@link PathCreationWizard}.
 */
public class PathCreator {

  private static final String DOT_SLASH = "./";

  final WebProject project;

  final WebSite site;

  // href to the item (minus any anchor)
  final String href;

  // the arg (anchor), if any
  final String arg;

  PathCreationWizard wizard;

  /**
   * Constructor. In this case, no wizard is used.
   * 
   * @param project
   *          the project
   * @param site
   *          the site
   * @param href
   *          the path for the new item
   */
  public PathCreator(WebProject project, WebSite site, String href) {
    this(project, site, href, null);
  }

  /**
   * Constructor
   * 
   * @param project
   *          the project
   * @param site
   *          the site
   * @param href
   *          the path for the new item
   * @param wizard
   *          the wizard (may be <code>null</code>)
   */
  public PathCreator(WebProject project, WebSite site, String href, PathCreationWizard wizard) {
    this.project = project;
    this.site = site;
    this.wizard = wizard;
    // idx marks where URL arguments start in href, or is -1. The text before it becomes href and
    // the text from idx on becomes arg, so href + arg gives back the input. arg stays null when
    // there are no arguments.
    int idx = SiteUtil.findURLArguments(site.getRoot(), href);
    this.href = idx == -1 ? href : href.substring(0, idx);
    arg = idx == -1 ? null : href.substring(idx);
  }

  /**
   * Gets the {@link BrowserItem} for the newly created item, adding it to the path if need be.
   * <p>
   * If an existing item exactly matches <code>href</code> and <code>arg</code>, that item is
   * returned.
   * 
   * @return the new item, or <code>null</code> if it could not be created
   */

  BrowserItem getBrowserItem() {
    // An existing root is reused only when showAppConsole() is false; otherwise a new item is
    // always built. A match needs the same site object and a key item shown as "./" followed by
    // href and arg.
    if (!App.showAppConsole()) {
      PathData pathData = project.getPathData(false);
      if (pathData != null) {
        Iterator roots = pathData.getRoots();
        while (roots.hasNext()) {
          BrowserItem root = (BrowserItem) roots.next();
          if (root.getRoot() == site) {
            PathItem key = root.getKeyItem();
            String name = href + (arg == null ? "" : arg);
            if (key != null && key.displayString().equals(DOT_SLASH + name)) {
              return root;
            }
          }
        }
      }
    }
    // todo: check dynamic items on site

    // nope, time to create a new one
    StaticItem item = null;
    WebItem wi = null;
    BrowserItem retval = null;

    SiteLookupResult slr = new SiteLookupResult(project);
    try {
      // Either caught exception leaves item null, so a canceled lookup also ends at the error
      // message below.
      slr.createIfNecessary(site.getRoot(), site.getRoot(), href, arg != null);
      item = slr.getItem();
    } catch (MalformedURLException e) {
      AppLogger.logException(e);
    } catch (InterruptedException e) {
      // user canceled
    }

    if (item == null) {
      AppLogger.showMessage(
          WebtoolConstants.get("error.creating.new.compound", href), 0);
      return null;
    }
    // With an arg, the target is the script item for that arg, reused if the static item already
    // has one. Without an arg, the target is the static item itself.
    if (arg != null) {
      wi = item.lookupScript(arg);
      if (wi == null) {
        wi = new ScriptItem(item, arg);
        item.addScriptItem((ScriptItem) wi);
      }
    } else {
      if (item instanceof WebOther) {
        ((WebOther) item).setMIMEType(DynamicItem.UNTESTED);
      }
      wi = item;
    }
    wi.putData("anchor", WebItem.PERSISTENT_TRUE);
    WebtoolConsole wtc = WebtoolApp.getWebtoolApp().getWebtoolConsole();
    if (wtc != null) wtc.connectProject(project, false);
    retval = new BrowserItem(project);
    // The PathItem wraps the static item, not the script item, and carries the arg itself.
    PathItem pi = new PathItem(retval, item);
    if (arg != null) {
      pi.setArg(arg);
      // Only an href that does not end in "/" gets disallowSeparatorBeforeArgs().
      if (!href.endsWith("/")) {
        pi.disallowSeparatorBeforeArgs();
      }
    }
    retval.setAddedManually();
    PathManager paths = project.getPaths();
    paths.add(retval);
    return retval;
  }

  /**
   * Shows the path tree.
   */
  void showPathTree() {
    WebtoolConsole console = WebtoolApp.getWebtoolApp().getWebtoolConsole();
    if (console != null) {
      console.showPathTree();
    }
  }

  /**
   * Shows the PathTree and expands the new <code>BrowserItem</code> by a single page.
   */
  public void createPathsSinglePageOnly() {

    showPathTree();

    final BrowserItem theItem = getBrowserItem();
    if (theItem != null) {
      // Each worker sets wizard.done when it ends so the wizard can tell the work is over.
      Thread worker = new Thread() {
        public void run() {
          PathUtil.expandOne(theItem);
          if (wizard != null) wizard.done = true;
        }
      };
      doWork(worker, false);
    }
  }

  /**
   * Use web browser to expand the item.
   * 
   * @param recordMode
   *          the record mode
   */
  public void createPathsExpandUsingBrowser(final int recordMode) {
    showPathTree();

    final BrowserItem theItem = getBrowserItem();
    if (theItem != null) {
      Thread worker = new Thread() {
        public void run() {
          try {
            BrowserRequester.open(theItem, recordMode);
          } catch (InterruptedException e2) {
            // On interruption the browser is closed, and the finally block still marks the wizard
            // done.
            try {
              BrowserRequester.close(false);
            } catch (InterruptedException e) {
              // ignore
            }
          } finally {
            if (wizard != null) wizard.done = true;
          }
        }
      };
      doWork(worker, false);
    }
  }

  /**
   * Automatically expand the new item
   * 
   * @param inDepth
   *          the depth of auto-expansion
   * @param newLinksOnly
   *          whether only new links should be added
   */
  public void createPathsExpandAutomatically(final int inDepth, final boolean newLinksOnly) {

    showPathTree();

    final BrowserItem theItem = getBrowserItem();
    if (theItem == null) {
      return;
    }

    Thread worker = new Thread() {
      public void run() {

        PathAction action = null;
        action = new ExpandLinksPathAction(
                                           theItem,
                                           inDepth,
                                           null, // considered
                                           newLinksOnly,
                                           false);
        PathWalkerCreationOptions options = new PathWalkerCreationOptions();
        options.setLogInvalidPaths(false);
        PathUtil.visitPath(
                           theItem,
                           action,
                           options,
                           CREATE_PATHS_LABEL,
                           false);

        if (wizard != null) wizard.done = true;
      }
    };
    doWork(worker, false);
  }

  /**
   * Looked up once, when the class loads.
   */
  private static final String CREATE_PATHS_LABEL = WebtoolConstants.get("create.paths4");

  /** Starts the worker and, without a console, waits for it to finish */
  void doWork(final Thread worker, boolean setDoneOnError) {
    // The worker starts before the interrupt action is registered. From then on, an interrupt
    // through the app lock interrupts the worker.
    worker.start();
    WebtoolApp app = WebtoolApp.getWebtoolApp();
    Lock lock = app.getLock();
    if (lock != null) {
      lock.addInterruptAction(new Runnable() {
        public void run() {
          worker.interrupt();
        }
      });
    }

    // Without a console the caller blocks until the worker ends. With one, this returns at once
    // and the worker runs on.
    if (app.getConsole() == null) {
      try {
        worker.join();
      } catch (InterruptedException e) {
        return;
      } finally {
        // When setDoneOnError is true, done is set after the join ends or is interrupted. The
        // callers here pass false and rely on the worker to set it.
        if (setDoneOnError) {
          if (wizard != null) wizard.done = true;
        }
      }
    }
  }
}
