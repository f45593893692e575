package com.ellelia.gui;

import com.ellelia.app.Lockable;

import java.awt.Component;

import javax.swing.JScrollPane;

/**
 * A scroll pane that passes lock and unlock on to the component it shows.
 */
public class LockableScroll extends JScrollPane implements Lockable {
  public LockableScroll(Component view) {
    super(view);
  }

  public void lock() {
    Component view = getViewport().getView();
    if (view instanceof Lockable) {
      ((Lockable)view).lock();
    }
  }

  public void unlock() {
    Component view = getViewport().getView();
    if (view instanceof Lockable) {
      ((Lockable)view).unlock();
    }
  }
}
