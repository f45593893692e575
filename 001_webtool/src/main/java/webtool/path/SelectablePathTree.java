package webtool.path;

import com.ellelia.gui.ComponentProvider;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.tree.TreeSelectionModel;

import webtool.app.WebtoolApp;
import webtool.path.gui.Mark;

/**
 * A path tree whose browser items can be marked (chosen), for example as the paths of a load test
 * profile or of a wizard. A marked item's mark is "used"; each ancestor's mark counts the marked
 * items below it, so that the tree can show where marked items are. The icon of a marked node is
 * the item's icon with the mark's suffix.
 */
public class SelectablePathTree extends PathTree
{
  private static final long serialVersionUID = 1L;

  /** Put before the text of a marked node. */
  private static final String MARKED_PREFIX = "[x] ";

  /** The mark every item's mark is made from. */
  private final Mark prototype;

  /** The marks of the items: used marks and ancestors' child counts. */
  private final Hashtable<BrowserItem, Mark> marks = new Hashtable<BrowserItem, Mark>();

  /**
   * @param provider supplies extra icons and text for the nodes, may be null
   * @param rootVisible whether the node standing for all paths is shown
   * @param multiSelect whether several nodes may be selected at once
   */
  public SelectablePathTree(ComponentProvider provider, ProjectPathAdaptor top, Mark mark, boolean rootVisible,
    boolean multiSelect)
  {
    super(top);
    this.provider = provider;
    this.prototype = mark;
    this.isEmbedded = true;
    setRootVisible(rootVisible);
    if (multiSelect) {
      getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
    }
  }

  public SelectablePathTree(ProjectPathAdaptor top, Mark mark, boolean rootVisible, boolean multiSelect)
  {
    this(null, top, mark, rootVisible, multiSelect);
  }

  /** @return the mark of an item: a new, unused one when the item has none */
  public Mark getItemMark(BrowserItem bi)
  {
    Mark mark = marks.get(bi);
    return (mark == null) ? prototype.newMark() : mark;
  }

  /** Marks or unmarks an item and redraws the tree. */
  public void setMark(BrowserItem bi, boolean used)
  {
    setMark(bi, used, false);
  }

  /**
   * Marks or unmarks an item.
   * @param quiet when set the tree is not redrawn (the caller refreshes once at the end)
   */
  public void setMark(BrowserItem bi, boolean used, boolean quiet)
  {
    if (bi == null) {
      return;
    }
    Mark mark = marks.get(bi);
    boolean wasUsed = (mark != null) && mark.isUsed();
    if (wasUsed == used) {
      return;
    }
    if (mark == null) {
      mark = prototype.newMark();
      marks.put(bi, mark);
    }
    mark.setUsed(used);
    for (BrowserItem p = bi.getParent(); p != null; p = p.getParent()) {
      Mark pm = marks.get(p);
      if (pm == null) {
        pm = prototype.newMark();
        marks.put(p, pm);
      }
      pm.setNumberOfChildren(pm.getNumberOfChildren() + (used ? 1 : -1));
      forget(p, pm);
    }
    forget(bi, mark);
    bi.iconStateChanged();
    if (!quiet) {
      repaint();
    }
  }

  /** Drops a mark that no longer says anything. */
  private void forget(BrowserItem bi, Mark mark)
  {
    if (!mark.isUsed() && mark.getNumberOfChildren() <= 0) {
      marks.remove(bi);
    }
  }

  /** Marks an unmarked item, unmarks a marked one. */
  public void toggleMark(BrowserItem bi)
  {
    setMark(bi, !getItemMark(bi).isUsed());
  }

  /** Unmarks an item. */
  public void removeMark(BrowserItem bi)
  {
    setMark(bi, false);
  }

  /** Unmarks every item. */
  public void removeAllMarkedPaths()
  {
    Vector<BrowserItem> items = new Vector<BrowserItem>(marks.keySet());
    marks.clear();
    for (BrowserItem bi : items) {
      bi.iconStateChanged();
    }
    repaint();
  }

  /** @return the marked items */
  public Vector getMarkedPaths()
  {
    Vector<BrowserItem> ret = new Vector<BrowserItem>();
    for (Enumeration<BrowserItem> e = marks.keys(); e.hasMoreElements(); ) {
      BrowserItem bi = e.nextElement();
      if (marks.get(bi).isUsed()) {
        ret.add(bi);
      }
    }
    return ret;
  }

  /** Reloads the tree, keeping the marks. */
  public void refresh()
  {
    update();
    repaint();
  }

  protected Icon getIcon(Object node)
  {
    if (node instanceof BrowserItemAdaptor) {
      BrowserItem bi = ((BrowserItemAdaptor) node).getItem();
      if (bi != null) {
        Mark mark = marks.get(bi);
        String name = bi.getIconName();
        if (mark != null && name != null && mark.suffix().length() > 0) {
          Icon icon = WebtoolApp.getWebtoolApp().getIcon(name + mark.suffix());
          if (icon != null) {
            return icon;
          }
        }
      }
    }
    return super.getIcon(node);
  }

  protected String getText(Object node)
  {
    String text = super.getText(node);
    if (node instanceof BrowserItemAdaptor) {
      BrowserItem bi = ((BrowserItemAdaptor) node).getItem();
      Mark mark = (bi == null) ? null : marks.get(bi);
      if (mark != null && mark.isUsed()) {
        return MARKED_PREFIX + text;
      }
    }
    return text;
  }
}
