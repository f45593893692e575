package com.ellelia.xtest.insure.client.event;

/**
 * A problem the runtime monitoring found in the monitored program.
 */
public interface IViolationDataEvent
{
  /** What the problem is. */
  String getMessage();
}
