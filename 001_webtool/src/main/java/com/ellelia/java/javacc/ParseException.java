package com.ellelia.java.javacc;

/**
 * Thrown by a parser generated with JavaCC when the input does not follow the grammar.
 */
public class ParseException extends Exception {

  private static final long serialVersionUID = 1L;

  /** The last token read correctly, or <code>null</code>. */
  public Token currentToken;

  /** The token sequences (kinds) that could have followed. */
  public int[][] expectedTokenSequences;

  /** The images of the token kinds of the grammar. */
  public String[] tokenImage;

  public ParseException() {
    super();
  }

  public ParseException(String message) {
    super(message);
  }

  public ParseException(Token currentToken, int[][] expectedTokenSequences, String[] tokenImage) {
    super(message(currentToken, expectedTokenSequences, tokenImage));
    this.currentToken = currentToken;
    this.expectedTokenSequences = expectedTokenSequences;
    this.tokenImage = tokenImage;
  }

  private static String message(Token current, int[][] expected, String[] images) {
    Token bad = current == null ? null : current.next;
    StringBuilder sb = new StringBuilder("Encountered \""); //$NON-NLS-1$
    sb.append(bad == null ? "" : bad.image).append('"'); //$NON-NLS-1$
    if (bad != null) {
      sb.append(" at line ").append(bad.beginLine).append(", column ").append(bad.beginColumn); //$NON-NLS-1$ //$NON-NLS-2$
    }
    if (expected != null && images != null && expected.length > 0) {
      sb.append(". Was expecting one of:"); //$NON-NLS-1$
      for (int[] seq : expected) {
        sb.append("\n    "); //$NON-NLS-1$
        for (int k : seq) {
          sb.append(k >= 0 && k < images.length ? images[k] : String.valueOf(k)).append(' ');
        }
      }
    }
    return sb.toString();
  }
}
