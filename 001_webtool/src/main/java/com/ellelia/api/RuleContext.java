package com.ellelia.api;

/**
 * The context a rule's script runs in while the rule checks a file: the scripting context plus
 * the file being checked and the reporting of violations.
 */
public interface RuleContext extends ScriptingContext
{
  /** The path of the file being checked. */
  String getCurrentFile();

  /** The character encoding of the file being checked. */
  String getCurrentFileEncoding();

  /** The line of the file where the node (or other object) stands. */
  int getLine(Object currentObject);

  /** Reports a violation at the node (or other object). */
  void report(String eventText, Object currentObject);

  /** Reports the text as output of the rule at the node (or other object). */
  void reportAsOutput(String eventText, Object currentObject);
}
