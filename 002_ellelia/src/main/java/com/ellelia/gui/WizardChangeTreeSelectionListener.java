package com.ellelia.gui;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

/**
 * WizardChangeTreeSelectionListener implements the TreeSelectionListener
 * interface and alerts WizardModelState listeners whenever the selected
 * node changes.
 */
public class WizardChangeTreeSelectionListener implements TreeSelectionListener {

    /**
     * Model state.
     */
    private WizardModelState state;
    
    /**
     * Constructs a tree selection listener for the given WizardModelState.
     * Events moving the tree selection will alert this model state's listener 
     * list.
     * 
     * @param state Model state assign to selection events.
     */
    public WizardChangeTreeSelectionListener( WizardModelState state ) {
        // The state is not checked; a null state fails on the first selection event.
        this.state = state;
    }
    
    /**
     * Alerts model state's listeners of the tree selection change.
     */
    public void valueChanged( TreeSelectionEvent e ) {
        // Every selection change is forwarded, including one that clears the selection, with the
        // tree event passed into the new event.
        state.alertListeners( new WizardChangeEvent( e ) );
    }

}
