package com.ellelia.xtest.common.ui.dialogs;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The answers a question dialog offers, in order; the first is the default.
 */
public final class AnswersList
{
  private final List<DialogAnswer> answers;

  private AnswersList(DialogAnswer... answers)
  {
    this.answers = Collections.unmodifiableList(Arrays.asList(answers));
  }

  /** Yes and No. */
  public static AnswersList createYesNo()
  {
    return new AnswersList(DialogAnswer.YES, DialogAnswer.NO);
  }

  /** Yes, No and Cancel. */
  public static AnswersList createYesNoCancel()
  {
    return new AnswersList(DialogAnswer.YES, DialogAnswer.NO, DialogAnswer.CANCEL);
  }

  public List<DialogAnswer> getAnswers()
  {
    return answers;
  }
}
