/*
 * Declares a predicate: accepts says whether a value passes.
 */
package com.ellelia.util.filter;

public interface Filter<T>
{
    boolean accepts( T value );
}
