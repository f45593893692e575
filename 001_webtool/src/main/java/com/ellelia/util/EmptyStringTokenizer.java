package com.ellelia.util;

/**
 * EmptyStringTokenizer
 */
public class EmptyStringTokenizer {
}
