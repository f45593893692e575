package com.ellelia.util;

import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A Vector that {@link VectorObserver}s can watch. Whoever changes it calls
 * {@link #notifyObservers(Object)} to tell them.
 */
public class VectorObservable<E> extends Vector<E> {

  private static final long serialVersionUID = 1L;

  private final transient List<VectorObserver> _observers = new CopyOnWriteArrayList<VectorObserver>();

  public void addObserver(VectorObserver o) {
    if (o != null && !_observers.contains(o)) {
      _observers.add(o);
    }
  }

  public void deleteObserver(VectorObserver o) {
    _observers.remove(o);
  }

  /**
   * Tells every observer that the vector changed.
   * @param arg what changed, or who changed it
   */
  public void notifyObservers(Object arg) {
    for (VectorObserver o : _observers) {
      o.update(this, arg);
    }
  }

  @Override
  public synchronized boolean equals(Object o) {
    return o == this;
  }

  @Override
  public synchronized int hashCode() {
    return System.identityHashCode(this);
  }
}
