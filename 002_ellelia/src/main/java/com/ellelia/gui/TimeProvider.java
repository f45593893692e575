package com.ellelia.gui;

/**
 * Holds a time (a duration in milliseconds) that a TimeChooser shows and sets.
 */
public interface TimeProvider {
  long getTime();

  void setTime(long time);
}
