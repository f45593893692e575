package webtool.site.gui;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.tree.TreeNode;

import webtool.site.StaticItem;
import webtool.site.WebDirectory;

/**
 * A tree node standing for a directory of a site (the root directory stands for the site): its
 * children are the nodes of the directory's items, read when first needed.
 */
public class WebDirectoryAdaptor extends WebItemAdaptor
{
  private Vector<WebItemAdaptor> kids = null;

  public WebDirectoryAdaptor(WebItemAdaptor parent, WebDirectory dir)
  {
    super(parent, dir);
  }

  public WebDirectory getDirectory()
  {
    return (WebDirectory) item;
  }

  private Vector<WebItemAdaptor> kids()
  {
    if (kids == null) {
      kids = new Vector<WebItemAdaptor>();
      for (StaticItem child : getDirectory().getChildren()) {
        if (child instanceof WebDirectory) {
          kids.add(new WebDirectoryAdaptor(this, (WebDirectory) child));
        } else {
          kids.add(new WebItemAdaptor(this, child));
        }
      }
    }
    return kids;
  }

  /** Reads the directory's items again when next needed. */
  public void refresh()
  {
    kids = null;
  }

  public TreeNode getChildAt(int childIndex)
  {
    return kids().elementAt(childIndex);
  }

  public int getChildCount()
  {
    return kids().size();
  }

  public int getIndex(TreeNode node)
  {
    return kids().indexOf(node);
  }

  public boolean isLeaf()
  {
    return false;
  }

  public Enumeration children()
  {
    return kids().elements();
  }

  public String toString()
  {
    if (parent != null && parent.getItem() == null && getSite() != null) {
      return getSite().toString();
    }
    return super.toString();
  }
}
