package webtool.errview;

import com.ellelia.swing.SwingWorker;
import com.ellelia.util.BaseLocation;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;

/**
 * The window that shows the progress of loading a saved report. Its Cancel button interrupts
 * the loading worker; ErrorView.readExternal stops when it sees the interrupt.
 */
public class OpenReportProgress
{
    private static final String STR_LOADING = WebtoolConstants.get("loading");
    private static final String STR_CANCEL = WebtoolConstants.get("cancel");

    private final JDialog dialog;
    private final JProgressBar bar;
    private SwingWorker worker;

    public OpenReportProgress(BaseLocation file)
    {
        WebtoolApp app = WebtoolApp.getWebtoolApp();
        dialog = new JDialog(app != null ? app.getWebtoolConsole() : null,
            STR_LOADING + " " + file.getName(), false);
        bar = new JProgressBar();
        bar.setIndeterminate(true);
        bar.setStringPainted(true);
        JButton cancel = new JButton(STR_CANCEL);
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                cancel();
            }
        });
        dialog.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e)
            {
                cancel();
            }
        });
        JPanel p = new JPanel(new BorderLayout(5, 5));
        p.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        p.add(new JLabel(file.getName()), BorderLayout.NORTH);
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
     * Sets the worker that loads the report, so that Cancel can interrupt it.
     */
    public void setWorker(SwingWorker worker)
    {
        this.worker = worker;
    }

    /**
     * Sets the number of errors to be read.
     */
    public void setSize(int size)
    {
        bar.setIndeterminate(false);
        bar.setMinimum(0);
        bar.setMaximum(size);
    }

    /**
     * Shows how many errors have been read.
     */
    public void display(int count)
    {
        bar.setValue(count);
        bar.setString(count + " / " + bar.getMaximum());
    }

    /**
     * Shows that all errors have been read.
     */
    public void done()
    {
        bar.setIndeterminate(false);
        bar.setValue(bar.getMaximum());
    }

    /**
     * Closes the window.
     */
    public void close()
    {
        dialog.setVisible(false);
        dialog.dispose();
    }

    private void cancel()
    {
        if (worker != null)
            worker.interrupt();
        close();
    }
}
