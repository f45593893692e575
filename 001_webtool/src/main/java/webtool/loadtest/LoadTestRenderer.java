/*
 * Draws load test tree nodes in the tree's font, in bold only for the setting node that its parent
 * scenarios group returns as the default scenario, and plain otherwise.
 */
package webtool.loadtest;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeNode;

/**
 * Renders the nodes of a load test tree; the default scenario is shown in bold.
 */
public class LoadTestRenderer extends DefaultTreeCellRenderer
{
  private final LoadTestTree tree;

  public LoadTestRenderer(LoadTestTree tree)
  {
    this.tree = tree;
  }

  public LoadTestTree getLoadTestTree()
  {
    return tree;
  }

  public Component getTreeCellRendererComponent(JTree jtree, Object value, boolean selected,
                                                boolean expanded, boolean leaf, int row, boolean hasFocus)
  {
    super.getTreeCellRendererComponent(jtree, value, selected, expanded, leaf, row, hasFocus);
    Font font = jtree.getFont();
    if (font != null) {
      // The font is set on every call because the renderer is one component reused for all rows;
      // without the plain branch, a row drawn after the bold one would stay bold.
      setFont(isDefaultScenario(value) ? font.deriveFont(Font.BOLD) : font.deriveFont(Font.PLAIN));
    }
    return this;
  }

  private static boolean isDefaultScenario(Object value)
  {
    if (value instanceof SettingNode) {
      TreeNode parent = ((SettingNode)value).getParent();
      if (parent instanceof ScenariosNode) {
        return ((ScenariosNode)parent).getDefaultScenario() == value;
      }
    }
    return false;
  }
}
