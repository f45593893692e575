/*
 * Keeps a set whose elements are compared by reference: each element is a key of an
 * IdentityHashMap holding TRUE, and every set operation passes straight to that map. Two equal but
 * distinct objects are therefore both kept.
 */
package com.ellelia.xtest.common.collections;

import java.util.AbstractSet;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Iterator;

/**
 * A set that compares its elements by identity (==) rather than equals.
 */
public class IdentityHashSet<E> extends AbstractSet<E>
{
  private final IdentityHashMap<E, Boolean> map = new IdentityHashMap<E, Boolean>();

  public IdentityHashSet()
  {
  }

  public IdentityHashSet(Collection<? extends E> c)
  {
    addAll(c);
  }

  public boolean add(E e)
  {
    // Every stored value is TRUE, so put returns null only for a new key, and the result is true
    // exactly when the element was added.
    return map.put(e, Boolean.TRUE) == null;
  }

  public boolean contains(Object o)
  {
    return map.containsKey(o);
  }

  public boolean remove(Object o)
  {
    return map.remove(o) != null;
  }

  public void clear()
  {
    map.clear();
  }

  public Iterator<E> iterator()
  {
    return map.keySet().iterator();
  }

  public int size()
  {
    return map.size();
  }
}
