/*
 * Draws the root and its direct children as the node's own checkbox next to the normal icon and
 * label; deeper nodes get the plain rendering.
 */
package webtool.path.gui;

import com.ellelia.gui.ReferenceIndicatingRenderer;

import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.TreeNode;

public class BrowserItemToolTreeRenderer extends ReferenceIndicatingRenderer {
	
	BrowserItemToolSetPanel toolSetPanel;

    public BrowserItemToolTreeRenderer(BrowserItemToolSetPanel panel){
		super();

		toolSetPanel = panel;
	}
	
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        TreeNode node = (TreeNode)value;
        // True for the root (no parent) and for its direct children (parent has no parent).
        if(node.getParent() == null || node.getParent().getParent() == null){
			// The gap of -4 pulls the row's parts closer together vertically.
			JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, -4));
            // The node's own checkbox is reused, so the drawn tick always matches isSelected().
            JCheckBox c = ((BrowserItemToolTreeNode)value).getCheckBox();
            
            Component icon = super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
			 
			panel.add(c);
			panel.add(icon);
			c.setBackground(tree.getBackground());
			panel.setBackground(tree.getBackground());
			
			return panel;
		}
		
		return super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
	}
}
