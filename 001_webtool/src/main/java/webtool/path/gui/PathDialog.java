package webtool.path.gui;

import com.ellelia.app.App;
import com.ellelia.gui.ModalDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

import webtool.app.WebtoolConstants;
import webtool.path.PathItem;

/**
 * Dialog that displays the path to this item
 */
public class PathDialog extends ModalDialog {
    
    /** A useful default constant */
    private static final String STR_CLOSE = WebtoolConstants.get("close");
    /** A useful default constant */
    private static final String CENTER = "Center";
    
    /** A useful default constant */
    private static final String SOUTH = "South";
    
    /**
     * Creates an instance of this Dialog:  a list of all of the ancestors of 
     * this browser item in the graph.
     */
    public PathDialog(PathItem pi){
        // The title is the item's short name. The panel lists the browser item's ancestors.
        super(pi.shortName());
        
        JPanel p = new JPanel(new BorderLayout());
        p.add(CENTER,new PathPanel(pi.getBrowserItem()));
        
        JPanel buttons = new JPanel();
        JButton close = new JButton(STR_CLOSE);
        close.addActionListener(
        	    new ActionListener(){
        	        public void actionPerformed(ActionEvent e){
        	            // The console is re-enabled before the dialog is hidden and disposed.
        	            App.getApp().getConsole().setEnabled(true);
        	            PathDialog.this.setVisible(false);
        	            PathDialog.this.dispose();
        	        }
        	}
		);
            
        buttons.add(close);
        
        p.add(SOUTH,buttons);

        this.getContentPane().add(p);
        this.pack();
        // The width is fixed at 500 pixels after pack. The height keeps the packed value.
        this.setSize(new Dimension(500,this.getSize().height));
        App.centerDialog(this);
        // The constructor shows the dialog itself, so callers do not call setVisible.
        this.setVisible(true);
    }

}

/* End of PathDialog.java */
