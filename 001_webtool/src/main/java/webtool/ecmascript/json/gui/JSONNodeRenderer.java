package webtool.ecmascript.json.gui;

import com.ellelia.gui.ImageUtil;
import com.ellelia.resource.ImageResource;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * The renderer used to display a JSON node.
 * 
 */
public class JSONNodeRenderer extends DefaultTreeCellRenderer
{
    /**
     * Font family name passed to every Font this renderer creates; the size comes from the current
     * font.
     */
    private final static String NL_DEFAULT       = "Default";          //$NON-NLS-1$
    private final static String NL_ELEMENT_ICON  = "xml-element";      //$NON-NLS-1$

    private final static ImageResource images = ImageUtil.getImageResource();
    
    /**
     * Loaded once when the class loads and shared by every node, whatever its kind.
     */
    private final static Icon ELEMENT_ICON = ImageUtil.getIcon(images, NL_ELEMENT_ICON);
    private static final Color transparentColor = new Color(0x00, 0x00, 0x00, 0x00);
    

    /**
     * Create a default tree browser for the JSON display.
     */
    public JSONNodeRenderer()
    {
        super();
    }

    /**
     * Overrides the default getTreeCellRendererComponent methods used to render a JSON node.
     * @param aTree the parent tree
     * @param aValue the node to display
     * @param selected <code>true</code> if the node is selected. Else <code>false</code>
     * @param expanded <code>true</code> if the node is expanded. Else <code>false</code>
     * @param leaf <code>true</code> if this node is a leaf. Else <code>false</code>
     * @param row the row index of the node.
     * @param hasFocus <code>true</code> if the node has the focus. Else <code>false</code>
     * @return the renderer component 
     */
    @Override
    public Component getTreeCellRendererComponent(
                        JTree    aTree,
                        Object   aValue,
                        boolean  selected,
                        boolean  expanded,
                        boolean  leaf,
                        int      row,
                        boolean  hasFocus)
    {
        // Must run first: it sets the text from the node's toString() and the selection colours,
        // which the lines below then partly override.
        super.getTreeCellRendererComponent(aTree, aValue, selected, expanded, leaf, row, hasFocus);

        // Replaces the open, closed and leaf icons the superclass just chose, so every node shows
        // the same icon.
        setIcon(ELEMENT_ICON);
        // plain font at the current size
        setFont(new Font(NL_DEFAULT, Font.PLAIN, getFont().getSize()));
        // Alpha 0 plus setOpaque(false) lets whatever the viewport paints show through behind each
        // row.
        setBackground (transparentColor);
        setOpaque(false);

        return this;
    }
}
