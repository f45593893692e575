package com.ellelia.xtest.common.ui.dialogs;

/**
 * A dialog that asks the user a question.
 */
public interface IXQuestionDialog
{
  void setTitle(String title);

  void setMessage(String message);

  /** Shows the dialog and returns the user's answer. */
  DialogAnswer open();
}
