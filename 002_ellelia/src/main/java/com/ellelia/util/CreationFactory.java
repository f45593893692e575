package com.ellelia.util;

/**
 * A factory that creates new objects.
 */
public interface CreationFactory<E> {
    /**
     * Each call creates and returns a new object of type E.
     */
    public E createNewObject();
}
