package webtool.loadtest.sim.qos.view;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JTree;
import javax.swing.tree.TreeCellRenderer;

/**
 * Renders the nodes of the QoS metric tree with the tree's own renderer; nodes that group other
 * nodes are shown in bold.
 */
public class MetricConfigurationNodeRenderer implements TreeCellRenderer
{
  private final TreeCellRenderer delegate;

  public MetricConfigurationNodeRenderer(TreeCellRenderer delegate)
  {
    this.delegate = delegate;
  }

  public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
                                                boolean expanded, boolean leaf, int row, boolean hasFocus)
  {
    Component c = delegate.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
    Font font = tree.getFont();
    if (font != null) {
      c.setFont(leaf ? font.deriveFont(Font.PLAIN) : font.deriveFont(Font.BOLD));
    }
    return c;
  }
}
