package com.ellelia.java.javacc;

/**
 * A token read by a parser generated with JavaCC: its kind, its text and where it was in the
 * input.
 */
public class Token {

  /** The kind of the token, as numbered by the grammar. */
  public int kind;

  /** The line the token starts on (from 1). */
  public int beginLine;

  /** The column the token starts at (from 1). */
  public int beginColumn;

  /** The line the token ends on. */
  public int endLine;

  /** The column the token ends at. */
  public int endColumn;

  /** The text of the token. */
  public String image;

  /** The next token, once it has been read. */
  public Token next;

  /** The special token (such as a comment) just before this one, or <code>null</code>. */
  public Token specialToken;

  public Token() {
  }

  public Token(int kind, String image) {
    this.kind = kind;
    this.image = image;
  }

  @Override
  public String toString() {
    return image;
  }
}
