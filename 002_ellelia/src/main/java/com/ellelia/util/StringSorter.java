/*
 * Orders any objects by their toString text through StringUtil.compareTo, ignoring case unless
 * false is passed to the constructor.
 */
package com.ellelia.util;

public class StringSorter<T>
    implements Sorter<T>
{
    private boolean ignoreCase;

    public StringSorter() {
        this(true);
    }

    public StringSorter(boolean ignoreCase) {
        this.ignoreCase = ignoreCase;
    }

    public int compare(T one, T two) {
        // A null argument throws NullPointerException here, since toString is called on both
        // arguments.
        return StringUtil.compareTo(one.toString(), two.toString(), ignoreCase);
    }
}
