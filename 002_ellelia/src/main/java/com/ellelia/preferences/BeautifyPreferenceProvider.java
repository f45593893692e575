/*
 * Declares on/off beautifier switches for diff, editor and traffic views plus a size setting, and
 * three shouldBeautify queries that take a size argument.
 */
package com.ellelia.preferences;

/**
 * The settings of the XML and HTML beautifiers.
 */
public interface BeautifyPreferenceProvider
{
  boolean getBeautifyDiff();
  void setBeautifyDiff(boolean bool);
  boolean getBeautifyEditor();
  void setBeautifyEditor(boolean bool);
  int getBeautifySize();
  void setBeautifySize(int size);
  boolean getBeautifyTraffic();
  void setBeautifyTraffic(boolean bool);
  boolean shouldBeautifyDiff(int size);
  boolean shouldBeautifyEditor(int size);
  boolean shouldBeautifyTraffic(int size);
}
