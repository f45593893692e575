package com.ellelia.gui;

import com.ellelia.app.App;
import com.ellelia.app.Lock;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.Writer;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * The result window of a running load test, showing its progress view. While the test runs
 * the application is locked; Stop (in the popup menu), interrupting the lock, or closing the
 * window runs the stop sequence and frees the application.
 */
public class LoadTestWindow extends ResultWindow {
  private final JComponent view;
  private final Runnable stopSequence;
  private Lock lock;
  private boolean stopped = false;

  public LoadTestWindow(JComponent view, Runnable stopSequence) {
    super(GuiConstants.get("load.test"));
    this.view = view;
    this.stopSequence = stopSequence;
    showClearMenuItem(false);
  }

  public JComponent getComponent() {
    return view;
  }

  /** Locks the application and shows the window in the console. */
  public void lockAndLoad() {
    App app = App.getApp();
    lock = new Lock(getTitle(), null);
    lock.addInterruptAction(new Runnable() {
      public void run() {
        stop();
      }
    });
    if (app != null) {
      app.lock(lock);
    }
    Console console = App.getAppConsole();
    if (console != null) {
      ResultWindowManager manager = console.getResultWindowManager();
      if (manager != null) {
        manager.addWindow(this, this);
        manager.raise(this);
      }
      console.showResults(this);
    }
  }

  /** Runs the stop sequence once and frees the application. */
  public synchronized void stop() {
    if (stopped) {
      return;
    }
    stopped = true;
    if (stopSequence != null) {
      stopSequence.run();
    }
    App app = App.getApp();
    if (app != null && lock != null && app.getLock() == lock) {
      app.unlock();
    }
  }

  public boolean isStopped() {
    return stopped;
  }

  public void addExtraPopup(JPopupMenu menu, MouseEvent event) {
    JMenuItem item = new JMenuItem(GuiConstants.get("stop"));
    item.setEnabled(!stopped);
    item.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        stop();
      }
    });
    menu.add(item);
  }

  /** Closing the window stops the test first. */
  public void close() {
    stop();
    super.close();
  }

  public void write(Writer out) throws IOException {
    out.write(getTitle());
  }
}
