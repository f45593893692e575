/*
 * Draws each JTree cell as a panel holding a text label with a leaf, open or closed icon, followed
 * by a row of extra icons registered per node. setNodeIcons stores icons under the node's
 * user-object string and grows a shared pool of icon labels. getTreeCellRendererComponent looks up
 * the cell's string, loads the matching icons into the pool and records the selection flag. paint
 * then draws the background, the selection border, the text label and the non-empty pool labels by
 * hand. One renderer instance serves every cell, so label, the pool and selected hold only the
 * state of the cell last prepared.
 */
package com.ellelia.gui;

import com.ellelia.util.ParaSystem;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.tree.TreeCellRenderer;

public class CellRenderer extends JPanel implements TreeCellRenderer
{
    /**
     * UIManager keys for the look-and-feel colours and icons used while painting.
     */
    private static final String NL_TREE_TEXT_FG                   = "Tree.textForeground";
    private static final String NL_TREE_SELECTION_FG              = "Tree.selectionForeground";
    private static final String NL_TREE_SELECTION_BC              = "Tree.selectionBorderColor";
    private static final String NL_TREE_TEXT_BACKGROUND2          = "Tree.textBackground";
    private static final String NL_TREE_SELECTION_BACKGROUND      = "Tree.selectionBackground";
    private static final String NL_TREE_CLOSED_ICON               = "Tree.closedIcon";
    private static final String NL_TREE_OPEN_ICON                 = "Tree.openIcon";
    /**
     * Image paths, resolved against the install.root property.
     */
    private static final String NL_IMAGES_FILE_GIF                = "/images/file.gif";
    private static final String NL_FILE_GIF                       = "file.gif";
    private static final String NL_DOT_GIF                        = ".gif";
    private static final String NL_IMAGES                         = "/images/";
    private static final String NL_INSTALL_ROOT                   = "install.root";
    private static final String NL_TREE_TEXT_BACKGROUND           = "Tree.textBackground";                    

    /**
     * Set by getTreeCellRendererComponent and read by paint to choose colours and the border.
     */
    protected boolean     selected   = false;
    protected JLabel            label      = null;
    /**
     * NodeIcons entries searched linearly by their value string.
     */
    protected Vector            nodesIcons = null;
    /**
     * Pool of extra icon labels shared by all cells; its size equals the largest icon list
     * registered so far.
     */
    protected Vector            lv         = null;

    /**
     * Binds one node's user-object string to its list of extra icons.
     */
    protected class NodeIcons
    {
		protected Vector                icons   = new Vector();
	    protected IconMutableTreeNode   amtn    = null;
	    protected String                value;
	    protected boolean               done    = false;
		
		public NodeIcons(IconMutableTreeNode node, Vector v)
	    {
	        icons   = v;
	        amtn    = node;
	        // The string form is the lookup key; nodes whose user objects print the same share
	        // icons.
	        value   = ((Object)node.getUserObject()).toString();
	    }

	}

    /**
     * Prints press and release coordinates to standard output.
     */
    protected class CellMouseListener extends MouseAdapter
    {
        public void mouseReleased(MouseEvent e)
        {
            System.out.println(e.getX() + "," + e.getY());
        }

        public void mousePressed(MouseEvent e)
        {
            System.out.println(e.getX() + "," + e.getY());
        }
    }

    public MouseListener getCellMouseListener()
    {
        return new CellMouseListener();
    }

    public CellRenderer()
    {
        setLayout(new java.awt.FlowLayout());
        setBackground((Color) UIManager.getColor(NL_TREE_TEXT_BACKGROUND));

        label       = new JLabel();
        lv          = new Vector();
        nodesIcons  = new Vector();
        add(label);
    }

    /**
     * Each name in v becomes an icon at install.root + "/images/" + name + ".gif". For example,
     * "lock" yields "<root>/images/lock.gif".
     */
    public void setNodeIcons(IconMutableTreeNode amtn, Vector v)
    {
        Vector icons = new Vector();

        for(int i = 0; i < v.size(); i++) 
        {
            ImageIcon icon = new ImageIcon(ParaSystem.getProperty(NL_INSTALL_ROOT)+NL_IMAGES+(String) v.elementAt(i)+NL_DOT_GIF);
            icons.addElement(icon);
        }

        NodeIcons ni = new NodeIcons(amtn, icons);
        // Appended without removing any earlier entry, so registering the same node again adds a
        // second entry.
        nodesIcons.addElement(ni);
        addLabels(v);
    }

