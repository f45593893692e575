/*
 * A tabbed pane whose tabs start as LazyPanel placeholders; each one is built by its
 * ControlFactory the first time it is selected. A change listener calls checkForInstantiation,
 * which swaps the created control into the tab and applies the pane's locked state. lock and
 * unlock push that state into tabs already built, looking through scroll panes to the views inside
 * them.
 */
package com.ellelia.swing;

import com.ellelia.app.Lockable;
import com.ellelia.gui.ControlFactory;
import com.ellelia.util.AppLogger;

import java.awt.Component;

import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class LazyJTabbedPane extends JTabbedPane implements Lockable {
  /**
   * When true, each created control that is not Lockable is reported through AppLogger.firewall.
   */
  private boolean checkLockable = false;
  boolean locked = false;

  public LazyJTabbedPane() {
    initTabbedPane();
  }

  public LazyJTabbedPane(int tabPlacement) {
    super(tabPlacement);
    initTabbedPane();
  }

  public void checkLockable(boolean b) {
    checkLockable = b;
  }

  protected void initTabbedPane() {
    addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
        checkForInstantiation();
      }
    });
  }

  public Component checkForInstantiation() {
    Component c = getSelectedComponent();
    if (c instanceof LazyPanel) {
      Component c2 = ((LazyPanel) c).factory.createControl();
      Component cx = c2;
      // A scroll pane is stored in the tab as it is, but its view is the component that gets
      // locked, checked and returned.
      if (cx instanceof JScrollPane) {
        cx = ((JScrollPane) cx).getViewport().getView();
      }
      if (locked && cx instanceof Lockable) {
        ((Lockable) cx).lock();
      }
      if (checkLockable && !(cx instanceof Lockable)) {
        AppLogger.firewall("Non-lockable: " + cx.getClass().getName());
      }
      setComponentAt(getSelectedIndex(), c2);
      return cx;
    } else if (locked && c instanceof Lockable) {
      ((Lockable) c).lock();
    }
    return c;
  }

  public void addLazyTab(String name, ControlFactory factory) {
    add(name, new LazyPanel(factory));
  }

  public void setEnabled(boolean enable) {
    super.setEnabled(enable);
    // Disabling also marks the pane as locked, so tabs built later are locked too. Existing tabs
    // here only receive the enabled state.
    locked = !enable;
    for (int i = 0; i < getTabCount(); i++) {
      getComponentAt(i).setEnabled(enable);
    }
  }

  public void lock() {
    locked = true;
    for (int i = 0; i < getTabCount(); i++) {
      Component c = getComponentAt(i);
      if (c instanceof JScrollPane) {
        c = ((JScrollPane) c).getViewport().getView();
      }
      if (c instanceof Lockable) {
        ((Lockable) c).lock();
      }
    }
  }

  public void unlock() {
    locked = false;
    for (int i = 0; i < getTabCount(); i++) {
      Component c = getComponentAt(i);
      if (c instanceof JScrollPane) {
        c = ((JScrollPane) c).getViewport().getView();
      }
      if (c instanceof Lockable) {
        ((Lockable) c).unlock();
      }
    }
  }
}
