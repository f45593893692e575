package com.ellelia.util;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Sorts the start of arrays with a fixed {@link Sorter}.
 */
public class ArraySorter {

  @SuppressWarnings("rawtypes")
  private final Comparator _sorter;

  @SuppressWarnings("rawtypes")
  public ArraySorter(Comparator sorter) {
    _sorter = sorter;
  }

  /**
   * Sorts the first <code>length</code> elements of the array; equal elements keep their order.
   */
  @SuppressWarnings("unchecked")
  public void sort(Object[] array, int length) {
    if (array != null && length > 1) {
      Arrays.sort(array, 0, Math.min(length, array.length), _sorter);
    }
  }
}
