package com.ellelia.util;

/**
 * IteratorEnumeration
 */
public class IteratorEnumeration<E> implements java.util.Enumeration<E> {
}
