/*
 * A Comparator subtype whose only declared method is compare.
 */
package com.ellelia.util;

import java.util.Comparator;

public interface Sorter<T>
    extends Comparator<T>
{
    public abstract int compare(T one, T two);
}
