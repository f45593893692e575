/*
 * Yields no elements: hasMoreElements always answers false and nextElement always throws
 * NoSuchElementException.
 */
package com.ellelia.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * An enumeration of nothing.
 */
public class EmptyEnumeration<E> implements Enumeration<E> {

  @Override
  public boolean hasMoreElements() {
    return false;
  }

  @Override
  public E nextElement() {
    throw new NoSuchElementException();
  }
}
