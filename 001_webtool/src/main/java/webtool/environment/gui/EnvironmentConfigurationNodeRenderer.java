/*
 * Wraps another tree cell renderer: the delegate builds the component first, and only its font is
 * changed afterwards, so text, icons and colours stay the delegate's.
 */
package webtool.environment.gui;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

import webtool.environment.Environment;
import webtool.environment.EnvironmentReference;

/**
 * Renders the environment tree through the tree's own renderer, showing active environments
 * (and references holding the active environment) in bold.
 */
public class EnvironmentConfigurationNodeRenderer implements TreeCellRenderer {

  private final TreeCellRenderer delegate;

  public EnvironmentConfigurationNodeRenderer(TreeCellRenderer delegate) {
    this.delegate = delegate;
  }

  public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
      boolean expanded, boolean leaf, int row, boolean hasFocus) {
    Component c = delegate.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
    // Values that are not DefaultMutableTreeNode are checked directly as user objects.
    Object userObject = (value instanceof DefaultMutableTreeNode)
      ? ((DefaultMutableTreeNode) value).getUserObject() : value;
    boolean active = false;
    if (userObject instanceof EnvironmentReference) {
      active = ((EnvironmentReference) userObject).isActive();
    } else if (userObject instanceof Environment) {
      active = ((Environment) userObject).isActive();
    }
    Font font = tree.getFont();
    if (font != null) {
      // Both cases derive from the tree's font rather than the component's, so a reused component
      // never keeps bold from an earlier row; with no tree font the delegate's font stays.
      c.setFont(active ? font.deriveFont(Font.BOLD) : font.deriveFont(Font.PLAIN));
    }
    return c;
  }
}
