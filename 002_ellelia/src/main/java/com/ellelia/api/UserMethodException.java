package com.ellelia.api;

import com.ellelia.util.AppLogger;

/**
 * Thrown when a user script or hook method fails, or cannot be found or called.
 */
public class UserMethodException extends Exception
{
  public UserMethodException()
  {
    super();
  }

  public UserMethodException(String message)
  {
    super(message);
  }

  public UserMethodException(Throwable cause)
  {
    super(cause);
  }

  public UserMethodException(String message, Throwable cause)
  {
    super(message, cause);
  }

  /**
   * Shows the failure to the user.
   */
  public void showMessage()
  {
    showMessage(null);
  }

  /**
   * Shows the failure to the user, after the prefix, as an error.
   */
  public void showMessage(String prefix)
  {
    showMessage(prefix, javax.swing.JOptionPane.ERROR_MESSAGE);
  }

  /**
   * Shows the failure to the user, after the prefix.
   * @param type a JOptionPane message type
   */
  public void showMessage(String prefix, int type)
  {
    String message = getMessage();
    if (message == null && getCause() != null)
      message = getCause().toString();
    AppLogger.showMessage((prefix == null ? "" : prefix) + (message == null ? toString() : message), type);
  }
}
