package com.ellelia.textparser.simple;

import com.ellelia.textparser.TextNode;

/**
 * The state of the tokenizing of a text: matchers record in it the enclosure they just opened
 * ({@link #reset(StartToken)}) or that they read a plain token ({@link #reset()}), and it
 * creates the nodes of plain words.
 */
public class State {

  private StartToken _opened;

  /**
   * Back to reading plain tokens.
   */
  public void reset() {
    _opened = null;
  }

  /**
   * Records that the last token opened an enclosure.
   */
  public void reset(StartToken start) {
    _opened = start;
  }

  /**
   * @return the enclosure the last token opened, or <code>null</code>
   */
  public StartToken getOpened() {
    return _opened;
  }

  /**
   * @return the node for a plain word or run of whitespace
   * @param column the column the text starts at
   */
  public TextNode create(String text, int column) {
    reset();
    return new TextNode(text, 0);
  }
}
