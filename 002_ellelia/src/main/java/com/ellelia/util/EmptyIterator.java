package com.ellelia.util;

/**
 * EmptyIterator
 */
public class EmptyIterator<E> implements java.util.Iterator<E> {
}
