package com.ellelia.textparser.simple;

/**
 * TextTokenizer
 */
public interface TextTokenizer {
}
