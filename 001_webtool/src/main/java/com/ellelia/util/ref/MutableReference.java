package com.ellelia.util.ref;

/**
 * MutableReference
 */
public class MutableReference<T> {
}
