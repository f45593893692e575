/*
 * Formats epoch-millisecond timestamps as hours, minutes, seconds, milliseconds and time zone, in
 * the JVM default zone.
 */
package com.ellelia.event;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class EventTimestampFormatter
{
  /**
   * One SimpleDateFormat per thread, since that class is not safe for concurrent use.
   */
  private static final ThreadLocal< DateFormat > _formatter = new ThreadLocal< DateFormat >()
  {
    @Override
    protected DateFormat initialValue()
    {
      // Do not localize this
      return new SimpleDateFormat( "HH:mm:ss.SSS zzz" );
    }
  };

  private EventTimestampFormatter()
  {
  }

  public static String formatTimestamp( long timestamp )
  {
    return _formatter.get().format( new Date( timestamp ) );
  }

}
