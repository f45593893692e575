/*
 * Shows a progress panel while a cached report is being recovered. The constructor starts a
 * background thread that advances a looping progress bar every half second until closeDialog sets
 * the volatile stop flag and interrupts it. showDialog builds the dialog once, only when the
 * parent resolves to a Frame, and displays it from a new thread. The dialog's single button is
 * relabelled as cancel and calls apply, which cancels the report cache.
 */
package com.ellelia.simulator.output.cache.view;

import com.ellelia.gui.OkDialog;
import com.ellelia.simulator.output.cache.ReportDiskCache;
import com.ellelia.simulator.view.ApplyableView;
import com.ellelia.simulator.view.IndependentModalDialog;
import com.ellelia.simulator.view.ResourceBundleManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.border.TitledBorder;

/**
 * Responsible to show report loading dialog.
 */
public class ReportRecoveryProgressView extends ApplyableView {
    private static final String STR_LOADING_REPORT = ResourceBundleManager.getString("loading.report.from.cache");
    private static final String STR_LOADING        = ResourceBundleManager.getString("loading.report");
    private static final String STR_ACTION_PROGRESS = ResourceBundleManager.getString("action.progress");
    private static final String STR_CANCEL          = ResourceBundleManager.getString("cancel");
    
    /**
     * The bar runs 0 to 20 and starts at 2; at one step per 500 ms it climbs from 2 to 20 in 9
     * seconds, then wraps to 0.
     */
    private static final int MIN_PROGRESS = 0;
    private static final int START_PROGRESS = 2;
    private static final int MAX_PROGRESS = 20;
    
    protected OkDialog dialog;
    protected ReportDiskCache reportCache;
    protected JProgressBar progressBar;
    protected Thread progressThread;
    /**
     * Volatile so that a write by closeDialog is seen by the animation thread and the display
     * thread without locking.
     */
    protected volatile boolean stop = false;
    
    public ReportRecoveryProgressView( ReportDiskCache reportCache ) {
        this.reportCache= reportCache;
        init();
    }

    public void init() {
        this.setLayout(new BorderLayout());
        this.setBorder( new TitledBorder(STR_ACTION_PROGRESS) );
      
        progressBar = new JProgressBar( MIN_PROGRESS, MAX_PROGRESS );
        progressBar.setValue( START_PROGRESS );
        JPanel progressPanel = new JPanel();
        progressPanel.add(progressBar);
        JPanel centerPanel = new JPanel( new BorderLayout() );
        JLabel message;
        message = new JLabel( STR_LOADING_REPORT, JLabel.CENTER );
        centerPanel.add( message, BorderLayout.NORTH );
        centerPanel.add( progressPanel, BorderLayout.CENTER );
        this.add( centerPanel, BorderLayout.CENTER );

        progressThread = new Thread( new Runnable() {
                // The counter lives in the Runnable, so only the animation thread changes it.
                int progress = START_PROGRESS;
                public void run() {
                    try {
                        while ( !stop ) {
                            Thread.sleep(500);
                            progress++;
                            // Wraps the bar instead of stopping it: after 20 the next step gives
                            // 21, which is reset to 0.
                            if ( progress > MAX_PROGRESS ) {
                                progress = MIN_PROGRESS;
                            }
                            progressBar.setValue( progress );
                        }
                    } catch ( InterruptedException e ) {
                    }
                }
            } );
        progressThread.start();
    }
    
    @Override
    public String canApply() {
        // No input to check, so applying is always allowed.
        return null;
    }

    @Override
    public void apply() {
        // Reached through the relabelled button, so pressing it asks the cache to stop loading.
        reportCache.cancel();
    }
    
    public JDialog showDialog( final Component parent ) {
        // Later calls return the existing dialog; if the parent window is not a Frame, dialog
        // stays null and null is returned.
        if ( dialog == null ) {
            final Component parentWindow = IndependentModalDialog.getParentWindow( parent );
            if ( parentWindow instanceof Frame ) {
                dialog = new ProgressDialog( (Frame)parentWindow, ReportRecoveryProgressView.this, STR_LOADING );
                dialog.setPreferredSize( ViewCommons.getDialogSize() );
                // display the dialog on a separate thread so the current thread is not blocked
                new Thread( new Runnable() {
                    public void run() {
                        // Skips display if closeDialog already ran before this thread got to
                        // start.
                        if ( !stop ) {
                            dialog.display();
                        }
                    }
                } ).start();
            }
        }
        return dialog;
    }

    public void closeDialog() {
        // Fills the bar so it ends at full before the dialog closes.
        progressBar.setValue( MAX_PROGRESS );
        if ( progressThread != null ) {
            stop= true;
            progressThread.interrupt();
        }
        if ( dialog != null ) {
            // close the dialog
            dialog.close();
        }
    }

    private class ProgressDialog extends OkDialog {

        public ProgressDialog(Frame parentFrame, JComponent content, String title) {
            super(parentFrame, content, title, false);
        }

        
        @Override
        protected void initDialog(Component content) {
            super.initDialog(content);
            // Relabels the dialog's single button so it serves as cancel.
            this.okButton.setText( STR_CANCEL );
        }


        @Override
        protected void onOk() {
            // Runs apply first, cancelling the cache load, before the dialog's own OK handling.
            if ( userPanel instanceof ApplyableView )
                ((ApplyableView)userPanel).apply();
            super.onOk();
        }
    }
}
