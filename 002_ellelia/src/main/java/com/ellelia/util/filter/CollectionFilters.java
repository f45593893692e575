/*
 * Builds filters that test whether a value is in a collection the caller supplies, accepting
 * either the members or the non-members.
 */
package com.ellelia.util.filter;

import java.util.Collection;

public final class CollectionFilters
{
    private CollectionFilters()
    {
        // static class
    }

    public static <T> Filter<T> newContains( Collection<T> values )
    {
        return new CollectionFilter<T>( values, true );
    }

    public static <T> Filter<T> newNotContains( Collection<T> values )
    {
        return new CollectionFilter<T>( values, false );
    }

    private static final class CollectionFilter<T> implements Filter<T>
    {
        private final Collection<T> _values;
        private final boolean _contains;

        CollectionFilter( Collection<T> values, boolean contains )
        {
            _values = values;
            _contains = contains;
        }

        /**
         * A value passes when its membership equals _contains. Membership follows the collection's
         * own contains rules, and the collection is held by reference, so later changes to it
         * change what passes.
         */
        public boolean accepts( T value )
        {
            if ( _values.contains( value ) == _contains )
            {
                return true;
            }
            return false;
        }
    }
}
