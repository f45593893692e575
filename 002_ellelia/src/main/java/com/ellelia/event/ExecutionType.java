/*
 * Kinds of test execution passed to TestEventListener.finishTestExecution.
 */
package com.ellelia.event;

public enum ExecutionType
{
  FUNCTIONAL, CHANGE_IMPACT
}
