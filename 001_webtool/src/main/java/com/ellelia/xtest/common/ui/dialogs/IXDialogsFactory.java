package com.ellelia.xtest.common.ui.dialogs;

/**
 * Makes the dialogs of the user interface.
 */
public interface IXDialogsFactory
{
  IXMessageDialog createMessageDialog();

  IXQuestionDialog createQuestionDialog(AnswersList answers);
}
