package com.ellelia.xtest.common.ui.dialogs;

/**
 * A dialog that shows a message.
 */
public interface IXMessageDialog
{
  void setTitle(String title);

  void setMessage(String message);

  void setSeverity(DialogSeverity severity);

  /** Whether open returns at once (true) or when the user closed the dialog. */
  void setAsync(boolean async);

  /** Shows the dialog. */
  void open();
}
