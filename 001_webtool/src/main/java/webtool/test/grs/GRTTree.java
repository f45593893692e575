package webtool.test.grs;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

/**
 * The requirements tree. A change of selection is passed on to its panel, which shows the
 * selected node's settings, and the panel's popup menu opens on it.
 */
public class GRTTree extends JTree {
	private static final long serialVersionUID = 1L;

	private final transient GRTTreePanel panel;
	private GRTTreeNode lastSelectedNode;

	public GRTTree(GRTTreeModel model, GRTTreePanel panel) {
		super(model);
		this.panel = panel;
		addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) {
				TreePath path = e.getNewLeadSelectionPath();
				if (path != null && path.getLastPathComponent() instanceof GRTTreeNode) {
					lastSelectedNode = (GRTTreeNode) path.getLastPathComponent();
				}
				GRTTree.this.panel.stateChanged();
			}
		});
		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				showPopup(e);
			}

			public void mouseReleased(MouseEvent e) {
				showPopup(e);
			}
		});
	}

	private void showPopup(MouseEvent e) {
		if (e.isPopupTrigger() && isEnabled()) {
			panel.getPopupMenu().show(this, e.getX(), e.getY());
		}
	}

	/**
	 * @return the node selected last, which stays known while the selection is empty; null
	 *         before anything was selected
	 */
	public GRTTreeNode getLastSelectedNode() {
		return lastSelectedNode;
	}
}
