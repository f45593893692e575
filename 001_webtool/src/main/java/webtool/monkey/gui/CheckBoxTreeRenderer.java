package webtool.monkey.gui;

import com.ellelia.gui.ReferenceIndicatingRenderer;

import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.JPanel;
import javax.swing.JTree;

import webtool.linktool.LinkTool;

/**
 * Renders each tree row as a panel holding the standard renderer component. Direct children of the
 * panel's root get a check box in front of it: the shared panel.linkTool box for a LinkTool node,
 * otherwise the box panel.getCheckBox returns for that node. Other rows show only the standard
 * component.
 */
class CheckBoxTreeRenderer extends ReferenceIndicatingRenderer
{

    MonkeyToolsPanel panel;

    CheckBoxTreeRenderer(MonkeyToolsPanel p)
    {
        panel = p;
    }

    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus)
    {
        // FlowLayout alignment 0 is left, with no horizontal gap and a vertical gap of -4 that
        // tightens the row.
        JPanel ret = new JPanel(new FlowLayout(0, 0, -4));
        Object c = null;
        if(value instanceof MonkeyToolTreeNode)
        {
            MonkeyToolTreeNode node = (MonkeyToolTreeNode)value;
            if(node.getParent() == panel.getRoot())
                if(node.getUserObject() instanceof LinkTool)
                    c = panel.linkTool;
                else
                    c = panel.getCheckBox(node);
        }
        if(c != null)
        {
            ret.add(((Component) (c)));
            ((Component) (c)).setBackground(tree.getBackground());
        }
        c = super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
        ret.add(((Component) (c)));
        ((Component) (c)).setBackground(tree.getBackground());
        ret.setBackground(tree.getBackground());
        return ret;
    }
}
