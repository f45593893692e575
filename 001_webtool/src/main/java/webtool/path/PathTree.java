package webtool.path;

import com.ellelia.gui.ActiveTree;
import com.ellelia.gui.ComponentProvider;
import com.ellelia.gui.ConsoleComponent;
import com.ellelia.gui.ToolUsableTreeNode;
import com.ellelia.tool.Usable;

import java.awt.Component;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import webtool.app.WebtoolApp;
import webtool.gui.TabsInterface;
import webtool.gui.WebtoolConsole;
import webtool.project.WebProject;

/**
 * The tree of a project's browser paths: the root stands for all paths, each node for a browser
 * item (the path up to it), and a statically expanded node also shows its requests. The static
 * flags are display preferences shared by every path tree.
 */
public class PathTree extends ActiveTree
{
  private static final long serialVersionUID = 1L;

  /** Show the regression controls of the items. */
  public static boolean showRegressions = true;
  /** Show the regression controls in full. */
  public static boolean showFatRegressions = false;
  /** Show the hit counts read from server logs. */
  public static boolean showWeights = false;
  /** Show URLs rather than page titles. */
  public static boolean displayURL = false;
  /** Show the comments of the items. */
  public static boolean showComments = true;

  /** Set for trees shown inside dialogs and panels: the nodes' own popups are not shown. */
  public boolean isEmbedded = false;

  protected final ProjectPathAdaptor top;

  /** Supplies extra icons and text for the nodes, may be null. */
  protected ComponentProvider provider = null;

  public PathTree(WebProject project)
  {
    this(new ProjectPathAdaptor(project.getPaths()));
  }

  public PathTree(ProjectPathAdaptor top)
  {
    super(new BrowserItemCacheSystemModel(top), true);
    this.top = top;
    setRootVisible(true);
    setCellRenderer(new PathTreeCellRenderer());
  }

  /**
   * Shows the paths of a project in the console's paths tab, adding the tab when there is none.
   */
  public static void display(WebProject project)
  {
    WebtoolConsole console = WebtoolApp.getWebtoolApp().getWebtoolConsole();
    if (console == null) {
      return;
    }
    if (console.getTab(TabsInterface.STR_PATHS) == null) {
      PathTree tree = new PathTree(project);
      project.getPaths().setTree(tree);
      PathTab tab = new PathTab(tree);
      console.insertTab(new ConsoleComponent(TabsInterface.STR_PATHS, null, tab, TabsInterface.STR_PATHS));
    }
    console.showTab(TabsInterface.STR_PATHS);
  }

  public ProjectPathAdaptor getTop()
  {
    return top;
  }

  /** Reloads the whole tree from the project's paths, keeping expanded nodes open. */
  public void update()
  {
    Vector<TreePath> open = new Vector<TreePath>();
    for (int row = 0; row < getRowCount(); row++) {
      if (isExpanded(row)) {
        open.add(getPathForRow(row));
      }
    }
    top.refresh();
    ((DefaultTreeModel) getModel()).nodeStructureChanged(top);
    for (TreePath path : open) {
      TreePath found = getTreePath(path.getLastPathComponent());
      if (found != null) {
        expandPath(found);
      }
    }
  }

  /** Reloads a node (its children are read again from its browser item). */
  public void refresh(BrowserItemAdaptor adaptor)
  {
    adaptor.refresh();
    adaptor.resetPathNodes();
    ((DefaultTreeModel) getModel()).nodeStructureChanged(adaptor);
  }

  /** Reloads the whole tree. */
  public void refresh()
  {
    update();
  }

  /**
   * @return the path to the node of a browser item (or of the item of a node), null if it is not
   *         in the tree
   */
  public TreePath getTreePath(Object target)
  {
    BrowserItem bi;
    if (target instanceof BrowserItemAdaptor) {
      bi = ((BrowserItemAdaptor) target).getItem();
      if (bi == null) {
        return new TreePath(top);
      }
    } else if (target instanceof BrowserItem) {
      bi = (BrowserItem) target;
    } else {
      return null;
    }
    Vector<BrowserItem> chain = new Vector<BrowserItem>();
    for (BrowserItem b = bi; b != null; b = b.getParent()) {
      chain.insertElementAt(b, 0);
    }
    Vector<Object> nodes = new Vector<Object>();
    nodes.add(top);
    BrowserItemAdaptor node = top;
    for (BrowserItem b : chain) {
      BrowserItemAdaptor next = null;
      for (int i = 0; i < node.getChildCount(); i++) {
        TreeNode child = node.getChildAt(i);
        if (child instanceof BrowserItemAdaptor && ((BrowserItemAdaptor) child).getItem() == b) {
          next = (BrowserItemAdaptor) child;
          break;
        }
      }
      if (next == null) {
        return null;
      }
      nodes.add(next);
      node = next;
    }
    return new TreePath(nodes.toArray());
  }

  /** @return the number of paths shown */
  public int getNumberOfPaths()
  {
    return top.getChildCount();
  }

  /** Opens every node of the tree. */
  public void openNodes()
  {
    for (int row = 0; row < getRowCount(); row++) {
      expandRow(row);
    }
  }

  /** Tools run on the browser item (or request) of a node, not on the node. */
  protected Usable createUsable(Object node)
  {
    if (node instanceof ToolUsableTreeNode) {
      Object specific = ((ToolUsableTreeNode) node).getSpecific();
      if (specific instanceof Usable) {
        return (Usable) specific;
      }
    }
    return super.createUsable(node);
  }

  /** @return the icon of a node, may be null */
  protected Icon getIcon(Object node)
  {
    if (node instanceof BrowserItemAdaptor) {
      BrowserItem bi = ((BrowserItemAdaptor) node).getItem();
      return (bi == null) ? null : bi.getIcon();
    }
    return null;
  }

  /** @return the text of a node, with the text parts of its added components */
  protected String getText(Object node)
  {
    String text = String.valueOf(node);
    if (node instanceof BrowserItemAdaptor && ((BrowserItemAdaptor) node).getItem() != null) {
      Vector added = ((BrowserItemAdaptor) node).getAddedComponents(provider);
      if (added != null) {
        StringBuffer sb = new StringBuffer(text);
        for (Iterator it = added.iterator(); it.hasNext(); ) {
          Object o = it.next();
          if (o instanceof String) {
            sb.append(' ').append(o);
          }
        }
        text = sb.toString();
      }
    }
    return text;
  }

  /**
   * Shows each node with the icon of its item and its text.
   */
  class PathTreeCellRenderer extends DefaultTreeCellRenderer
  {
    private static final long serialVersionUID = 1L;

    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
      boolean leaf, int row, boolean hasFocus)
    {
      super.getTreeCellRendererComponent(tree, PathTree.this.getText(value), sel, expanded, leaf, row, hasFocus);
      Icon icon = PathTree.this.getIcon(value);
      if (icon != null) {
        setIcon(icon);
      }
      return this;
    }
  }
}
