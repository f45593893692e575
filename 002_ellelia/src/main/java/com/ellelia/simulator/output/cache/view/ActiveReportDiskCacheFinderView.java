/*
 * Shows a status panel while an active report disk cache is searched for, then replaces it with a
 * found, cannot-open or not-found message once progress reaches its end. The caller feeds progress
 * through setCacheFinderProgress. On the final value that method asks the finder for the active
 * cache, checks the simulator state and records a FinderState. showDialog wraps the panel in a
 * FinderDialog whose OK button calls apply. apply runs the runnable given to setApplyRunnable on a
 * new thread, and only when the state is CAN_OPEN.
 */
package com.ellelia.simulator.output.cache.view;

import com.ellelia.gui.OkDialog;
import com.ellelia.simulator.Simulator;
import com.ellelia.simulator.output.cache.ActiveReportDiskCacheFinder;
import com.ellelia.simulator.output.cache.ReportDiskCache;
import com.ellelia.simulator.view.ApplyableView;
import com.ellelia.simulator.view.IndependentModalDialog;
import com.ellelia.simulator.view.ResourceBundleManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.border.TitledBorder;

public class ActiveReportDiskCacheFinderView extends ApplyableView {
    /**
     * Resource strings are resolved once, at class load, through ResourceBundleManager.
     */
    private static final String STR_ACTION_STATUS                       = ResourceBundleManager.getString("action.status");
    private static final String STR_LOCATING_ACTIVE_REPORT_CACHE        = ResourceBundleManager.getString("locating.active.report.cache");
    private static final String STR_OPEN_ACTIVE_REPORT                  = ResourceBundleManager.getString("open.active.report");
    private static final String STR_FOUND_ACTIVE_DISK_CACHE_REPORT      = ResourceBundleManager.getString("found.active.disk.cache.report");
    private static final String STR_ACTIVE_REPORTS_DISK_CACHE_NOT_FOUND = ResourceBundleManager.getString("active.report.disk.cache.not.found");
    private static final String STR_OPEN_ACTIVE_REPORT_IN_SEPARATE_PROCESS = ResourceBundleManager.getString("open.active.report.in.separate.process");

    private ActiveReportDiskCacheFinder finder;

    private JPanel centerPanel;
    private JProgressBar progress;

    private Runnable applyRunnable;
    /**
     * Starts as SEARCHING in init and is changed only by setCacheFinderProgress, to one of the
     * other three values; apply reads it to decide whether to act.
     */
    private FinderState finderState;
    private FinderDialog finderDialog;

    public ActiveReportDiskCacheFinderView(ActiveReportDiskCacheFinder finder) {
        this.finder = finder;
        init();
    }

    protected void init() {
        this.setBorder( new TitledBorder( STR_ACTION_STATUS ) );
        this.setLayout(new BorderLayout());
        centerPanel  = new JPanel(new BorderLayout());
        centerPanel.add( new JLabel( STR_LOCATING_ACTIVE_REPORT_CACHE, JLabel.CENTER ), BorderLayout.NORTH );
        // The range 0 to 10 matches the threshold in setCacheFinderProgress, where a value of 10
        // or more ends the search display.
        progress = new JProgressBar( 0, 10 );
        JPanel progressPanel = new JPanel();
        progressPanel.add(progress);
        centerPanel.add(progressPanel, BorderLayout.CENTER);
        this.add( centerPanel, BorderLayout.CENTER);
        finderState = FinderState.SEARCHING;
    }

    public ActiveReportDiskCacheFinder getFinder() {
        return finder;
    }

