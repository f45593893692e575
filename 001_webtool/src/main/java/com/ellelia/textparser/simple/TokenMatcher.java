package com.ellelia.textparser.simple;

/**
 * TokenMatcher
 */
public abstract class TokenMatcher {
}
