/*
 * Shows a test logic tree with single selection and reports every selection change to its owning
 * panel. It keeps the current and the previous selected node, and registers itself with its model
 * so the model can reach the tree.
 */
package webtool.test.logic;

import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeSelectionModel;

public class TestLogicTree
    extends JTree
    implements TreeSelectionListener
{
    private TestLogicTreePanel treePanel;
    private TestLogicTreeNode lastSelectedNode;
    private TestLogicTreeNode selectedNode;

    public TestLogicTree(TestLogicTreeModel treeModel,
                         TestLogicTreePanel treePanel)
    {
        super(treeModel);

        // Gives the model its back-reference; the model has no other way to reach this tree.
        treeModel.setTree(this);

        this.treePanel = treePanel;

        setCellRenderer(new TestLogicTreeNodeRenderer());
        getSelectionModel().setSelectionMode(TreeSelectionModel.
            SINGLE_TREE_SELECTION);
        addTreeSelectionListener(this);
    }

    /**
     * The previous selection moves to lastSelectedNode first. selectedNode changes only for a new
     * TestLogicTreeNode, so clearing the selection keeps the old node. For example, selecting A
     * then B leaves lastSelectedNode A and selectedNode B. The panel is notified in every case.
     */
    public void valueChanged(TreeSelectionEvent event) {
	lastSelectedNode = selectedNode;
	Object node = getLastSelectedPathComponent();
	if(node instanceof TestLogicTreeNode &&
	   node != lastSelectedNode)
        {
	    selectedNode = (TestLogicTreeNode) node;
        }
	treePanel.stateChanged();
    }

    public TestLogicTreeNode getLastSelectedNode() {
        return lastSelectedNode;
    }
}
