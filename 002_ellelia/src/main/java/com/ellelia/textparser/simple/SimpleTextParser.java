package com.ellelia.textparser.simple;

/**
 * SimpleTextParser
 */
public class SimpleTextParser {
}
