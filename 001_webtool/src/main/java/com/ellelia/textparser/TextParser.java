package com.ellelia.textparser;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import com.ellelia.textparser.programming.ProgrammingConstants;

/**
 * Base of the parsers the text rule wizard uses. A parser is created from the Parser element of
 * the rule dictionary (through a public constructor taking that org.w3c.dom.Element), registers
 * the names of its token types with {@link #addToken(String, int)}, and parses texts into
 * {@link ParsedText}s whose nodes carry those types.
 */
public abstract class TextParser implements ProgrammingConstants {

  private final Map<String, Integer> _types = new HashMap<String, Integer>();
  private int _numTokens = NUM_TOKENS;

  /**
   * Registers the name of a token type, for {@link #lookup(String)}.
   */
  protected void addToken(String name, int type) {
    _types.put(name.toLowerCase(), Integer.valueOf(type));
    _numTokens = Math.max(_numTokens, type + 1);
  }

  /**
   * @return the token type registered under <code>name</code> (ignoring case), or
   * {@link ProgrammingConstants#UNKNOWN} if there is none
   */
  public int lookup(String name) {
    Integer type = name == null ? null : _types.get(name.toLowerCase());
    return type == null ? UNKNOWN : type.intValue();
  }

  /**
   * @return the number of token types: every type is below it
   */
  public int getNumTokens() {
    return _numTokens;
  }

  /**
   * Parses the text read from <code>r</code>.
   * @param uid the name of the text (a file name or URL), for messages
   */
  public abstract ParsedText parse(Reader r, String uid) throws IOException, TextParserException;

  /**
   * Parses a text given as a string.
   */
  public ParsedText parse(String text) throws IOException, TextParserException {
    return parse(new StringReader(text), ""); //$NON-NLS-1$
  }
}
