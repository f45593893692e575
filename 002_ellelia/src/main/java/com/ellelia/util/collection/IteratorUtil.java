package com.ellelia.util.collection;

import com.ellelia.util.filter.Filter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Static utility methods related to iterators.
 */
public final class IteratorUtil
{
    private IteratorUtil() {}

    /**
     * The same iterator is returned on every call, so the result can be traversed only once.
     */
    public static <T> Iterable<T> toIterable(final Iterator<T> it)
    {
        return new Iterable<T>()
        {
            public Iterator<T> iterator()
            {
                return it;
            }
        };
    }

    /**
     * Creates an iterator which will return elements in the source iterator
     * that match the given element filter.
     *
     * @param filter A function which filters the elements.  If
     * {@link Filter#accepts(Object)} returns true, then the element
     * is included in the iterator; if it returns false, it is not included in
     * the iterator.
     *
     * @return A new iterator which contains only the elements from the source
     * iterator which match the filter.
     */
    public static <T> Iterator<T> filter(
        final Iterator<T> it, final Filter<? super T> filter)
    {
        return new Iterator<T>()
        {
            // hasCurrent/current hold one accepted element that was fetched ahead, so repeated
            // hasNext calls do not skip elements.
            private boolean hasCurrent;
            private T current;
            // Set when hasNext has advanced the underlying iterator past the element last returned
            // by next.
            private boolean movedIterator;

            public boolean hasNext()
            {
                // Pulls from the source until an accepted element is found or the source is
                // exhausted. Rejected elements are consumed and dropped.
                while (!hasCurrent && it.hasNext()) {
                    movedIterator = true;
                    T value = it.next();
                    hasCurrent = filter.accepts(value);
                    if (hasCurrent) {
                        current = value;
                    }
                }

                return hasCurrent;
            }

            public T next()
            {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                // Clearing the lookahead makes the next hasNext fetch a new element instead of
                // returning this one again.
                T result = current;
                hasCurrent = false;
                current = null;
                movedIterator = false;
                return result;
            }

            public void remove()
            {
                // don't allow removing the element after the iterator
                // has moved
                if (movedIterator) {
                    throw new IllegalStateException(
                        "Moved the iterator since calling next.");
                }

                it.remove();
            }
        };
    }

    public static <T> T getLast(Iterator<T> it)
    {
        T result = null;
        while (it.hasNext()) {
            result = it.next();
        }

        return result;
    }

    public static <T> List<T> toList(Iterator<T> iter)
    {
        List<T> result = new ArrayList<T>();
        while (iter.hasNext()) {
            result.add(iter.next());
        }

        return result;
    }
}
