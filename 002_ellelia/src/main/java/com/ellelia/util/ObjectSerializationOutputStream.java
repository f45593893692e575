package com.ellelia.util;

/**
 * ObjectSerializationOutputStream
 */
public class ObjectSerializationOutputStream {
}
