package com.ellelia.textparser.simple;

import java.io.IOException;

import com.ellelia.textparser.TextNode;
import com.ellelia.textparser.TextParserException;

/**
 * A tokenizer that reads each token with the {@link TokenMatcher} set for its first character
 * (see {@link #set(int, TokenMatcher)}). Text starting with a character no matcher is set for
 * is read as a plain word up to the next whitespace. Whitespace separates tokens; line breaks
 * come back as {@link EndOfLine}s when line breaks are handled.
 */
public class MatchTokenizer extends SimpleTextTokenizer {

  private static final int TABLE_SIZE = 128;

  private final TokenMatcher[] _matchers = new TokenMatcher[TABLE_SIZE];

  public MatchTokenizer(SimpleTextParser parser) {
    super(parser);
  }

  /**
   * Sets the matcher for tokens that start with the character <code>c</code> (an ASCII
   * character).
   */
  public void set(int c, TokenMatcher matcher) {
    _matchers[c] = matcher;
  }

  @Override
  public TextNode nextToken(State state) throws IOException, TextParserException {
    int c = nextChar();
    while (c >= 0 && Character.isWhitespace((char) c)) {
      if (handleLines && (c == '\n' || c == '\r')) {
        if (c == '\r') {
          int n = nextChar();
          if (n != '\n') {
            pushChar(n);
          }
        }
        return new EndOfLine(parser.getLine(line - 1));
      }
      c = nextChar();
    }
    if (c < 0) {
      return null;
    }
    TokenMatcher matcher = c < TABLE_SIZE ? _matchers[c] : null;
    if (matcher == null) {
      pushChar(c);
      return super.nextToken(state);
    }
    int startLine = line;
    int startColumn = curr - currLineOffset;
    matcher.reset();
    matcher.accept((char) c);
    while ((c = nextChar()) >= 0) {
      if (!matcher.accept((char) c)) {
        pushChar(c);
        break;
      }
    }
    TextNode node = matcher.create(this, state, startColumn);
    node.setOffsets(parser.getLine(startLine), startColumn, parser.getLine(line), curr - currLineOffset);
    return node;
  }
}
