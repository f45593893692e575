package webtool.test.grs;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A node of the requirements tree: its user object is a test, or one of its requirement
 * settings.
 */
public class GRTTreeNode extends DefaultMutableTreeNode {
	private static final long serialVersionUID = 1L;

	public GRTTreeNode(Object userObject) {
		super(userObject);
	}

	public GRTTreeNode(Object userObject, boolean allowsChildren) {
		super(userObject, allowsChildren);
	}
}
