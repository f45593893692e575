package com.ellelia.util;

/**
 * VectorObservable
 */
public class VectorObservable<E> extends java.util.Vector<E> {
}
