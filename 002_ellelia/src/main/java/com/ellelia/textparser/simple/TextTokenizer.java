package com.ellelia.textparser.simple;

import java.io.IOException;
import java.io.Reader;

import com.ellelia.textparser.TextNode;
import com.ellelia.textparser.TextParserException;

/**
 * Splits a text into the tokens a {@link SimpleTextParser} builds its nodes from.
 */
public interface TextTokenizer {

  /**
   * Starts reading a new text.
   * @param file the name of the text, for messages
   */
  void initialize(Reader reader, String file);

  /**
   * @return the next token, an {@link EndOfLine} at a line break (when line breaks are
   * handled), or <code>null</code> at the end of the text
   */
  TextNode nextToken(State state) throws IOException, TextParserException;

  /**
   * Sets whether line breaks come back as {@link EndOfLine}s.
   * @return the previous setting
   */
  boolean lineBreaks(boolean set);
}
