package com.ellelia.textparser.simple;

/**
 * EndOfLine
 */
public class EndOfLine {
}
