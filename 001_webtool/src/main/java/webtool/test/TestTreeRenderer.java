package webtool.test;

import com.ellelia.gui.ReferenceIndicatingRenderer;
import com.ellelia.util.DisableProvider;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JTree;
import javax.swing.UIManager;

/**
 * Draws the nodes of a test tree: as the tool trees do, and besides, disabled tests and tools
 * in grey, and the nodes of a referenced suite (which cannot be edited) in italics.
 */
public class TestTreeRenderer extends ReferenceIndicatingRenderer {
	private static final long serialVersionUID = 1L;

	private final JTree tree;

	public TestTreeRenderer(JTree tree) {
		super();
		this.tree = tree;
	}

	public JTree getTree() {
		return tree;
	}

	public Component getTreeCellRendererComponent(JTree theTree, Object value, boolean selected,
			boolean expanded, boolean leaf, int row, boolean hasFocus) {
		super.getTreeCellRendererComponent(theTree, value, selected, expanded, leaf, row, hasFocus);
		if (value instanceof TestTreeNode) {
			TestTreeNode node = (TestTreeNode) value;
			Object obj = node.getUserObject();
			if (obj instanceof DisableProvider && !((DisableProvider) obj).isEnabled()) {
				setForeground(UIManager.getColor("Label.disabledForeground"));
			}
			if (node.getIsReferenced()) {
				setFont(getFont().deriveFont(getFont().getStyle() | Font.ITALIC));
			}
		}
		return this;
	}
}
