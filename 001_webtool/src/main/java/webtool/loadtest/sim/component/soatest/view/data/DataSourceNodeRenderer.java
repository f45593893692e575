package webtool.loadtest.sim.component.soatest.view.data;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

/**
 * Renders the nodes of the data source options tree with the tree's own renderer; the test suite
 * nodes, which group the data sources, are shown in bold.
 */
public class DataSourceNodeRenderer implements TreeCellRenderer
{
  private final TreeCellRenderer delegate;

  public DataSourceNodeRenderer(TreeCellRenderer delegate)
  {
    this.delegate = delegate;
  }

  public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
                                                boolean expanded, boolean leaf, int row, boolean hasFocus)
  {
    Component c = delegate.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
    Font font = tree.getFont();
    if (font != null && value instanceof DefaultMutableTreeNode) {
      Object user = ((DefaultMutableTreeNode)value).getUserObject();
      c.setFont(user instanceof TestSuiteApplyableConfiguration ? font.deriveFont(Font.BOLD) : font.deriveFont(Font.PLAIN));
    }
    return c;
  }
}
