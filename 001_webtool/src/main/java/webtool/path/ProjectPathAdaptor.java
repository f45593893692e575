/*
 * Serves as the top node of the path tree, holding the project's PathManager in place of a browser
 * item. Its load method asks the manager for its roots and wraps each in a child
 * BrowserItemAdaptor, and children added or removed under this node are passed to the same
 * manager.
 */
package webtool.path;

import com.ellelia.gui.ComponentProvider;

import java.util.Iterator;
import java.util.Vector;

import javax.swing.JPopupMenu;

import webtool.gui.TabsInterface;

/**
 * The root node of a path tree: it has no browser item of its own, and its children are the
 * first items of the project's paths. Tools run on it run on every path.
 */
public class ProjectPathAdaptor extends BrowserItemAdaptor
{
  private final PathManager paths;

  public ProjectPathAdaptor(PathManager paths)
  {
    super(null, null);
    this.paths = paths;
  }

  public PathManager getPaths()
  {
    return paths;
  }

  protected void load()
  {
    needsInit = false;
    // The iterator is copied into a Vector first so the child array can be sized; with no roots,
    // children is left null rather than an empty array.
    Vector<BrowserItem> roots = new Vector<BrowserItem>();
    for (Iterator<BrowserItem> it = paths.getRoots(); it.hasNext(); ) {
      roots.add(it.next());
    }
    if (roots.isEmpty()) {
      children = null;
      return;
    }
    children = new BrowserItemAdaptor[roots.size()];
    for (int i = 0; i < children.length; i++) {
      children[i] = new BrowserItemAdaptor(this, roots.elementAt(i));
    }
  }

  public Object getSpecific()
  {
    return paths;
  }

  public Object getUserObject()
  {
    return paths;
  }

  public String getKeyValue(char key)
  {
    return null;
  }

  public boolean setFileAliasing(boolean arg)
  {
    return false;
  }

  /**
   * A null provider gives null rather than an empty Vector.
   */
  public Vector getAddedComponents(ComponentProvider provider)
  {
    return (provider == null) ? null : provider.provideComponents(this);
  }

  protected JPopupMenu getPopupMenu()
  {
    JPopupMenu menu = new JPopupMenu();
    addAddMenu(menu);
    return menu;
  }

  /**
   * With no browser item of its own, this node removes its children through the PathManager, and
   * adds them the same way below.
   */
  protected void removeFromDataStructure(BrowserItem child)
  {
    paths.remove(child);
  }

  protected void addToDataStructure(BrowserItem child, int index)
  {
    paths.add(child, index);
  }

  protected PathManager getPathManager()
  {
    return paths;
  }

  public String toString()
  {
    return TabsInterface.STR_PATHS;
  }
}
