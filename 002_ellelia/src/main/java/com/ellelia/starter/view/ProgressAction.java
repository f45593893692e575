/*
 * Couples CancellableAction with a percentage progress bar. The constructor builds a label-and-bar
 * panel and hands it to init as the dialog decoration. As a ProgressListener, the object converts
 * part/whole reports into bar percentages on the Swing thread. start zeroes the bar before the
 * base class shows the dialog and launches the action thread. main shows the flow with a sleeping
 * task that reports 100 steps.
 */
package com.ellelia.starter.view;

import com.ellelia.swing.SwingUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.UIManager;

/**
 * Use for running actions in a swing application. A progress view
 * is run while the action is running in a dialog. The user can
 * cancel (interrupt) the action.
 */
public class ProgressAction extends CancellableAction implements ProgressListener {
   private final static String STR_INITIALIZING = StarterViewResources.getString("initializing");
      
   protected JPanel progressView;
   protected JLabel detailsLbl;
   /**
    * The range is 0 to 100, so currentProgress converts each report to a percentage before setting
    * it.
    */
   protected JProgressBar progressBar = new JProgressBar(0, 100);
   
   /**
    * Constructor. Prepares and wraps user action and initializes waiting
    * dialog components.
    * @param userAction the user action to perform
    * @param header the header/title
    * @param detail the task detail
    */
   public ProgressAction(ObjectRunnable userAction, String header, String detail) {
      // The no-argument base constructor lets the panel be built before init receives it as the
      // decoration.
      super();
      // init progress view
      progressView = new JPanel(new BorderLayout(20, 0)) {
         public Dimension getPreferredSize() {
            return new Dimension(300, super.getPreferredSize().height);
         }
      };
      progressView.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
      detailsLbl = new JLabel(detail);
      progressView.add(detailsLbl, BorderLayout.NORTH);
      progressView.add(progressBar, BorderLayout.CENTER);
      progressView.setSize(new Dimension(300, 400));
      init(userAction, progressView, header);
   }
   
   public Thread getActionThread() {
      return actionThread;
   }
   
   public void currentProgress(final int part, final int whole) {
      // A whole of zero or less is ignored, which also avoids dividing by zero. For example, part
      // 30 and whole 120 give (30*100)/120 = 25 with integer division.
      if (whole > 0) {
         SwingUtil.invokeSoonest(new Runnable() {
            public void run() {
               progressBar.setValue((part * 100) / whole);
            }
         });
      }
   }

   public void displayInitializing(boolean initializing) {
      if (initializing) {
         showProgressString(STR_INITIALIZING);
      } else {
         showProgressString(null);
      }
   }
   
   /**
    * A null string turns off painted text but leaves the last string stored on the bar.
    */
   public void showProgressString(String string) {
      if (string != null) {
         progressBar.setString(string);
      }
      progressBar.setStringPainted(string != null);
   }

   public void start(Component parent) {
      // Zeroing here stops a reused instance from showing the previous run's final value.
      progressBar.setValue(0);
      super.start(parent);
   }
   
   public void setProgressDetails(String details) {
      detailsLbl.setText(details);
   }

   public static void main(String[] args) {

      try {
         UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
      } catch (Throwable e1) {
      }

      final String NL_DOING_WORK = "Doing work";
      final String NL_WORK_DETAILS = "Work details here...";
      final String NL_PROGRESS_ACTION_TEST = "ProgressAction test";
      final String NL_START = "Start";

      
      // Demo task that sleeps 100 ms per step and reports step i of 100, so the bar ends at 99%.
      class TestAction implements ObjectRunnable {
         Vector listeners = new Vector();

         public void run(Object o) throws Exception {
            for (int i = 0; i < 100; i++) {
               try {
                  Thread.sleep(100L);
                  
                  Iterator iter = listeners.iterator();
                  while (iter.hasNext()) {
                     ((ProgressListener)iter.next()).currentProgress(i, 100);
                  }
               } catch (InterruptedException e) {
                  // Cancel interrupts the action thread, and that ends the loop here.
                  return;
               }
            }
         }
         
         public void addListener(ProgressListener listener) {
            listeners.add(listener);
         }
      }
      
      TestAction ta = new TestAction();
      final ProgressAction pa = new ProgressAction(ta, NL_DOING_WORK, NL_WORK_DETAILS);
      // Registering the ProgressAction as the task's listener routes the task's progress into the
      // bar.
      ta.addListener(pa);
      
      JFrame frame = new JFrame(NL_PROGRESS_ACTION_TEST);
      frame.setSize(400, 300);
      frame.addWindowListener(new WindowAdapter() {
         public void windowClosing(WindowEvent e) {
            System.exit(0);
         }
      });
      
      final JButton startBtn = new JButton(NL_START);
      startBtn.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            pa.start(startBtn);
         }
      });
      GridBagLayout bag = new GridBagLayout();
      frame.getContentPane().setLayout(bag);
      GridBagConstraints c = new GridBagConstraints();
      bag.setConstraints(startBtn, c);
      frame.getContentPane().add(startBtn);
      
      frame.show();
      
      final Object wait = new Object();
      // Keeps the main thread alive; the window's close handler is what exits the process.
      for (;;) {
         synchronized (wait) {
            try {
               wait.wait(10000);
            } catch (Exception e1) {
            }
         }
      }
   }
}
