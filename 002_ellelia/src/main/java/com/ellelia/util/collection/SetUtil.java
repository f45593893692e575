/*
 * Builds a HashSet from varargs, so duplicate arguments collapse into one entry.
 */
package com.ellelia.util.collection;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public final class SetUtil
{
    private SetUtil() {}

    public static <T> Set<T> toHashSet(T ... values)
    {
        return new HashSet<T>(Arrays.asList(values));
    }
}
