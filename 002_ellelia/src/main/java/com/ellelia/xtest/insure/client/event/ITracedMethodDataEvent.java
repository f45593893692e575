package com.ellelia.xtest.insure.client.event;

/**
 * A call of a traced method of the monitored program. Objects of the program come as
 * {@link com.ellelia.xtest.common.reflect.GenericObjectValue}s.
 */
public interface ITracedMethodDataEvent
{
  /** The name of the method called. */
  String getMethodInvoked();

  /** The arguments of the call. */
  Object[] getArguments();

  /** The value the call returned. */
  Object getReturnValue();
}
