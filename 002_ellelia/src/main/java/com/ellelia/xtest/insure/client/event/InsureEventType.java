package com.ellelia.xtest.insure.client.event;

/**
 * The kinds of event the runtime monitoring sends.
 */
public enum InsureEventType
{
  /** A call of a traced method, with its arguments and return value. */
  TRACED_METHOD_DATA,
  /** A problem found in the monitored program. */
  VIOLATION_DATA
}
