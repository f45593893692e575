package com.ellelia.simulator.view;

import com.ellelia.gui.DialogUtil;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;

/**
 * A dialog which acts modally by disabling its parent window
 * while it is shown, and re-enabling the parent when it is
 * closed, hidden or disposed.
 * <p>
 * The constructors call _mdinit(), which disables the parent and
 * registers a window listener that re-enables it on closing.
 */
public class IndependentModalDialog extends JDialog {

	/**
	 * Override flag; when set, the parent window is neither
	 * disabled nor re-enabled by this dialog.
	 */
	public static boolean override = false;
    /**
     * The window disabled while this dialog is up. When it is null, nothing is disabled or
     * re-enabled.
     */
    protected Window parent = null;

    // window listener to make sure parent is re-enabled
	protected WindowAdapter defaultAdapter;

    public IndependentModalDialog(Dialog parent) {
        this(parent, "");
    }

    public IndependentModalDialog(Frame parent) {
        this(parent, "");
    }

    protected IndependentModalDialog(Dialog parent,String title) {
        super(parent,title);
        this.parent=parent;
        _mdinit();
    }

    protected IndependentModalDialog(Frame parent,String title) {
        super(parent,title);
        this.parent=parent;
        _mdinit();
    }

    /**
     * Throws IllegalArgumentException when the component is null or has no enclosing Frame or
     * Dialog.
     */
    public static IndependentModalDialog buildInstance(Component parent,String title) {
        Component parentWindow=getParentWindow(parent);

        if(parentWindow instanceof Dialog) {
            return new IndependentModalDialog((Dialog)parentWindow, title);
        }
        else if(parentWindow instanceof Frame) {
            return new IndependentModalDialog((Frame)parentWindow, title);
        }
        else {
        	throw new IllegalArgumentException(ResourceBundleManager.getString("parent.component.does.not.have.parent.dialog.or.frame"));
        }
    }

    /**
     * Returns c itself if it is a Frame or Dialog. Returns null if c is null or no ancestor is a
     * Frame or Dialog.
     */
    static public Component getParentWindow(Component c) {
        Component parent=c;
        boolean parentFound=false;
        while(!parentFound) {
            if(parent instanceof Frame) {
                parentFound=true;
            }
            else if(parent instanceof Dialog) {
                parentFound=true;
            }
            else if(parent==null) {
                return null;
            }
            else {
                parent=parent.getParent();
            }
        }

        return parent;
    }

    /**
     * Disables the parent window.  Should be called before showing window.
     *
     */
    protected void _mdinit() {
        // override is read at call time here, in dispose and in setVisible. The adapter covers
        // closing from the title bar, and dispose covers closing from code.
        if((!override) && (parent!=null)) {
            parent.setEnabled(false);
	        defaultAdapter = new WindowAdapter() {
		        public void windowClosing(WindowEvent e) {
			        parent.setEnabled(true);
		    	}
	    	};
		    addWindowListener(defaultAdapter);
        }
    }

    /**
     * Remove the default window listener which re-enables
     * the parent on closing.
     *
     */
    protected void clearDefaultWindowListener() {
    	if(defaultAdapter!=null) {
    		removeWindowListener(defaultAdapter);
    		defaultAdapter=null;
    	}
    }

    /**
     * Close dialog.
     *
     */
    public void close() {
    	dispose();
    }

    /**
     * Responsible for re-enabling the parent window.
     */
    public void dispose() {
        // first, re-enable parent
        if((!override) && (parent!=null)) {
            parent.setEnabled(true);
        }
        super.dispose();
        // Only a request; the JVM may ignore it.
        System.gc();
    }

    /**
     * Pack the dialog, widen it to fit its title and make it visible.
     */
    public void display() {
        pack();
        fitToTitle();
        setVisible(true);
    }
    
    /**
     * Display the dialog centered on its nearest enclosing frame or
     * dialog ('aim' is not used)
     */
    public void displayCenter(Component aim) {
    	
        pack();
        fitToTitle();
        
        //Centering relative to the nearest enclosing frame or dialog
        Component root = this;
        // With no enclosing Frame or Dialog, root ends at the topmost ancestor, or this dialog
        // itself.
        while(root.getParent()!=null) {
        	root = root.getParent();
        	if(root instanceof Frame || root instanceof Dialog)
        		break;
        }
    	DialogUtil.centerDialog(root, this);
    	setVisible(true);

    }

    /**
     * Try to adjust the dialog to fit its title
     *
     */
    protected void fitToTitle() {
        // The title is measured in the bold form of the dialog font and 50 pixels are added. For
        // example, a 300-pixel title on a 250-pixel dialog gives a width of 350. Height is
        // unchanged.
        int titleWidth=getFontMetrics(getFont().deriveFont(Font.BOLD)).stringWidth(getTitle());
        if(titleWidth>getWidth()) {
            int margin=50;
            setSize(titleWidth+margin,getHeight());
        }
    }

    /**
     * Set visible, with recall of window or re-enabling
     * of parent where appropriate
     */
    public void setVisible(boolean flagVisible) {
        // A real modal dialog already blocks its parent. Otherwise the parent is re-enabled before
        // hiding and disabled only after showing.
        if(isModal() || override) {
            super.setVisible(flagVisible);
        }
        else {
            // in this case, we are masquerading as a modal dialog.  if we are
            // being hidden, the parent needs to be re-enabled
            if(!flagVisible && parent!=null) {
                parent.setEnabled(true);
            }
            super.setVisible(flagVisible);
            if(flagVisible && parent!=null) {
                parent.setEnabled(false);
            }
        }
    }
}
