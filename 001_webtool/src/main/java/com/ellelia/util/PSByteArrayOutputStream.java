package com.ellelia.util;

/**
 * PSByteArrayOutputStream
 */
public class PSByteArrayOutputStream extends java.io.ByteArrayOutputStream {
}
