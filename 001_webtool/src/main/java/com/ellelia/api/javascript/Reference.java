package com.ellelia.api.javascript;

/**
 * A reference to a variable in a script.
 */
public interface Reference extends Node
{
  /** The name of the variable. */
  String getName();
}
