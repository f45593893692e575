package com.ellelia.simulator.output.cache.view;

import com.ellelia.simulator.output.SimulationOutput;
import com.ellelia.simulator.output.cache.ReportCacheManager;
import com.ellelia.simulator.output.cache.ReportDiskCache;
import com.ellelia.simulator.output.raw.FileRawOutput;
import com.ellelia.simulator.view.ApplyableView;
import com.ellelia.simulator.view.OKCancelDialog;
import com.ellelia.simulator.view.ResourceBundleManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableModel;

/**
 * View to display currently available recoverable report caches and allow recovery.
 */
public class ReportCacheManagerView extends ApplyableView {
    private static final String STR_REPORT_DATE = ResourceBundleManager.getString("report.date"); 
    private static final String STR_RECOVER_REPORT = ResourceBundleManager.getString("recover.report");
    private static final String STR_NO_RECOVERABLE_REPORTS_AVAILABLE = ResourceBundleManager.getString("no.recoverable.reports.available");
    private static final String STR_SELECT_REPORT_TO_RECOVER = ResourceBundleManager.getString("select.report.to.recover");
    private Component parent;
    private ReportCacheManager mgr;
    private JTable table;
    private Runnable applyRunnable;

    public ReportCacheManagerView(ReportCacheManager mgr, Component parent) {
        this.mgr = mgr;
        this.parent = parent;
        init();
    }

    /**
     * Initialize the frame to display a list of available reports or empty label if no reports are available.
     */
  private void init() {
        this.setLayout(new BorderLayout());
        // A table is built only when at least one recoverable cache exists. Otherwise table stays
        // null, and canApply and apply treat that as nothing to do.
        Vector<ReportDiskCache> recoverableReports = mgr.getRecoverableCachedReports();
        if (recoverableReports.size() > 0) {
            DefaultTableModel tableModel = new DefaultTableModel() {
                public boolean isCellEditable(int row, int column) {
                    return false;
                }
            };
            // Each ReportDiskCache becomes one row of this single column and is displayed through
            // its toString. recoverSelected reads the object back from column 0.
            tableModel.addColumn(STR_REPORT_DATE, recoverableReports );
            table = new JTable(tableModel);
            table.getTableHeader().setReorderingAllowed(false);
            table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            // The first row is preselected so that canApply passes without a click.
            table.setRowSelectionInterval(0, 0);
            JScrollPane scroll = new JScrollPane(table);
            this.add(scroll, BorderLayout.CENTER);
        }
        else {
            // The empty case takes the warning icon straight from UIManager. Unlike the
            // ViewCommons icons, it is not scaled.
            final String NL_WARN_ICON = "OptionPane.warningIcon"; 
            Icon icon = UIManager.getIcon(NL_WARN_ICON);
            this.add(new JLabel(STR_NO_RECOVERABLE_REPORTS_AVAILABLE, icon, JLabel.CENTER), BorderLayout.CENTER);
        } 
    }

    /**
     * Build and display the dialog containing this View.
     * @return dialog to contain and display this View.
     */
    public OKCancelDialog showDialog() {
        OKCancelDialog dialog = OKCancelDialog.buildInstance(parent, this, STR_RECOVER_REPORT);
        dialog.display();
        return dialog;
    }

    /**
     * Set the apply action to run asynchronously.
     * @param r runnable
     */
    public void setApplyRunnable(Runnable r) {
        applyRunnable = r;
    }

    /**
     * Return the SimulationOutput of the recovered report.
     * @return SimulationOutput of selected recovered report or null if it could not be recovered
     */
    public SimulationOutput recoverSelected() {
        // Call only when the table exists and canApply returned null, so that a row is selected.
        int sel = table.getSelectedRow();
        ReportDiskCache reportCache = (ReportDiskCache)table.getModel().getValueAt(sel, 0);
        SimulationOutput output = reportCache.recover(parent);
        if (output != null) {
            output.apply();
        }
        // Progress listeners are cleared whether recovery produced an output or returned null.
        FileRawOutput.removeAllProgressListeners();
        return output;
    }

    public Dimension getPreferredSize() {
        return new Dimension(300, 200);
    }

    public String canApply() {
        String err = null;
        // With no table this returns null, so the dialog accepts and apply() then does nothing.
        if ( table != null )
            err = ((table.getSelectedRow() >= 0) ? null : STR_SELECT_REPORT_TO_RECOVER);
        return err;
    }

    /**
     * Apply the action asynchronously - uses an anonymous Thread and Runnable to complete the action on a Thread
     * other than the calling thread.
     */
    public void apply() {
        // A null table means the list was empty, so OK on the empty view starts no thread.
        if ( applyRunnable != null && (table != null ) ) {
            new Thread( new Runnable() {
                public void run() {
                    applyRunnable.run();
                }
            }).start();
        }
    }

}
