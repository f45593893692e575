/*
 * Modeless dialog with an indeterminate progress bar, shown as soon as it is constructed. A daemon
 * thread then polls SSLUtil every 200 ms until the SSL manager reports loaded, hands the task to
 * the event thread and closes the dialog there.
 */
package webtool.security;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import webtool.app.WebtoolConstants;

/**
 * Shown while the SSL support is still loading: it waits until it is loaded, then runs the given
 * task (on the event thread) and closes.
 */
public class SSLWaitDialog extends JDialog
{
  private static final String STR_TITLE = WebtoolConstants.get("ssl.loading.title");
  private static final String STR_WAIT = WebtoolConstants.get("ssl.loading.wait");
  private static final long POLL_INTERVAL = 200;

  public SSLWaitDialog(final Runnable task, Component parent)
  {
    // Modeless, so setVisible returns at once and the constructor can go on to start the polling
    // thread.
    super(parent != null ? SwingUtilities.getWindowAncestor(parent) : null, STR_TITLE,
          ModalityType.MODELESS);
    JLabel label = new JLabel(STR_WAIT);
    label.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    JProgressBar bar = new JProgressBar();
    bar.setIndeterminate(true);
    getContentPane().add(label, BorderLayout.CENTER);
    getContentPane().add(bar, BorderLayout.SOUTH);
    pack();
    setLocationRelativeTo(parent);
    setVisible(true);

    Thread waiter = new Thread("SSLWaitDialog") { //$NON-NLS-1$
      public void run()
      {
        try {
          while (!SSLUtil.isSslManagerLoaded()) {
            Thread.sleep(POLL_INTERVAL);
          }
        } catch (InterruptedException e) {
          // Restores the interrupt flag and stops; the task is not run in this case.
          Thread.currentThread().interrupt();
          return;
        }
        SwingUtilities.invokeLater(new Runnable() {
          public void run()
          {
            try {
              task.run();
            } finally {
              // In finally, so the dialog closes even when the task throws.
              dispose();
            }
          }
        });
      }
    };
    // Daemon, so a thread that is still waiting does not keep the JVM alive.
    waiter.setDaemon(true);
    waiter.start();
  }
}
