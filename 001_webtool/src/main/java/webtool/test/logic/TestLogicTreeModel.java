/*
 * A DefaultTreeModel rooted at a TestLogicTreeNode that keeps a back-reference to its tree, set by
 * TestLogicTree's constructor.
 */
package webtool.test.logic;

import javax.swing.tree.DefaultTreeModel;

public class TestLogicTreeModel
    extends DefaultTreeModel
{
    private TestLogicTree tree;

    public TestLogicTreeModel(TestLogicTreeNode node) {
	super(node);
    }

    protected void setTree(TestLogicTree tree) {
	this.tree = tree;
    }

    protected TestLogicTree getTree() {
	return tree;
    }
}
