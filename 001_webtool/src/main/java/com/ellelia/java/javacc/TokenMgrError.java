package com.ellelia.java.javacc;

/**
 * Thrown by the token manager of a parser generated with JavaCC when the input holds a
 * character sequence that is no token.
 */
public class TokenMgrError extends Error {

  private static final long serialVersionUID = 1L;

  /** A character no token starts with, or a token cut off. */
  public static final int LEXICAL_ERROR = 0;

  /** The line of the error, or 0 if unknown. */
  private final int _line;

  public TokenMgrError(String message, int reason) {
    this(message, reason, 0);
  }

  /**
   * @param line the line of the error
   */
  public TokenMgrError(String message, int reason, int line) {
    // the reason (such as LEXICAL_ERROR) is part of the message
    super(message);
    _line = line;
  }

  /**
   * A lexical error at the given place.
   */
  public TokenMgrError(boolean eofSeen, int lexState, int errorLine, int errorColumn,
      String errorAfter, char curChar, int reason) {
    this("Lexical error at line " + errorLine + ", column " + errorColumn + ".  Encountered: " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        + (eofSeen ? "<EOF> " : "\"" + curChar + "\" ") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        + "after : \"" + errorAfter + "\"", reason, errorLine); //$NON-NLS-1$ //$NON-NLS-2$
  }

  /**
   * @return the line of the error, or 0 if unknown
   */
  public int getLine() {
    return _line;
  }
}
