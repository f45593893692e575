package com.ellelia.help;

/**
 * A component or control that names its own help topic.
 */
public interface HelpProvider
{
  /**
   * Returns the ID of the help topic for this object, or null if it has none.
   */
  String getHelp();
}
