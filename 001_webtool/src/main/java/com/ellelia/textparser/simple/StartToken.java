package com.ellelia.textparser.simple;

/**
 * StartToken
 */
public class StartToken {
}
