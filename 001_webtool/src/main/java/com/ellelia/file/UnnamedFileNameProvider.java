package com.ellelia.file;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.TreeSet;

/**
 * Gives the windows of files that have no name yet distinct names (Unnamed1, Unnamed2 ...).
 * A window keeps its number until it is released, and released numbers are given out again,
 * lowest first.
 */
public class UnnamedFileNameProvider {

  private static final String NL_UNNAMED_KEY = "unnamed.file.compound"; //$NON-NLS-1$

  private final Map<Object, Integer> _numbers = new IdentityHashMap<Object, Integer>();
  private final TreeSet<Integer> _used = new TreeSet<Integer>();

  /**
   * @return the name of the owner, giving it the lowest free number the first time
   */
  public synchronized String getUnnamedFileName(Object owner) {
    Integer n = _numbers.get(owner);
    if (n == null) {
      int i = 1;
      while (_used.contains(Integer.valueOf(i))) {
        i++;
      }
      n = Integer.valueOf(i);
      _used.add(n);
      _numbers.put(owner, n);
    }
    return FileConstants.get(NL_UNNAMED_KEY, n);
  }

  /**
   * Frees the number of the owner.
   */
  public synchronized void releaseUnnamed(Object owner) {
    Integer n = _numbers.remove(owner);
    if (n != null) {
      _used.remove(n);
    }
  }
}
