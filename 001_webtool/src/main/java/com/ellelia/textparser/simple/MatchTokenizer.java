package com.ellelia.textparser.simple;

/**
 * MatchTokenizer
 */
public class MatchTokenizer {
}
