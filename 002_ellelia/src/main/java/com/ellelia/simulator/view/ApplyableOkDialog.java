package com.ellelia.simulator.view;

import com.ellelia.gui.OkDialog;

import java.awt.Dialog;
import java.awt.Frame;

import javax.swing.JOptionPane;

/**
 * <p>A dialog that contains an applyable view. When the user presses the Ok 
 * button, the view's settings are applied if the view reports no errors, 
 * and then the window is closed.</p>  
 */
public class ApplyableOkDialog extends OkDialog {
    
    /**
     * Construct a dialog that displays the user's view, with an ok button.
     * @param dialog Owner dialog.
     * @param userPanel The view contained in the dialog.
     * @param title The title of the dialog.
     */
    public ApplyableOkDialog(Dialog dialog, ApplyableView userPanel, String title) {
        super(dialog, userPanel, title);
    }
    
    /**
     * Construct a dialog that displays the user's view, with an ok button.
     * @param frame The owner frame.
     * @param userPanel The view contained in the dialog
     * @param title The title of the dialog
     */
    public ApplyableOkDialog(Frame frame, ApplyableView userPanel, String title) {
        super(frame, userPanel, title);
    }
    
    /**
     * <p>Applies all changes, then closes the window.</p>
     */
    protected void onOk() {
        // The dialog closes only after a successful apply. On an error it stays open so the user
        // can correct the input.
        if (onApply()) { 
            close();
        }
    }
    /**
     * Applies the changes if no errors in the view exist.
     * @return True if changes were applied.
     */
    protected boolean onApply() {
        // Both constructors take an ApplyableView as the user panel, which is what makes this cast
        // hold.
        ApplyableView view = (ApplyableView)userPanel;
        // canApply is checked first. A non-null message is shown, nothing is applied, and false is
        // returned.
        String errorDesc = view.canApply();
        if (errorDesc != null) { 
            JOptionPane.showMessageDialog(this, errorDesc, ResourceBundleManager.getString("error"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
            return false; 
        }
        view.apply();
        return true;
    }
}
