package com.ellelia.xtest.insure.client;

import com.ellelia.xtest.insure.client.event.ITracedMethodDataEvent;
import com.ellelia.xtest.insure.client.event.IViolationDataEvent;

/**
 * Receives the events of a runtime monitoring client.
 */
public interface IInsureClientListener
{
  void tracedMethodInvoked(ITracedMethodDataEvent event);

  void handleViolation(IViolationDataEvent event);
}
