/*
 * Shows a small non-modal dialog with an indeterminate progress bar while form tests load from the
 * named file. The dialog appears as soon as it is constructed; the caller then hands it the import
 * worker with attachWorker and calls close when loading ends. Cancel interrupts the attached
 * worker and closes the dialog.
 */
package webtool.form.gui;

import com.ellelia.swing.SwingWorker;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;

/**
 * Shows that form tests are being imported from a file; Cancel interrupts the import.
 */
public class TestImportProgressDialog
{
    private static final String STR_LOADING = WebtoolConstants.get("loading");
    private static final String STR_CANCEL = WebtoolConstants.get("cancel");

    private final JDialog dialog;
    private SwingWorker worker;

    public TestImportProgressDialog(String fileName)
    {
        WebtoolApp app = WebtoolApp.getWebtoolApp();
        // Non-modal, so setVisible at the end of the constructor returns at once and the caller
        // can go on to start the import.
        dialog = new JDialog(app != null ? app.getWebtoolConsole() : null, STR_LOADING + " " + fileName, false);
        JProgressBar bar = new JProgressBar();
        bar.setIndeterminate(true);
        JButton cancel = new JButton(STR_CANCEL);
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                // The worker is null until attachWorker is called; a Cancel before then only
                // closes the dialog.
                if (worker != null)
                    worker.interrupt();
                close();
            }
        });
        JPanel p = new JPanel(new BorderLayout(5, 5));
        p.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        p.add(new JLabel(fileName), BorderLayout.NORTH);
        p.add(bar, BorderLayout.CENTER);
        JPanel buttons = new JPanel();
        buttons.add(cancel);
        p.add(buttons, BorderLayout.SOUTH);
        dialog.getContentPane().add(p);
        dialog.pack();
        dialog.setLocationRelativeTo(dialog.getOwner());
        dialog.setVisible(true);
    }

    /**
     * Sets the worker doing the import, so that Cancel can interrupt it.
     */
    public void attachWorker(SwingWorker worker)
    {
        this.worker = worker;
    }

    /**
     * Called both by Cancel and by the caller when the import finishes.
     */
    public void close()
    {
        dialog.setVisible(false);
        dialog.dispose();
    }
}
