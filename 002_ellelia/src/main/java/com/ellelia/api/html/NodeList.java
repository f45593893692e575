package com.ellelia.api.html;

/**
 * A list of HTML nodes.
 */
public interface NodeList
{
  int getLength();

  /** The node at the index, or null. */
  Node item(int index);
}
