package com.ellelia.textparser.simple;

import com.ellelia.textparser.LineNode;
import com.ellelia.textparser.TextNode;

/**
 * What a tokenizer returns at a line break: a node for the end of the line.
 */
public class EndOfLine extends TextNode {

  private static final String NL_EOL = "\n"; //$NON-NLS-1$

  /** The type of end-of-line nodes. */
  public static final int TYPE = -1;

  /**
   * @param line the line that ends
   */
  public EndOfLine(LineNode line) {
    super(NL_EOL, TYPE);
    setOffsets(line, 0, line, 0);
  }
}
