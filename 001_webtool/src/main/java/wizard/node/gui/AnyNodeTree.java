package wizard.node.gui;

import java.util.Enumeration;

import javax.swing.tree.DefaultMutableTreeNode;

import com.ellelia.gui.ActiveTree;

import wizard.node.AnyNode;
import wizard.node.DictionaryManager;
import wizard.node.GroupNode;
import wizard.node.NodeDictionary;

/**
 * The tree of a dictionary's groups and nodes; each tree node holds its AnyNode.
 */
public class AnyNodeTree extends ActiveTree {

    private final NodeDictionary dictionary;
    private DictionaryManager manager;
    private String title;

    protected AnyNodeTree(NodeDictionary dictionary, DefaultMutableTreeNode root) {
        super(root);
        this.dictionary = dictionary;
        setRootVisible(false);
        setShowsRootHandles(true);
    }

    private static DefaultMutableTreeNode build(AnyNode entry, boolean showAllNodes) {
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(entry);
        if (entry instanceof GroupNode) {
            for (Enumeration<AnyNode> e = ((GroupNode)entry).getChildren(); e.hasMoreElements(); ) {
                AnyNode child = e.nextElement();
                if (showAllNodes || child.getDescription().length() > 0 || child instanceof GroupNode) {
                    node.add(build(child, showAllNodes));
                }
            }
        }
        return node;
    }

    /**
     * The tree of the dictionary; without showAllNodes, nodes without a description are left
     * out.
     */
    public static AnyNodeTree create(NodeDictionary dictionary, boolean showAllNodes) {
        return new AnyNodeTree(dictionary, build(dictionary.getRoot(), showAllNodes));
    }

    /** A tree that tells the manager the dictionary was loaded, titled title. */
    public static AnyNodeTree create(NodeDictionary dictionary, DictionaryManager manager, String title,
            boolean showAllNodes) {
        AnyNodeTree tree = create(dictionary, showAllNodes);
        tree.manager = manager;
        tree.title = title;
        if (manager != null) {
            manager.loadedDictionary(dictionary);
        }
        return tree;
    }

    public NodeDictionary getDictionary() {
        return dictionary;
    }

    public DictionaryManager getManager() {
        return manager;
    }

    public String getTitle() {
        return title != null ? title : dictionary.getName();
    }

    /** The dictionary entry of the selected tree node, or null. */
    public AnyNode getSelectedEntry() {
        Object last = getLastSelectedPathComponent();
        if (last instanceof DefaultMutableTreeNode) {
            Object o = ((DefaultMutableTreeNode)last).getUserObject();
            return o instanceof AnyNode ? (AnyNode)o : null;
        }
        return null;
    }
}
