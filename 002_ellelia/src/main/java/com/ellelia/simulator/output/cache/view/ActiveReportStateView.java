/*
 * Builds a panel reporting that the active report cache is unavailable, with an error icon when
 * the look and feel provides one, and shows it in an OkDialog titled with the cannot-reload
 * message.
 */
package com.ellelia.simulator.output.cache.view;

import com.ellelia.gui.OkDialog;
import com.ellelia.simulator.view.IndependentModalDialog;
import com.ellelia.simulator.view.ResourceBundleManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;

import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class ActiveReportStateView extends JPanel {
    private static final String STR_CANNOT_RELOAD_REPORT     = ResourceBundleManager.getString("cannot.reload.report");
    private static final String STR_REPORT_CACHE_UNAVAILABLE = ResourceBundleManager.getString("report.cache.unavailable");
    private static final String STR_ACTIVE_REPORT_UNAVAILABLE_MESSAGE = ResourceBundleManager.getString("active.report.unavailable.message");

    public ActiveReportStateView() {
        this.setLayout( new BorderLayout() );
        this.setBorder( new TitledBorder( STR_REPORT_CACHE_UNAVAILABLE ) );
        JLabel label = new JLabel( STR_ACTIVE_REPORT_UNAVAILABLE_MESSAGE, JLabel.CENTER);
        Icon icon = ViewCommons.getErrorIcon();
        // The label is recreated with the icon only when one is available; otherwise the text-only
        // label stays.
        if ( icon != null )
            label = new JLabel( STR_ACTIVE_REPORT_UNAVAILABLE_MESSAGE, icon, JLabel.CENTER);
        this.add( label, BorderLayout.NORTH );
    }

    /**
     * Returns null without showing anything when the parent's window is not a Frame.
     */
    public JDialog showDialog( Component parent ) {
        OkDialog dialog = null;
        Component parentWindow = IndependentModalDialog.getParentWindow( parent );
        if ( parentWindow instanceof Frame ) {
            dialog = new OkDialog( (Frame)parentWindow, this, STR_CANNOT_RELOAD_REPORT );
            dialog.setPreferredSize( ViewCommons.getDialogSize() );
            dialog.display();
        }
        return dialog;
    }

}
