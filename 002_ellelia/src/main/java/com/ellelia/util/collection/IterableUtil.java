/*
 * Static helpers over Iterable values, handing the per-element work to IteratorUtil and using
 * Collection or List methods directly when the argument is one. filter wraps the source lazily, so
 * each call to iterator() starts a new filtered pass over a fresh source iterator. findFirst,
 * findAll and toList consume that filtered stream eagerly.
 */
package com.ellelia.util.collection;

import com.ellelia.util.Util;
import com.ellelia.util.filter.Filter;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Utility class for iterable objects.
 */
public final class IterableUtil
{
    private IterableUtil() {}

    public static <T> Iterable<T> filter(
        final Iterable<T> source, final Filter<? super T> filter)
    {
        return new Iterable<T>()
        {
            public Iterator<T> iterator()
            {
                return IteratorUtil.filter(source.iterator(), filter);
            }
        };
    }

    public static <T> T findFirst(
        Iterable<T> source, Filter<? super T> filter)
    {
        Iterator<T> it = IteratorUtil.filter(source.iterator(), filter);

        // Returns null both when nothing matches and when the first match is itself null.
        return it.hasNext() ? it.next() : null;
    }

    public static <T> List<T> findAll(Iterable<T> source, Filter<? super T> filter)
    {
        return toList(filter(source, filter));
    }

    public static <T> void addIterable(
        Collection<T> target, Iterable<? extends T> source)
    {
        // A non-collection is copied one element at a time; a collection goes through a single
        // addAll call.
        if (!(source instanceof Collection)) {
            for (T value : source) {
                target.add(value);
            }
        }
        else {
            target.addAll((Collection<? extends T>)source);
        }
    }

    public static boolean contains(Iterable<?> source, Object target)
    {
        // For a collection, equality is whatever that collection's own contains uses, such as a
        // hash lookup in a set; otherwise Util.equals is applied to each element until a match is
        // found.
        if (source instanceof Collection) {
            return ((Collection<?>)source).contains(target);
        }

        for (Object s : source) {
            if (Util.equals(s, target)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Gets the last element of the iterable.  The iterable is assumed to
     * contain at least one element.
     */
    public static <T> T getLast(Iterable<T> values)
    {
        if (values instanceof List) {
            List<T> ls = (List<T>)values;

            // For a list of three this reads index 2; an empty list throws here, while the
            // iterator branch returns null.
            return ls.get(ls.size() - 1);
        }
        else {
            return IteratorUtil.getLast(values.iterator());
        }
    }

    public static <T> List<T> toList(Iterable<T> iterable)
    {
        return IteratorUtil.toList(iterable.iterator());
    }
}
