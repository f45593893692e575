package com.ellelia.starter.view;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * This is an action designed to provide the user with
 * feedback when an long-running action is under way. It can also notify
 * the user that connection is being attempted.
 * 
 */
public class ReportProgressAction extends ProgressAction {
    
    /**
     * NL_KEY and KEY hold the same string.
     */
    private static final String NL_KEY = "ReportProgressAction";//NON-NLS-1$
    public static final String KEY = "ReportProgressAction";//NON-NLS-1$
    
    /**
     * Only showString sets this to true; the setter is the only way to clear it.
     */
    private boolean showingString = false;
    
    /**
     * ProgressAction constructor
     */
    public ReportProgressAction(ObjectRunnable userAction, String header, String details) {
        super(userAction, header, details);
    }
    
    /**
     * Shows the specified string below the progress view and enlarges
     * the action dialog to make room for it.
     * 
     * @param string string which should be shown inside a
     * <code>JLabel</code>
     */
    public void showString(String string) {
        // Each call adds another label panel and grows the dialog by another 30 pixels; nothing
        // here removes an earlier label. It changes live Swing components, so call it on the Swing
        // thread.
        JPanel labelPanel = new JPanel(new BorderLayout());
        JLabel label = new JLabel(string);
        labelPanel.add(label);
        progressView.add(labelPanel, BorderLayout.SOUTH);
        Dimension oldSize = actionDialog.getSize();
        actionDialog.setSize(oldSize.width, oldSize.height + 
                30);
        // Lays out the newly added panel at the enlarged size.
        actionDialog.validate();
        setShowingString(true);
    }
    
    /**
     * Is action dialog showing a string
     * @return <code>true</code> if dialog is showing a message under
     * the progress bar or <code>false</code> otherwise
     */
    public boolean isShowingString() {
        return showingString;
    }
    
    /**
     * Sets value indicating if action dialog is showing a message under the
     * progress bar.
     * @param showString <code>true</code> indicates that this component is
     * showing message or <code>false</code> opposite
     */
    public void setShowingString(boolean showString) {
        showingString = showString;
    }
}
