/*
 * Shows a JSONTreeModel in a JTree inside a scrolling panel, with single selection and a
 * right-click menu that expands or collapses the whole tree. Mouse presses and releases both go to
 * triggerPopup, which builds a new menu each time and shows it only while the tree is enabled.
 * update swaps the model's root and reselects the first row. setEnabled acts on the tree alone,
 * and that state also decides whether the popup can appear.
 */
package webtool.ecmascript.json.gui;

import com.ellelia.gui.GradientViewport;
import com.ellelia.swing.TreeUtil;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import webtool.app.WebtoolConstants;

/**
 * This control shows a tree of JSON data
 *
 */
public class JSONTreeControl extends JPanel
{
    private static final String STR_EXPAND_ALL   = WebtoolConstants.get("expand.all");       //$NON-NLS-1$
    private static final String STR_COLLAPSE_ALL = WebtoolConstants.get("collapse.all");     //$NON-NLS-1$

    /**
     * The same cap is handed to TreeUtil for both expanding and collapsing.
     */
    private static final int MAX_NODES_TO_EXPAND = 500;

    protected JTree               jsonTree;
    protected JSONTreeModel      treeModel;

    /**
     * Creates the object.
     * @param model tree model for the JTree
     */
    public JSONTreeControl(JSONTreeModel model)
    {
        super(new BorderLayout());

        treeModel = model;
        jsonTree = new JTree(treeModel);
        JSONNodeRenderer renderer = new JSONNodeRenderer();
        jsonTree.setCellRenderer(renderer);

        jsonTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        jsonTree.setSelectionRow(0);
        jsonTree.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                // Checks the tree's enabled flag, which setEnabled below sets, so a disabled
                // control shows no popup.
                if (jsonTree.isEnabled())
                {
                    triggerPopup(e);
                }
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                if (jsonTree.isEnabled())
                {
                    triggerPopup(e);
                }
            }

            private void triggerPopup(MouseEvent e) {
                // Which mouse event is the popup trigger depends on the platform (press on some,
                // release on others), so both handlers call this method.
                if (e.isPopupTrigger()) {
                    JPopupMenu popup = getPopupMenu();
                    if (popup != null)
                    {
                        // Makes the tree the menu's invoker, then shows the menu at the click
                        // point in the coordinates of the component that got the event.
                        popup.setInvoker(jsonTree);
                        popup.show(e.getComponent(), e.getX(), e.getY());
                    }
                }
            }
        });

        JScrollPane scroll = new JScrollPane();
        // The tree is placed in a GradientViewport that replaces the scroll pane's default
        // viewport.
        scroll.setViewport(new GradientViewport(jsonTree));

        add(scroll, BorderLayout.CENTER);
    }

    /**
     * Returns the node selected.
     * @return The selected node or null.
     */
    public JSONTreeNode getSelectedNode()
    {
        JSONTreeNode node = null;

        TreePath selection = jsonTree.getSelectionPath();
        if (selection != null)
        {
            // The last path component is the selected node; the cast assumes every node in the
            // model is a JSONTreeNode.
            node = (JSONTreeNode)selection.getLastPathComponent();
        }
        return node;
    }

    /**
     * Updates the tree display by using
     * the specified root node
     * @param value the new root node.
     */
    public void update(final JSONTreeNode value)
    {
        final JSONTreeNode root = treeModel.getRootJSONNode();
        // setRoot is skipped only when the current root and the new value are both null, e.g.
        // clearing a tree that is already empty.
        if (root != null || value != null)
        {
            treeModel.setRoot(value);
        }

        // Selects the first row again after every call, even when the root was not replaced.
        jsonTree.setSelectionRow(0);
    }
    
    /**
     * get the popup menu.
     * @return the popup menu.
     */
    private JPopupMenu getPopupMenu()
    {
        // A new menu is built on every popup trigger; its accelerators are set on these menu items
        // only, not on the tree.
        JPopupMenu popupMenu = new JPopupMenu();

        JMenuItem expandItem = new JMenuItem(STR_EXPAND_ALL);
        expandItem.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_P, KeyEvent.CTRL_MASK ) );
        expandItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                expandAll();
            }
        });
        popupMenu.add(expandItem);

        JMenuItem collapseItem = new JMenuItem(STR_COLLAPSE_ALL);
        collapseItem.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_L, KeyEvent.CTRL_MASK ) );
        collapseItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                collapseAll();
            }
        });
        popupMenu.add(collapseItem);

        return popupMenu;
    }

    protected void expandAll()
    {
        TreeUtil.expand(jsonTree, MAX_NODES_TO_EXPAND);
    }
    
    protected void collapseAll()
    {
        TreeUtil.collapse(jsonTree, MAX_NODES_TO_EXPAND);
    }
    
    /**
     * Only the tree is enabled or disabled; super.setEnabled is never called, so the panel keeps
     * its own enabled state.
     */
    @Override
    public void setEnabled(boolean enable) {
        jsonTree.setEnabled(enable);
    }

}
