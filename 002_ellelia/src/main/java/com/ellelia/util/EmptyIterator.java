/*
 * Iterator that yields no elements; next and remove always throw.
 */
package com.ellelia.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * An iterator over nothing.
 */
public class EmptyIterator<E> implements Iterator<E> {

  @Override
  public boolean hasNext() {
    return false;
  }

  @Override
  public E next() {
    throw new NoSuchElementException();
  }

  @Override
  public void remove() {
    // Next never returns an element, so there is never one to remove.
    throw new IllegalStateException();
  }
}
