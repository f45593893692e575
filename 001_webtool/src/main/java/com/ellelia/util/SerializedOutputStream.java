package com.ellelia.util;

/**
 * SerializedOutputStream
 */
public abstract class SerializedOutputStream {
}
