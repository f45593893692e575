package com.ellelia.util;

/**
 * EnumerationIterator
 */
public class EnumerationIterator<E> implements java.util.Iterator<E> {
}
