package webtool.path;

import java.awt.Component;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JOptionPane;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.project.WebProject;
import webtool.site.StaticItem;
import webtool.site.WebDirectory;
import webtool.site.WebItem;
import webtool.site.WebSite;

/**
 * Creates browser paths: asks for the site, start page and way of creating (PathCreationPanel)
 * and runs the creation. The start pages offered are the site's anchors, the pages paths were
 * started from before.
 */
public class PathCreationWizard
{
  private static final String STR_CREATE_PATHS = WebtoolConstants.get("create.paths4");

  private static final String NL_ANCHOR = "anchor";

  /** How often a waiting caller checks whether the creation is over, in milliseconds. */
  private static final long WAIT_INTERVAL = 200;

  /** Set when the creation this wizard started is over. */
  volatile boolean done = false;

  private final PathCreationConfigs configs = new PathCreationConfigs();

  /** Asks for and creates paths in the open project; returns once the creation has started. */
  public static void createPaths()
  {
    new PathCreationWizard().run(null, false);
  }

  /**
   * Asks for and creates paths in the open project, on top of another dialog, and returns when
   * the creation is over.
   */
  public static void createPaths(Component parent)
  {
    new PathCreationWizard().run(parent, true);
  }

  public PathCreationConfigs getConfigs()
  {
    return configs;
  }

  private void run(Component parent, boolean wait)
  {
    WebProject project = WebtoolApp.getWebtoolApp().getProject();
    if (project == null) {
      return;
    }
    Vector<WebSite> sites = new Vector<WebSite>();
    for (Iterator<WebSite> it = project.getHTTPSites(); it.hasNext(); ) {
      sites.add(it.next());
    }
    PathCreationPanel panel = new PathCreationPanel(sites, configs);
    int answer = JOptionPane.showConfirmDialog(parent, panel, STR_CREATE_PATHS, JOptionPane.OK_CANCEL_OPTION,
      JOptionPane.PLAIN_MESSAGE);
    if (answer != JOptionPane.OK_OPTION || !panel.isReady()) {
      return;
    }
    panel.apply();
    if (configs.getSite() == null && sites.size() > 0) {
      configs.setSite(sites.elementAt(0));
    }
    PathCreationConfigs.runPathCreation(configs, this);
    if (wait) {
      try {
        while (!done) {
          Thread.sleep(WAIT_INTERVAL);
        }
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
    }
  }

  /** @return the site's anchors, for a combo box */
  public static DefaultComboBoxModel getAnchors(WebSite site)
  {
    return new DefaultComboBoxModel(getAnchorsVector(site));
  }

  /**
   * @return the pages of a site that paths were started from (relative to the site); the site's
   *         root when there are none
   */
  public static Vector getAnchorsVector(WebSite site)
  {
    Vector<String> anchors = new Vector<String>();
    String base = site.toString();
    WebDirectory root = site.getRoot();
    if (root != null) {
      collectAnchors(root, base, anchors);
    }
    if (anchors.isEmpty()) {
      anchors.add("");
    }
    return anchors;
  }

  private static void collectAnchors(WebDirectory dir, String base, Vector<String> anchors)
  {
    for (StaticItem item : dir.getChildren()) {
      if (item instanceof WebDirectory) {
        collectAnchors((WebDirectory) item, base, anchors);
      }
      addAnchor(item, base, anchors);
      for (int i = 0; i < item.getTotalScriptItems(); i++) {
        addAnchor(item.lookupScript(i), base, anchors);
      }
    }
  }

  private static void addAnchor(WebItem item, String base, Vector<String> anchors)
  {
    if (item == null || item.getData(NL_ANCHOR) == null) {
      return;
    }
    String url = item.getURL();
    if (url == null) {
      return;
    }
    String relative = url.startsWith(base) ? url.substring(base.length()) : url;
    if (!anchors.contains(relative)) {
      anchors.add(relative);
    }
  }
}
