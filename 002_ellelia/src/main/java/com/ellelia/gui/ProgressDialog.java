/*
 * Shows a non-modal dialog with a progress bar and a Cancel button, centred over an owner frame
 * that stays disabled while the dialog is up. doAction starts the given Runnable on a new thread,
 * shows the dialog, blocks the calling thread in join until the runnable ends, then closes the
 * dialog and re-enables the owner. The worker reports progress in percent through setValue or
 * increment, and both return false once the dialog was cancelled. Cancel also interrupts the
 * worker thread, so the runnable must check that return value or its interrupt status to stop
 * early.
 */
package com.ellelia.gui;

import com.ellelia.util.AppLogger;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

@SuppressWarnings("serial")
public class ProgressDialog extends JDialog {

    private final int MIN = 0;
    /**
     * Percentages are scaled onto 0..MAX, which gives a resolution of 0.01 percent: 100 percent
     * maps to 10000.
     */
    private final int MAX = 10000;
    private final int PD_WIDTH = 240;
    private final int PD_HEIGHT = 90;
    private final int BAR_WIDTH = 200;
    private final int BAR_HEIGHT = 15;
    private static final String NL_ELLIPSIS = "..."; //$NON-NLS-1$

    private Frame owner;
    private JProgressBar progress;
    private JButton actionButton;
    private boolean cancelled;

    public ProgressDialog (String title, Frame frame) {
        super (frame);
        // The listener registered here reads the owner field only when the window closes, which is
        // after the constructor has set it.
        initModality();
        this.owner = frame;
        this.cancelled = false;
        setTitle(title + NL_ELLIPSIS);
        setSize(PD_WIDTH, PD_HEIGHT);
        int parentWidth = this.owner.getSize().width;
        int parentHeight = this.owner.getSize().height;
        int parentX = this.owner.getLocationOnScreen().x;
        int parentY = this.owner.getLocationOnScreen().y;
        // This centres the dialog on the owner's screen position. With an 800x600 owner at
        // (100,50), it lands at x = 400-120+100 = 380 and y = 300-45+50 = 305. getLocationOnScreen
        // requires the owner to be showing on screen.
        setLocation(new Point( parentWidth/2 - PD_WIDTH/2 + parentX, parentHeight/2 - PD_HEIGHT/2 + parentY));
        getContentPane().setLayout(new GridLayout(2,1));
        progress = new JProgressBar(MIN, MAX);
        progress.setPreferredSize(new Dimension(BAR_WIDTH, BAR_HEIGHT));
        progress.setBackground(Color.white);
        progress.setForeground(Color.blue);
        actionButton = new JButton(GuiConstants.get("cancel")); //$NON-NLS-1$
        JPanel progressPanel = new JPanel();
        progressPanel.add(progress);
        getContentPane().add(progressPanel);
        JPanel actionButtonPanel = new JPanel();
        actionButtonPanel.add(actionButton);
        getContentPane().add(actionButtonPanel);
        registerListeners();
    }

    private void registerListeners() {
        this.actionButton.addActionListener( new ActionListener() {
            public void actionPerformed (ActionEvent e) {
                // The button is disabled so that a second click cannot repeat the cancel. The
                // cancelled flag is what setValue and increment report back to the worker.
                actionButton.setEnabled(false);
                cancelled = true;
                close();
            }
        });
        // This closing listener and the one from initModality both run, and each of them
        // re-enables the owner.
        addWindowListener( new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                cancelled = true;
                close();
            }
        });
    }

    private void initModality() {
        setModal(false);
        addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                owner.setEnabled(true);
            }
        });
    }

    public boolean setValue (double percentage) {
        // For example, 42.5 percent becomes 4250. The bar's range model clamps any value outside
        // 0..MAX.
        double value = (double) percentage * 0.01 * (double) MAX;
        this.progress.setValue((int) value);
        return !this.cancelled;
    }

    public boolean increment (double percentage) {
        double value = (double) percentage * 0.01 * (double) MAX;
        // The value is truncated after adding it to the bar's current value. A step of 0.005
        // percent gives 0.5, so it adds nothing, and such tiny steps never accumulate.
        this.progress.setValue((int) (value + this.progress.getValue()));
        return !this.cancelled;
    }

    public void close () {
        owner.setEnabled(true);
        dispose();
    }

    public boolean isCancelled() {
        return this.cancelled;
    }

    public void doAction (Runnable action) {
        final Thread actionThread = new Thread(action);
        // This runs next to the cancel listener from registerListeners. It is removed in the
        // finally block so that repeated doAction calls do not pile up interrupt listeners.
        ActionListener ac = new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                actionThread.interrupt();
                return;
            }
        };
        this.actionButton.addActionListener(ac);
        owner.setEnabled(false);
        setVisible(true);
        actionThread.start();
        try {
            // If the calling thread is interrupted while waiting here, the exception is logged and
            // the dialog closes while the worker may still be running.
            actionThread.join();
        }
        catch (InterruptedException ex) {AppLogger.logException(ex);}
        finally {this.actionButton.removeActionListener(ac);}
        // This runs even when Cancel has already closed the dialog.
        close();
    }

}
