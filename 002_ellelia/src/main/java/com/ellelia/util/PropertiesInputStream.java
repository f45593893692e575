package com.ellelia.util;

/**
 * PropertiesInputStream
 */
public class PropertiesInputStream extends java.io.InputStream {
}
