package com.ellelia.api.css;

/**
 * A node of a style sheet, as rules see it.
 */
public interface Node
{
  /** The line of the style sheet where the node starts. */
  int getLine();
}
