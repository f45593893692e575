package com.ellelia.xtest.common.ui.dialogs;

/**
 * An answer the user can give in a question dialog.
 */
public final class DialogAnswer
{
  public static final DialogAnswer YES = new DialogAnswer("yes");
  public static final DialogAnswer NO = new DialogAnswer("no");
  public static final DialogAnswer CANCEL = new DialogAnswer("cancel");

  private final String id;

  private DialogAnswer(String id)
  {
    this.id = id;
  }

  /** Returns true when this is the given answer. */
  public boolean is(DialogAnswer other)
  {
    return this == other;
  }

  public String toString()
  {
    return id;
  }
}
