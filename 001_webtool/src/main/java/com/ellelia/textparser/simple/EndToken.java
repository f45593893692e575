package com.ellelia.textparser.simple;

/**
 * EndToken
 */
public class EndToken {
}
