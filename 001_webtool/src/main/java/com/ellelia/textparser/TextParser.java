package com.ellelia.textparser;

/**
 * TextParser
 */
public class TextParser {
}
