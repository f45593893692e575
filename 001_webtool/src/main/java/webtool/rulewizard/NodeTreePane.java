package webtool.rulewizard;

import javax.swing.JScrollPane;

import com.ellelia.gui.ActiveTree;

/**
 * A scroll pane showing a dictionary's node tree.
 */
public class NodeTreePane extends JScrollPane {

    private final ActiveTree tree;

    public NodeTreePane(ActiveTree tree) {
        super(tree);
        this.tree = tree;
    }

    public ActiveTree getActiveTree() {
        return tree;
    }
}
