/*
 * Iterates over at most one element: a non-null value is returned once and then cleared, while a
 * null value gives an iterator that is empty from the start, and remove is unsupported.
 */
package com.ellelia.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class SingleIterator<E>
implements Iterator<E>
{
    E value;

    public SingleIterator(E e) {
        value = e;
    }

    public boolean hasNext() {
        if (value != null) {
            return true;
        }
        return false;
    }

    public E next() {
        if (value == null) {
            throw new NoSuchElementException();
        }
        E ret = value;
        value = null;
        return ret;
    }

    public void remove() {
        throw new UnsupportedOperationException();
    }
}
