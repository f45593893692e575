/*
 * Wraps a TestLogicTree in a BorderLayout panel, building the model from the given root node and
 * expanding it. Each selection change in the tree is relayed to the owning
 * TestLogicDependencyPanel through update(). Callers can read the current selection from the
 * tree's selection path, or the previous selection that the tree keeps.
 */
package webtool.test.logic;

import com.ellelia.swing.TreeUtil;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.tree.TreePath;

public class TestLogicTreePanel
    extends JPanel
{
    private TestLogicTree tree;
    private TestLogicDependencyPanel tldp;

    public TestLogicTreePanel(TestLogicTreeNode treeNode,
                              TestLogicDependencyPanel parent)
    {
        super(new BorderLayout());

        tldp = parent;

        TestLogicTreeModel treeModel = new TestLogicTreeModel(treeNode);
        tree = new TestLogicTree(treeModel, this);
        // The tree is expanded once, after construction, so all group and test nodes are visible
        // at the start.
        TreeUtil.expand(tree);
        add(tree);
    }

    public TestLogicTree getTree() {
        return tree;
    }

    public TestLogicTreeNode getSelectedNode() {
	TestLogicTreeNode node = null;
	// Returns null when nothing is selected; the cast relies on every node in the model being a
	// TestLogicTreeNode.
	TreePath selection = tree.getSelectionPath();

	if (selection != null) {
	    node = (TestLogicTreeNode)
                selection.getLastPathComponent();
	}

	return node;
    }

    public void stateChanged() {
	tldp.update();
    }

    public TestLogicTreeNode getLastSelectedNode() {
        return tree.getLastSelectedNode();
    }

    public void setEnabled(boolean enable) {
        // Only the tree is enabled or disabled; the superclass method is not called, so the
        // panel's own state stays unchanged.
        tree.setEnabled(enable);
    }
}
