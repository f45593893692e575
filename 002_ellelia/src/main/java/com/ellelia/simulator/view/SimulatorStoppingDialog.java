/*
 * Shows a modal dialog while the simulator is stopping. It has two status lines, a progress bar
 * that a background thread steps forward about once a second, and a button that forces the stop.
 * The thread starts in init when the dialog is built and runs until dispose interrupts it.
 * buildSimulatorStoppingDialog picks the Frame or Dialog constructor from the type of the parent's
 * window.
 */
package com.ellelia.simulator.view;

import com.ellelia.simulator.Simulator;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

public class SimulatorStoppingDialog extends IndependentModalDialog {
    protected Thread progressThread;

    public SimulatorStoppingDialog(Frame parent, String title) {
        super(parent, title);
        init();
    }

    public SimulatorStoppingDialog(Dialog parent, String title) {
        super(parent, title);
        init();
    }

    protected void init() {
        // Closing from the title bar does nothing, so the dialog stays open until code disposes
        // it.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        String latestActionText1 = ResourceBundleManager.getString("stopped.generating") + " " + ResourceBundleManager.getString("agents") + "."; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        String latestActionText2 = ResourceBundleManager.getString("sent.interrupt.signals") + "."; //$NON-NLS-1$ //$NON-NLS-2$
        // pad the first text so the label does not shrink when the second text replaces it
        while (latestActionText1.length() < latestActionText2.length()) {
            // For example, a 20-character first text next to a 26-character second text gets six
            // trailing spaces.
            latestActionText1 += " "; //$NON-NLS-1$
        }
        String stateLabelText = ResourceBundleManager.getString("waiting.for.remaining") + " " + ResourceBundleManager.getString("agents") + " " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                + ResourceBundleManager.getString("to.exit") + "..."; //$NON-NLS-1$ //$NON-NLS-2$

        final JLabel stateLabel = new JLabel(stateLabelText);
        final JLabel latestActionLabel = new JLabel(latestActionText1);
        JProgressBar progress = new JProgressBar(0, 100);

        final JButton forceStopBtn = new JButton(ResourceBundleManager.getString("force.stop")); //$NON-NLS-1$
        forceStopBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // After stopForced returns, the upper line switches to the interrupt message.
                Simulator.instance().stopForced();
                latestActionLabel.setText(latestActionText2);
            }
        });

        JPanel messagePanel = new JPanel(new BorderLayout());
        messagePanel.add(latestActionLabel, BorderLayout.NORTH);
        messagePanel.add(stateLabel, BorderLayout.SOUTH);

        JPanel progressPanel = new JPanel();
        progressPanel.add(progress);

        JPanel forceStopBtnPanel = new JPanel();
        forceStopBtnPanel.add(forceStopBtn);

        JPanel content = new JPanel(new BorderLayout(10, 10));
        content.setBorder(new EmptyBorder(10, 10, 10, 10));
        content.add(messagePanel, BorderLayout.NORTH);
        content.add(progressPanel, BorderLayout.CENTER);
        content.add(forceStopBtnPanel, BorderLayout.SOUTH);

        getContentPane().add(content);

        Runnable progressRunnable = new Runnable() {
            public void run() {
                try {
                    // The private lock makes wait(1000) legal. Nothing ever notifies it, so each
                    // pass pauses about one second unless the thread is interrupted.
                    Object wait = new Object();
                    while (true) {
                        synchronized (wait) {
                            // The bar is changed on the event dispatch thread rather than on this
                            // background thread.
                            SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                    int value = progress.getValue();
                                    // Starting from 0 the value goes 20, 40, 60, 80, 100. From 100
                                    // the next step would be 120, which exceeds 100, so it wraps
                                    // to 0, a cycle of six ticks.
                                    if (value + 20 > 100) {
                                        value = 0;
                                    } else {
                                        value += 20;
                                    }
                                    progress.setValue(value);
                                }
                            });
                            wait.wait(1000);
                        }
                    }
                } catch (InterruptedException ie) {
                    // An interrupt from dispose ends the loop and the thread with it.
                    return;
                }
            }
        };
        progressThread = new Thread(progressRunnable);
        progressThread.start();
    }

    public void dispose() {
        super.dispose();
        if (progressThread != null) {
            // This still stops the thread if the interrupt lands between waits, because wait
            // throws at once when the interrupt flag is already set.
            progressThread.interrupt();
        }
    }

    /**
     * Dialog is checked before Frame. A parent whose window is neither raises
     * IllegalArgumentException with a localized message.
     */
    public static SimulatorStoppingDialog buildSimulatorStoppingDialog(Component parent) {
        String title = ResourceBundleManager.getString("stopping"); //$NON-NLS-1$
        Component parentWindow = getParentWindow(parent);
        if (parentWindow instanceof Dialog) {
            return new SimulatorStoppingDialog((Dialog) parentWindow, title);
        } else if (parentWindow instanceof Frame) {
            return new SimulatorStoppingDialog((Frame) parentWindow, title);
        } else {
            throw new IllegalArgumentException(ResourceBundleManager.getString("parent.component.does.not.have.parent.dialog.or.frame")); //$NON-NLS-1$
        }
    }
}
