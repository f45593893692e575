package com.ellelia.api.loadtest;

/**
 * What a load test stop-condition script asks for, when it returns one.
 */
public interface LoadTestScriptAction
{
  /** Action type: go on running. */
  int CONTINUE = 0;
  /** Action type: stop the run. */
  int STOP = 1;

  /** One of CONTINUE and STOP. */
  int getActionType();

  /** Why (shown as the reason the run stopped). */
  String getActionDescription();
}
