package com.ellelia.util;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

/**
 * A Vector that is kept in order by inserting each element at its place (binary search with a
 * {@link Sorter}). The static methods do the same for any Vector.
 */
public class SortableVector<E> extends Vector<E> {

  private static final long serialVersionUID = 1L;

  public SortableVector() {
    super();
  }

  public SortableVector(Collection<? extends E> c) {
    super(c);
  }

  public SortableVector(int initialCapacity, int capacityIncrement) {
    super(initialCapacity, capacityIncrement);
  }

  /**
   * Inserts <code>o</code> after the elements that sort before it or equal to it.
   * @return the index where it was inserted
   */
  public synchronized int insert(Comparator<? super E> sorter, E o) {
    int x = upperBound(this, sorter, o);
    insertElementAt(o, x);
    return x;
  }

  /**
   * Inserts <code>o</code> unless an element that sorts equal to it is present.
   * @return the index of the inserted or of the equal element
   */
  public synchronized int insertUnique(Comparator<? super E> sorter, E o) {
    int x = find(this, sorter, o);
    if (x < size() && sorter.compare(elementAt(x), o) == 0) {
      return x;
    }
    insertElementAt(o, x);
    return x;
  }

  /**
   * @return the index of the first element that sorts equal to <code>o</code>, or -1
   */
  public synchronized int indexOf(Comparator<? super E> sorter, E o) {
    for (int i = 0; i < size(); i++) {
      if (sorter.compare(elementAt(i), o) == 0) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Sorts the elements; elements that sort equal keep their order.
   */
  public synchronized void mergesort(Comparator<? super E> sorter) {
    sort(sorter);
  }

  /**
   * Inserts <code>o</code> into the sorted vector <code>v</code> after the elements that sort
   * before it or equal to it.
   * @return the index where it was inserted
   */
  @SuppressWarnings({ "unchecked", "rawtypes" })
  public static int insert(Vector v, Comparator sorter, Object o) {
    synchronized (v) {
      int x = upperBound(v, sorter, o);
      v.insertElementAt(o, x);
      return x;
    }
  }

  /**
   * @return the index of the first element of the sorted list <code>v</code> that does not sort
   * before <code>o</code> (the size when there is none)
   */
  @SuppressWarnings({ "unchecked", "rawtypes" })
  public static int find(List v, Comparator sorter, Object o) {
    int lo = 0;
    int hi = v.size();
    while (lo < hi) {
      int mid = (lo + hi) >>> 1;
      if (sorter.compare(v.get(mid), o) < 0) {
        lo = mid + 1;
      } else {
        hi = mid;
      }
    }
    return lo;
  }

  @SuppressWarnings({ "unchecked", "rawtypes" })
  private static int upperBound(List v, Comparator sorter, Object o) {
    int lo = 0;
    int hi = v.size();
    while (lo < hi) {
      int mid = (lo + hi) >>> 1;
      if (sorter.compare(v.get(mid), o) <= 0) {
        lo = mid + 1;
      } else {
        hi = mid;
      }
    }
    return lo;
  }
}
