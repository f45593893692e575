/*
 * Walks a tabbed pane's tab components in index order; remove deletes the tab that next last
 * returned.
 */
package com.ellelia.swing;

import java.util.Iterator;

import javax.swing.JTabbedPane;

/**
 * A very simple iterator to iterate through tabbed panes
 */
public class TabIterator implements Iterator {
  boolean removeOk = false;
  int i = 0;
  JTabbedPane pane;

  public TabIterator(JTabbedPane pane) {
    this.pane = pane;
  }

  public boolean hasNext() {
    if (i < pane.getTabCount()) {
      return true;
    } 
    else {
      return false;
    }
  }

  public Object next() {
    removeOk = true;
    return pane.getComponentAt(i++);
  }

  public void remove() {
    if (removeOk) {
      // Stepping the index back first means the next call returns the tab that shifts into the
      // removed slot.
      i--;
      pane.remove(i);
      removeOk = false;
    } 
    else {
      throw new IllegalArgumentException("Already removed item");
    }
  }
}
