/*
 * Holds the process-wide EventLogger and event Filter in static fields created at class load. The
 * static flag methods delegate to the logger's protected setters, making them reachable outside
 * the package.
 */
package com.ellelia.event;

public class EventLoggerProvider
{
  private static EventLogger eventLogger = new EventLogger();
  private static Filter filter = new Filter();

  public static EventLogger getEventLogger()
  {
    return eventLogger;
  }

  public static Filter getEventFilter()
  {
    return filter;
  }

  public static boolean isServerEventsEnabled()
  {
    return eventLogger.isServerEventsEnabled();
  }

  public static void setServerEventsEnabled( boolean enable )
  {
    eventLogger.setServerEventsEnabled( enable );
  }

  public static boolean isTestEventsEnabled()
  {
    return eventLogger.isTestEventsEnabled();
  }

  public static void setTestEventsEnabled( boolean enable )
  {
    eventLogger.setTestEventsEnabled( enable );
  }
}
