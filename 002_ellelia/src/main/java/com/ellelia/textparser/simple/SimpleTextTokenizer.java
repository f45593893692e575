/*
 * Splits characters from a reader into text nodes separated by whitespace, and can return
 * EndOfLine markers for line breaks. The flags set by whitespace, eolTokens and lineBreaks steer
 * nextToken, and each setter returns the old value so a caller can restore it. The constructor
 * gives the superclass no reader; initialize supplies one through setup. Each node gets its start
 * and end line and column from the inherited line, curr and currLineOffset counters, with line
 * objects fetched from the parser.
 */
package com.ellelia.textparser.simple;

import com.ellelia.textparser.TextNode;
import com.ellelia.textparser.TextParserException;
import com.ellelia.util.SimpleReader;

import java.io.IOException;
import java.io.Reader;

public class SimpleTextTokenizer extends SimpleReader
                                 implements TextTokenizer {

  SimpleTextParser parser;

  boolean   useWhitespace = false;
  boolean   useEndOfLine  = false;
  boolean   handleLines   = true;

  /**
   * Simple text tokenizer.
   */
  public SimpleTextTokenizer(SimpleTextParser parser) {
    super(null);
    this.parser = parser;
  }

  public void setParser(SimpleTextParser parser) {
    this.parser = parser;
  }

  public boolean whitespace(boolean set) {
    boolean old = useWhitespace;
    useWhitespace = set;
    return old;
  }

  public boolean eolTokens(boolean set) {
    boolean old = useEndOfLine;
    useEndOfLine = set;
    return old;
  }

  public boolean lineBreaks(boolean set) {
    boolean old = handleLines;
    handleLines = set;
    return old;
  }

  public void initialize(Reader reader, String file) {
    setup(reader, file);
  }

  /**
   * Retrieve the next token from the Reader. Return null if none is available.
   * Note that TextTokenizer does not make end-of-line text
   * nodes, but rather returns an <code>EndOfLine</code> instance.
   */
  public TextNode nextToken(State state) throws IOException,
    TextParserException {
    // A negative value means end of input, so no token is left.
    int c = nextChar();
    if (c < 0) {
      return null;
    }
    if (Character.isWhitespace((char)c)) {
      if (useWhitespace) {  // return the run of whitespace as a token
        if (handleLines) {  // linebreaks are to be separated from prev & next tokens
          if (c == '\n') {
            return new EndOfLine(parser.getLine(line - 1));
          }
          else if (c == '\r') {
            // A "\r\n" pair yields a single EndOfLine; after a lone "\r" the next character is
            // pushed back so it is read again.
            c = nextChar();
            if (c != '\n') {
              pushChar(c);
            }
            return new EndOfLine(parser.getLine(line - 1));
          }
        }
        sb.setLength(0);
        int start_line = line;
        // Column is the read position minus the start offset of the current line.
        int start_column = curr - currLineOffset;

        while (true) {
          sb.append((char)c);

          c = nextChar();
          if (c < 0){ // EOF
            break;
          }

          // Line breaks are pushed back rather than joined to the run, so with line handling on
          // the next call returns them as EndOfLine.
          if (handleLines && (c == '\n' || c == '\r')) {
            pushChar(c);
            break;
          }
          if (!Character.isWhitespace((char)c)) { // no more whitespace
            pushChar(c);
            break;
          }
        }
        TextNode node = state.create(sb.toString(), start_column);
        node.setOffsets(parser.getLine(start_line), start_column,
        		parser.getLine(line), curr - currLineOffset);
        return node;
      }
      // don't want whitespace
      while (c > 0 && Character.isWhitespace((char)c)) {
        if (handleLines) {
          if (c == '\n') {
            return new EndOfLine(parser.getLine(line - 1));
          }
          else if (c == '\r') {
            c = nextChar();
            if (c != '\n') {
              pushChar(c);
            }
            return new EndOfLine(parser.getLine(line - 1));
          }
        }

        c = nextChar();
      }
      // Whitespace ran to the end of input, so there is no token.
      if (c < 0) {
        return null;
      }
    }
    // Collects a word up to whitespace or end of input. The whitespace is pushed back, so "ab cd"
    // gives "ab" and then "cd".
    sb.setLength(0);
    int start_line = line;
    int start_column = curr - currLineOffset;

    while (true) {
      sb.append((char)c);

      c = nextChar();
      if (c < 0){ // EOF
        break;
      }
      if (Character.isWhitespace((char)c)){
        pushChar(c);
        break;
      }
    }
    TextNode node = state.create(sb.toString(), start_column);
    node.setOffsets(parser.getLine(start_line), start_column,
    		parser.getLine(line), curr - currLineOffset);
    return node;
  }

}
