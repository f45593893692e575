package com.ellelia.textparser.simple;

/**
 * The token that closes an enclosure opened by a {@link StartToken}, such as "}".
 */
public class EndToken {

  private String _pattern;
  private boolean _discard = false;

  /**
   * Sets the text of the closing token.
   */
  public void setPattern(String pattern) {
    _pattern = pattern;
  }

  public String getPattern() {
    return _pattern;
  }

  /**
   * Sets whether the closing token is left out of the parsed nodes.
   */
  public void setDiscard(boolean discard) {
    _discard = discard;
  }

  public boolean isDiscard() {
    return _discard;
  }

  /**
   * @return whether <code>text</code> is this closing token
   */
  public boolean matches(String text) {
    return _pattern != null && _pattern.equals(text);
  }
}
