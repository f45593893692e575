/*
 * Holds a fixed-size, fair blocking queue of objects made by a factory. Borrowing takes one and
 * waits while the queue is empty, returning puts it back, and drainPool empties the queue into a
 * list.
 */
package com.ellelia.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class ConnectionPool<E> {

  private int capacity = 10;
  private BlockingQueue<E> queue;

  private CreationFactory<E> creationFactory;

  public ConnectionPool (CreationFactory<E> creationFactory, int capacity) {
    this.capacity = capacity;
    this.queue = new ArrayBlockingQueue<E>(capacity, true);
    this.creationFactory = creationFactory;
    // Fills the queue at construction; null results from the factory are skipped, so the pool can
    // start with fewer than capacity objects.
    init ();
  }

  public void init () {
    for (int i = 0; i < capacity; i++) {
      E obj = creationFactory.createNewObject();
      if (obj != null) {
        queue.add(obj);
      }
    }
  }

  public E borrowConnection() throws InterruptedException {
      return queue.take();
  }

  public void returnConnection(E e) {
    // add throws IllegalStateException when the queue already holds capacity objects.
    queue.add(e);
  }

  public Collection<E> drainPool () {
    List<E> pooledObjects = new ArrayList<E>(capacity);
    queue.drainTo(pooledObjects);
    return pooledObjects;
  }
}
