package webtool.gui;

import com.ellelia.gui.IconProvider;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Renders the nodes of project and site trees: the node's text, with the node's own icon where
 * it has one.
 */
public class SiteTreeCellRenderer extends DefaultTreeCellRenderer
{
    private static final long serialVersionUID = 1L;

    /** the panel that shows the tree */
    private final Component owner;

    public SiteTreeCellRenderer(Component owner)
    {
        this.owner = owner;
    }

    public Component getOwner()
    {
        return owner;
    }

    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
            boolean expanded, boolean leaf, int row, boolean hasFocus)
    {
        super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
        if (value instanceof IconProvider) {
            Icon icon = ((IconProvider) value).getIcon();
            if (icon != null)
                setIcon(icon);
        }
        return this;
    }
}
