/*
 * Adapts an Iterator to the Enumeration interface by forwarding each call, so nextElement throws
 * whatever the iterator's next throws once exhausted.
 */
package com.ellelia.util;

import java.util.Enumeration;
import java.util.Iterator;

/**
 * Walks an Iterator as an Enumeration.
 */
public class IteratorEnumeration<E> implements Enumeration<E> {

  private final Iterator<? extends E> _iterator;

  public IteratorEnumeration(Iterator<? extends E> iterator) {
    _iterator = iterator;
  }

  @Override
  public boolean hasMoreElements() {
    return _iterator.hasNext();
  }

  @Override
  public E nextElement() {
    return _iterator.next();
  }
}
