/*
 * Shows one node dictionary in the console as a tab: its node tree on top and a read-only
 * documentation text area below. A tree selection listener keeps the text area filled with the
 * description of the selected node. showDocumentationWindow rebuilds the tab's contents to show or
 * hide the documentation, and close removes the tab from the application's console by the
 * dictionary's name.
 */
package webtool.rulewizard;

import java.awt.BorderLayout;

import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JPanel;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

import webtool.app.WebtoolApp;
import webtool.gui.WebtoolConsole;
import wizard.node.AnyNode;
import wizard.node.NodeDictionary;
import wizard.node.gui.AnyNodeTree;

/**
 * The console tab of one dictionary: its node tree and, below it, a documentation window with
 * the description of the selected node.
 */
public class DictionaryTab extends JPanel {

    private final NodeDictionary dictionary;
    private final AnyNodeTree tree;
    private final JTextArea documentation = new JTextArea(5, 20);
    private final JScrollPane documentationPane = new JScrollPane(documentation);
    private final JSplitPane split;
    private boolean documentationShowing = true;

    public DictionaryTab(NodeDictionary dictionary, AnyNodeTree tree) {
        super(new BorderLayout());
        this.dictionary = dictionary;
        this.tree = tree;
        documentation.setEditable(false);
        documentation.setLineWrap(true);
        documentation.setWrapStyleWord(true);
        split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(tree), documentationPane);
        // Gives the tree 80% of any extra height when the tab is resized.
        split.setResizeWeight(0.8);
        add(split, BorderLayout.CENTER);
        tree.addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent e) {
                AnyNode node = DictionaryTab.this.tree.getSelectedEntry();
                // Clears the documentation when the selection is emptied.
                documentation.setText(node == null ? "" : node.getDescription());
            }
        });
    }

    /** The tab's name: the dictionary's name. */
    public String getTabName() {
        return dictionary.getName();
    }

    public NodeDictionary getDictionary() {
        return dictionary;
    }

    public AnyNodeTree getTree() {
        return tree;
    }

    public boolean documentationWindowIsShowing() {
        return documentationShowing;
    }

    public void showDocumentationWindow(boolean show) {
        documentationShowing = show;
        // Rebuilds the tab from scratch in both cases. The tree is wrapped in a new scroll pane
        // each time because a Swing component has one parent, and adding it to the new pane takes
        // it out of the old one.
        removeAll();
        if (show) {
            // Puts the tree back into the split, since hiding moved it out.
            split.setTopComponent(new JScrollPane(tree));
            add(split, BorderLayout.CENTER);
        } else {
            add(new JScrollPane(tree), BorderLayout.CENTER);
        }
        // Needed after changing the children, or the old layout stays on screen.
        revalidate();
        repaint();
    }

    /** Removes this tab from the console. */
    public void close() {
        WebtoolConsole console = WebtoolApp.getWebtoolApp().getWebtoolConsole();
        // Without a console there is no tab to remove, so nothing happens.
        if (console != null) {
            console.removeTab(getTabName());
        }
    }
}
