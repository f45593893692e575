package com.ellelia.textparser.programming;

import java.io.IOException;
import java.io.Reader;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.ellelia.textparser.ParsedText;
import com.ellelia.textparser.TextNode;
import com.ellelia.textparser.TextParser;
import com.ellelia.textparser.TextParserException;
import com.ellelia.textparser.simple.MatchTokenizer;
import com.ellelia.textparser.simple.SimpleTextParser;
import com.ellelia.textparser.simple.State;
import com.ellelia.textparser.simple.TextTokenizer;
import com.ellelia.textparser.simple.TokenMatcher;

/**
 * The parser of the VBScript node dictionary. A text is read as words (letters, digits and
 * underscores), strings in double quotes, comments from an apostrophe to the end of the line and
 * single other characters. A word whose name is a Node of the dictionary (ignoring case) has that
 * node's type; every other token is {@link ProgrammingConstants#UNKNOWN}.
 */
public class VBScriptParser extends TextParser {

  private static final String NL_NODE = "Node";
  private static final String NL_NAME = "name";

  /**
   * @param parserTag the Parser element of the dictionary; each Node element of its document
   * becomes a token type
   */
  public VBScriptParser(Element parserTag) {
    NodeList nodes = parserTag.getOwnerDocument().getElementsByTagName(NL_NODE);
    for (int i = 0; i < nodes.getLength(); i++) {
      addToken(((Element) nodes.item(i)).getAttribute(NL_NAME), i + 1);
    }
  }

  public ParsedText parse(Reader r, String uid) throws IOException, TextParserException {
    MatchTokenizer tokenizer = new MatchTokenizer(null);
    SimpleTextParser parser = new SimpleTextParser(tokenizer);
    parser.setLineTokens(false);
    tokenizer.setParser(parser);
    TokenMatcher word = new Matcher(0);
    TokenMatcher single = new Matcher(-1);
    for (int c = '!'; c < 127; c++) {
      tokenizer.set(c, Character.isLetterOrDigit(c) || c == '_' ? word : single);
    }
    tokenizer.set('"', new Matcher('"'));
    tokenizer.set('\'', new Matcher('\n'));
    return parser.parse(r, uid);
  }

  /**
   * Reads a word (end 0), one character (end -1), or text up to and with the character end (a
   * string) or up to it (a comment, ended by a line break).
   */
  private class Matcher extends TokenMatcher {

    private final int end;
    private boolean closed;

    Matcher(int end) {
      this.end = end;
    }

    public void reset() {
      super.reset();
      closed = false;
    }

    public boolean accept(char c) {
      if (buffer.length() > 0) {
        if (end == 0 ? (!Character.isLetterOrDigit(c) && c != '_')
            : (end < 0 || closed || c == '\n' || c == '\r')) {
          return false;
        }
        closed = c == end;
      }
      buffer.append(c);
      return true;
    }

    public TextNode create(TextTokenizer tokenizer, State state, int column) {
      state.reset();
      return new TextNode(buffer, end == 0 ? lookup(buffer.toString()) : UNKNOWN);
    }
  }
}
