package com.ellelia.textparser.simple;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.ellelia.textparser.EnclosingNode;
import com.ellelia.textparser.TextNode;

/**
 * The token that opens an enclosure, such as "{": the nodes read after it, up to one of its
 * {@link EndToken}s, become the body of the node it creates.
 */
public class StartToken {

  private int _type = 0;
  private final List<EndToken> _endTokens = new ArrayList<EndToken>();

  /**
   * Sets the type of the enclosing nodes created.
   */
  public void setType(int type) {
    _type = type;
  }

  public int getType() {
    return _type;
  }

  /**
   * Adds a token that closes the enclosure.
   */
  public void addEndToken(EndToken end) {
    _endTokens.add(end);
  }

  public List<EndToken> getEndTokens() {
    return Collections.unmodifiableList(_endTokens);
  }

  /**
   * @return the end token that <code>text</code> is, or <code>null</code>
   */
  public EndToken findEndToken(String text) {
    for (EndToken e : _endTokens) {
      if (e.matches(text)) {
        return e;
      }
    }
    return null;
  }

  /**
   * @return a new enclosing node for the opening text; the parser fills in its body
   */
  public TextNode create(String text) {
    return new Enclosure(text, this);
  }

  /**
   * The node of an enclosure.
   */
  public static class Enclosure extends TextNode implements EnclosingNode {

    private final StartToken _start;
    private TextNode _body;

    Enclosure(String text, StartToken start) {
      super(text, start.getType());
      _start = start;
    }

    public StartToken getStartToken() {
      return _start;
    }

    @Override
    public TextNode getBody() {
      return _body;
    }

    /**
     * Sets the first node inside the enclosure.
     */
    public void setBody(TextNode body) {
      _body = body;
    }
  }
}
