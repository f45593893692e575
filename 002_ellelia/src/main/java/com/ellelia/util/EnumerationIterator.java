/*
 * Adapts an Enumeration to the Iterator interface by passing hasNext and next straight to it;
 * removal is not supported.
 */
package com.ellelia.util;

import java.util.Enumeration;
import java.util.Iterator;

/**
 * Walks an Enumeration as an Iterator.
 */
public class EnumerationIterator<E> implements Iterator<E> {

  private final Enumeration<? extends E> _enumeration;

  public EnumerationIterator(Enumeration<? extends E> enumeration) {
    _enumeration = enumeration;
  }

  @Override
  public boolean hasNext() {
    return _enumeration.hasMoreElements();
  }

  @Override
  public E next() {
    return _enumeration.nextElement();
  }

  @Override
  public void remove() {
    // Enumeration has no way to delete an element, so removal is refused.
    throw new UnsupportedOperationException();
  }
}
