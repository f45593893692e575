package com.ellelia.util;

/**
 * ComboEnumeration
 */
public class ComboEnumeration<E> implements java.util.Enumeration<E> {
}
