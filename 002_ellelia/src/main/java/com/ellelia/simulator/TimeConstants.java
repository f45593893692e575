package com.ellelia.simulator;

/**
 * Time units in milliseconds.
 */
public interface TimeConstants {

  /** Milliseconds in a second. */
  public static final long SECOND = 1000L;
  /** Milliseconds in a minute. */
  public static final long MINUTE = 60L * SECOND;
  /** Milliseconds in an hour. */
  public static final long HOUR = 60L * MINUTE;
  /** Milliseconds in a day. */
  public static final long DAY = 24L * HOUR;
}
