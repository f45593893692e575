package com.ellelia.api;

/**
 * An event recorded while a test runs (a message seen on a queue, a database row, a call
 * traced in the application under test, a test step).
 */
public interface IEvent
{
  /** When the event happened, in milliseconds since the epoch. */
  long getTimestamp();

  void setTimestamp(long timestamp);

  /** The object the event was made from. */
  Object getEventObject();

  /** Names the test that triggered the event. */
  void setTriggerTest(String testName);

  String getTriggerTest();

  /** The name of the data iteration the event belongs to. */
  String getIterationName();

  void setIterationName(String name);

  /** Where the event came from. */
  String getSource();

  /** Where the event went to. */
  String getDestination();

  /** A short description of the event. */
  String getLabel();

  /** The event as XML. */
  String toXML();
}
