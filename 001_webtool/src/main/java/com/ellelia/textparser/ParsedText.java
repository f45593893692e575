package com.ellelia.textparser;

/**
 * ParsedText
 */
public class ParsedText {
}
