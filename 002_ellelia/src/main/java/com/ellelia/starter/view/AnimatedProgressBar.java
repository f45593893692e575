/*
 * Shows a modal dialog with an indeterminate progress bar, a detail label and a cancel button, all
 * kept in static fields. start builds and shows the dialog, and each call replaces the components
 * from the previous one. The cancel button and stop both dispose the dialog, and isCancelled tells
 * a caller whether the user pressed cancel. stop needs a prior start, since actionDialog is null
 * until then.
 */
package com.ellelia.starter.view;

import com.ellelia.simulator.view.IndependentModalDialog;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * Used as simple progress indicator. It has only "cancel"
 * button.
 */
public class AnimatedProgressBar {

   private final static String NL_CANCEL = "cancel";

   private static JPanel progressView = null;
   private static JProgressBar     progressBar = null;
   private static JButton cancelBtn = null;
   private static IndependentModalDialog actionDialog = null;

   /**
    * Reset at each start, so it reports only on the most recent dialog.
    */
   private static boolean cancelled = false;

   public static void start(Container parent, String header, String detail) {
      cancelled = false;
      progressBar = new JProgressBar();
      // Indeterminate mode animates without a known total, so the bar's value is never set.
      progressBar.setIndeterminate(true);
      progressBar.setVisible(true);
      progressView = new JPanel(new BorderLayout(20, 0)) {
         // Fixes the width at 300 pixels while keeping the layout's computed height.
         public Dimension getPreferredSize() {
            return new Dimension(300, super.getPreferredSize().height);
         }
      };
      progressView.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
      progressView.add(new JLabel(detail), BorderLayout.NORTH);
      progressView.add(progressBar, BorderLayout.CENTER);
      progressView.setSize(new Dimension(300, 400));
      progressView.setVisible(true);
      JPanel south = new JPanel();
      cancelBtn = new JButton(StarterViewResources.getString(NL_CANCEL));
      cancelBtn.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            cancelled = true;
            actionDialog.dispose();
         }
      });
      actionDialog = IndependentModalDialog.buildInstance(parent, header);
      // Closing from the window frame is ignored, so cancel or stop are the only ways to dismiss
      // the dialog.
      actionDialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
      actionDialog.setSize(new Dimension(300, 150));
      JPanel dlgPanel = new JPanel(new BorderLayout(20, 20));
      dlgPanel.add(new JLabel(""), BorderLayout.NORTH);
      south.add(cancelBtn);
      dlgPanel.add(south, BorderLayout.SOUTH);
      dlgPanel.add(progressView, BorderLayout.CENTER);
      actionDialog.getContentPane().add(dlgPanel);
      actionDialog.displayCenter(parent);
      actionDialog.setVisible(true);
   }
   
   public static void stop() {
      actionDialog.dispose();
   }

   public static boolean isCancelled() {
      return cancelled;
   }
}
