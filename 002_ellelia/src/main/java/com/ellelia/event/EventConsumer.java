package com.ellelia.event;

import com.ellelia.api.IEvent;

/**
 * Receives events pushed by EventProducer and EventLogger.
 */
public interface EventConsumer
{

  /**
   * Logs received event to consumer.
   * 
   * @param event the event to log
   * @see com.ellelia.api.IEvent
   */
  public void onEvent(IEvent event);

}
