package webtool.path;

import javax.swing.JScrollPane;

/**
 * The paths tab of the console: a scroll pane showing the project's path tree.
 */
public class PathTab extends JScrollPane
{
  private static final long serialVersionUID = 1L;

  private final PathTree tree;

  public PathTab(PathTree tree)
  {
    super(tree);
    this.tree = tree;
  }

  public PathTree getTree()
  {
    return tree;
  }
}
