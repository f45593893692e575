package com.ellelia.simulator.graph.view;

public class TimeConversionUtils
  {

  public static synchronized String getTimeString( int t )
    {
    // The time is in seconds and is shown in at most two units, dropping the second one when it is
    // zero. 59 gives "59 sec", 90 gives "1 min 30 sec", 3660 gives "1 hr 1 min", 90000 gives "1
    // day 1 hr" and 172800 gives "2 days".
    final String NL_SEC  = " sec";
    final String NL_MIN  = " min";
    final String NL_HR   = " hr";
    final String NL_DAY  = " day";
    final String NL_DAYS = " days";

    int min= 60;
    int hr = 60 * min;
    int day= 24 * hr;

    if ( t < min )
      return String.valueOf( t ) + NL_SEC;

    if ( t < hr )
      return String.valueOf( t / min ) + NL_MIN + (t % min == 0 ? "" : " " + String.valueOf( t % min ) + NL_SEC);

    if ( t < day )
      return String.valueOf( t / hr ) + NL_HR + (t % hr / min == 0 ? "" : " " + String.valueOf( t % hr / min ) + NL_MIN);

    return String.valueOf( t / day ) + (t < 2 * day ? NL_DAY : NL_DAYS) + (t % day / hr == 0 ? "" : " " + String.valueOf( t % day / hr ) + NL_HR);
    }
  }
