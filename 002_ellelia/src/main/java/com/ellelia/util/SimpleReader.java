package com.ellelia.util;

/**
 * SimpleReader
 */
public abstract class SimpleReader {
}
