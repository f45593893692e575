package com.ellelia.util;

/**
 * class containing useful array methods.
 */

public class ArrayUtil {
  /**
   * Finds an object in the array using a binary search.
   * This assumes that the array is already sorted using
   * {@link #sort(Object[], Sorter)} using
   * the same sorter.
   * @param obj the sorted array to search in.
   * @param sorter the sorter to use for sorting elements.
   * @param findObj the object to search for.
   * @return the index of the object, or -1 if it was not found.
   */
  public static int find(Object obj[], Sorter sorter, Object findObj) {
    // imin and imax are exclusive bounds; a match can only lie strictly between them. The search
    // ends when no index is left between them. With duplicates, whichever equal element is probed
    // first is returned.
    int imin = -1;
    int imax = obj.length;
    if (imax == 0) {
      return -1;
    }
    while (true) {
      // Because imax - imin is at least 2 here, idx lies strictly inside. For length 4 the first
      // probe is (4 + -1) / 2 = 1.
      int idx = (imax + imin) / 2;
      Object o = obj[idx];
      int compare = sorter.compare(findObj, o);
      if (compare == 0) {
        return idx;
      } else if (compare > 0) {
        imin = idx;
      } else {
        imax = idx;
      }
      if (imax - imin > 1) {
        continue;
      } else {
        break;
      }
    }
    return -1;
  }
  
  /**
   * Finds the int using a binary search.
   * This assumes that the array is already sorted from least to greatest in its natural order.
   * @param obj the sorted array to search in.
   * @param findObj the value to search for.
   * @return the index of the value, or -1 if it was not found.
   */
  public static int find(int obj[], int findObj) {
    int imin = -1;
    int imax = obj.length;
    if (imax == 0) {
      return -1;
    }
    while (true) {
      int idx = (imax + imin) / 2;
      int o = obj[idx];
      int compare = findObj < o ? -1 : (findObj == o ? 0 : 1);
      if (compare == 0) {
        return idx;
      } else if (compare > 0) {
        imin = idx;
      } else {
        imax = idx;
      }
      if (imax - imin > 1) {
        continue;
      } else {
        break;
      }
    }
    return -1;
  }

  /**
   * Does the actual sort using the qsort algorithm.
   * @param v the array to sort
   * @param sorter the sorter to use for comparing object prioties.
   * @param lo0 the low index
   * @param hi0 the high index
   */
  private static void qsort(Object[] v, Sorter sorter, int lo0, int hi0) {
    // Sorts the inclusive range lo0..hi0 in place; ranges of fewer than two elements return at
    // once. Equal elements may change their relative order.
    int lo = lo0;
    int hi = hi0;
    Object mid;
    if (hi0 > lo0) {
      /* Arbitrarily establishing partition element as the midpoint of
       * the array.
       */
      mid = v[(lo0 + hi0) / 2];
      // On exit hi < lo. lo0..hi holds elements no greater than mid and lo..hi0 elements no
      // smaller, and each part is sorted recursively.
      while (lo <= hi) {
        /* loop through the array until indices cross */
        while (lo < hi0 && (sorter.compare(v[lo], mid) < 0)) {
          /* find the first element that is greater than or equal to
           * the partition element starting from the left Index.
           */
          ++lo;
        }
        // Both scans stop on elements equal to mid, so those get swapped too. The lo0 and hi0
        // bounds keep the scans inside the range.
        while (hi > lo0 && sorter.compare(v[hi], mid) > 0) {
          /* find an element that is smaller than or equal to
           * the partition element starting from the right Index.
           */
          --hi;
        }
        if (lo <= hi) {
          /* if the indexes have not crossed, swap */
          final Object o = v[lo];
          v[lo] = v[hi];
          v[hi] = o;
          ++lo;
          --hi;
        }
      }
      /* If the right index has not reached the left side of array
       * must now sort the left partition.
       */
      if (lo0 < hi) {
        qsort(v, sorter, lo0, hi);
      }
      /* If the left index has not reached the right side of array
       * must now sort the right partition.
       */
      if (lo < hi0) {
        qsort(v, sorter, lo, hi0);
      }
    }
  }

  /**
   * Sorts the array.
   * @param v the array to sort
   * @param sorter the sorter which determines how to resolve the priotity
   * of two elements in the ordering.
   */
  public static void sort(Object[] v, Sorter sorter) {
    // An empty array gives hi0 = -1, so nothing is done.
    qsort(v, sorter, 0, v.length - 1);
  }
  
  public static void sort(Object v[]) {
    sort(v, new Sorter() {
      @Override
      public int compare(Object first, Object second) {
        // Elements must be mutually Comparable and non-null, otherwise ClassCastException or
        // NullPointerException.
        return ((Comparable)first).compareTo(second);
      }
    });
  }
}
