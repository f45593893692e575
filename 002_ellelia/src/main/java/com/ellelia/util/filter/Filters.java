/*
 * Supplies shared filters that accept or reject every value, plus one that combines other filters
 * with OR.
 */
package com.ellelia.util.filter;

import java.util.Collection;

public final class Filters
{
    private Filters()
    {
        // static class
    }

    /**
     * A single untyped instance serves every element type, since accepts never reads its argument.
     */
    @SuppressWarnings("unchecked")
    public static <T> Filter<T> acceptAll()
    {
        return (Filter<T>) AcceptAll.INSTANCE;
    }

    private static final class AcceptAll implements Filter<Object>
    {
        static final AcceptAll INSTANCE = new AcceptAll();

        public boolean accepts( Object value )
        {
            return true;
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> Filter<T> rejectAll()
    {
        return (Filter<T>) RejectAll.INSTANCE;
    }

    private static final class RejectAll implements Filter<Object>
    {
        static final RejectAll INSTANCE = new RejectAll();

        public boolean accepts( Object value )
        {
            return false;
        }
    }

    /**
     * The returned filter stops at the first filter that accepts, and rejects every value when the
     * collection is empty. It reads the collection on each call, so filters added later take part.
     */
    public static <T> Filter<T> orFilters( final Collection<Filter<T>> filters )
    {
        return new Filter<T>()
        {
            public boolean accepts( T value )
            {
                for ( Filter<T> filter : filters )
                {
                    if ( filter.accepts( value ) )
                    {
                        return true;
                    }
                }
                return false;
            }
        };
    }
}
