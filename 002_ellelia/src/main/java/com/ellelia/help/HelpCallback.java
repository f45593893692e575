package com.ellelia.help;

/**
 * Supplies a help ID at the moment help is asked for, for components whose topic depends on
 * what they show at that time.
 */
public interface HelpCallback
{
  /**
   * Returns the ID of the help topic to show now.
   */
  String getID();
}
