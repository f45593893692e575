package webtool.gui.docking;

import com.ellelia.app.App;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.Box;

import net.infonode.docking.DockingWindow;
import net.infonode.docking.DockingWindowAdapter;
import net.infonode.docking.RootWindow;
import net.infonode.docking.View;
import net.infonode.docking.util.StringViewMap;

import webtool.gui.MessageLog;

public class DockingViewManager implements DockingViewConstants {

	// map of all the default views
  private StringViewMap viewMap;

  // map of any transient views that are added or removed at runtime
  private Map transientViewMap;

  // support fast close down of all views
  private boolean isClosing = false;

  /**
   * Constructor that defaults the icons of the views
   * 
   */
  public DockingViewManager(String[] views, String[] icons) {
    viewMap = new StringViewMap();
    // icons[i] goes with views[i], so icons must be at least as long as views or this throws
    // ArrayIndexOutOfBoundsException. Each view starts with glue until setComponent replaces it.
    for (int i = 0; i < views.length; i++)
      viewMap.addView(new View(views[i], App.getAppIcon(icons[i]), Box.createGlue()));

    transientViewMap = new HashMap();
  }

  /**
   * Adds a transient (non-default) view to the docking console manager. Stores
   * a reference to the transient view in a map.
   * 
   * @param key
   *          key for the transient view
   * @param view
   *          view to be added
   */
  public void addTransientView(Object key, View view) {
    // The root window is read at windowClosing because the view is detached from it by the close;
    // windowClosed then removes the view from that root. The listener does not touch
    // transientViewMap.
    view.addListener(new DockingWindowAdapter() {
      private RootWindow root;

      public void windowClosing(DockingWindow window) {
        root = view.getRootWindow();
      }

      public void windowClosed(DockingWindow window) {
        if (root != null) {
          root.removeView(view);
        }
      }

    });

    // A second add with the same key replaces the earlier view in the map, but the earlier view
    // keeps its listener.
    transientViewMap.put(key, view);
  }

  /**
   * Returns a view named by <code>name</code> from the viewMap -- default view
   * 
   * @param name
   *          identifier for a view
   * @return view if it was found and null otherwise
   */
  public View getView(String name) {
    return viewMap.getView(name);
  }

  /**
   * Returns a transient view named by <code>key</code> -- transient view
   * 
   * @param key
   *          identifier for a view
   * @return view if it was found and null otherwise
   */
  public View getTransientView(Object key) {
    View ret = null;
    // A null key returns null without consulting the map.
    if (key != null) {
      ret = (View) transientViewMap.get(key);
    }
    return ret;
  }

  /**
   * Returns the viewMap
   * 
   * @return the viewMap
   */
  public StringViewMap getViewMap() {
    return viewMap;
  }

  /**
   * Returns the transient views
   * 
   * @return an Iterator over the transient views
   */
  public Iterator getTransientViews() {
    return transientViewMap.values().iterator();
  }

  /**
   * Assigns message log to the correct view -- default
   * 
   * @param messageLog
   *          local instance of MessageLog
   */
  public void setMessageLog(MessageLog messageLog) {
    View view = getView(DockingViewManager.MESSAGE_LOG_VIEW);
    if (view != null)
      view.setComponent(messageLog.createControl());
  }

  /**
   * Closes all default views and all transient views
   */
  public void closeAll() {
    // Default views are closed but stay in viewMap, so getView still finds them.
    for (int i = 0; i < viewMap.getViewCount(); i++)
      viewMap.getViewAtIndex(i).close();

    // While set, removeTransientView is a no-op, so a removal made while these views close does
    // not change the map under the live iterator. Transient views remain in the map afterwards.
    isClosing = true;
    Iterator it = transientViewMap.values().iterator();
    while (it.hasNext()) {
      View view = (View) it.next();
      closeTransientView(view);
    }
    isClosing = false;
  }

  /**
   * Closes the view and removes it from its root window, if it has one.
   * 
   * @param view
   *          dockable view to close
   */
  public void closeTransientView(View view) {
    // Read before close() for the same reason as in addTransientView.
    RootWindow root = view.getRootWindow();
    view.close();
    if (root != null)
      root.removeView(view);
  }

  /**
   * Removes the reference to a transient view, unless all views are being
   * closed.
   * 
   * @param key
   *          the key by which the view is referenced
   */
  public void removeTransientView(Object key) {
    if (!isClosing) {
      transientViewMap.remove(key);
    }
  }
}
