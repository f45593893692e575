package com.ellelia.util;

/**
 * SortableVector
 */
public class SortableVector<E> extends java.util.Vector<E> {
}
