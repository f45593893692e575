package com.ellelia.util;

/**
 * VectorObserver
 */
public interface VectorObserver {
}
