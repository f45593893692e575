package webtool.site.gui;

import com.ellelia.app.Lockable;
import com.ellelia.preferences.AppPreferenceProvider;

import java.awt.Window;

import javax.swing.JTabbedPane;
import javax.swing.event.DocumentListener;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.gui.welcome.DocumentChangeListener;
import webtool.site.WebSite;

/**
 * The settings of a site, in tabs: the source tab says where the site is read from and how deep
 * its first scan goes. Used when a site is created (in a wizard) and as the site's configuration.
 */
public class WebSitePanel extends JTabbedPane implements Lockable
{
  private static final long serialVersionUID = 1L;

  private static final String STR_SOURCE = WebtoolConstants.get("source");

  private final Window container;
  private final WebtoolApp app;
  private final WebSite site;
  private final boolean creating;
  private final LocationPanel sourceTab;

  /**
   * @param container the dialog the panel is shown in, may be null
   * @param creating whether the site is being created (its depth then starts at the preferred
   *          loading depth)
   */
  public WebSitePanel(Window container, WebtoolApp app, WebSite site, boolean creating)
  {
    this.container = container;
    this.app = app;
    this.site = site;
    this.creating = creating;
    int depth = site.getLoadingDepth();
    if (creating || depth < 0) {
      depth = AppPreferenceProvider.getMiscPreferenceProvider().getLoadingDepth();
    }
    sourceTab = new LocationPanel(site.getSource(), depth);
    addTab(STR_SOURCE, sourceTab);
  }

  public WebSite getSite()
  {
    return site;
  }

  public Window getContainer()
  {
    return container;
  }

  public WebtoolApp getApp()
  {
    return app;
  }

  public boolean isCreating()
  {
    return creating;
  }

  public LocationPanel getSourceTab()
  {
    return sourceTab;
  }

  /** @return true if the site has somewhere to be read from */
  public boolean isReady()
  {
    return sourceTab.isReady();
  }

  /** The listener is told of every change that may change isReady. */
  public void addReadyListeners(DocumentListener listener)
  {
    sourceTab.addReadyListener(listener);
  }

  public void addDocumentChangeListener(DocumentChangeListener listener)
  {
    sourceTab.addReadyListener(listener);
  }

  /**
   * Writes the settings into the site.
   * @param force whether the depth is kept even when the location is not valid
   * @return false when the location is not valid
   */
  public boolean doApply(boolean force)
  {
    boolean ok = sourceTab.apply();
    if (ok || force) {
      site.setLoadingDepth(sourceTab.getScanningOptionsControl().getDepth());
    }
    return ok;
  }

  public void apply()
  {
    doApply(true);
  }

  public void lock()
  {
    sourceTab.lock();
  }

  public void unlock()
  {
    sourceTab.unlock();
  }

  public void grabFocus()
  {
    setSelectedComponent(sourceTab);
    sourceTab.requestFocusInWindow();
  }
}
