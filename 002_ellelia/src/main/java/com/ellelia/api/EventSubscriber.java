package com.ellelia.api;

import com.ellelia.event.ScriptedEventProducer;

/**
 * User code that watches some source of events and hands each event to its producer.
 */
public interface EventSubscriber
{
  /** Sets the producer that events go to; null detaches it. */
  void setEventProducer(ScriptedEventProducer producer);

  /** Starts watching. */
  void start() throws Exception;

  /** Stops watching. */
  void stop() throws Exception;
}
