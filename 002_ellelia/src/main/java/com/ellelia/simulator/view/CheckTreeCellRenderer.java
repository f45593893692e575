package com.ellelia.simulator.view;

import com.ellelia.app.App;
import com.ellelia.app.Preferences;
import com.ellelia.gui.GUIPreferences;
import com.ellelia.simulator.output.view.filter.FilterTreeNode;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.TreeCellRenderer;

/**
 * A basic tree cell renderer.
 */
public class CheckTreeCellRenderer implements TreeCellRenderer {
    
    /**
     * Color used for setting transparent background when the gradient tree
     * option is selected.
     */
    private static final Color transparent = new Color(0, 0, 0, 0);

    private static final String NL_TREE_TEXT_BACKGROUND = "Tree.textBackground"; //$NON-NLS-1$

    /**
     * Returns the component selected to be rendered.
     * @param tree The tree being rendered.
     * @param value The value assigned to the node.
     * @param selected TRUE if the node is selected.
     * @param expanded TRUE if the node is expanded.
     * @param leaf TRUE if the node is a leaf node.
     * @param row The row index of the node.
     * @param hasFocus TRUE if the node has the focus. 
     * @return The Component selected for the TreeCell.
     * @see javax.swing.tree.TreeCellRenderer#getTreeCellRendererComponent(javax.swing.JTree, java.lang.Object, boolean, boolean, boolean, int, boolean)
     */
    public Component getTreeCellRendererComponent(JTree tree, Object value,
                                                  boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        // Values of none of the node types below render as an empty label.
        Component c = new JLabel();

        // FilterTreeNode is tested first, so it gets its own paintCheck styling rather than the
        // branches below.
        if (value instanceof FilterTreeNode) {
            FilterTreeNode filterNode = (FilterTreeNode)value;
            JCheckBox check = filterNode.getCheckBox();
            // White is set first so setComponentPrefs can override it with a transparent or
            // look-and-feel background.
            check.setBackground(Color.WHITE);
            setComponentPrefs(check);
            // Before changing the text see if we need to color it.
            filterNode.paintCheck();
            c = check;
        } else if (value instanceof BasicCheckTreeNode) {
            BasicCheckTreeNode node = (BasicCheckTreeNode)value;
            JCheckBox check = node.getCheckBox();
            check.setBackground(Color.WHITE);
            setComponentPrefs(check);
            // Duplicates BasicCheckTreeNode.paintCheck. Change both together.
            if (check.isSelected()) {
                check.setForeground(Color.BLACK);
                check.setFont(check.getFont().deriveFont(Font.BOLD));     
            } else {
                check.setForeground(Color.GRAY);
                check.setFont(check.getFont().deriveFont(Font.BOLD | Font.ITALIC));  
            }
            c = check;
        } else if (value instanceof SelectableTreeNode) {
            SelectableTreeNode selectableNode = (SelectableTreeNode)value;
            JLabel l = selectableNode.getLabel();
            // Selected nodes are black and unselected ones grey. Nodes with children are bold,
            // leaves are not, and unselected nodes add italic. So a selected leaf is plain and an
            // unselected parent is bold italic.
            if (selectableNode.isSelected()) {
                l.setForeground(Color.BLACK);
                if (selectableNode.getChildCount() > 0) {
                    l.setFont(l.getFont().deriveFont(Font.BOLD));     
                } else {
                    l.setFont(l.getFont().deriveFont(Font.PLAIN));     
                }
            } else {
                l.setForeground(Color.GRAY);
                if (selectableNode.getChildCount() > 0) {
                    l.setFont(l.getFont().deriveFont(Font.BOLD | Font.ITALIC));     
                } else {
                    l.setFont(l.getFont().deriveFont(Font.ITALIC));     
                }
            }
            c = l;
        } 
        return c;
    }
    
    /**
     * Method to set component's color preferences.
     */
    protected void setComponentPrefs(Component c) {
        // With an App, the background changes only when gradient trees are on: it becomes
        // transparent and the checkbox non-opaque, so the gradient shows through. Otherwise it
        // stays as the caller set it. With no App, the look-and-feel tree text background is used
        // when defined.
        App app = App.getApp();
        if (app != null) {
            Preferences prefs = app.getPreferences();
            if (prefs != null) {
                GUIPreferences guiPrefs = prefs.getGUIPreferences();
                if (guiPrefs != null) {
                    if (guiPrefs.useGradientTrees()) {
                        if (c instanceof JCheckBox) {
                            ((JCheckBox)c).setOpaque(false);
                        }
                        c.setBackground(transparent);
                    }
                }
            }
        } else {
            // Set text background which may not be white
            Color color = UIManager.getColor(NL_TREE_TEXT_BACKGROUND);
            if (color != null) {
                c.setBackground(color);
            }
        }
    }
}
