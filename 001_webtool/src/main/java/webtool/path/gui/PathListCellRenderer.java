package webtool.path.gui;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import webtool.path.BrowserItem;

/**
 * A CellRenderer for a list of <code>BrowserItems</code> that produces a String
 * suitable for graph display
 */
class PathListCellRenderer extends DefaultListCellRenderer {
    /**
     * Renders the list cell text of the item with an appropriate icon
     * 
     * @param list The List
     * @param value The value of the object to be rendered
     * @param index The index
     * @param isSelected Is the item selected
     * @param cellHasFocus Does the cell have focus
     * @return The renderer
     */
    public Component getListCellRendererComponent(JList list, Object value,
        int index, boolean isSelected, boolean cellHasFocus){
            
        // Every list value must be a BrowserItem, or the cast throws ClassCastException.
        BrowserItem item = (BrowserItem)value;
        setIcon(item.getIcon());
        // The background always matches the list, and isSelected and cellHasFocus are ignored, so
        // selected cells look unselected.
        setBackground(list.getBackground());
        setText(item.displayString());

        // The same renderer instance is returned for every cell.
        return this;
    }
}

/* End of PathListCellRenderer.java */
