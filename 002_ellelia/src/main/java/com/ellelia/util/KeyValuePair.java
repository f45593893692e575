package com.ellelia.util;

/**
 * KeyValuePair
 */
public class KeyValuePair<K, V> {
}
