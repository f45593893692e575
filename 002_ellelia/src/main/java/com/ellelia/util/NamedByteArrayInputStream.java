package com.ellelia.util;

/**
 * NamedByteArrayInputStream
 */
public class NamedByteArrayInputStream extends java.io.ByteArrayInputStream {
}
