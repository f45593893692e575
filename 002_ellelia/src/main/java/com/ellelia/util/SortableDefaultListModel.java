package com.ellelia.util;

import java.util.Comparator;

import javax.swing.DefaultListModel;

/**
 * A list model kept in order by inserting each element at its place.
 */
public class SortableDefaultListModel<E> extends DefaultListModel<E> {

  private static final long serialVersionUID = 1L;

  /**
   * Inserts <code>o</code> after the elements that sort before it or equal to it.
   * @return the index where it was inserted
   */
  public int insert(Comparator<? super E> sorter, E o) {
    int lo = 0;
    int hi = getSize();
    while (lo < hi) {
      int mid = (lo + hi) >>> 1;
      if (sorter.compare(getElementAt(mid), o) <= 0) {
        lo = mid + 1;
      } else {
        hi = mid;
      }
    }
    insertElementAt(o, lo);
    return lo;
  }
}
