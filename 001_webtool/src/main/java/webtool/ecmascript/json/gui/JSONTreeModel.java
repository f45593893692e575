package webtool.ecmascript.json.gui;

import javax.swing.tree.DefaultTreeModel;

/**
 * A tree model stands for JSON data
 *
 */

public class JSONTreeModel extends DefaultTreeModel {
    
    /**
     * Creates an model
     * @param rootTreeNode the root node
     */
    public JSONTreeModel(JSONTreeNode rootTreeNode) {
        super(rootTreeNode);
    }

    /**
     * Returns the root node.
     * @return the root node.
     */
    public JSONTreeNode getRootJSONNode() {
        // Assumes the root is a JSONTreeNode or null. setRoot accepts any TreeNode, and any other
        // type fails this cast.
        return (JSONTreeNode)super.getRoot();
    }
    
    /**
     * Creates a new JSONTreeControl associated to
     * this model.
     * @return the new control.
     */
    JSONTreeControl createControl() {
        // Each call builds a new control; every control built here shares this model.
        return new JSONTreeControl(this);
    }
}
