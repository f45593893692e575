package webtool.path.gui;

import com.ellelia.app.Lockable;

import java.awt.Dimension;

import javax.swing.DefaultListModel;

import webtool.path.AuxScript;
import webtool.site.AuxDataVector;

/**
 * A <code>JList</code> showing the scripts of a JavaScript test, with a
 * limited preferred viewport height.
 */
public class JSTestList extends javax.swing.JList implements Lockable {
    
    /**
     * Constructor for the JSTestList object.
     *
     * @param v a collection of scripts to use for the contents of this list.
     */
    public JSTestList(AuxDataVector v){
        // A null vector gives an empty list.
        this(getModel(v));
    }

 
    /**
     * Constructs a default list using an existing model.
     *
     * @param model an existing model.
     */
    public JSTestList(DefaultListModel model){
        super(model);
        setCellRenderer(new TextCellRenderer());
    }

    /**
     * Builds a list model holding the scripts of the given vector.
     *
     * @param v a vector of AuxScripts, may be null.
     *
     * @return a model, suitable for use by a list.
     *
     */
    public static DefaultListModel getModel(AuxDataVector v){
        DefaultListModel model = new DefaultListModel();
        if(v != null){
            for(int i=0;i<v.size();i++){
                // Every element must be an AuxScript, or the cast throws ClassCastException.
                AuxScript as = (AuxScript)v.elementAt(i);
                model.addElement(as);
            }

            return model;
        }
        
        return model;
    }


    /**
     * A maximum length for the view.
     */
    int maxViewportHeight = 256;

    /**
     * Gets the preferredScrollableViewportSize.
     *
     * @return a valid dimension.
     */
    public Dimension getPreferredScrollableViewportSize(){
        Dimension dim = super.getPreferredScrollableViewportSize();
        // For example, a preferred height of 400 becomes 256, while 120 stays 120.
        if(dim.height > maxViewportHeight){
            dim.height = maxViewportHeight;
        }
        return dim;
    }



    /**
     * Resets the cell renderer and repaints the list.
     *
     */
    public void redraw(){
        // A fresh renderer is installed before revalidating, so cells are laid out again with it.
        setCellRenderer(new TextCellRenderer());
        revalidate();
        repaint();
    }


    
    /**
     * Locking disables the list, and unlocking enables it again.
     */
    public void lock(){
        setEnabled(false);
    }
    

    public void unlock(){
        setEnabled(true);
    }
}

/* End of JSTestList.java */
