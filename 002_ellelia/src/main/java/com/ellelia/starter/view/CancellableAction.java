package com.ellelia.starter.view;

import com.ellelia.simulator.view.IndependentModalDialog;
import com.ellelia.util.AppLogger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Use for running actions in a swing application. A decoration
 * is run while the action is running in a dialog. If the decoration
 * allows it, the user can cancel (interrupt) the action.
 */
public class CancellableAction {

   /**
    * Resolved once when the class loads.
    */
   private final static String STR_CANCEL                 = StarterViewResources.getString("cancel");
   private final static String STR_INTERRUPTING_OPERATION = StarterViewResources.getString("interrupting.operation");

   protected JComponent decoration;
   protected Runnable action;
   protected String title;

   protected Thread actionThread;
   protected Thread waitThread; // used to interrupt thread waiting for action.
   protected IndependentModalDialog actionDialog;

   protected Vector listeners = new Vector();

   public CancellableAction() {

   }

   
   /**
    * Constructor. Prepares and wraps user action and initializes waiting
    * dialog components.
    * @param userAction the user action to perform
    * @param decoration the decoration to show
    * @param title the task title
    */
   public CancellableAction(ObjectRunnable userAction, JComponent decoration, String title) {
      init(userAction, decoration, title);
   }

   /**
    * Initialization that can be performed after construction, instead of
    * in constructor.
    * @param userAction the user action to perform
    * @param decoration the decoration to show
    * @param title the task title
    */
   public void init(ObjectRunnable userAction, JComponent decoration, String title) {
      // Must run before any start, since start builds the thread from action and getActionPanel
      // adds decoration.
      this.action = wrapUserAction(userAction);
      this.decoration = decoration;
      this.title = title;
   }
   
   public void addListener(CancellableActionListener listener) {
      listeners.add(listener);
   }
   
   public void removeListener(CancellableActionListener listener) {
      listeners.remove(listener);
   }
   
   public void removeAllListeners() {
      listeners.removeAllElements();
   }

   /**
    * Wraps the user action. As part of this process it also disposes
    * the dialog after action has finished.
    * @param userAction
    * @return wrapped user action.
    */
   protected Runnable wrapUserAction(final ObjectRunnable userAction) {
      // Exceptions from the user action are logged, not rethrown, so the dialog is still disposed
      // and listeners are still told the action finished.
      return new Runnable() {
         public void run() {
            try {
               userAction.run(CancellableAction.this);
            } catch (Exception e) {
               AppLogger.logException(e);
            }
            // Disposal is posted to the Swing event thread because this wrapper runs on
            // actionThread. The null check covers start() with no dialog.
            SwingUtilities.invokeLater(new Runnable() {
               public void run() {
                  if (actionDialog != null) {
                     actionDialog.dispose();
                  }
               }
            });
            
            // Listeners run on the action thread, not the Swing thread, and may run before the
            // dialog is disposed. They are called after a cancel too.
            Enumeration enumr = listeners.elements();
            CancellableActionListener l;
            while  (enumr.hasMoreElements()) {
               l = (CancellableActionListener)enumr.nextElement();
               l.actionFinished();
            }
         }
      };
   }

   /**
    * Gets a modal dialog configured to show a progress view and 
    * cancel action button.
    * @param parent parent component.
    * @return a modal dialog configured to show progress view and cancel action button.
    */
   protected IndependentModalDialog getDialog(Component parent, boolean hasCancel) {
      // Every call builds a new dialog and replaces the stored one.
      actionDialog = IndependentModalDialog.buildInstance(parent, title);
      // The close button is ignored, so the dialog closes only through Cancel or the end of the
      // action.
      actionDialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
      JPanel dlgPanel = getActionPanel(parent, hasCancel);
      actionDialog.getContentPane().add(dlgPanel);
      return actionDialog;
   }

   public JPanel getActionPanel(Component parent, boolean hasCancel) {
      JPanel dlgPanel = new JPanel(new BorderLayout(20, 20));
      dlgPanel.add(new JLabel(""), BorderLayout.NORTH);
      if (hasCancel) {
         JPanel south = new JPanel();
         JButton cancelBtn = new JButton(STR_CANCEL);
         cancelBtn.addActionListener(getCancelListener());
         south.add(cancelBtn);
         dlgPanel.add(south, BorderLayout.SOUTH);
      }
      dlgPanel.add(decoration, BorderLayout.CENTER);
      return dlgPanel;
   }
   
   /**
    * Gets listener that handles the Cancel action.
    * @return the cancel listener.
    */
   protected ActionListener getCancelListener() {
      // Runs on the Swing event thread; the join below can block the UI for up to 5 seconds.
      return new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            actionDialog.setTitle(STR_INTERRUPTING_OPERATION);
            // Needs actionThread, which is set only by start or doStart.
            actionThread.interrupt();
            try {
               // interrupt may not actually stop the thread, so just in case
               // wait some time to allow it to process the interrupt, then
               // dispose of dialog.
               actionThread.join(5000);
            } catch (InterruptedException ie) {
               AppLogger.logException(ie);
            }
            actionDialog.dispose();
            // If the action ignored the interrupt for 5 seconds, a thread blocked in
            // waitForActionToComplete is interrupted so it stops waiting. Clearing waitThread
            // means that thread is interrupted only once.
            if (actionThread.isAlive()) {
               AppLogger.firewall("");
               if (waitThread != null) {
                  waitThread.interrupt();
                  waitThread = null;
               }
            }
         }
      };
   }

   
   /**
    * Runs action in a modal dialog with a cancel button.
    * @param parent top level component.
    */
   public void start(Component parent, boolean hasCancel) {
      actionDialog = getDialog(parent, hasCancel);
      
      doStart(parent);
   }

   /**
    * Runs action in a modal dialog with a cancel button.
    * @param parent top level component.
    */
   public void start(Component parent) {
      actionDialog = getDialog(parent, true);
      
      doStart(parent);
   }
   
   /**
    * Shows progress dialog with cancel button. If the dialog is shown without
    * calling <code>start(...)</code>, {@link #waitForActionToComplete() waitForActionToComplete}
    * should be called to wait for the task to be completed. That way the method
    * won't return until the user presses the cancel button or the task completes.
    * @param parent top level component.
    */
   public void showProgress(Component parent) {
      // Reuses a dialog built earlier, so decoration is not added to a second panel.
      if (actionDialog == null) {
         actionDialog = getDialog(parent, true);
      }
      actionDialog.displayCenter(parent);
   }
   
   protected void doStart(Component parent) {
      actionDialog.displayCenter(parent);
      actionThread = new Thread(action);
      actionThread.start();
   }


   /**
    * Runs action in a thread.
    */
   public void start() {
      // No dialog is built here; a dialog left from an earlier start is still disposed when the
      // action ends.
      actionThread = new Thread(action);
      actionThread.start();
   }

   /**
    * Allows a calling thread to wait for an action
    * to complete or be cancelled. The reason this
    * needs to be used is that cancel action disposes
    * the dialog window immediately, rather than giving
    * the thread a chance to handle the interrupt.
    * @throws InterruptedException
    */
   public void waitForActionToComplete() throws InterruptedException {
      // Does nothing if no thread was started. Records the caller so Cancel can interrupt it,
      // which ends the wait with InterruptedException.
      if (actionThread != null) {
         waitThread = Thread.currentThread();
         actionThread.join();
      }
   }
}
