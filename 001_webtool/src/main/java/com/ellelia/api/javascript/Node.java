package com.ellelia.api.javascript;

/**
 * A node of a parsed script, as rules see it.
 */
public interface Node
{
  /** The line of the script where the node starts. */
  int getLine();

  /** Where the node stands in the script, as text. */
  String getAddress();

  /** The node that contains this one (such as the function around it), or null. */
  Node getContextNode();
}
