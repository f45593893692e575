package com.ellelia.util.collection;

import com.ellelia.util.filter.Filter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public final class ListUtil
{
    private ListUtil() {}

    public static int identityIndexOf(List<?> source, Object target)
    {
        // When the loop finishes without a match, i ends equal to size. For example, a 3-element
        // list with no match leaves i at 3, which becomes -1.
        int i = 0;
        for (Object o : source) {
            // Matches by reference identity (==), not equals.
            if (o == target) {
                break;
            }

            ++i;
        }

        if (i >= source.size()) {
            i = -1;
        }

        return i;
    }

    public static <T> int indexOf(
        List<T> source, Filter<? super T> filter)
    {
        // Same scheme as identityIndexOf: i reaches size when no element is accepted, and that
        // becomes -1.
        int i = 0;
        for (T o : source) {
            if (filter.accepts(o)) {
                break;
            }

            ++i;
        }

        if (i >= source.size()) {
            i = -1;
        }

        return i;
    }

    /**
     * Compares two lists of Comparable objects and returns negative,
     * zero, or positive if the first list is less than, equal to
     * or greater than the second list, respectively.  Order is determined
     * by comparing each element against the corresponding element of the
     * other list.  If the list lengths are different, but one list is
     * a prefix of the other, the longer list is greater than the shorter list.
     */
    @SuppressWarnings("unchecked")
    public static <E extends Comparable<E>> int compareLists(
        List<? extends E> first, List<? extends E> second)
    {
        Iterator<? extends E> firstIt = first.iterator();
        Iterator<? extends E> secondIt = second.iterator();
        while (firstIt.hasNext() && secondIt.hasNext()) {
            // The cast is unchecked and relies on both lists holding mutually comparable E
            // elements.
            int result = firstIt.next().compareTo((E)secondIt.next());
            if (result != 0) {
                return result;
            }
        }

        // Reached only when one list is a prefix of the other. For example, [1, 2] against [1, 2,
        // 3] gives 2 - 3 = -1.
        return first.size() - second.size();
    }

    /**
     * Constructs a new list by concatenating all of the specified components.
     */
    public static <T> List<T> concat(Collection<? extends T> ... components)
    {
        List<T> result = new ArrayList<T>();
        for (Collection<? extends T> component : components) {
            result.addAll(component);
        }

        return result;
    }

    /**
     * values must already be sorted by comparator, or binarySearch gives an undefined position.
     */
    public static <T> void insertSorted(
        List<T> values, T o, Comparator<? super T> comparator)
    {
        int insertIndex = findInsertSortedIndex(values, o, comparator);
        values.add(insertIndex, o);
    }

    public static <T> int findInsertSortedIndex(
        List<T> values, T o, Comparator<? super T> comparator)
    {
        // On a miss, binarySearch returns -(insertionPoint) - 1. A hit returns the index of one
        // equal element, and o is inserted before it.
        int searchIndex = Collections.binarySearch(
            values, o, comparator);

        int insertIndex = searchIndex;
        if (insertIndex < 0) {
            // Add the value at the point specified by insertionPoint
            insertIndex = -searchIndex - 1;
        }

        return insertIndex;
    }
}