    /**
     * Values below 10 only move the bar; at 10 or above the whole center panel is rebuilt, so
     * calling again with 10 rebuilds it again and reads the finder afresh.
     */
    public void setCacheFinderProgress(int value) {
        progress.setValue( value );
        if ( value >= 10 ) {
            ReportDiskCache activeCache= finder.getActiveReportCache();
            // The old panel holding the label and bar is removed before the new one is added,
            // otherwise both would compete for the CENTER slot.
            remove( centerPanel);
            centerPanel = new JPanel();
            if ( activeCache != null ) {
                JLabel label;
                Icon icon;
                int state = Simulator.instance().getState();
                // With a cache found, simulator states 30, 20 and 40 lead to the separate-process
                // warning and CANNOT_OPEN; any other state gives the info message and CAN_OPEN.
                if ( state != 30 && state != 20 && state != 40 ) {
                    label = new JLabel( STR_FOUND_ACTIVE_DISK_CACHE_REPORT, JLabel.CENTER );
                    icon = ViewCommons.getInfoIcon();
                    // The icon may be null when the look and feel supplies none, so the label is
                    // rebuilt with an icon only when one exists.
                    if ( icon != null )
                        label = new JLabel( STR_FOUND_ACTIVE_DISK_CACHE_REPORT, icon, JLabel.CENTER );
                    centerPanel.add( label, BorderLayout.CENTER );
                    finderState = FinderState.CAN_OPEN;
                } else {
                    label = new JLabel( STR_OPEN_ACTIVE_REPORT_IN_SEPARATE_PROCESS, JLabel.CENTER );
                    icon = ViewCommons.getWarningIcon();
                    if ( icon != null )
                        label = new JLabel( STR_OPEN_ACTIVE_REPORT_IN_SEPARATE_PROCESS, icon, JLabel.CENTER );
                    centerPanel.add( label, BorderLayout.CENTER );
                    finderState = FinderState.CANNOT_OPEN;
                }
            } else {
                JLabel label = new JLabel( STR_ACTIVE_REPORTS_DISK_CACHE_NOT_FOUND, JLabel.CENTER );
                Icon icon = ViewCommons.getErrorIcon();
                if ( icon != null )
                    label = new JLabel( STR_ACTIVE_REPORTS_DISK_CACHE_NOT_FOUND, icon, JLabel.CENTER );
                centerPanel.add( label, BorderLayout.CENTER );
                finderState = FinderState.NOT_FOUND;
            }
            this.add( centerPanel, BorderLayout.CENTER );
            // Revalidate and repaint make Swing lay out and draw the swapped panel, since the
            // component tree changed after being shown.
            revalidate();
            repaint();
        }
    }

    /**
     * Builds a new FinderDialog on each call when the parent's window is a Frame; otherwise it
     * returns whatever dialog an earlier call left, which is null on the first call.
     */
    public OkDialog showDialog(Component parent) {
        Component parentWindow = IndependentModalDialog.getParentWindow( parent );
        if ( parentWindow instanceof Frame ) {
            finderDialog = new FinderDialog( (Frame)parentWindow, this, STR_OPEN_ACTIVE_REPORT );
            finderDialog.setPreferredSize( ViewCommons.getDialogSize() );
            finderDialog.display();
        }
        return finderDialog;
    }

    public void setApplyRunnable(Runnable r) {
        applyRunnable = r;
    }

    @Override
    public String canApply() {
        return null;
    }

    @Override
    public void apply() {
        // Only CAN_OPEN triggers the runnable; SEARCHING, CANNOT_OPEN and NOT_FOUND make OK a
        // no-op, and a null runnable is skipped.
        switch( finderState ) {
        case CAN_OPEN:
            if ( applyRunnable != null ) {
                // The runnable runs on its own thread, so the dialog's OK handler returns without
                // waiting for it.
                new Thread( new Runnable() {
                    public void run() {
                        applyRunnable.run();
                    }
                }).start();
            }
            break;
        default:
            break;
        }
    }

    private static enum FinderState {
        SEARCHING, CAN_OPEN, CANNOT_OPEN, NOT_FOUND
    }

    public class FinderDialog extends OkDialog {

        public FinderDialog(Frame parentFrame, JComponent content, String title) {
            super(parentFrame, content, title, false);
        }

        public void setOkButtonTitle( String title ) {
            okButton.setText( title );
        }

        @Override
        public void onOk() {
            // The base OK handling runs first, then apply on the wrapped panel when it is an
            // ApplyableView.
            super.onOk();
            if ( userPanel instanceof ApplyableView )
                ((ApplyableView)userPanel).apply();
        }
    }
}
