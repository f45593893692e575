package com.ellelia.textparser.simple;

import com.ellelia.textparser.TextNode;

/**
 * Reads one kind of token for a {@link MatchTokenizer}: the tokenizer hands it characters with
 * {@link #accept(char)} for as long as it takes them, then asks it to
 * {@link #create(TextTokenizer, State, int) create} the node.
 */
public abstract class TokenMatcher {

  /** The characters taken so far. */
  protected StringBuffer buffer = new StringBuffer();

  /**
   * Prepares to read a new token.
   */
  public void reset() {
    buffer.setLength(0);
  }

  /**
   * @return whether the character belongs to the token (the tokenizer reads it again as the
   * start of the next token otherwise)
   */
  public abstract boolean accept(char c);

  /**
   * @return the node for the token read
   * @param column the column the token starts at
   */
  public abstract TextNode create(TextTokenizer tokenizer, State state, int column);
}
