/*
 * Shows a dialog with a message and a cancel button while a given Runnable runs on its own thread.
 * Both constructors call init, which wraps the operation, builds the thread and lays out the label
 * and button; start then launches the thread and shows the dialog centred on the parent. When the
 * operation returns, the dialog disposes itself on the event thread. Closing the window or
 * pressing cancel interrupts the thread, waits for it to end, then disposes.
 */
package com.ellelia.simulator.view;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JLabel;

/**
 * Dialog that allows the user to cancel a long-running process.
 *  
 */
public class CancelableOperationDialog extends IndependentModalDialog {

    protected Thread operationThread;
    protected JButton cancelBtn;
    protected JLabel messageLbl;

    public CancelableOperationDialog(Frame parent, String title, String message, final Runnable operation) {
        super(parent, title);
        init(message, operation);
    }

    public CancelableOperationDialog(Dialog parent, String title, String message, final Runnable operation) {
        super(parent, title);
        init(message, operation);
    }

    public static CancelableOperationDialog buildInstance(Component parent,
        String title, String message, Runnable operation) {

        Component w = getParentWindow(parent);

        // Dialog is tested before Frame; a parent window of neither type raises
        // IllegalArgumentException.
        if (w instanceof Dialog) {
            return new CancelableOperationDialog((Dialog)w, title, message, operation); 
        } 
        
        if (w instanceof Frame) {
            return new CancelableOperationDialog((Frame)w, title, message, operation); 
        }
        
        throw new IllegalArgumentException(ResourceBundleManager.getString("parent.component.does.not.have.parent.dialog.or.frame")); //$NON-NLS-1$
        
    }
    
    
    protected void init(String message, final Runnable operation) {
        
        Runnable operationWrapper = new Runnable() {
            public void run() {
                operation.run();
                // The wrapper runs on operationThread, so disposal is queued onto the AWT event
                // thread rather than done here.
                EventQueue.invokeLater(new Runnable() {
                    public void run() {
                        CancelableOperationDialog.this.dispose();
                    }
                });
            }
        };
        
        operationThread = new Thread(operationWrapper);

        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                cancel();
            }
        });
        Container content = getContentPane();
        content.setLayout(new BorderLayout());
        
        cancelBtn = new JButton(ResourceBundleManager.getString("cancel")); //$NON-NLS-1$
        cancelBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                cancel();
            }
        });
        messageLbl = new JLabel(message);
        content.add(messageLbl, BorderLayout.NORTH);
        content.add(cancelBtn, BorderLayout.SOUTH);
    }

    public void start() {
        // The thread starts before the dialog is displayed, so the operation is already running
        // while the dialog is shown.
        operationThread.start();
        displayCenter(parent); 
    }

    /**
     * Cancel the operation and dispose the dialog.
     */
    protected void cancel() {
        // Interrupting only sets the thread's flag; the operation stops early only if it checks
        // that flag or is in an interruptible blocking call.
        operationThread.interrupt();

        messageLbl.setText(ResourceBundleManager.getString("exiting.operation")); //$NON-NLS-1$
        try {
            // Waits until the operation has returned, so the dialog is not disposed while it is
            // still running.
            operationThread.join();
        } catch (InterruptedException ignore) {
        } // ignore
        dispose();
    }
}
