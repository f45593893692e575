package webtool.test.grs;

import javax.swing.tree.DefaultTreeModel;

/**
 * The model of the requirements tree, rooted at the node it is made with.
 */
public class GRTTreeModel extends DefaultTreeModel {
	private static final long serialVersionUID = 1L;

	public GRTTreeModel(GRTTreeNode root) {
		super(root);
	}
}
