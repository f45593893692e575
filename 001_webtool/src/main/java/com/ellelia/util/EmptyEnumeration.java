package com.ellelia.util;

/**
 * EmptyEnumeration
 */
public class EmptyEnumeration<E> implements java.util.Enumeration<E> {
}
