package com.ellelia.util;

/**
 * An exception with a short message for the user, a longer detailed message and optionally a
 * help topic that explains the problem.
 */
public class DetailedMessageException extends Exception {

  private static final long serialVersionUID = 1L;

  private final String _detailedMessage;
  private final String _help;

  /**
   * @param cause the exception that caused this one, or <code>null</code>
   * @param message the short message
   * @param detailedMessage the detailed message, or <code>null</code>
   */
  public DetailedMessageException(Throwable cause, String message, String detailedMessage) {
    this(cause, message, detailedMessage, null);
  }

  /**
   * @param cause the exception that caused this one, or <code>null</code>
   * @param message the short message
   * @param detailedMessage the detailed message, or <code>null</code>
   * @param help the help topic for the problem, or <code>null</code>
   */
  public DetailedMessageException(Throwable cause, String message, String detailedMessage, String help) {
    super(message, cause);
    _detailedMessage = detailedMessage;
    _help = help;
  }

  /**
   * @return the detailed message, or <code>null</code>
   */
  public String getDetailedMessage() {
    return _detailedMessage;
  }

  /**
   * @return the help topic, or <code>null</code>
   */
  public String getHelp() {
    return _help;
  }
}
