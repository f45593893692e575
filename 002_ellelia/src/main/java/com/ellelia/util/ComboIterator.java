package com.ellelia.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * This is a class implementing an iterator to iterate through a set
 * of other iterators. It will iterate through the first until it is
 * empty, then the second, etc.
 */
public class ComboIterator<E> implements Iterator<E> {

  private int index;
  private Iterator<E>[] its;
  
  /**
   * Create an iterator from the set of other iterators.
   */
  public ComboIterator(Iterator<E>[] originals) {
    its = originals;
    index = 0;
  }
  
  /**
   * Returns true if there is another object in the sequential list.
   */
  public boolean hasNext() {
    // Moves index past exhausted iterators, so after true the element comes from its[index]. An
    // empty array gives false.
    while (index < its.length) {
      if (its[index].hasNext()) {
        return true;
      }
      index++;
    }
    return false;
  }
  
  /**
   * Returns the next value in the sequential list.
   */
  public E next() {
    if (!hasNext()) {
      throw new NoSuchElementException();
    }
    return its[index].next();
  }
  
  /**
   * Removes the last element returned by next.
   */
  public void remove() {
    //Only supports removes from the iterator currently being traversed.
    its[index].remove();
  }
}
