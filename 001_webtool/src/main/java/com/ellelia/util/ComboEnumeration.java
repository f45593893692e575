/*
 * Chains enumerations: hasMoreElements skips exhausted or null entries by advancing _index, and
 * nextElement reads from the entry it stops at.
 */
package com.ellelia.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Walks several enumerations one after the other.
 */
public class ComboEnumeration<E> implements Enumeration<E> {

  private final Enumeration<? extends E>[] _enums;
  private int _index = 0;

  public ComboEnumeration(Enumeration<? extends E>[] enums) {
    _enums = enums;
  }

  @Override
  public boolean hasMoreElements() {
    // A null array acts as empty; _index only grows, so an exhausted enumeration is never asked
    // again.
    while (_enums != null && _index < _enums.length) {
      if (_enums[_index] != null && _enums[_index].hasMoreElements()) {
        return true;
      }
      _index++;
    }
    return false;
  }

  @Override
  public E nextElement() {
    if (!hasMoreElements()) {
      throw new NoSuchElementException();
    }
    return _enums[_index].nextElement();
  }
}