    /**
     * Returns the icons of the first entry whose string equals value, or null when none does.
     */
    public Vector getNodeIcons(String value)
    {
        for(int i = 0; i < nodesIcons.size(); i++) 
        {
        if (((NodeIcons)nodesIcons.elementAt(i)).value.equals(value)) {
                return ((NodeIcons)nodesIcons.elementAt(i)).icons;
            }
        }
        return null;
    }

    private void addLabels(Vector v)
    {
        // The pool only grows: a list of 3 names with 1 pooled label adds 2 labels, and shorter
        // lists add none.
        if (v.size() > lv.size()) {
            for(int i = lv.size(); i < v.size(); i++) 
            {
                JLabel l = new JLabel();
                lv.addElement(l);
                add(l);
            }
        }
    }

    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus)
    {
        // Fixes every row at 21 pixels so the extra icons fit.
        tree.setRowHeight(21);
        String s = tree.convertValueToText(value,sel, expanded, leaf, row, hasFocus);
        label.setText(s); 
        label.setHorizontalAlignment(SwingConstants.LEFT);

        // Leaves get the file image from the install directory; the second setIcon replaces the
        // first.
        if (leaf) {
            label.setIcon(new ImageIcon(NL_FILE_GIF)); 
            label.setIcon(new ImageIcon(ParaSystem.getProperty(NL_INSTALL_ROOT)+NL_IMAGES_FILE_GIF));
        } 
        else if (expanded) {
            label.setIcon(UIManager.getIcon(NL_TREE_OPEN_ICON));
        } 
        else {
            label.setIcon(UIManager.getIcon(NL_TREE_CLOSED_ICON));
        }

        NodeIcons ni = null;

        // Each matching entry loads its icons into the first pool labels and clears the rest. With
        // duplicates, the last match decides.
        for(int i = 0; i < nodesIcons.size(); i++) 
        {
            ni = (NodeIcons)nodesIcons.elementAt(i);

            if (ni.value.equals(value.toString())) {

                for(int j = 0; j < ni.icons.size(); j++) 
                {
                    ((JLabel)lv.elementAt(j)).setIcon((ImageIcon)ni.icons.elementAt(j));
                }

                for(int j = ni.icons.size(); j < lv.size(); j++) 
                {
                    ((JLabel)lv.elementAt(j)).setIcon(null);
                }
            } 
            else {

                // Clears every pool label only when the cell's string matches no registered entry,
                // so icons from a previous cell are not carried over.
                if (!hasValue(value.toString())) {

                    for(int j = 0; j < lv.size(); j++) 
                    {
                        ((JLabel)lv.elementAt(j)).setIcon(null);
                    }
                }
            }
        }

        selected = sel;
        // Returns the panel itself; JTree paints it once per cell.
        return this;
    }

    private boolean hasValue(String s)
    {
        for(int i = 0; i < nodesIcons.size(); i++) 
        {
            if (((NodeIcons)nodesIcons.elementAt(i)).value.equals(s)) {
                return true;
            }
        }
        return false;
    }

    public void paint(Graphics g)
    {
        Color bColor;

        if (selected) bColor = (Color) UIManager.getColor(NL_TREE_SELECTION_BACKGROUND);
        else bColor = (Color) UIManager.getColor(NL_TREE_TEXT_BACKGROUND2);
        g.setColor(bColor);

        int offset = 0;
        // Skips the icon area so only the text behind the icon is highlighted; this relies on the
        // label having an icon set.
        offset = label.getIcon().getIconWidth() + label.getIconTextGap();
        g.fillRect(offset,0,label.getWidth()-1-offset,label.getHeight()-1);

        if (selected) {
            g.setColor((Color) UIManager.getColor(NL_TREE_SELECTION_BC));
            g.drawRect(0,0,label.getWidth()-1,label.getHeight()-1);
            label.setForeground((Color) UIManager.getColor(NL_TREE_SELECTION_FG));
        } 
        else {
            label.setForeground((Color) UIManager.getColor(NL_TREE_TEXT_FG));
        }

        label.paint(g);
        // Extra icons start 4 pixels past the text label and are spaced 4 pixels apart.
        offset = label.getWidth()+4;

        for(int j = 0; j < lv.size(); j++) 
        {
            JLabel l = (JLabel)lv.elementAt(j);

            if (l.getIcon() != null) {
                l.setHorizontalAlignment(SwingConstants.RIGHT);
                // Each label is right-aligned and sized to reach offset plus its icon width, so
                // the icon lands just after the previous one. For example, with a label width of
                // 100, a 16-pixel icon spans 104 to 120 and the next starts at 124.
                l.setSize(new Dimension(offset+l.getIcon().getIconWidth(),l.getIcon().getIconHeight()));
                offset += l.getIcon().getIconWidth() + 4;
                l.paint(g);
            }
        }
    }

}
