package com.ellelia.gui;

import com.ellelia.app.App;
import com.ellelia.app.Lock;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * The window that shows a running load test. While it is open the application is locked;
 * Stop, or closing the window, runs the stop sequence and frees the application.
 */
public class LoadTestWindow {
  private final JComponent view;
  private final Runnable stopSequence;
  private JDialog dialog;
  private Lock lock;
  private boolean stopped = false;

  public LoadTestWindow(JComponent view, Runnable stopSequence) {
    this.view = view;
    this.stopSequence = stopSequence;
  }

  /** Locks the application and shows the window. */
  public void lockAndLoad() {
    String title = GuiConstants.get("load.test");
    App app = App.getApp();
    lock = new Lock(title, null);
    lock.addInterruptAction(new Runnable() {
      public void run() {
        stop();
      }
    });
    if (app != null) {
      app.lock(lock);
    }
    dialog = new JDialog(App.getAppConsole(), title, false);
    dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
    dialog.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        stop();
      }
    });
    dialog.getContentPane().add(view, BorderLayout.CENTER);
    JPanel buttons = new JPanel();
    JButton stop = new JButton(GuiConstants.get("stop"));
    stop.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        stop();
      }
    });
    buttons.add(stop);
    dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
    dialog.pack();
    App.centerDialog(dialog);
    dialog.setVisible(true);
  }

  /** Runs the stop sequence once, frees the application and closes the window. */
  public synchronized void stop() {
    if (stopped) {
      return;
    }
    stopped = true;
    if (stopSequence != null) {
      stopSequence.run();
    }
    App app = App.getApp();
    if (app != null && app.getLock() == lock) {
      app.unlock();
    }
    if (dialog != null) {
      dialog.dispose();
    }
  }
}
