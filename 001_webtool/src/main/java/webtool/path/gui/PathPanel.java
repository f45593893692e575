package webtool.path.gui;

import java.awt.BorderLayout;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import webtool.path.BrowserItem;

/**
 * A panel listing a <code>BrowserItem</code> and all of its ancestors,
 * root first.
 *  
 */
public class PathPanel extends JPanel {

    /** The Center constant */
    private static final String CENTER = "Center";
    
    /**
     * Creates an instance of a PathPanel showing twelve visible rows.
     *
     * @param bi The BrowserItem to contruct a path for
     */
    public PathPanel(BrowserItem bi){
        super(new BorderLayout());
        DefaultListModel dlm = new DefaultListModel();
        // Each item is inserted at index 0 before its parent, so the root ends up first. For
        // example, the path root, a, b gives [root, a, b].
        addItem(dlm,bi);
        
        JList list = new JList(dlm);
        list.setVisibleRowCount(12);
        list.setCellRenderer(new PathListCellRenderer());
        
        JScrollPane scroll = new JScrollPane(list);
        add(CENTER,scroll);
    }
    
    /**
     * Adds the item to the list and its parents
     *
     * @param dlm The ListModel to add the items to
     * @param bi The BrowserItem to visit.
     * @pre dlm != null && bi != null
     */    
    void addItem(DefaultListModel dlm, BrowserItem bi){
        // One recursion level per ancestor. The walk stops at an item whose parent is null.
        dlm.insertElementAt(bi,0);

        BrowserItem parent = bi.getParent();
        if(parent != null){
            addItem(dlm,parent);
        }
    }
}

/* End of PathPanel.java */
