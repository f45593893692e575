package webtool.path;

import com.ellelia.api.Context;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.BatchUsable;
import com.ellelia.tool.BatchWrapper;
import com.ellelia.tool.Tool;
import com.ellelia.tool.ToolUsable;
import com.ellelia.tool.ToolUtil;

import java.util.Collections;
import java.util.Iterator;
import java.util.Vector;

import webtool.app.WebtoolApp;
import webtool.gui.TabsInterface;
import webtool.gui.WebtoolConsole;
import webtool.project.WebProject;
import webtool.site.StaticItem;

/**
 * The browser paths of a project as the program uses them: the root BrowserItems (kept in the
 * project's PathData), a batch that runs a tool on every path, and the path tree that shows them.
 */
public class PathManager implements BatchUsable
{
  private final WebProject project;

  /** The tree showing the paths, null while none is shown. */
  PathTree tree = null;

  public PathManager(WebProject project)
  {
    this.project = project;
  }

  public WebProject getProject()
  {
    return project;
  }

  private PathData data(boolean create)
  {
    return project.getPathData(create);
  }

  /** @return the first items of the paths */
  public Iterator<BrowserItem> getRoots()
  {
    PathData data = data(false);
    if (data == null) {
      return Collections.<BrowserItem>emptyList().iterator();
    }
    return data.getRoots();
  }

  /** @return the last items of the paths (items without children) */
  public Iterator<BrowserItem> getLeaves()
  {
    PathData data = data(false);
    if (data == null) {
      return Collections.<BrowserItem>emptyList().iterator();
    }
    return data.getLeaves().iterator();
  }

  /** Adds a new path. */
  public void add(BrowserItem root)
  {
    data(true).add(root);
  }

  /** Adds a new path at a position of the list. */
  public void add(BrowserItem root, int index)
  {
    PathData data = data(true);
    Vector<BrowserItem> roots = new Vector<BrowserItem>();
    for (Iterator<BrowserItem> it = data.getRoots(); it.hasNext(); ) {
      roots.add(it.next());
    }
    roots.remove(root);
    if (index < 0 || index > roots.size()) {
      index = roots.size();
    }
    roots.insertElementAt(root, index);
    for (BrowserItem bi : roots) {
      data.remove(bi);
    }
    for (BrowserItem bi : roots) {
      data.add(bi);
    }
  }

  /** Removes a path. */
  public void remove(BrowserItem root)
  {
    PathData data = data(false);
    if (data != null) {
      data.remove(root);
    }
  }

  public int size()
  {
    PathData data = data(false);
    return (data == null) ? 0 : data.size();
  }

  public int indexOf(BrowserItem root)
  {
    PathData data = data(false);
    return (data == null) ? -1 : data.indexOf(root);
  }

  public BrowserItem elementAt(int i)
  {
    return data(true).elementAt(i);
  }

  /**
   * Finds a browser item whose key request is a site item with arguments.
   * @param recurse whether whole paths are searched, or only their first items
   */
  public BrowserItem find(StaticItem item, String args, boolean recurse)
  {
    PathData data = data(false);
    return (data == null) ? null : data.find(item, args, recurse);
  }

  /** @return the tree showing the paths, or null */
  public PathTree getTree()
  {
    return tree;
  }

  void setTree(PathTree tree)
  {
    this.tree = tree;
  }

  /** Closes the paths tab of the console and forgets the tree. */
  public void clearTab()
  {
    if (tree != null) {
      WebtoolConsole console = WebtoolApp.getWebtoolApp().getWebtoolConsole();
      if (console != null) {
        console.removeTab(TabsInterface.STR_PATHS);
      }
      tree = null;
    }
  }

  /** Shows changes of the list of paths in the path tree. */
  public void update()
  {
    if (tree != null) {
      tree.update();
    }
  }

  /** Shows a change of one path (its node and what is below) in the path tree. */
  public void updateOnChange(BrowserItemAdaptor adaptor)
  {
    if (tree == null) {
      return;
    }
    if (adaptor == null) {
      tree.update();
    } else {
      tree.refresh(adaptor);
    }
  }

  // ------------------------------------------------------------------ BatchUsable

  /** Runs the tool on every path (each leaf stands for the path from its root to it). */
  public boolean iterate(Tool tool, BatchContext batchContext, Context context) throws InterruptedException
  {
    boolean ret = true;
    Vector<BrowserItem> leaves = new Vector<BrowserItem>();
    for (Iterator<BrowserItem> it = getLeaves(); it.hasNext(); ) {
      leaves.add(it.next());
    }
    for (BrowserItem leaf : leaves) {
      // a tool that takes whole paths gets each one wrapped, as the other batches of the program do
      boolean success = tool.wrapBatchUsable(leaf)
          ? ToolUtil.isSuccess(tool, new BatchWrapper(leaf), batchContext, context)
          : leaf.iterate(tool, batchContext, context);
      if (!success) {
        ret = false;
      }
    }
    return ret;
  }

  public boolean hasNestedItems()
  {
    return size() > 0;
  }

  public boolean contains(ToolUsable usable, boolean recurse)
  {
    for (Iterator<BrowserItem> it = getLeaves(); it.hasNext(); ) {
      if (it.next().contains(usable, recurse)) {
        return true;
      }
    }
    return false;
  }

  public Vector<String> getArguments()
  {
    return null;
  }

  public String toString()
  {
    return project.toString();
  }
}
