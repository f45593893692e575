/*
 * Shows a modal progress bar sized to the number of files being checked in. Each
 * incrementNumberFile call moves the bar one step, and the Stop button only raises flagAbort for
 * the check-in loop to poll.
 */
package webtool.tfm.gui;

import com.ellelia.app.App;
import com.ellelia.gui.ModalDialog;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.border.EmptyBorder;

import webtool.app.WebtoolConstants;

/**
 * Progress dialog for check-in of selected files; it closes itself after the last file, or is
 * closed by the check-in loop once Stop is seen. The caller shows it after starting that loop,
 * since showing the modal dialog blocks.
 */
class CheckInProgressDisplay extends ModalDialog {
    private static final String STR_CHECKING_IN_GHOST =
        WebtoolConstants.get("checking.in.ghost.files");
    private static final String STR_STOP = WebtoolConstants.get("stop");
    private static final String STR_STOPPING = WebtoolConstants.get("stopping2");
    private JProgressBar jpb;
    private JButton jbAbort;
    /**
     * Set on the event thread by the Stop handler and read by the check-in loop after each file;
     * nothing resets it, so one instance serves one run.
     */
    boolean flagAbort = false;
    /**
     * Count of files finished so far; it drives both the bar value and the self-close test.
     */
    private int numberFile = 0;
    private int totalFiles;

    CheckInProgressDisplay(Dialog dParent, int set_totalFiles) {
        super(dParent, STR_CHECKING_IN_GHOST);
        totalFiles = set_totalFiles;
        // The bar's range is 0 to totalFiles, so each incrementNumberFile call moves it one step;
        // with 4 files the third call shows 3 of 4.
        jpb = new JProgressBar(JProgressBar.HORIZONTAL, 0, totalFiles);
        JPanel jpProgress = new JPanel();
        jpProgress.setLayout(new BorderLayout());
        jpProgress.add(jpb, BorderLayout.CENTER);
        jpProgress.setBorder(new EmptyBorder(7, 5, 3, 7));
        jbAbort = new JButton(" " + STR_STOP + " ");
        jbAbort.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                // Disabling the button makes further clicks do nothing; the loop still finishes
                // its current file before it sees the flag.
                jbAbort.setText(STR_STOPPING);
                jbAbort.setEnabled(false);
                flagAbort = true;
            }
        });
        JPanel jpAbort = new JPanel();
        jpAbort.add(jbAbort);
        JPanel jpTop = new JPanel();
        jpTop.setLayout(new BorderLayout());
        jpTop.add(jpProgress, BorderLayout.CENTER);
        jpTop.add(jpAbort, BorderLayout.SOUTH);
        getContentPane().add(jpTop);
        pack();
        Dimension d = getSize();
        // Doubles the packed width so the bar is wider than its preferred size, while the packed
        // height is kept.
        d.width *= 2;
        setSize(d);
        App.centerDialog(this);
    }

    public void run()
    {
    }

    public void incrementNumberFile() {
        numberFile++;
        jpb.setValue(numberFile);
        // The dialog closes only when the count equals the total given to the constructor; if the
        // loop ends early on Stop, it is disposed there instead.
        if (numberFile == totalFiles) {
            dispose();
        }
    }
}
