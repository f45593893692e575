/*
 * Shows a modal progress dialog driven by currentProgress calls from the code doing the work. The
 * pair (0,0) opens the dialog, (100,100) closes it, and any other pair sets the bar to a
 * percentage on the Swing event thread. Cancel only sets a volatile flag. The next currentProgress
 * call then closes the dialog and throws MonitorCanceledException to the caller. The (0,0) call
 * must come before any intermediate value, because the bar is created by display.
 */
package com.ellelia.monitor.view;

import com.ellelia.monitor.MonitorConstants;
import com.ellelia.simulator.view.IndependentModalDialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

public class MonitorProgress {
    
    private static final String STR_EXTRACTING_ATTRIBS = 
        MonitorConstants.get("extracting.attribs");
    private static final String STR_CANCEL = MonitorConstants.get("cancel");

    protected Component parent;
    protected JProgressBar totalProgress = null;
    protected IndependentModalDialog dialog;
    protected volatile boolean actionCanceled = false;

    public MonitorProgress() {
        // Uses the currently active window as parent; this is null when none of the application's
        // windows is active.
        this(KeyboardFocusManager.getCurrentKeyboardFocusManager()
                .getActiveWindow());
    }

    public MonitorProgress(Component parent) {
        this.parent = parent;
    }

    public void currentProgress(int part, int whole) {
        if (actionCanceled) {
            dispose();
            throw new MonitorCanceledException();
        }

        if (part == 0 && whole == 0) {
            display();
        } else if (part == 100 && whole == 100) {
            dispose();
        } else {
            // Computed in double, then truncated: part 25 of whole 200 gives 0.125 * 100 = 12.5,
            // so the bar shows 12.
            final int current = (int) ((double) part / (double) whole * 100);
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    totalProgress.setValue(current);
                }
            });
        }
    }

    public void display() {
        totalProgress = new JProgressBar(0, 100);
        
        dialog = IndependentModalDialog.buildInstance(parent, STR_EXTRACTING_ATTRIBS);
        
        JPanel contents = new JPanel(new BorderLayout());
        
        JPanel wrapper = new JPanel();
        
        totalProgress.setPreferredSize(
                    new Dimension(300, totalProgress.getPreferredSize().height));
        wrapper.add(totalProgress);
        
        contents.add(wrapper, BorderLayout.CENTER);
        
        JButton cancelBtn = new JButton(STR_CANCEL);
        cancelBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Only sets the flag; the dialog stays open until the worker's next progress call.
                actionCanceled = true;
            }
        });
        
        wrapper = new JPanel();
        wrapper.add(cancelBtn);
        
        contents.add(wrapper, BorderLayout.SOUTH);
        
        dialog.getContentPane().add(contents);
        // The window close button does nothing, so Cancel is the only way to ask for a stop.
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        
        dialog.displayCenter(parent);
    }

    public void dispose() {
        // The null check lets dispose run even if display never did.
        if (dialog != null) {
            dialog.dispose();
        }
    }
}
