package com.ellelia.simulator.view;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;

import javax.swing.JOptionPane;

/**
 * A specialized wrapper class for dialogs which display an okay/cancel
 * type of selection dilemma.
 */
public class OKCancelDialog extends com.ellelia.gui.OkCancelDialog {

    public OKCancelDialog(Dialog parent,ApplyableView userPanel, String title) {
        this(parent, userPanel, title, true);
    }

    public OKCancelDialog(Dialog parent, ApplyableView userPanel,String title, boolean modal) {
        super(parent, userPanel, title, modal);
    }

    public OKCancelDialog(Frame parent, ApplyableView userPanel, String title) {
        this(parent, userPanel, title,true);
    }

    public OKCancelDialog(Frame parent, ApplyableView userPanel, String title, boolean modal) {
        super(parent, userPanel, title, modal);
    }

    /**
     * Utility method to determine whether the parent is a dialog
     * or a frame, then instantiating the correct variant
     * of OKCancelDialog.
     *
     * @param parent The parent component for the dialog.
     * @param userPanel The panel containing the view to show.
     * @param title The title to display for the dialog.
     */
    public static OKCancelDialog buildInstance(Component parent, ApplyableView userPanel,String title) {
        // Defaults to modal, which applies only to a dialog parent.
        return(buildInstance(parent,userPanel,title,true));
    }

	/**
	 * Display the dialog ('aim' is not used)
	 */
	public void displayCenter(Component aim) {
		// Positioning is left to display().
		display();
}

    /**
     * Utility method to determine whether the parent is a dialog
     * or a frame, then instantiating the correct variant
     * of OKCancelDialog.
     *
     * @param parent The parent component for the dialog.
     * @param userPanel The panel containing the view to show.
     * @param title The title to display for the dialog.
     * @param modal Whether the dialog is modal or not (only used
     *              when the parent window is a dialog).
     */
    public static OKCancelDialog buildInstance(Component parent,ApplyableView userPanel,String title,boolean modal) {
        // Throws IllegalArgumentException for a null parent or one with no enclosing Frame or
        // Dialog.
        Component parentWindow = IndependentModalDialog.getParentWindow(parent);

        if(parentWindow instanceof Dialog) {
            return(new OKCancelDialog((Dialog)parentWindow, userPanel, title, modal));
        }
        else if(parentWindow instanceof Frame) {
            return(new OKCancelDialog((Frame)parentWindow, userPanel, title, false));
        }
        else {
        	throw new IllegalArgumentException(ResourceBundleManager.getString("parent.component.does.not.have.parent.dialog.or.frame"));
        }
    }

    /**
     * OK pressed.
     *
     */
    public void onOk() {
        // The dialog stays open when apply fails, so the user can correct the data.
        if(onApply()) {
            close();
        }
    }

    /**
     * Apply changes.
     *
     * @return A boolean indicating whether the apply action was
     * 		   successful (e.g., no bad data).
     *
     */
    protected boolean onApply() {
    	// The constructors accept only an ApplyableView, so this cast holds.
    	ApplyableView view = (ApplyableView) userPanel;

        // if the view is not ready to apply, it will supply an error,
        // which we then display
        String errorDesc = view.canApply();

        if(errorDesc == null) {
            view.apply();
        }
        else {
            // The error is shown over this dialog, and apply is not called.
            JOptionPane.showMessageDialog(this, errorDesc, ResourceBundleManager.getString("error"), JOptionPane.ERROR_MESSAGE);
            return(false);
        }

        return(true);
    }
}
