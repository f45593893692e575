package com.ellelia.util;

/**
 * ObjectSerializationInputStream
 */
public class ObjectSerializationInputStream {
}
