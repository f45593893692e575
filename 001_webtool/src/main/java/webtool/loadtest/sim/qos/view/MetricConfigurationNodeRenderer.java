package webtool.loadtest.sim.qos.view;

import com.ellelia.simulator.qos.MetricData;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

/**
 * Renders the nodes of the QoS metric tree with the tree's own renderer; nodes that group other
 * nodes are shown in bold. Once it has observed a report, metrics are coloured by their result
 * (green when met, red when not), and each new report redraws the tree.
 */
public class MetricConfigurationNodeRenderer implements TreeCellRenderer, Observer
{
  private static final Color PASS_COLOR = new Color(0, 128, 0);

  private static final Color FAIL_COLOR = Color.RED;

  private final TreeCellRenderer delegate;

  private boolean showStatus = false;

  private JTree lastTree;

  public MetricConfigurationNodeRenderer(TreeCellRenderer delegate)
  {
    this.delegate = delegate;
  }

  public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
                                                boolean expanded, boolean leaf, int row, boolean hasFocus)
  {
    lastTree = tree;
    Component c = delegate.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
    Font font = tree.getFont();
    if (font != null) {
      c.setFont(leaf ? font.deriveFont(Font.PLAIN) : font.deriveFont(Font.BOLD));
    }
    if (showStatus && !selected && value instanceof DefaultMutableTreeNode) {
      Object user = ((DefaultMutableTreeNode)value).getUserObject();
      if (user instanceof MetricData) {
        c.setForeground(((MetricData)user).getStatus() ? PASS_COLOR : FAIL_COLOR);
      }
    }
    return c;
  }

  /**
   * A new report: results are shown from now on, and the tree is redrawn.
   */
  public void update(Observable o, Object arg)
  {
    showStatus = true;
    if (lastTree != null) {
      lastTree.repaint();
    }
  }
}
