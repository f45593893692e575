package com.ellelia.textparser.programming;

/**
 * Token types shared by the parsers of programming languages. The types are numbers below
 * {@link #NUM_TOKENS}; 0 is the type of text no token type matches.
 */
public interface ProgrammingConstants {

  /** The type of text no token type matches. */
  int UNKNOWN = 0;

  /** The number of token types the programming parsers use at least. */
  int NUM_TOKENS = 200;
}
