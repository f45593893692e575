package com.ellelia.util;

/**
 * NullOutputStream
 */
public class NullOutputStream extends java.io.OutputStream {
}
