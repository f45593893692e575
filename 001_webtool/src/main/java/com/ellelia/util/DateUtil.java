package com.ellelia.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date helpers for the date assertions: parsing dates written in the common forms, and range and
 * difference checks.
 */
public class DateUtil {

  /** The date forms that {@link #parse(String)} accepts, tried in this order. */
  private static final String[] NL_FORMATS = {
    "yyyy-MM-dd", //$NON-NLS-1$
    "MM/dd/yyyy", //$NON-NLS-1$
    "MM-dd-yyyy", //$NON-NLS-1$
    "yyyy/MM/dd", //$NON-NLS-1$
    "dd MMM yyyy", //$NON-NLS-1$
    "MMM dd, yyyy", //$NON-NLS-1$
    "MMMM dd, yyyy", //$NON-NLS-1$
    "yyyyMMdd", //$NON-NLS-1$
  };

  private DateUtil() {}

  /**
   * Parses a date in one of the accepted forms (ISO yyyy-MM-dd, MM/dd/yyyy, the locale's forms
   * ...). The whole text, trimmed, must be the date.
   * @throws ParseException if the text is no date in an accepted form
   */
  public static Date parse(String s) throws ParseException {
    if (s == null) {
      throw new ParseException(String.valueOf(s), 0);
    }
    String text = s.trim();
    for (String f : NL_FORMATS) {
      Date d = parse(text, new SimpleDateFormat(f));
      if (d != null) {
        return d;
      }
    }
    for (int style : new int[] { DateFormat.SHORT, DateFormat.MEDIUM, DateFormat.LONG, DateFormat.FULL }) {
      Date d = parse(text, DateFormat.getDateInstance(style));
      if (d != null) {
        return d;
      }
    }
    throw new ParseException(s, 0);
  }

  private static Date parse(String text, DateFormat format) {
    format.setLenient(false);
    ParsePosition pos = new ParsePosition(0);
    Date d = format.parse(text, pos);
    return d != null && pos.getIndex() == text.length() ? d : null;
  }

  /**
   * @return whether <code>actual</code> lies between <code>lower</code> and <code>upper</code>,
   * both included
   */
  public static boolean isWithinRange(Date lower, Date upper, Date actual) {
    return !actual.before(lower) && !actual.after(upper);
  }

  /**
   * @return whether the two dates lie the given number of years, months and days apart (on the
   * calendar, either one being the later)
   */
  public static boolean isDifferentBy(Date a, Date b, int years, int months, int days) {
    return isDifferentBy(a, b, years, months, days, 0, 0, 0, 0);
  }

  /**
   * @return whether the two dates lie exactly the given time apart (on the calendar, either one
   * being the later)
   */
  public static boolean isDifferentBy(Date a, Date b, int years, int months, int days,
      int hours, int minutes, int seconds, int millis) {
    return add(a, 1, years, months, days, hours, minutes, seconds, millis).equals(b)
        || add(b, 1, years, months, days, hours, minutes, seconds, millis).equals(a);
  }

  private static Date add(Date d, int sign, int years, int months, int days, int hours,
      int minutes, int seconds, int millis) {
    Calendar c = Calendar.getInstance();
    c.setTime(d);
    c.add(Calendar.YEAR, sign * years);
    c.add(Calendar.MONTH, sign * months);
    c.add(Calendar.DAY_OF_MONTH, sign * days);
    c.add(Calendar.HOUR_OF_DAY, sign * hours);
    c.add(Calendar.MINUTE, sign * minutes);
    c.add(Calendar.SECOND, sign * seconds);
    c.add(Calendar.MILLISECOND, sign * millis);
    return c.getTime();
  }
}
